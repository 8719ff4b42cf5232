/*
 * Posts the signed release params to AccountManager.releaseAccountUrl, which is read when sent. A
 * successful reply only notifies the handler, and I/O failures go to SdkRequest.onNetworkError.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.releaseAccountUrl. Reply read: nothing but the code. Handler: 1510040.
 */
public class ReleaseAccountRequest extends SdkRequest {

	public ReleaseAccountRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.releaseAccountUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		// obj is null because nothing from the reply is kept.
		sendMessage(1510040, null);
	}

}
