/*
 * Holds the login and logout forms and scripts for one SSID and province, either read from a JSON
 * object or left empty by the no-argument constructor.
 */
package com.pelsabex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebProtocol {
	
	public int id;

	public String ssid;
	public String province;

	public String loginForm;
	public String loginScript;

	public String logoutForm;
	public String logoutScript;
	
	/**
	 * The JSON keys loginJS and logoutJS fill loginScript and logoutScript. A missing key throws
	 * JSONException out of the constructor; a null object leaves id 0 and every string null.
	 */
	public WebProtocol(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			
			id = jsonObject.getInt("id");
			
			ssid = jsonObject.getString("ssid");
			province = jsonObject.getString("province");
			
			loginForm = jsonObject.getString("loginForm");
			loginScript = jsonObject.getString("loginJS");
			
			logoutForm = jsonObject.getString("logoutForm");
			logoutScript = jsonObject.getString("logoutJS");
		}
	}
	
	public WebProtocol() {
		
	}

	@Override
	public String toString() {
		return "WebProtocol [id=" + id + ", province=" + province + ", ssid="
				+ ssid + ", loginForm=" + loginForm + ", loginJS="
				+ loginScript + ", logoutForm=" + logoutForm + ", logoutJS="
				+ logoutScript + "]";
	}
}
