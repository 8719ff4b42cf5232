package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.account.AccountManager;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import lib.core.store.PrefStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST AccountManager.initUrl. Reply read: "data" with "appId" and "province" (strings), kept in
 * PrefStore for the later requests; the SDK is then ready. Handler: 1510020.
 */
public class InitRequest extends SdkRequest {

	public InitRequest(Handler handler, HashMap params, Context context, BaseServiceManager manager) {
		super(handler, params, context, manager);
	}

	@Override
	public String getUrl() {
		return AccountManager.initUrl;
	}

	@Override
	public void onResponse(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("data");
		PrefStore prefStore = new PrefStore(context);
		prefStore.setString(PrefKeys.appIdKey, data.getString("appId"));
		prefStore.setString(PrefKeys.provinceKey, data.getString("province"));
		BaseServiceManager.setReady();
		sendMessage(1510020, null);
	}

}
