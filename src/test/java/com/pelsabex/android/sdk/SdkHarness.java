/*
 * Gives every SDK test the same starting point. Before each test it resets the SDK's static state,
 * puts the device on SSID's Wi-Fi and builds an AccountManager plus a main-looper Handler that
 * copies each message into replies. Tests start SdkServer or a relay, which rewrites
 * AccountManager's static URLs to the chosen port, then call the manager and read results through
 * reply or poll, which idle the main looper so the handler runs. After each test the heartbeat and
 * reporter are stopped, the heartbeat timing is restored and every server is stopped.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.config.HeartBeatConfig;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;
import com.pelsabex.android.sdk.utils.AccountCache;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import server.SdkServer;

/**
 * Shared set-up of the SDK tests: a calling app's AccountManager on a fresh SDK state (the statics
 * outlive a test), the device on SSID's Wi-Fi, a Handler on the main looper, and servers the
 * AccountManager URL fields point at (SdkServer, or a relay answering what a test says).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

	protected static final String SSID = "CMCC";

	/**
	 * Filled only by the handler, on the main looper, when poll idles it.
	 */
	protected final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
	/**
	 * Every relay started, kept so stopAll can stop them all.
	 */
	private final List<HttpServer> relays = new ArrayList<HttpServer>();
	protected Application app;
	protected AccountCache cache;
	protected Handler handler;
	protected AccountManager manager;
	protected SdkServer server;
	/**
	 * Captured when the test instance is built, before startFastHeartBeat can change the static
	 * config, so stopAll can put the values back.
	 */
	private final long heartBeatDelay = HeartBeatConfig.startDelay, heartBeatPeriod = HeartBeatConfig.period;

	@Before
	public void freshSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(SSID);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		// ready sits in a private static field of BaseServiceManager, hence the reflection.
		// Clearing it together with the cache's flags, lock, cached reply, portal info, task map
		// and wake lock stops one test's state from reaching the next, since these statics outlive
		// a test.
		BaseServiceManager.appContext = null;
		ready(false);
		cache = AccountCache.getInstance(app);
		cache.initFlag.set(false);
		cache.requestLock.set(false);
		cache.accountResponse = null;
		cache.portalInfo.clear();
		cache.taskMap.clear();
		cache.wakeLock = null;
		SessionStore.get(app).getOnlines().clear();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is queued because the looper recycles the message once handleMessage
				// returns.
				replies.add(Message.obtain(msg));
			}
		};
		manager = new AccountManager(app);
	}

	@After
	public void stopAll() {
		manager.stopHeartBeat();
		HeartBeatConfig.startDelay = heartBeatDelay;
		HeartBeatConfig.period = heartBeatPeriod;
		manager.stopReporter();
		if (server != null) {
			server.stop();
		}
		for (HttpServer relay : relays) {
			relay.stop(0);
		}
	}

	/** Starts the heartbeat with a first tick at once, then one every 50 ms. */
	protected void startFastHeartBeat() {
		HeartBeatConfig.startDelay = 0;
		HeartBeatConfig.period = 50;
		manager.startHeartBeat(handler);
	}

	protected static void ready(boolean ready) throws Exception {
		// The field is private, so it is opened by reflection; set(null, ...) addresses the static
		// value.
		Field field = BaseServiceManager.class.getDeclaredField("ready");
		field.setAccessible(true);
		field.set(null, ready);
	}

	/** Points every AccountManager URL field at 127.0.0.1:port. */
	protected static void pointAt(int port) {
		String base = "http://127.0.0.1:" + port + SdkServer.PATH;
		AccountManager.initUrl = base + "init";
		AccountManager.requestAccountUrl = base + "requestAccount";
		AccountManager.releaseAccountUrl = base + "releaseAccount";
		AccountManager.startAccountUrl = base + "startAccount";
		AccountManager.renewAccountUrl = base + "renewAccount";
		AccountManager.stopAccountUrl = base + "stopAccount";
		AccountManager.heartBeatUrl = base + "heartbeat";
		AccountManager.getSessionUrl = base + "getSession";
		AccountManager.appAuthUrl = base + "appAuth";
		AccountManager.logoutFinishUrl = base + "logoutFinish";
	}

	protected SdkServer startServer() throws Exception {
		// Port 0 lets the system pick a free port, which pointAt then uses.
		server = SdkServer.start(0);
		pointAt(server.port());
		return server;
	}

	/** A server on 127.0.0.1, which the URL fields then point at, replying answer(request body). */
	protected HttpServer relay(final Function<String, String> answer) throws Exception {
		// Binds an ephemeral loopback port, and the single root context receives every path.
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", ex -> {
			// The request body is read whole as UTF-8, and the answer is sent with status 200 and
			// its exact byte length.
			byte[] out = answer.apply(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		relay.start();
		// Tracked so stopAll stops it; the URL fields now point at this newest relay.
		relays.add(relay);
		pointAt(relay.getAddress().getPort());
		return relay;
	}

	/** The next handler message, idling the main looper; fails after 10 s. */
	protected Message reply() throws Exception {
		Message msg = poll(10000);
		assertNotNull("no handler message within 10 s", msg);
		return msg;
	}

	/** The next handler message of what, skipping others; fails after 10 s. */
	protected Message reply(int what) throws Exception {
		// One deadline covers every skipped message, so a stream of other messages cannot stretch
		// the wait past 10 s.
		long end = System.currentTimeMillis() + 10000;
		Message msg;
		do {
			msg = poll(end - System.currentTimeMillis());
			assertNotNull("no handler message " + what + " within 10 s", msg);
		} while (msg.what != what);
		return msg;
	}

	/**
	 * Each round idles the main looper so posted messages reach the handler, then waits up to 10
	 * ms for a queued copy. The loop runs once even when ms is zero or negative, and it returns
	 * null at the deadline.
	 */
	protected Message poll(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Message msg = replies.poll(10, TimeUnit.MILLISECONDS);
			if (msg != null) {
				return msg;
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/**
	 * Checks every 10 ms without idling the looper, for conditions set on other threads such as
	 * the servers; a condition that is already true returns at once.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** What the caller's portal login recorded, then SessionStore.saveOnline (the account reply is cached). */
	protected void portalLogin() {
		// The portal fields are filled before saveOnline, which also needs cache.accountResponse
		// set, as seedSession and online arrange.
		HashMap<String, Object> portal = cache.portalInfo;
		portal.put("status", "0");
		portal.put("opCode", "0");
		portal.put("opReason", "ok");
		portal.put("province", "sh");
		portal.put("logoutUrl", "http://wlan.portal.example/logout");
		portal.put("portalUrl", "http://wlan.portal.example/login");
		SessionStore.get(app).saveOnline();
	}

	/** A cached account reply for SSID (as RequestAccountRequest keeps it) and its saved session. */
	protected void seedSession(int duration) throws Exception {
		// The reply JSON carries session s1 for SSID with the given duration, in the shape
		// RequestAccountResponse parses.
		cache.accountResponse = new RequestAccountResponse(new JSONObject("{\"timestamp\":1,\"data\":{"
				+ "\"sessionId\":\"s1\",\"wlanUsername\":\"u\",\"wlanPassword\":\"p\",\"ssid\":\"" + SSID
				+ "\",\"accountId\":7,\"duration\":" + duration + ",\"authMethod\":1,\"provinces\":[\"sh\"]}}"));
		portalLogin();
	}

	/** init, requestAccount, portal login and startAccount against SdkServer; the session id. */
	protected String online() throws Exception {
		// Each step waits for its handler message so the next call sees the previous result; the
		// portal login between requestAccount and startAccount saves the session that startAccount
		// then starts.
		startServer();
		manager.initSdk(handler);
		assertEquals(1510020, reply().what);
		manager.requestAccount(SSID, 1, handler);
		RequestAccountResponse account = (RequestAccountResponse) reply().obj;
		portalLogin();
		manager.startAccount(SSID, 1, handler);
		assertEquals(1510050, reply().what);
		return account.data.sessionId;
	}
}
