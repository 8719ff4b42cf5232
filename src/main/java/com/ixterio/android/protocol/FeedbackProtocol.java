package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;

import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.pojo.BaseResponse;
import com.ixterio.android.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProtocol extends BaseProtocol {

    public FeedbackProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        super(handler, params, context, bizService);
    }

    @Override
    public String getUrl() {
        return "http://service.example/user/feedback";
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onResponse(JSONObject resonseValue) {
        try {
            BaseResponse feedbackResponse = new BaseResponse(resonseValue);

            switch (feedbackResponse.getCode()) {
                case 0:
                    sendMessage(30);
                    break;
                default:
                    sendMessage(31);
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
        cookieParams.put("token", currentUser.getToken());
        return cookieParams;
    }
}
