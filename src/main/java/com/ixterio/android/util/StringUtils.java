package com.ixterio.android.util;

import lib.core.util.CommonUtils;

public class StringUtils {

	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True when the text is one JSON object.
	 */
	public static boolean isJson(String s) {
		return CommonUtils.isJson(s);
	}
}
