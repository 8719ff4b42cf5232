/*
 * Holds one SSID and location pairing with its row id; toString prints all three.
 */
package com.pelsabex.android.sdk.model;

public final class WlanLocation {
	public int id;
	public String ssid;
	public String location;
	
	@Override
	public String toString() {
		return "WlanLocationEntity [id=" + id + ", ssid=" + ssid
				+ ", location=" + location + "]";
	}
}
