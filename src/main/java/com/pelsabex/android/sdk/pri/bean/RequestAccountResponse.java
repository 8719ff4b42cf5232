/*
 * Turns the account reply JSON into an object: the outer constructor reads "timestamp", then
 * builds Data from "data", which reads every account field and, only when authMethod is 2, the web
 * login setup. Every key is read with a strict getter, so a missing or mistyped key throws
 * JSONException and no partial object is returned.
 */
package com.pelsabex.android.sdk.pri.bean;

import com.pelsabex.android.sdk.model.WebProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account reply: "timestamp" (the server's time) and "data" (see Data for its keys).
 */
public class RequestAccountResponse {

	public Data data;
	private long timestamp;

	public RequestAccountResponse(JSONObject json) throws JSONException {
		this.timestamp = json.getLong("timestamp");
		this.data = new Data(this, json.getJSONObject("data"));
	}

	public long getTimestamp() {
		return timestamp;
	}

	public static class Data {

		final RequestAccountResponse response;

		public String sessionId =  null; //该用户会话的唯一ID
		public String wlanUsername =  null;
		public String wlanPassword =  null;
		public String ssid =  null;	//所属wlan ssid
		public int authMethod =  1;	//  为2时解析web登录页面配置
		public long accountId;
		public int duration; //该用户可用时长

		public List provinces =  null;//该ssid下的所有省份列表

		//登录页面配置信息，authMethod为2时才有
		public WebProtocol webProtocolEntity =  null;

		/**
		 * Builds an empty Data: strings and provinces stay null, authMethod 1, accountId and
		 * duration 0.
		 */
		public Data(RequestAccountResponse res) {
			this.response = res;
			this.authMethod = 1;
			this.webProtocolEntity = null;
		}

		public Data(RequestAccountResponse res, JSONObject data) throws JSONException {
			this.response = res;
			this.authMethod = 1;
			this.webProtocolEntity = null;

			this.sessionId = data.getString("sessionId");
			this.wlanUsername = data.getString("wlanUsername");
			this.wlanPassword = data.getString("wlanPassword");
			this.ssid = data.getString("ssid");

			this.accountId = data.getLong("accountId");
			this.duration = data.getInt("duration");
			this.authMethod = data.getInt("authMethod");

			// Always a fresh list in the array's order, so an empty array gives an empty list
			// rather than null.
			this.provinces = new ArrayList();
			JSONArray ars = data.getJSONArray("provinces");
			for(int i = 0; i < ars.length(); i++){
				this.provinces.add(ars.getString(i));
			}

			// Any other authMethod, such as 1 or 3, leaves webProtocolEntity null; with 2, a
			// missing "webProtocolEntity" key throws.
			if (this.authMethod == 2) {
				JSONObject protocol = data.getJSONObject("webProtocolEntity");
				this.webProtocolEntity = new WebProtocol(protocol);
			}

		}

	}

}
