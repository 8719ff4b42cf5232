package com.ixterio.android.util;

public class WifiUtil {

	/**
	 * Security of a scan result from its capabilities text: 0 open (also for null), 1 WEP,
	 * 2 WPA/WPA2 PSK, 3 802.1x EAP.
	 */
	public static int getScanResultSecurity(String capabilities) {
		if (capabilities == null) {
			return 0;
		}
		if (capabilities.contains("WEP")) {
			return 1;
		} else if (capabilities.contains("PSK")) {
			return 2;
		} else if (capabilities.contains("EAP")) {
			return 3;
		}
		return 0;
	}

	/**
	 * The SSID in double quotes, as WifiConfiguration.SSID holds it.
	 */
	public static String convertToQuotedString(String ssid) {
		return "\"" + ssid + "\"";
	}
}
