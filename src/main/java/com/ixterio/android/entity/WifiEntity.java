/*
 * Mutable record of one Wi-Fi network's settings and scan details, with public fields set directly
 * by callers. The defaults describe an unconfigured entry: empty strings, networkId -1 and every
 * flag false.
 */
package com.ixterio.android.entity;

public class WifiEntity {
    public long id;
    public String SSID;
    public boolean hidden = false;
    public String description = "";
    public String capabilities;
    public String wlanType = "";
    public int networkId = -1;
    public String passphrase = "";
    public boolean enabled = false;	
    public int level;
    public boolean loginNeeded = false;
    public boolean supported = false;
    
    

	/**
	 * Lists every field in declaration order under the label WiFiEntity.
	 */
	public String toString() {
		return "WiFiEntity [id=" + id + ", SSID=" + SSID + ", hidden=" + hidden
				+ ", description=" + description + ", capabilities="
				+ capabilities + ", wlanType=" + wlanType + ", networkId="
				+ networkId + ", passphrase=" + passphrase
				+ ", enabled=" + enabled + ", level=" + level
				+ ", loginNeeded=" + loginNeeded + ", supported="
				+ supported + "]";
	}
}
