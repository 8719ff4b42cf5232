/*
 * Handles the login call. On an OK reply it passes the user id to PelsaBex, fills CurrentUser with
 * the id, the token, the platform, the login time and the expiry time, and saves it, then posts
 * LOGIN_OK. Any other code posts LOGIN_FAILED. The request carries no cookies.
 */
package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.PelsaBex;
import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.pojo.LoginResponse;
import com.ixterio.android.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends BaseProtocol {

    /**
     * The constructor does not set it. It stays null unless setPlatform is called before the reply
     * arrives, and that null would be stored in CurrentUser.
     */
    private String mPlatform;

    public LoginProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
    }


    @Override
    public String getUrl() {
        return Constants.URL_LOGIN;
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            LoginResponse loginResponse = new LoginResponse(resonseValue);

            switch (loginResponse.getCode()) {
                case Constants.ERROR_CODE_OK:
                    PelsaBex.setCurrentUserId(mContext, loginResponse.data.getUserId());

                    // Every field is set before saveUser is called, and LOGIN_OK is posted only
                    // after that.
                    CurrentUser currentUser = CurrentUser.getCurrentUser(mContext);
                    currentUser.setUserId(loginResponse.data.getUserId());
                    currentUser.setToken(loginResponse.data.getRememberToken());
                    currentUser.setPlatform(mPlatform);

                    currentUser.setLoginedAt(loginResponse.getTimestamp());
                    // expires is given in seconds
                    currentUser.setExpiredAt(loginResponse.data.getExpires() * 1000L + loginResponse.getTimestamp());
                    currentUser.saveUser();
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_LOGIN_OK);
                    break;
                default:
                    sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_LOGIN_FAILED);
                    break;
            }


        } catch (JSONException e) {
            // A malformed reply is only printed, so the handler gets neither LOGIN_OK nor
            // LOGIN_FAILED.
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getCookieParams() {
        return null;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }
}
