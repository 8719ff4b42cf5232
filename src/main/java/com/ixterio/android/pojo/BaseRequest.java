/*
 * Collects one app-server request's fields through setters and turns them into JSON text, with the
 * protocol's own parameters nested under data.
 */
package com.ixterio.android.pojo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every request to the app server; data is the protocol's own parameters.
 */
public class BaseRequest {

    private String platform;
    private String pv;
    private long timestamp;
    private int versionCode;
    private HashMap<String, Object> data;

    /**
     * {"platform", "pv", "timestamp", "versionCode", "data": {...}} as text.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("platform", platform);
        json.put("pv", pv);
        // Written as a JSON number, in whatever unit the caller supplied through setTimestamp.
        json.put("timestamp", timestamp);
        json.put("versionCode", versionCode);
        // setData must be called before toJson; the map's entries become the nested data object.
        json.put("data", new JSONObject(data));
        return json.toString();
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
