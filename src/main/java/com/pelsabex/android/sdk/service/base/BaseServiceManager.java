package com.pelsabex.android.sdk.service.base;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.config.PrefKeys;

import lib.core.store.PrefStore;
import lib.core.util.CommonUtils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Statics are shared by every manager. The first constructor call fills them, and later calls
 * leave them unchanged. The SDK is ready from an init reply until the process ends.
 */
public class BaseServiceManager {

	public static Context appContext;
	public static String imei;
	public static String imsi;
	protected static ExecutorService executor;
	protected static Limiter limiter;
	private static volatile boolean ready = false;

	public BaseServiceManager(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		if (CommonUtils.isEmpty(imei) || CommonUtils.isEmpty(imsi)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		}

		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}

		if (limiter == null) {
			limiter = new Limiter();
		}
	}

	public boolean isReady() {
		return ready;
	}

	// InitRequest calls this on the init reply.
	public static void setReady() {
		ready = true;
	}

	/**
	 * Made on first use and kept in PrefStore, so it stays the same for the installation.
	 */
	public static synchronized String getOpenUdid() {
		PrefStore prefStore = new PrefStore(appContext);
		String openUdid = prefStore.getString(PrefKeys.openUdidKey, "");
		if (CommonUtils.isEmpty(openUdid)) {
			openUdid = UUID.randomUUID().toString();
			prefStore.setString(PrefKeys.openUdidKey, openUdid);
		}
		return openUdid;
	}

	// as the init reply told it
	public String getProvince() {
		return new PrefStore(appContext).getString(PrefKeys.provinceKey, "");
	}

	// the app's current user id (PelsaBex.setCurrentUserId)
	public String getSnuid() {
		return new PrefStore(appContext).getString(PrefKeys.userIdKey, "");
	}

	public static void sendError(Handler handler, int code) {
		if (handler != null) {
			handler.sendEmptyMessage(code);
		}
	}

	/**
	 * Remembers when each request class was last checked. check tells whether a second has
	 * passed since then.
	 */
	public static final class Limiter {

		private final HashMap<Class, Long> lastChecks = new HashMap<Class, Long>();

		public synchronized boolean check(Class requestClass) {
			long now = SystemClock.elapsedRealtime();
			Long last = lastChecks.put(requestClass, now);
			return last == null || now - last >= 1000;
		}
	}

}
