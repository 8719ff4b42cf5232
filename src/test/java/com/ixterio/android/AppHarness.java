package com.ixterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.DevInit;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.service.BaseService;
import com.ixterio.android.service.BizService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Shared set-up of the app tests: a fresh app state (the app's statics outlive a test), what a
 * person grants on the device, Wi-Fi on, and AppServer (or a stub answering one fixed reply)
 * reached through the JVM proxy setting. {@link #handler} records the what of each message.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected Application app;
	protected Prefs prefs;
	protected WifiManager wifi;
	protected AppServer server;
	private final List<HttpServer> stubs = new ArrayList<HttpServer>();
	protected final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
	protected Handler handler;

	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		setStatic(BaseService.class, "mContext", null);
		setStatic(BaseService.class, "mPrefs", null);
		setStatic(BaseService.class, "imei", null);
		setStatic(BaseService.class, "executor", null);
		setStatic(BaseService.class, "clientID", "");
		setStatic(CurrentUser.class, "sCurrentUser", null);
		Platform.accounts.clear();
		OnekeyShare.outcome = OnekeyShare.COMPLETE;
		OnekeyShare.sharedTo = Wechat.NAME;
		DevInit.currentUserId = null;
		DevInit.offersShown = 0;
		prefs = new Prefs(app);
		server = AppServer.start(0);
		proxyTo(server.port());
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		};
	}

	@After
	public void stopServers() {
		server.stop();
		for (HttpServer stub : stubs) {
			stub.stop(0);
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	protected static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** A server on localhost answering every request with the bytes; its port. */
	private int serve(byte[] body) throws IOException {
		HttpServer stub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stubs.add(stub);
		stub.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		stub.start();
		return stub.getAddress().getPort();
	}

	/** The URL of an icon served with these bytes. */
	protected String serveIcon(byte[] png) throws IOException {
		return "http://localhost:" + serve(png) + "/icon.png";
	}

	/** From now on every app request gets this body (not AppServer). */
	protected void answer(String body) throws IOException {
		proxyTo(serve(body.getBytes("UTF-8")));
	}

	protected static String reply(int code) {
		return "{\"code\":" + code + ",\"codeDesc\":\"x\",\"timestamp\":1}";
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done, at most 10 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("not within 10 s");
			}
			Thread.sleep(10);
		}
	}

	/** The next message the handler hears. */
	protected int next() throws InterruptedException {
		idleUntil(() -> !heard.isEmpty());
		return heard.remove(0);
	}

	/** A registered client and a WeChat user logged in (as LoginFragment leaves them). */
	protected String loggedIn() throws InterruptedException {
		if ("".equals(prefs.getString(PrefsConstants.PREF_CLIENT_ID))) {
			new BizService(app).install(handler);
			assertEquals(5, next());
		}
		Platform.signIn(Wechat.NAME, "wx-1", "小明", "http://service.example/none.png",
				Collections.<String, Object>singletonMap("unionid", "un-1"));
		CurrentUser.getCurrentUser(app).setPlatform(Wechat.NAME);
		new BizService(app).login(handler, Wechat.NAME, null);
		assertEquals(40, next());
		return CurrentUser.getCurrentUser(app).getUserId();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
