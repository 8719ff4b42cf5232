/*
 * Wraps ConnectivityManager, TelephonyManager and WifiManager, fetched once in the constructor, to
 * answer questions about mobile-data and Wi-Fi state and to switch them on or off. Some operations
 * reach framework methods by name through reflection, and any failure there is printed and
 * swallowed. BizService calls isNetworkAvailable before each request. Two static helpers turn an
 * IPv4 address into an int and resolve host names.
 */
package com.ixterio.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixterio.android.util.WifiUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class NetworkService {

	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private Context ctx;

	public NetworkService(Context context) {
		this.ctx = context;

		connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Reports the mobile network only, and returns null when the device has no mobile NetworkInfo.
	 */
	public State getNetworkStatus() {
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null)
			return mobileInfo.getState();

		return null;
	}

	public int getWifiStatus() {
		return wifiManager.getWifiState();
	}

	public DetailedState getWifiConnectStatus() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			DetailedState detailedState = WifiInfo
					.getDetailedStateOf(wifiInfo.getSupplicantState());
			// The supplicant can still report OBTAINING_IPADDR after connectivity already shows
			// Wi-Fi as connected; in that case CONNECTED is returned instead.
			if (detailedState == DetailedState.OBTAINING_IPADDR) {
				NetworkInfo wifiNetwork = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetwork != null && wifiNetwork.isConnected()) {
					detailedState = DetailedState.CONNECTED;
				}
			}
			return detailedState;
		}

		return null;
	}

	public String getConnectingSsid() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();

		}

		// The platform wraps an SSID in quotes and uses "<unknown ssid>" when there is none.
		// Quotes are stripped and the placeholder yields "", so "\"Home\"" gives Home.
		if (ssid != null && !"<unknown ssid>".equals(ssid)) {
			return ssid.replace("\"", "");
		}

		return "";
	}

	public String getConnectedSsid() {
		String ssid = null;
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reads an SSID only when connectivity reports Wi-Fi as connected, and unlike
		// getConnectingSsid it does not filter the "<unknown ssid>" placeholder.
		if (wifiInfo != null && wifiInfo.isConnected()) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			ssid = connectionInfo.getSSID();
		}

		return ssid != null ? ssid.replace("\"", "") : "";
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	public void setMobileNetworkEnabled(boolean isEnable) {
		
		// Enabling returns early when mobile data is already connected or connecting. Disabling
		// always attempts the switch.
		if (isEnable && isNetworkEnabled()) {
			return;
		}

		try {
			// From API 9 it calls the first public setMobileDataEnabled found on
			// ConnectivityManager. Below that it goes through ITelephony and calls
			// enableDataConnectivity or disableDataConnectivity.
			if (Build.VERSION.SDK_INT >= 9) {// Android2.3以下不支持setMobileDataEnabled
				Method[] methods = connectivityManager.getClass()
						.getMethods();
				for (Method method : methods) {
					if ("setMobileDataEnabled".equals(method.getName())) {
						method.setAccessible(true);
						method.invoke(connectivityManager, isEnable);
						return;
					}
				}
			} else {
				Method getITelephonyMethod = telephonyManager
						.getClass().getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				Object iTelephony = getITelephonyMethod
						.invoke(telephonyManager);

				String methodName = (isEnable ? "enable" : "disable")
						+ "DataConnectivity";
				Method setMethod = iTelephony.getClass().getMethod(
						methodName);
				setMethod.invoke(iTelephony);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setWifiEnabled(boolean isEnabled) {

		// Calls setWifiEnabled only when the requested state differs from the current one.
		if (isEnabled ? !isWifiEnabled() : isWifiEnabled()) {
			wifiManager.setWifiEnabled(isEnabled);
		}
	}

	public NetworkInfo getNetworkInfo(int networkType) {
		return connectivityManager.getNetworkInfo(networkType);
	}

	/**
	 * 移动网络是否已连接或正在连接
	 */
	private boolean isNetworkEnabled() {
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return info != null && info.isConnectedOrConnecting();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public boolean isMobileNetworkConnectd() {
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public NetworkInfo getActiveNetworkInfo() {
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * True only if the background-data setting is on and an active network exists. It does not
	 * test whether the server can be reached.
	 */
	public boolean isNetworkAvailable() {
		return connectivityManager.getBackgroundDataSetting()
				&& connectivityManager.getActiveNetworkInfo() != null;
	}

	public boolean isWifiConnectd() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// An active network of Wi-Fi type is enough. Otherwise it falls back to whether the Wi-Fi
		// NetworkInfo itself reports connected.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			info = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return info != null && info.isConnected();
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public void startScanActive() {
		// Invokes every public method named startScanActive. A failing call is printed and the
		// loop goes on.
		Method[] methods = wifiManager.getClass().getMethods();
		for (Method method : methods) {
			if ("startScanActive".equals(method.getName())) {
				method.setAccessible(true);
				try {
					method.invoke(wifiManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}

	public int getNetworkId(String ssid, String bssid) {
		List<WifiConfiguration> configurations = getConfiguredNetworks();
		if (configurations != null) {
			// Compares WifiUtil.convertToQuotedString(ssid) with each configured SSID and returns
			// the first match's networkId, or -1 when nothing matches or the list is null.
			for (WifiConfiguration configuration : configurations) {
				if (WifiUtil.convertToQuotedString(ssid).equals(
						configuration.SSID)) {
					return configuration.networkId;
				}
			}
		}

		return -1;
	}

	public boolean isUsbTethering() {
		for (Method method : connectivityManager.getClass()
				.getDeclaredMethods()) {
			if (method.getName().equals("getTetherableIfaces")) {
				method.setAccessible(true);
				try {
					method.invoke(connectivityManager);
				} catch (Exception e) {
					continue;
				}
			}
		}

		return false;
	}

	// 是否移动网络已打开
	public boolean isMobileNetworkEnabled() {
		// Starts false, and any reflection failure, including a missing getMobileDataEnabled,
		// leaves it false.
		boolean mobileDataEnabled = false; // Assume disabled
		try    {
		    Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
		    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled"); 
		    method.setAccessible(true); // Make the method callable
		    // get the setting for "mobile data"
		    mobileDataEnabled = (Boolean)method.invoke(connectivityManager);
		} catch (Exception e) {
			e.printStackTrace();  
		} 
		
		return mobileDataEnabled;
	}

	/**
	 * Convert an IPv4 InetAddress to an integer in little-endian order.
	 * 
	 * @param inetAddress
	 *            the IPv4 address to convert.
	 * @return the address as an int
	 */
	public static final int inetAddressToInt(InetAddress inetAddress) {
		byte[] addr = inetAddress.getAddress();
		return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16)
				| ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
	}

	/**
	 * Resolve a host name to an InetAddress.
	 * 
	 * @param hostname
	 *            the host name or address string to resolve.
	 * @return InetAddress, or null if the host is unknown
	 */
	public static final InetAddress lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			// A literal IP string is parsed without a DNS query; a name is resolved and may block,
			// so call this off the main thread.
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {

			return null;
		}
		return inetAddress;
	}

	
}
