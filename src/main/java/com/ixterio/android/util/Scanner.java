/*
 * Handler that, while enabled, calls WifiManager.startScan every 6 seconds by reposting message 0
 * to itself, and holds a WifiLock while that loop runs. resume starts the loop and takes the lock,
 * and pause releases the lock and drops the pending message. setOff also clears the switcher, so
 * resume does nothing until setOn.
 */
package com.ixterio.android.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class Scanner extends Handler {

	private static String MULTICAST_LOCK_KEY = "multicastLock";
	private static String WIFI_LOCK_KEY = "wifilockkey";
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;

	private Context ctx;

	public boolean switcher = true;

	public Scanner(Context ctx) {
		this.ctx = ctx;
		mWifiManager = (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock(WIFI_LOCK_KEY);
	}

	public void setOn() {
		switcher = true;
	}

	public void setOff() {
		switcher = false;
		pause();
	}

	public void resume() {
		if (switcher) {
			lockWifiAcquire();
			// Checking for a queued message keeps repeated resume calls from starting a second
			// scan loop.
			if (!hasMessages(0))
				sendEmptyMessage(0);
		}
	}

	public void pause() {
		lockWifiRelease();
		removeMessages(0);
	}
	
	@Override
	public void handleMessage(Message message) {
		// 每6秒扫描一次
		mWifiManager.startScan();
		sendEmptyMessageDelayed(0, 6000);
	}

	private boolean startScanActive() {
		boolean result = false;
		if (!mWifiManager.startScan()) {
			Method[] methods = mWifiManager.getClass().getMethods();
			for (Method method : methods) {
				if ("startScanActive".equals(method.getName())) {
					method.setAccessible(true);
					try {
						return (Boolean) method.invoke(mWifiManager);
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	private void lockWifiAcquire() {
		// The isHeld checks pair each acquire with one release, since a WifiLock is
		// reference-counted by default.
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}

	private void lockWifiRelease() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

}
