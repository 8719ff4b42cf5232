package com.pelsabex.android.sdk.config;

/**
 * The "name" extra each receiver puts on the intent it forwards, so PelsaBexService knows which
 * receiver sent it.
 */
public final class ReceiverNames {

	public static final String DONKEY = "donkey";

	public static final String LOCATION = "location";

	public static final String NETWORK = "network";

	public static final String SCAN = "scan";

	public static final String SCREEN = "screen";

}
