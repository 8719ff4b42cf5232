/*
 * Setters fill the fields, and requestJson turns the request map into key-sorted JSON that both
 * toString and toJson use. The request part of the signed text and the request part of the body
 * are therefore built the same way. Signing works from toString, which leaves out signature, so
 * setSignature must come before toJson.
 */
package com.pelsabex.android.sdk.pri.bean;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed body of every SDK request. toString is the text the tasks sign (the request map with
 * its keys sorted); toJson is the body, signature included.
 */
public class BaseRequest {

	private String appId;
	private String platform;
	private String pv;
	private long timestamp;
	private int versionCode;
	private HashMap request;
	private String signature;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setRequest(HashMap request) {
		this.request = request;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	private JSONObject requestJson() {
		// TreeMap sorts keys in natural order, so the same map always gives the same text. Keys
		// must be comparable with each other, such as all String, or TreeMap throws
		// ClassCastException. A null map becomes {}.
		return request == null ? new JSONObject() : new JSONObject(new TreeMap(request));
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appId", appId);
		json.put("platform", platform);
		json.put("pv", pv);
		json.put("timestamp", timestamp);
		json.put("versionCode", versionCode);
		json.put("request", requestJson());
		// org.json drops a key put with null, so an unsigned body has no "signature".
		json.put("signature", signature);
		return json.toString();
	}

	@Override
	public String toString() {
		// Reordering or renaming these parts changes the signed text.
		return "appId=" + appId + "&platform=" + platform + "&pv=" + pv + "&timestamp=" + timestamp
				+ "&versionCode=" + versionCode + "&request=" + requestJson().toString();
	}

}
