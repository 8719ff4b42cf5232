/*
 * Stops the session for an SSID. It first cancels the manager's heartbeat timer, then looks up the
 * stored Online record. With no record it sends a dedicated error to the Handler. Otherwise it
 * signs the session and account ids, stop type and local IP in a BaseRequest envelope, posts JSON
 * and routes the reply code to StopAccountRequest or to a Handler error.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.pri.request.StopAccountRequest;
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

final class StopAccountTask implements Runnable {

	private final String ssid;
	private final Handler handler;
	private final int stopType;
	private AccountManager manager;
	
	StopAccountTask(AccountManager manager, String ssid, Handler handler, int stopType) {
		this.manager = manager;
		this.ssid = ssid;
		this.handler = handler;
		this.stopType = stopType;		
	}
	
	@Override
	public void run() {
		
		// The heartbeat stops before the lookup, so it stays stopped even when no session is found
		// or the stop request fails.
		manager.stopHeartBeat();           
        Online online = SessionStore.get(manager.context).getOnline(ssid);
        // Unlike start and renew, a missing session is reported to the Handler.
        if(online == null){
        	AccountManager.sendError(handler, 1510072);
        } else {
            HashMap params = new HashMap();
            params.put("openudid", AccountManager.openUdid());
            params.put("ssid", ssid);
            params.put("sessionId", online.getSessionId());
            params.put("accountId", online.getAccountId());
            params.put("stopType", stopType);
            params.put("localIp", AccountCache.getLocalIp());
            
            final StopAccountRequest request = new StopAccountRequest(handler, params, manager.context, manager);
            // The SSID is also stored on the request object itself, outside the params map.
            request.ssid = ssid;
            
            try {

                // Each stop stores a new Digest on the manager before hashing.
                manager.digest = Digest.getInstance();

                Digest digest = manager.digest;
                String appId =  manager.prefStore.getString(PrefKeys.appIdKey, "");
                BaseRequest baseRequest = new BaseRequest();
                baseRequest.setAppId(appId);
                baseRequest.setPlatform("Android");
                baseRequest.setPv("1.0");
                baseRequest.setTimestamp(System.currentTimeMillis());
                baseRequest.setVersionCode(1);
                baseRequest.setRequest(request.getParams());
                // The hash covers the envelope text before the signature is added.
                String signStr = baseRequest.toString();
                byte [] mess = CommonUtils.isEmpty(signStr) ? "Unknown".getBytes() : signStr.getBytes();
                digest.input(mess);
                byte [] hash = digest.hash();
                // NO_WRAP keeps the Base64 value on one line.
                String signature = Base64.encodeToString(hash, Base64.NO_WRAP);        				
                baseRequest.setSignature(signature);
                String body = baseRequest.toJson();	
                
                Map header = new HashMap();
                header.put("Content-Type", "application/json");
                Map deviceHeaders = request.getHeaders();
                // Device headers are read before prepare(), then both header maps go to the post.
                request.prepare();
                
                String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);			
                
                if (CommonUtils.isJson(jsonString)) {
                    JSONObject json = new JSONObject(
                            jsonString);
                    // A reply without "code" throws JSONException, which is handled below with the
                    // parse-failure error.
                    int code = json.getInt("code");
                    // Code 1 sends 1510002, up to code 8, which sends 1510009. Code 0 and other
                    // codes reach onResponse.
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
                // I/O failures use the request's network-error callback.
                request.onNetworkError();

            } catch (DigestInitException e) {
                // A Digest failure is only logged. No request is sent and the Handler hears
                // nothing.
                Logger.info("Digest failed to get instance");
                e.printStackTrace();
            }      
        } 
        
	}

}
