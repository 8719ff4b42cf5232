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
 * POST AccountManager.renewAccountUrl. Reply read: "data" with "duration" (number, the seconds
 * granted). The stored Online of params "ssid" gets them added to its duration. Handler: 1510060,
 * obj the Online.
 */
public class RenewAccountRequest extends SdkRequest {

	public RenewAccountRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.renewAccountUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		Online online = getOnline();
		online.setDuration(online.getDuration() + json.getJSONObject("data").getInt("duration"));
		online.setUpdatedAt();
		sendMessage(1510060, online);
	}

}
