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
 * POST AccountManager.heartBeatUrl. Reply read: "data" with "maxDuration" (number, seconds).
 * The stored Online of params "ssid" takes it. Handler: 1510080, obj the Online.
 */
public class HeartBeatRequest extends SdkRequest {

	public HeartBeatRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.heartBeatUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		Online online = getOnline();
		online.setMaxDuration(json.getJSONObject("data").getInt("maxDuration"));
		online.setUpdatedAt();
		sendMessage(1510080, online);
	}

}
