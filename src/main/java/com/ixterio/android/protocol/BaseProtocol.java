/*
 * Base for the request object of each server call. A subclass supplies the URL and cookie
 * parameters, and it receives either the parsed JSON reply or a network-error callback. This class
 * holds the request parameters, a send counter and the Handler that results are posted to. Every
 * sendMessage overload does nothing when the handler is null, so a protocol can run with no
 * listener and its results are simply dropped.
 */
package com.ixterio.android.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixterio.android.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseProtocol {

    /**
     * Incremented by onSend and read through getSendTime; nothing in this class resets it.
     */
    private int sendTime = 0;
    protected Context mContext = null;
    protected BizService mBizService = null;

    private Handler mHanlder = null;
    private HashMap<String, Object> mData = null;

    public BaseProtocol(Handler handler, HashMap<String, Object> params, Context context, BizService bizService) {
        this.mHanlder = handler;
        this.mData = params;
        this.mContext = context;
        this.mBizService = bizService;
    }

    public BizService getBizService() {
        return mBizService;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void onSend() {
        sendTime++;
    }

    public abstract Map<String, String> getCookieParams();

    public abstract String getUrl();

    /**
     * The default ignores the reply; each shown subclass overrides it to parse the reply and post
     * a result.
     */
    public void onResponse(JSONObject resonseValue) {
    }

    public abstract void onNetworkError();

    protected void sendMessage(int what) {
        if (this.mHanlder != null) {
            this.mHanlder.sendEmptyMessage(what);
        }
    }

    protected void sendMessage(Message msg) {
        if (this.mHanlder != null) {
            this.mHanlder.sendMessage(msg);
        }
    }

    /**
     * obtainMessage takes a pooled Message and carries the two ints in arg1 and arg2.
     */
    protected void sendMessage(int what, int arg1, int arg2) {
        if (this.mHanlder != null) {
            this.mHanlder.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }

    /**
     * The object travels in Message.obj, and the receiver must cast it.
     */
    protected void sendMessage(int what, Object response) {
        if (this.mHanlder != null) {
            this.mHanlder.obtainMessage(what, response).sendToTarget();
        }
    }

    public Handler getHandler() {
        return mHanlder;
    }

    public HashMap<String, Object> getData() {
        return mData;
    }

    /**
     * Replaces the reference to the parameter map; the map is not copied.
     */
    public void setData(HashMap<String, Object> data) {
        this.mData = data;
    }


}
