/*
 * Handles the logout call. It sends the token captured at construction as a cookie, reads only the
 * reply envelope and posts LOGOUT_OK or LOGOUT_FAILED depending on whether the code equals
 * Constants.ERROR_CODE_OK.
 */
package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;

import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.pojo.BaseResponse;
import com.ixterio.android.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutProtocol extends BaseProtocol {

    private final String token;

    public LogoutProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
        // The token is read once, here, so the cookie carries it even if CurrentUser's token
        // changes or is cleared before sending; the other protocols read the token when
        // getCookieParams is called.
        token = CurrentUser.getCurrentUser(context).getToken();
    }

    @Override
    public String getUrl() {
        return Constants.URL_LOGOUT;
    }

    /**
     * Empty, so a network failure posts no message.
     */
    @Override
    public void onNetworkError() {
    }

    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            BaseResponse logoutResponse = new BaseResponse(resonseValue);

            switch (logoutResponse.getCode()) {
                case Constants.ERROR_CODE_OK:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_LOGOUT_OK);
                    break;
                default:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_LOGOUT_FAILED);
                    break;
            }


        } catch (JSONException e) {
            // A reply missing an envelope key is only printed, and no message reaches the handler.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getCookieParams() {
        Map<String, String> cookieParams = new HashMap<String, String>();
        cookieParams.put("token", token);
        return cookieParams;
    }
}
