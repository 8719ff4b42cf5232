/*
 * Handles the install call. On an OK reply it stores the server's client id and the app's current
 * version code in preferences, then posts INSTALL_OK. Any other code posts INSTALL_FAILED. The
 * request carries no cookies.
 */
package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;

import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.pojo.InstallResponse;
import com.ixterio.android.service.BizService;
import com.ixterio.android.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallProtocol extends BaseProtocol {


    public InstallProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
    }

    @Override
    public String getUrl() {
        return Constants.URL_INSTALL;
    }


    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            InstallResponse installResponse = new InstallResponse(resonseValue);

            // Every code other than OK, including codes that are errors, skips saving and posts
            // INSTALL_FAILED.
            if (installResponse.getCode() == Constants.ERROR_CODE_OK) {
                String clientID = installResponse.data.getClientId();
                Prefs prefs = new Prefs(mContext);
                // Both values are committed before INSTALL_OK is posted, so a handler that reads
                // preferences when it receives that message sees them.
                prefs.setString(PrefsConstants.PREF_CLIENT_ID, clientID);
                prefs.setInt(PrefsConstants.PREF_CLIENT_VERSION_CODE, AndroidUtil.getPackageVersionCode(mContext));
                sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_OK);
            } else {
                sendMessage(HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_FAILED);
            }
        } catch (JSONException e) {
            // A malformed reply is only printed; no message is posted to the handler.
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public Map<String, String> getCookieParams() {
        // Returns null rather than an empty map, so no token cookie is sent for this call.
        return null;
    }


}
