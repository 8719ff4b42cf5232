package com.pelsabex.android.sdk.config;

/**
 * Timing of AccountManager.startHeartBeat, in milliseconds. Read when the timer is created, so a
 * caller may change them before that.
 */
public final class HeartBeatConfig {

	public static long startDelay = 10 * 1000L;
	public static long period = 60 * 1000L;

}
