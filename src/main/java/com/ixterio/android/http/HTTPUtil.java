package com.ixterio.android.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection calls, so the JVM's proxy settings apply to them.
 */
public class HTTPUtil {

    /**
     * POSTs the body (UTF-8) with the given headers; the cookie map, when there is one, goes out as
     * one Cookie header ("name=value; name2=value2", entries with a null value left out). Returns
     * the reply body as UTF-8 text.
     */
    public static String httpURLPost(String url, String body, Map<String, String> headers,
            Map<String, String> cookies) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (cookies != null) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> entry : cookies.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    cookie.append(entry.getKey()).append('=').append(entry.getValue());
                }
                if (cookie.length() > 0) {
                    conn.setRequestProperty("Cookie", cookie.toString());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GETs an image; null when the reply is not a picture BitmapFactory can decode.
     */
    public static Bitmap getBitmap(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] data = readAll(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
