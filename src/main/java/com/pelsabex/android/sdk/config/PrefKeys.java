package com.pelsabex.android.sdk.config;

/**
 * Keys of the SDK's PrefStore.
 */
public final class PrefKeys {

	// from the init reply
	public static final String appIdKey = "appId";
	public static final String provinceKey = "province";

	// from PelsaBex.setCurrentUserId
	public static final String userIdKey = "userId";

	// made once per installation
	public static final String openUdidKey = "openUdid";

}
