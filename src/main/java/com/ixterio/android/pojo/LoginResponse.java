/*
 * Parses a login reply. BaseResponse reads the envelope, and on an OK code the nested data gives
 * the user id, the remember token and the expires value.
 */
package com.ixterio.android.pojo;

import com.ixterio.android.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {

    /**
     * Starts as an empty Data, so for a code that is not OK the fields read null, null and 0
     * instead of the data reference being null.
     */
    public Data data = new Data();

    public LoginResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == Constants.ERROR_CODE_OK) {
            data = new Data(jsonObject.getJSONObject("data"));
        }
    }


    public class Data {
        private String userId;
        private String rememberToken;
        private long expires;

        public Data() {
        }

        /**
         * All three keys must be present on success or JSONException is thrown. expires is stored
         * as received, and LoginProtocol treats it as seconds.
         */
        public Data(JSONObject object) throws JSONException {
            this.userId = object.getString("userId");
            this.rememberToken = object.getString("rememberToken");
            this.expires = object.getLong("expires");
        }


        public String getRememberToken() {
            return rememberToken;
        }

        public long getExpires() {
            return expires;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRememberToken(String rememberToken) {
            this.rememberToken = rememberToken;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }
    }
}
