package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.stopAccountUrl. Reply read: nothing but the code. The stored session of
 * ssid is dropped. Handler: 1510070, obj the ssid.
 */
public class StopAccountRequest extends SdkRequest {

	public String ssid;

	public StopAccountRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.stopAccountUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		SessionStore.get(context).removeOnline(ssid);
		sendMessage(1510070, ssid);
	}

}
