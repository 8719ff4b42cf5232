/*
 * Handles the check-in call. It sends the current user's token as a cookie, parses the reply into
 * a CheckInResponse and posts the outcome to the handler. A success and code 2001 both store the
 * current time in preferences as the last check-in. Any other code only posts the failure message.
 */
package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;

import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.pojo.CheckInResponse;
import com.ixterio.android.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinProtocol extends BaseProtocol {

    public CheckinProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
    }


    @Override
    public String getUrl() {
        return Constants.URL_CHECKIN;
    }

    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            // If code, codeDesc or timestamp is missing, or data is missing on success,
            // JSONException is thrown. The exception is only printed, so the handler receives no
            // message at all.
            CheckInResponse checkInResponse = new CheckInResponse(resonseValue);

            Prefs prefs = new Prefs(mContext);

            switch (checkInResponse.getCode()) {
                case Constants.ERROR_CODE_OK:
                    // The device clock is stored here, not the server timestamp from the reply.
                    prefs.setLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP, System.currentTimeMillis());
                    int freeScore = checkInResponse.data.getFreeScore();
                    // freeScore is sent in arg1; arg2 is unused and set to 0.
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_OK, freeScore, 0);
                    break;
                // Code 2001 is stamped like a success, but it posts CHECKIN_DUP without a score.
                case 2001:
                    prefs.setLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP, System.currentTimeMillis());
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_DUP);
                    break;
                default:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_FAILED);
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a network failure posts nothing to the handler.
     */
    @Override
    public void onNetworkError() {
    }

    @Override
    public Map<String, String> getCookieParams() {
        Map<String, String> cookieParams = new HashMap<String, String>();
        // The token is read from CurrentUser each time this method is called.
        CurrentUser currentUser = CurrentUser.getCurrentUser(mContext);
        cookieParams.put("token", currentUser.getToken());
        return cookieParams;
    }

}
