package com.pelsabex.android.sdk.security;

/**
 * The digest algorithm is missing on this device.
 */
public class DigestInitException extends Exception {

	public DigestInitException(Throwable cause) {
		super(cause);
	}

}
