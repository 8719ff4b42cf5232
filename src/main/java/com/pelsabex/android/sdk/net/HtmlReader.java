package com.pelsabex.android.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plain HttpURLConnection calls of the SDK. Bodies are read and written as UTF-8.
 */
public final class HtmlReader {

	private static int connectTimeoutMs = 10000;
	private static int readTimeoutMs = 10000;

	/**
	 * Posts body with both header maps and returns the reply body. A failure, including an HTTP
	 * error status, throws.
	 */
	public static String post(String url, String body, Map headers, Map deviceHeaders) throws IOException {
		HttpURLConnection conn = open(url, headers);
		try {
			setHeaders(conn, deviceHeaders);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			return read(conn).get("html");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Returns the reply body, or null when the call fails.
	 */
	public static String get(String url, Map headers) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, headers);
			return read(conn).get("html");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the reply body of conn into "html".
	 */
	public static Map<String, String> read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream is = conn.getInputStream();
		try {
			byte[] buff = new byte[1024];
			int read;
			while ((read = is.read(buff)) > 0) {
				output.write(buff, 0, read);
			}
		} finally {
			is.close();
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("html", output.toString("UTF-8"));
		return result;
	}

	private static HttpURLConnection open(String url, Map headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeoutMs);
		conn.setReadTimeout(readTimeoutMs);
		conn.setUseCaches(false);
		setHeaders(conn, headers);
		return conn;
	}

	// A header without a value (an unknown imei, say) is left out.
	private static void setHeaders(HttpURLConnection conn, Map headers) {
		if (headers == null) {
			return;
		}
		Iterator iter = headers.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (entry.getValue() != null) {
				conn.setRequestProperty((String) entry.getKey(), entry.getValue().toString());
			}
		}
	}

}
