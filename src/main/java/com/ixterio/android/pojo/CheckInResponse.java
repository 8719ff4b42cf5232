/*
 * Parses a check-in reply. BaseResponse reads the envelope, and a nested data object with
 * freeScore is read only when the code equals Constants.ERROR_CODE_OK.
 */
package com.ixterio.android.pojo;

import com.ixterio.android.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResponse extends BaseResponse {

    /**
     * Starts as an empty Data, so for a code that is not OK it is not null and freeScore reads 0.
     */
    public Data data = new Data();

    public CheckInResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == Constants.ERROR_CODE_OK) {
            data = new Data(jsonObject.getJSONObject("data"));
        }
    }

    public class Data {

        private int freeScore;

        public Data() {
        }

        public Data(JSONObject object) throws JSONException {
            this.setFreeScore(object.getInt("freeScore"));
        }

        public int getFreeScore() {
            return freeScore;
        }

        public void setFreeScore(int score) {
            this.freeScore = score;
        }
    }
}
