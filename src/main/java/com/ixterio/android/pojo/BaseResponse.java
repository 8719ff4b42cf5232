/*
 * Holds the envelope that every server JSON reply shares: a numeric code, its description and a
 * timestamp. Subclasses build on it to parse their own data.
 */
package com.ixterio.android.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    private int code;
    private String codeDesc;
    private long timestamp;

    public BaseResponse() {
    }

    /**
     * All three keys are required. A missing key or a wrong type throws JSONException, which
     * reaches whoever constructs the object.
     */
    public BaseResponse(JSONObject jsonObject) throws JSONException {
        this.code = jsonObject.getInt("code");
        this.codeDesc = jsonObject.getString("codeDesc");
        this.timestamp = jsonObject.getLong("timestamp");
    }


    public int getCode() {
        return code;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
