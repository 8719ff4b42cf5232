package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.getSessionUrl. Reply read: nothing but the code; the whole reply goes to
 * the handler. Handler: 1510090, obj the reply JSONObject.
 */
public class GetSessionRequest extends SdkRequest {

	public GetSessionRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.getSessionUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		sendMessage(1510090, json);
	}

}
