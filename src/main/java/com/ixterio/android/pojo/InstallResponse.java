/*
 * Parses an install reply. BaseResponse reads the envelope, and the nested clientId is read only
 * when the code equals Constants.ERROR_CODE_OK.
 */
package com.ixterio.android.pojo;

import com.ixterio.android.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends BaseResponse {

    /**
     * Starts as an empty Data, so for a code that is not OK it is not null and getClientId returns
     * null.
     */
    public Data data = new Data();

    public InstallResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == Constants.ERROR_CODE_OK) {
            data = new Data(jsonObject.getJSONObject("data"));
        }
    }

    public class Data {
        private String clientId;

        public Data() {
        }

        public Data(JSONObject object) throws JSONException {
            this.clientId = object.getString("clientId");
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

    }
}
