/*
 * Holds one supported SSID entry with its id, description, auth type and WLAN type. Text fields
 * other than ssid default to empty strings, and toString prints all seven fields, including the
 * two private ones.
 */
package com.pelsabex.android.sdk.model;

public final class WlanSupport {
	public long id;
	public String ssid;
	public String description = "";
	public int authType;
	public String wlanType = "";
	private boolean enabled = false;
	private String extraInfo = "";
	
	
	@Override
	public String toString() {
		return "WlanSupportEntity [id=" + id + ", ssid=" + ssid
				+ ", description=" + description + ", authType=" + authType
				+ ", wlanType=" + wlanType + ", enabled=" + enabled
				+ ", extraInfo=" + extraInfo + "]";
	}

}
