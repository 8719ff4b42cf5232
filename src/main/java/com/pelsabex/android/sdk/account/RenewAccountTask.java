/*
 * Renews an existing session for one SSID. It looks up the stored Online record and builds
 * parameters with the session id, renew type, a bounded duration and the local IP. It signs them
 * in a BaseRequest envelope, posts JSON and routes the reply code to RenewAccountRequest or to a
 * Handler error. AccountManager.renewAccount checks the limiter before queuing the task, and
 * without a stored session the task sends and reports nothing.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.pri.request.RenewAccountRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestInitException;
import com.pelsabex.android.sdk.utils.AccountCache;
import com.pelsabex.android.sdk.utils.Logger;

import lib.core.util.CommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class RenewAccountTask implements Runnable {

	private final String ssid;
	private final int renewType;
	/**
	 * Requested duration, passed through only when it lies within the bounds checked in run.
	 */
	private final int duration;
	private final Handler handler;
	private AccountManager manager;
	
	RenewAccountTask(AccountManager manager, String ssid, int renewType, int duration, Handler handler) {
		this.manager = manager;
		this.ssid = ssid;
		this.renewType = renewType;
		this.duration = duration;
		this.handler = handler;		
	}
	
	@Override
	public void run() {
		
		// The session is looked up by the SSID given to renewAccount, not by the checker's current
		// SSID.
		Online online = SessionStore.get(manager.context).getOnline(ssid);
        if(online != null){
            
            HashMap params = new HashMap();
            params.put("openudid", AccountManager.openUdid());
            params.put("ssid", ssid);
            params.put("sessionId", online.getSessionId());
            params.put("renewType", renewType);
            // durations outside 1800..7200 fall back to 1800
            if (duration > 7200 || duration < 1800) {
            	// For example, 600 and 9000 both send 1800, while 3600 and the bounds 1800 and
            	// 7200 pass unchanged.
            	params.put("duration", 1800);
            } else {
            	params.put("duration", duration);
            }
            // The local IP is read when the task runs.
            params.put("localIp", AccountCache.getLocalIp());
            
            // Built before the try so each catch can report through it.
            final RenewAccountRequest request = new RenewAccountRequest(handler, params, manager.context, manager);
            
            try {

            	// Each renewal stores a new Digest on the manager before hashing.
            	manager.digest = Digest.getInstance();

                Digest digest = manager.digest;
                // The app id is empty when none is stored.
                String appId =  manager.prefStore.getString(PrefKeys.appIdKey, "");
                BaseRequest baseRequest = new BaseRequest();
                baseRequest.setAppId(appId);
                baseRequest.setPlatform("Android");
                baseRequest.setPv("1.0");
                baseRequest.setTimestamp(System.currentTimeMillis());
                baseRequest.setVersionCode(1);
                baseRequest.setRequest(request.getParams());
                // The hash covers every envelope field set above, before the signature is added.
                String signStr = baseRequest.toString();
                byte [] mess = CommonUtils.isEmpty(signStr) ? "Unknown".getBytes() : signStr.getBytes();
                digest.input(mess);
                byte [] hash = digest.hash();
                // NO_WRAP gives a single-line Base64 value.
                String signature = Base64.encodeToString(hash, Base64.NO_WRAP);        				
                baseRequest.setSignature(signature);
                String body = baseRequest.toJson();	
                
                Map header = new HashMap();
                header.put("Content-Type", "application/json");
                Map deviceHeaders = request.getHeaders();
                // Headers are read before prepare(), the same order every task in this package
                // uses.
                request.prepare();
                
                String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);			
                
                // Non-JSON replies get the parse-failure error and are logged.
                if (CommonUtils.isJson(jsonString)) {
                    JSONObject json = new JSONObject(
                            jsonString);
                    int code = json.getInt("code");
                    // Code 4 sends 1510005, and so on up to code 8. Code 0 and unknown codes reach
                    // onResponse.
                    switch (code) {
					case 0:
						request.onResponse(json);
						break;                            

					case 1:
						AccountManager.sendError(request.getHandler(), 1510002);
						break;

					case 2:
						AccountManager.sendError(request.getHandler(), 1510003);
						break;

					case 3:
						AccountManager.sendError(request.getHandler(), 1510004);
						break;

					case 4:
						AccountManager.sendError(request.getHandler(), 1510005);
						break;

					case 5:
						AccountManager.sendError(request.getHandler(), 1510006);
						break;

					case 6:
						AccountManager.sendError(request.getHandler(), 1510007);
						break;
						
					case 7:
						AccountManager.sendError(request.getHandler(), 1510008);
						break;
					case 8:
						AccountManager.sendError(request.getHandler(), 1510009);
						break;
					default:
						request.onResponse(json);
						break;
					}
                                    

                    } else {
                        AccountManager.sendError(request.getHandler(), 1510010);
                        Logger.warn("Receieve not json string is:" + jsonString);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
                AccountManager.sendError(request.getHandler(), 1510010);
            } catch (IOException e) {
                e.printStackTrace();
                // Network failures go to the request's own callback.
                request.onNetworkError();

            } catch (DigestInitException e) {
                // A Digest failure is only logged, and no request is sent.
                Logger.info("Digest failed to get instance");
                e.printStackTrace();
            } 
        	
        }
		
	}

}
