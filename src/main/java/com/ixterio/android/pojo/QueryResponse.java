/*
 * Parses an asset-query reply. BaseResponse reads the envelope, and on an OK code the nested data
 * gives remainScore and totalScore as longs.
 */
package com.ixterio.android.pojo;

import com.ixterio.android.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse extends BaseResponse {

    /**
     * Starts as an empty Data, so for a code that is not OK both scores read 0 instead of the data
     * reference being null.
     */
    public Data data = new Data();

    public QueryResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == Constants.ERROR_CODE_OK) {
            data = new Data(jsonObject.getJSONObject("data"));
        }
    }

    public class Data {

        private long remainScore;
        private long totalScore;

        public Data() {
        }

        /**
         * Both keys are read through the setters; if either is missing, JSONException ends parsing
         * of the whole reply.
         */
        public Data(JSONObject object) throws JSONException {
            this.setRemainScore(object.getLong("remainScore"));
            this.setTotalScore(object.getLong("totalScore"));
        }

        public long getRemainScore() {
            return remainScore;
        }

        public void setRemainScore(long remainScore) {
            this.remainScore = remainScore;
        }

        public long getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(long totalScore) {
            this.totalScore = totalScore;
        }
    }
}
