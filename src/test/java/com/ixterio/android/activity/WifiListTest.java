/*
 * Drives MainActivity's Wi-Fi list from shadowed scan results, and counts
 * SCAN_RESULTS_AVAILABLE_ACTION broadcasts as scans. Every test first marks the guide as seen, so
 * the main screen opens directly. The tests check that rows are ordered by signal level and
 * rescanned on a six-second loop while the activity is resumed, with one Wi-Fi lock held only
 * during that time. They also check that row icons follow the security type and that a meta line
 * appears for some SSIDs only. The last test covers the Wi-Fi-off screen, which turns Wi-Fi on and
 * hides its animation after a 10 s DelayAsyncTask.
 */
package com.ixterio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixterio.android.AppHarness;
import com.ixterio.android.FApplication;
import com.ixterio.android.R;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.task.DelayAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;

/** The Wi-Fi list (scan loop, order, rows) and the Wi-Fi-off screen. */
public class WifiListTest extends AppHarness {

	@Before
	public void guideSeen() {
		prefs.setBoolean(PrefsConstants.PREF_START_EXPERIENCE, true);
	}

	private void scanResults(ScanResult... results) {
		// Each call replaces the previous scan results entirely.
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(results)));
	}

	private static ScanResult net(String ssid, String caps, int level) {
		// BSSID and the 2412 MHz frequency are fixed. Only ssid, capabilities and level (in dBm,
		// where a less negative value is stronger) vary between networks.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, level, 2412);
	}

	private static List<View> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<View> rows = new ArrayList<View>();
		// Every row is built through the adapter, so the test does not depend on how many rows
		// Robolectric lays out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.wifi_name)).getText().toString();
	}

	private int scans() {
		int scans = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			scans += WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) ? 1 : 0;
		}
		return scans;
	}

	@Test
	public void scansEverySixSecondsWhileResumedStrongestFirst() {
		// The results are given as -70, -50, -40, and the list must show Office, CMCC, HomeNet: it
		// sorts by strongest level, not by input order.
		scanResults(net("HomeNet", "[WPA2-PSK-CCMP][ESS]", -70), net("CMCC", "[ESS]", -50), net("Office", "[WPA2-PSK-CCMP][ESS]", -40));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		List<View> rows = rows(controller.get());
		assertEquals(Arrays.asList("Office", "CMCC", "HomeNet"), Arrays.asList(name(rows.get(0)), name(rows.get(1)), name(rows.get(2))));
		// Exactly one Wi-Fi lock is held while the screen is resumed.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());

		scanResults(net("CMCC-EDU", "[ESS]", -30));
		// Six seconds of looper time is one scan period. The new -30 network must then be the top
		// row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("CMCC-EDU", name(rows(controller.get()).get(0)));

		// After pause, the lock is released, and 12 s (two periods) must add no scan broadcast, so
		// the loop stops on pause.
		controller.pause();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		int scans = scans();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(scans, scans());
	}

	@Test
	public void rowIconFollowsSecurityAndMetaLineOnlyForSupportedSsids() {
		scanResults(net("Office", "[WPA2-PSK-CCMP][ESS]", -40), net("CMCC", "[ESS]", -50), net("Cafe", "[ESS]", -60),
				net("Campus", "[WPA2-EAP-CCMP][ESS]", -70));
		List<View> rows = rows(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Rows arrive sorted from -40 to -70. Secured networks (PSK or EAP) get wifi_3, and open
		// ones get wifi_g3. Of the two open networks only CMCC shows the meta line, so the meta
		// line depends on the SSID and not on openness.
		int[] icons = { R.drawable.wifi_3, R.drawable.wifi_g3, R.drawable.wifi_g3, R.drawable.wifi_3 };
		int[] meta = { View.GONE, View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < 4; i++) {
			ImageView icon = (ImageView) rows.get(i).findViewById(R.id.wifi_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(meta[i], rows.get(i).findViewById(R.id.wifi_meta).getVisibility());
		}
	}

	@Test
	public void wifiOffScreenTurnsWifiOnAndStopsAnimationAfterTenSeconds() throws Exception {
		wifi.setWifiEnabled(false);
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask background work is collected here instead of run, so the 10 s wait starts only
		// when the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView button = (TextView) main.findViewById(R.id.wifi_disabled_open);
		View animation = main.findViewById(R.id.main_ly_opening_wlan);
		button.performClick();
		assertEquals(View.VISIBLE, animation.getVisibility());
		assertTrue(wifi.isWifiEnabled());
		// The app keeps the delay task in taskMap under key 3456. Its private sleepTime is read by
		// reflection to check the 10000 ms wait.
		DelayAsyncTask delay = FApplication.getApp(app).taskMap.get(3456);
		Field sleep = DelayAsyncTask.class.getDeclaredField("sleepTime");
		sleep.setAccessible(true);
		assertEquals(10000L, sleep.get(delay));

		// The 10 s wait ends at once: an interrupt ends DelayAsyncTask's sleep as its own comment says.
		Thread.currentThread().interrupt();
		// The captured background work runs on the test thread, where the pending interrupt ends
		// its sleep.
		background.remove(0).run();
		// Clears the interrupt flag so it cannot disturb later waits on this thread.
		Thread.interrupted();
		// The idle pass lets onPostExecute run on the main looper. It hides the animation,
		// restores the button label and removes the task from taskMap.
		idle();
		assertEquals(View.GONE, animation.getVisibility());
		assertEquals("开启WiFi", button.getText().toString());
		assertTrue(FApplication.getApp(app).taskMap.isEmpty());
	}
}
