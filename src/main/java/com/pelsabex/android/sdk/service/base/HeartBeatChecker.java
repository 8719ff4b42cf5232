package com.pelsabex.android.sdk.service.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelsabex.android.sdk.pri.bean.SessionStore;

/**
 * Tells the heartbeat which Wi-Fi the device is on and whether a session is stored for it.
 */
public class HeartBeatChecker {

	private final Context context;
	private final WifiManager wifiManager;

	public HeartBeatChecker(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The SSID without its quotes, or "" when there is none.
	 */
	public String getCurrentSsid() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
		if (ssid != null && !"<unknown ssid>".equals(ssid)) {
			return ssid.replace("\"", "");
		}
		return "";
	}

	public boolean isOnline() {
		return SessionStore.get(context).getOnline(getCurrentSsid()) != null;
	}

}
