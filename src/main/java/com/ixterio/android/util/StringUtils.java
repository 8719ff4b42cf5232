package com.ixterio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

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
		if (isBlank(s)) {
			return false;
		}
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
