package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of an account task. The task signs getParams, posts to getUrl with getHeaders, and
 * hands a reply of code 0 (or an unlisted code) to onResponse, an I/O failure to onNetworkError.
 * Server codes 1-8, non-JSON replies and JSON without a code (1510010) are sent by the task itself.
 *
 * Handler messages: each request's success code (in its class comment); 1510001 on an I/O failure.
 */
public abstract class SdkRequest {

	protected final Context context;
	protected final BaseServiceManager manager;
	private final Handler handler;
	private final HashMap params;

	public SdkRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		this.handler = handler;
		this.params = params;
		this.context = context;
		this.manager = manager;
	}

	public HashMap getParams() {
		return params;
	}

	/**
	 * Device headers: imei, imsi, openudid and userId (the app's current user).
	 */
	public Map getHeaders() {
		Map headers = new HashMap();
		headers.put("imei", BaseServiceManager.imei);
		headers.put("imsi", BaseServiceManager.imsi);
		headers.put("openudid", BaseServiceManager.getOpenUdid());
		headers.put("userId", manager.getSnuid());
		return headers;
	}

	// nothing to do before sending: the task has filled params
	public void prepare() {
	}

	// the matching public URL field of AccountManager, read now
	public abstract String getUrl();

	public Handler getHandler() {
		return handler;
	}

	public abstract void onResponse(JSONObject json) throws JSONException;

	public void onNetworkError() {
		BaseServiceManager.sendError(handler, 1510001);
	}

	// the stored session of the params' ssid
	protected Online getOnline() {
		return SessionStore.get(context).getOnline((String) params.get("ssid"));
	}

	protected void sendMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

}
