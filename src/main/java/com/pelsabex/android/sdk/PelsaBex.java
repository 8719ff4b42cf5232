package com.pelsabex.android.sdk;

import android.content.Context;

import com.pelsabex.android.sdk.config.PrefKeys;

import lib.core.store.PrefStore;

/**
 * What the host app tells the SDK. The current user id is kept in PrefStore; the requests' device
 * headers carry it and startAccount sends it as snuid.
 */
public final class PelsaBex {

	public static void setCurrentUserId(Context context, String userId) {
		new PrefStore(context).setString(PrefKeys.userIdKey, userId);
	}

}
