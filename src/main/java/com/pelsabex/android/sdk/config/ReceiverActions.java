package com.pelsabex.android.sdk.config;

/**
 * Release codes for AccountManager.releaseAccount.
 */
public final class ReceiverActions {

	// releases the account and drops the cached account reply
	public static final int releaseAll = 1;

}
