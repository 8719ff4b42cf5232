package com.pelsabex.android.sdk.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 over the bytes fed with input. The tasks sign with it: Base64 of hash() over
 * BaseRequest.toString().
 */
public final class Digest {

	private final MessageDigest messageDigest;

	private Digest(MessageDigest messageDigest) {
		this.messageDigest = messageDigest;
	}

	public static Digest getInstance() throws DigestInitException {
		try {
			return new Digest(MessageDigest.getInstance("SHA-256"));
		} catch (NoSuchAlgorithmException e) {
			throw new DigestInitException(e);
		}
	}

	public void input(byte[] bytes) {
		messageDigest.update(bytes);
	}

	public byte[] hash() {
		return messageDigest.digest();
	}

}
