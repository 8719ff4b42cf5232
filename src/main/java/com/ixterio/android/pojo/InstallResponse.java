package com.ixterio.android.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends BaseResponse {

    public Data data = new Data();

    public InstallResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == 0) {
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
