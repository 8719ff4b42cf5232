package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account reply: "timestamp" (the server's time) and "data" (see RequestAccountResponse$Data
 * for its keys).
 */
public class RequestAccountResponse {

	public RequestAccountResponse$Data data;
	private long timestamp;

	public RequestAccountResponse(JSONObject json) throws JSONException {
		this.timestamp = json.getLong("timestamp");
		this.data = new RequestAccountResponse$Data(this, json.getJSONObject("data"));
	}

	public long getTimestamp() {
		return timestamp;
	}

}
