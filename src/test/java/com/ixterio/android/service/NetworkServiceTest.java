/*
 * Drives NetworkService against Robolectric's shadow WifiManager and ConnectivityManager. Each
 * check gives a shadow one state (connection info, Wi-Fi state, a saved network or network info)
 * and then asserts what the service reads back.
 */
package com.ixterio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.ixterio.android.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** NetworkService on Robolectric's Wi-Fi and connectivity shadows. */
public class NetworkServiceTest extends AppHarness {

	@Test
	public void wifiSsidSwitchAndConfiguredNetworkId() {
		NetworkService network = new NetworkService(app);
		// The SSID comes from the current connection info; a fresh WifiInfo with no SSID set reads
		// as an empty string.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Office");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("Office", network.getConnectingSsid());
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		assertEquals("", network.getConnectingSsid());

		// setWifiEnabled changes the WifiManager's state, which is read here both directly and
		// through the service.
		network.setWifiEnabled(false);
		assertFalse(wifi.isWifiEnabled());
		network.setWifiEnabled(true);
		assertTrue(network.isWifiEnabled());

		WifiConfiguration config = new WifiConfiguration();
		// The saved configuration holds the SSID in quotes while getNetworkId is asked for the
		// bare name, so the lookup matches across the quotes; an unknown SSID gives -1.
		config.SSID = "\"Office\"";
		int id = wifi.addNetwork(config);
		assertEquals(id, network.getNetworkId("Office", null));
		assertEquals(-1, network.getNetworkId("Cafe", null));
	}

	@Test
	public void mobileStateAndAvailability() {
		NetworkService network = new NetworkService(app);
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A mobile network that is only CONNECTING reports that state and counts as not connected.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTING));
		assertEquals(State.CONNECTING, network.getNetworkStatus());
		assertFalse(network.isMobileNetworkConnectd());
		// The network still counts as available while mobile is connecting, but not when
		// background data is off, or, with it back on, when there is no active network.
		assertTrue(network.isNetworkAvailable());
		connectivity.setBackgroundDataSetting(false);
		assertFalse(network.isNetworkAvailable());
		connectivity.setBackgroundDataSetting(true);
		connectivity.setActiveNetworkInfo(null);
		assertFalse(network.isNetworkAvailable());
	}
}
