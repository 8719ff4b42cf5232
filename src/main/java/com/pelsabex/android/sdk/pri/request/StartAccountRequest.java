package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.startAccountUrl. Reply read: "timestamp" (number) and "data" with
 * "maxDuration" (number, seconds). The stored Online of params "ssid" takes the timestamp as its
 * server start, maxDuration, and restarts its countdown now. Handler: 1510050, obj the Online.
 */
public class StartAccountRequest extends SdkRequest {

	public StartAccountRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.startAccountUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		Online online = getOnline();
		online.serverStartTimestamp = json.getLong("timestamp");
		online.setMaxDuration(json.getJSONObject("data").getInt("maxDuration"));
		online.setClientElapsedRealtime();
		online.setUpdatedAt();
		sendMessage(1510050, online);
	}

}
