package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;
import com.pelsabex.android.sdk.utils.AccountCache;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.requestAccountUrl. Reply read: "timestamp" (number) and "data" with
 * "sessionId", "wlanUsername", "wlanPassword", "ssid" (strings), "accountId", "duration",
 * "authMethod" (numbers), "provinces" (array of strings) and, when authMethod is 2,
 * "webProtocolEntity" (id, ssid, province, loginForm, loginJS, logoutForm, logoutJS). The
 * RequestAccountResponse is kept in AccountCache.accountResponse. Handler: 1510030, obj the
 * RequestAccountResponse.
 */
public class RequestAccountRequest extends SdkRequest {

	public RequestAccountRequest(Context context, Handler handler, HashMap params, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.requestAccountUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		RequestAccountResponse response = new RequestAccountResponse(json);
		AccountCache.getInstance(context).accountResponse = response;
		sendMessage(1510030, response);
	}

}
