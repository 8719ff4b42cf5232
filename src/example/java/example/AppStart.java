/*
 * Drives the app through one scripted session under Robolectric and prints what each screen shows.
 * main runs the nested Start class with JUnitCore and turns its outcome into the exit status.
 * Start boots the local server, points the JVM's HTTP proxy at it, calls run, and then prints the
 * clients, users and token count the server recorded. run sets up the device state first, then
 * opens the screens in order, each built from the Intent that the previous screen started. The
 * helpers drain the main looper, wait on conditions, walk view trees and save a PNG.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.android.R;
import com.ixterio.android.activity.LoginActivity;
import com.ixterio.android.activity.MainActivity;
import com.ixterio.android.activity.UserActivity;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.helper.Prefs;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The app's start as its host does it (Robolectric), against the app server's replacement
 * (server.AppServer, reached through the JVM proxy setting). It prints what each screen shows: a
 * first start (the guide), a second start (the main screen with the Wi-Fi list), the login and the
 * user centre opened from it, and the Wi-Fi-off screen. The main screen is saved as
 * target/app-start.png where native graphics run. Not a test: it only prints.
 * <p>
 * Run: mvn -q -B test-compile exec:exec@app-start
 */
public class AppStart {

	public static void main(String[] args) {
		// Going through JUnitCore, rather than calling run directly, lets RobolectricTestRunner
		// build the Android environment, including the Application and the shadows that run
		// depends on.
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTestHeader());
			failure.getException().printStackTrace(System.out);
		}
		// Anything thrown counts as a failure, including an idleUntil timeout, so whatever
		// launched the program sees exit status 1.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {

		@Test
		public void start() throws Exception {
			// Port 0 asks for any free port, which is why the proxy port is read back from
			// server.port() rather than fixed.
			AppServer server = AppServer.start(0);
			// Both properties must be set before run starts the first activity, because
			// MainActivity.onCreate sends the install request and HttpURLConnection, which
			// HTTPUtil uses, picks up the proxy setting for http URLs.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			try {
				run();
				section("The app server's state");
				System.out.println("clients: " + server.clients.keySet());
				for (AppServer.User user : server.users.values()) {
					System.out.println("user " + user.userId + " on " + user.platform + ": remain score "
							+ user.remainScore + ", total score " + user.totalScore);
				}
				System.out.println("live tokens: " + server.tokens.size());
			} finally {
				// In finally, so the server stops and frees its port even when run throws.
				server.stop();
			}
		}
	}

	static void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The handler's class shows whether the Application's onCreate ran, since FApplication
		// installs its ExceptionHandler there.
		System.out.println("Application: " + app.getClass().getName() + ", uncaught-exception handler: "
				+ Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
		// What a person grants the app on the device.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Background data allowed, as on a device (the app posts only then).
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// Wi-Fi on, with a few networks around.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on before any activity exists, so the second start lists networks
		// instead of showing the Wi-Fi-off fragment.
		wifi.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Levels are in dBm: Office at -40 is the strongest and ChinaNet at -85 the weakest. The
		// displayed order is whatever ScanResultComparator gives, not the order they are added
		// here. 2412, 2437 and 2462 MHz are 2.4 GHz channels 1, 6 and 11; 5180 MHz is 5 GHz
		// channel 36.
		results.add(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -70, 2412));
		results.add(ShadowScanResult.newInstance("CMCC", "00:11:22:33:44:02", "[ESS]", -50, 2437));
		results.add(ShadowScanResult.newInstance("ChinaNet", "00:11:22:33:44:03", "[ESS]", -85, 2462));
		results.add(ShadowScanResult.newInstance("Office", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -40, 5180));
		shadowOf(wifi).setScanResults(results);
		// The wait conditions below read the app's stored values through this object.
		Prefs prefs = new Prefs(app);

		section("First start: the guide");
		// setup() runs create, start, resume and makes the activity visible, so onCreate has
		// already sent install and laid out the guide before the next line runs.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// Keeps draining the main looper until the stored client id is no longer empty, and fails
		// after 10 s.
		idleUntil(() -> !"".equals(prefs.getString(PrefsConstants.PREF_CLIENT_ID)), "the install reply");
		System.out.println("client id in prefs: " + prefs.getString(PrefsConstants.PREF_CLIENT_ID));
		ViewPager pager = (ViewPager) first.get().findViewById(R.id.guide_pager);
		System.out.println("guide: " + pager.getAdapter().getCount() + " pages");
		show(first.get());
		// Jumps straight to the last index, count minus one (3 with the four guide pages), without
		// smooth scrolling, so the page that holds the start button gets created.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// Runs the fragment work the page change posted, so the last page's views exist before
		// show and findVisible look for them.
		idle();
		System.out.println("-- last guide page");
		show(first.get());
		// If no visible view has this id, findVisible returns null and the click throws
		// NullPointerException, which ends the run.
		findVisible(pager, R.id.start_experience).performClick();
		// Takes the Intent the click started; onStartExperienceClicked starts MainActivity again
		// and finishes this one.
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("start button: guide finished " + first.get().isFinishing() + ", next " + next.getComponent().getShortClassName());
		// The finishing guide activity is taken through the rest of its lifecycle, so it is not
		// left resumed next to the new one.
		first.pause().stop().destroy();

		section("Second start: the main screen");
		// The start-experience flag is now stored, so this onCreate takes the main branch, and
		// onResume registers the receiver and shows the list.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		show(main.get());
		System.out.println("client id in prefs: " + prefs.getString(PrefsConstants.PREF_CLIENT_ID) + " (install sent once)");
		// Called after idle, so the list fragment is attached; a decor view that is still 0×0
		// would make createBitmap throw, and savePng catches that.
		savePng(main.get(), "target/app-start.png");

		section("Login, from the main screen's menu");
		// clickMenuItem goes through onOptionsItemSelected; with no saved user yet, it starts
		// LoginActivity.
		shadowOf(main.get()).clickMenuItem(R.id.action_loging);
		Intent login = shadowOf(app).getNextStartedActivity();
		// Robolectric does not move one controller when another activity starts, so main is paused
		// by hand. This also unregisters its receiver and pauses its Scanner until resume() below.
		main.pause();
		ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup();
		idle();
		show(loginScreen.get());
		// The person is signed in to WeChat on the device and taps the WeChat button.
		Platform.signIn(Wechat.NAME, "wx-openid-1", "小明", "http://service.example/icon/1.png",
				Collections.<String, Object>singletonMap("unionid", "wx-unionid-1"));
		System.out.println("(the replacement server has no icon: the stack trace below is DownloadIconTask's 404)");
		findVisible(loginScreen.get().getWindow().getDecorView(), R.id.login_wechat_ib).performClick();
		// onLoginComplete finishes the activity, so isFinishing turning true marks the end of the
		// login round trip.
		idleUntil(() -> loginScreen.get().isFinishing(), "the login reply");
		System.out.println("logged in: user " + CurrentUser.getCurrentUser(app).getUserId() + " on "
				+ CurrentUser.getCurrentUser(app).getPlatform());
		// The login screen starts whichever activity comes next, and that Intent is used to build
		// the user centre below.
		Intent user = shadowOf(app).getNextStartedActivity();
		System.out.println("login finished, next " + user.getComponent().getShortClassName());
		loginScreen.pause().stop().destroy();

		section("User centre");
		ActivityController<UserActivity> userScreen = Robolectric.buildActivity(UserActivity.class, user).setup();
		// The user centre counts as loaded once a score query result has been stored.
		idleUntil(() -> !"".equals(prefs.getString(PrefsConstants.PREF_QUERY_ASSET_RESULT)), "the score reply");
		show(userScreen.get());
		userScreen.pause().stop().destroy();

		section("Main screen again, with the saved user");
		// onResume registers the receiver again, refreshes the list and invalidates the menu, so
		// the item's title now reflects the saved user.
		main.resume();
		idle();
		show(main.get());
		// With a valid saved user, onOptionsItemSelected starts UserActivity instead of
		// LoginActivity.
		shadowOf(main.get()).clickMenuItem(R.id.action_loging);
		System.out.println("menu item opens " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

		section("Wi-Fi off");
		main.pause();
		// Wi-Fi is switched off while main is paused and no receiver is registered; on resume, the
		// direct showMain call sees the new state and swaps in WifiDisabledFragment.
		wifi.setWifiEnabled(false);
		main.resume();
		idle();
		show(main.get());
		// The button lives inside WifiDisabledFragment; its effect is checked by printing
		// isWifiEnabled below.
		findVisible(main.get().getWindow().getDecorView(), R.id.wifi_disabled_open).performClick();
		System.out.println("-- after tapping the button");
		show(main.get());
		System.out.println("Wi-Fi enabled: " + wifi.isWifiEnabled());
		// The next scan, 6 s on, brings the list back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		System.out.println("-- next scan");
		show(main.get());
		main.pause().stop().destroy();
	}

	static void section(String title) {
		System.out.println();
		System.out.println("=== " + title);
	}

	static void idle() {
		// idle() runs only the messages due at the looper's current time; later delayed posts wait
		// for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while a reply from the server is on its way. */
	static void idleUntil(BooleanSupplier done, String what) throws InterruptedException {
		// The 10 000 ms deadline is checked only between rounds, so a run can overshoot it by one
		// round of about 20 ms plus idling.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				// A second idle after the condition holds runs the UI work posted by handling the
				// reply, before the caller prints the screen.
				idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no " + what + " within 10 s");
			}
			// Sleeping gives threads outside the looper time to deliver; idle() alone never waits
			// for them.
			Thread.sleep(20);
		}
	}

	/** The action-bar title, the menu, the visible texts and list rows, and the latest toast. */
	static void show(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "] title: "
				+ (activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle()));
		// Null when no options menu has been created, and then no menu lines are printed.
		Menu menu = shadowOf(activity).getOptionsMenu();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					System.out.println("  menu: " + menu.getItem(i).getTitle());
				}
			}
		}
		// Starts at the content frame, so the window decor's views are skipped.
		walk(activity.findViewById(android.R.id.content), "  ");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// Reset so the next show does not print the same toast again.
			ShadowToast.reset();
		}
	}

	static void walk(View view, String indent) {
		// An invisible or gone view hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checked before ViewGroup, because an AdapterView is a ViewGroup. Rows come from getView
		// with no recycled view, so every adapter row prints, including rows that would be off
		// screen.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				walk(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
			}
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				// A Button is also a TextView and is shown in brackets; for example, a disabled
				// button "OK" prints as "[OK] (disabled)". Empty texts print nothing.
				System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text) + (view.isEnabled() ? "" : " (disabled)"));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), indent);
			}
		}
	}

	/** The first shown view with the id, as a person sees it on the screen. */
	static View findVisible(View view, int id) {
		// The same visibility rule as walk: a hidden subtree is never searched. The first match in
		// depth-first pre-order wins.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findVisible(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void savePng(Activity activity, String path) {
		try {
			View root = activity.getWindow().getDecorView();
			// ARGB_8888 takes 4 bytes per pixel at the decor view's laid-out size.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen saved to " + path);
		} catch (Throwable t) {
			System.out.println("no PNG on this machine (" + t + ")");
		}
	}
}
