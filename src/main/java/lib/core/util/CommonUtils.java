/*
 * Static, stateless helpers. They test a string for null or emptiness and check whether text
 * parses as a JSON object. They also hash the package name with an id into a SHA-256 checksum and
 * build a URL query from a map.
 */
package lib.core.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {

	/**
	 * Lowercase hex SHA-256 of the package name followed by openudid, or "" without SHA-256.
	 */
	public static String checksum(Context context, String openudid) {
		try {
			// The digest input is the package name directly followed by openudid, with no
			// separator between them.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((context.getPackageName() + openudid).getBytes(StandardCharsets.UTF_8));
			// The signum 1 makes the hash a positive number, and %064x left-pads with zeros, so
			// the result is always 64 hex characters even when the leading hash bytes are zero.
			return String.format("%064x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	// true for text that parses as a JSON object
	public static boolean isJson(String s) {
		// Null and "" are rejected here, before any parse is tried.
		if (isEmpty(s)) {
			return false;
		}
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * key=value pairs joined by '&', the values URL-encoded as UTF-8.
	 */
	public static String buildQuery(Map params) {
		StringBuilder query = new StringBuilder();
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// The '&' goes before every pair but the first, so {a=1, b=x y} gives "a=1&b=x+y".
			// Keys are appended unencoded, and pairs follow the map's iteration order.
			if (query.length() > 0) {
				query.append('&');
			}
			try {
				query.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return query.toString();
	}

}
