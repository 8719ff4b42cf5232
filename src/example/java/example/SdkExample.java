/*
 * Takes the SDK's account lifecycle through a fixed order of calls under Robolectric and prints
 * each reply as it arrives. Run boots the local SDK server, hands it to run and stops it
 * afterwards. run fakes the device's connected SSID and points every AccountManager URL at the
 * server. It then calls initSdk, requestAccount, startAccount, startHeartBeat, renewAccount,
 * stopAccount and releaseAccount. Each call's result comes back as a Message to one Handler on the
 * main looper, which copies it into the static replies queue. reply takes one message per call,
 * which keeps calls and replies paired. Between the request and the start, run fills AccountCache
 * and SessionStore with the portal login.
 */
package example;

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
import com.pelsabex.android.sdk.config.ReceiverActions;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.utils.AccountCache;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import server.SdkServer;

/**
 * The SDK as a calling app uses it (Robolectric), against the SDK server's replacement
 * (server.SdkServer, reached through AccountManager's public URL fields): init, an account for the
 * SSID the device is on, the portal login recorded and the session saved, start, a heartbeat,
 * renew, stop and release. It prints what each handler message carried, then the server's state.
 * Not a test: it only prints.
 * <p>
 * Run: mvn -q -B test-compile exec:exec@sdk-example
 */
public class SdkExample {

	/**
	 * The same SSID is set as the connected network and passed to every account call and session
	 * lookup.
	 */
	static final String SSID = "CMCC";

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTestHeader());
			failure.getException().printStackTrace(System.out);
		}
		// Exit status 1 when the run threw, including a reply timeout or an error code.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	public static class Run {

		@Test
		public void run() throws Exception {
			// Port 0 lets the server take any free port; the URLs below read it back through
			// server.port().
			SdkServer server = SdkServer.start(0);
			try {
				SdkExample.run(server);
			} finally {
				server.stop();
			}
		}
	}

	/**
	 * Shared by the handler and reply(); messages keep their arrival order, so one unexpected
	 * extra message would be paired with the following call.
	 */
	static final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();

	static void run(SdkServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK);
		// The device is on the hotspot's Wi-Fi.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(SSID);
		// getConnectionInfo now returns this WifiInfo, so the SDK sees the device on SSID.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

		String base = "http://127.0.0.1:" + server.port() + "/pelsabex-sdk-server/";
		// These are static fields, set before the AccountManager is built and before initSdk, so
		// every call below goes to the local server.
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

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy, because the looper recycles the original once
				// handleMessage returns and would clear its fields.
				replies.add(Message.obtain(msg));
			}
		};
		AccountManager manager = new AccountManager(app);

		System.out.println("=== initSdk");
		manager.initSdk(handler);
		reply();
		System.out.println("ready: " + manager.isReady());

		System.out.println("=== requestAccount " + SSID);
		manager.requestAccount(SSID, 1, handler);
		// The cast assumes the request reply carries a RequestAccountResponse in obj; any other
		// type throws ClassCastException.
		RequestAccountResponse account = (RequestAccountResponse) reply().obj;

		// The app logs in on the hotspot's portal with the account, then records what the portal
		// said and saves the session.
		System.out.println("=== portal login as " + account.data.wlanUsername + ", session saved");
		// Values go straight into the map AccountCache holds, which is how the portal's result
		// gets recorded.
		HashMap<String, Object> portal = AccountCache.getInstance(app).portalInfo;
		portal.put("status", "0");
		portal.put("opCode", "0");
		portal.put("opReason", "login ok");
		portal.put("province", manager.getProvince());
		portal.put("wlanHost", "wlan.portal.example");
		portal.put("logoutUrl", "http://wlan.portal.example/logout");
		portal.put("portalUrl", "http://wlan.portal.example/login");
		portal.put("localIp", AccountCache.getLocalIp());
		// saveOnline takes no arguments, so it has to run after the map above is filled.
		SessionStore.get(app).saveOnline();
		System.out.println("stored: " + SessionStore.get(app).getOnline(SSID));

		System.out.println("=== startAccount");
		manager.startAccount(SSID, 1, handler);
		reply();

		System.out.println("=== startHeartBeat (first tick at once)");
		// A static setting, so it must be set before startHeartBeat is called.
		HeartBeatConfig.startDelay = 0;
		manager.startHeartBeat(handler);
		reply();

		System.out.println("=== renewAccount 3600 s");
		// 3600 s is one hour.
		manager.renewAccount(SSID, 1, 3600, handler);
		reply();

		System.out.println("=== stopAccount (stops the heartbeat)");
		manager.stopAccount(SSID, 1, handler);
		reply();
		System.out.println("stored session left: " + SessionStore.get(app).getOnline(SSID));

		System.out.println("=== releaseAccount releaseAll");
		manager.releaseAccount(ReceiverActions.releaseAll, handler);
		reply();
		System.out.println("cached account reply left: " + AccountCache.getInstance(app).accountResponse);

		System.out.println("=== server state");
		System.out.println("app ids: " + server.appIds.keySet());
		System.out.println("accounts still handed out: " + server.accounts.size());
		for (SdkServer.Account a : server.released) {
			System.out.println("released: account " + a.accountId + " (" + a.wlanUsername + ") for " + a.ssid
					+ ", releaseCode " + a.releaseCode);
		}
		for (SdkServer.Session s : server.sessions.values()) {
			System.out.println("session " + s.account.sessionId + ": duration " + s.duration + " s, renewals "
					+ s.renewals + ", heartbeats " + s.heartbeats + ", stopped " + s.stopped);
		}
	}

	/** Idles the main looper until the handler hears the next reply, and prints it. */
	static Message reply() throws InterruptedException {
		// The deadline is 15 000 ms and is checked only while the queue is empty.
		long end = System.currentTimeMillis() + 15000;
		Message msg;
		// Polls before idling, so a reply that has already arrived returns at once.
		while ((msg = replies.poll()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no handler message within 15 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("handler: what=" + msg.what + " obj=" + describe(msg.obj));
		// 1510001-1510010: network failure, server codes 1-8, not JSON; 1510072: no session
		if (msg.what <= 1510010 || msg.what == 1510072) {
			throw new IllegalStateException("error reply " + msg.what);
		}
		return msg;
	}

	static String describe(Object obj) {
		// Spells out the account reply field by field; any other obj is printed with
		// String.valueOf, which gives "null" for null.
		if (obj instanceof RequestAccountResponse) {
			RequestAccountResponse res = (RequestAccountResponse) obj;
			return "account " + res.data.accountId + " for " + res.data.ssid + ": user " + res.data.wlanUsername
					+ ", password " + res.data.wlanPassword + ", session " + res.data.sessionId + ", duration "
					+ res.data.duration + " s, authMethod " + res.data.authMethod + ", provinces " + res.data.provinces
					+ ", server time " + res.getTimestamp();
		}
		return String.valueOf(obj);
	}
}
