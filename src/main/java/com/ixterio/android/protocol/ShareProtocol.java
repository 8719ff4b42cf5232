/*
 * Handles the share call. It sends the current user's token as a cookie, reads only the reply
 * envelope and posts SHARE_OK or SHARE_FAILED depending on whether the code equals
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

public class ShareProtocol extends BaseProtocol {

    public ShareProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
    }


    @Override
    public String getUrl() {
        return Constants.URL_SHARE;
    }

    /**
     * Empty, so a network failure posts no message to the handler.
     */
    @Override
    public void onNetworkError() {
    }

    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            // Only code, codeDesc and timestamp are read. A missing key throws JSONException,
            // which is printed, and no message is sent.
            BaseResponse shareResponse = new BaseResponse(resonseValue);

            switch (shareResponse.getCode()) {
                case Constants.ERROR_CODE_OK:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_SHARE_OK);
                    break;
                default:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_SHARE_FAILED);
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getCookieParams() {
        Map<String, String> cookieParams = new HashMap<String, String>();
        CurrentUser currentUser = CurrentUser.getCurrentUser(mContext);
        // The token is read from CurrentUser each time this method is called, not stored on the
        // protocol.
        cookieParams.put("token", currentUser.getToken());
        return cookieParams;
    }

}
