/*
 * Requests an account for an SSID. It builds parameters with the request type, province and a
 * fixed 1800 duration, signs them in a BaseRequest envelope, posts JSON and routes the reply code
 * to RequestAccountRequest or to a Handler error. AccountManager.requestAccount takes
 * AccountCache's request lock before queuing this task, and run releases it as its last step so
 * the next requestAccount is accepted.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.request.RequestAccountRequest;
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

final class RequestAccountTask implements Runnable {

	private final String ssid;
	private final int requestType;
	private final Handler handler;
	private AccountManager manager;
	
	RequestAccountTask(AccountManager manager, String ssid, int requestType, Handler handler) {
		this.manager = manager;
		this.ssid = ssid;
		this.requestType = requestType;
		this.handler = handler;
	}
	
	@Override
	public void run() {

		HashMap params = new HashMap();
		params.put("openudid", AccountManager.openUdid());
        params.put("ssid", ssid);
        params.put("requestType", requestType);
        params.put("province", manager.getProvince());        
        // The duration is fixed at 1800 here; only renewals take a caller-supplied value.
        params.put("duration", 1800);            
        
        // This request type takes the context before the Handler, unlike the other request
        // constructors in this package.
        final RequestAccountRequest request = new RequestAccountRequest(manager.context, handler, params, manager);
        
        try {

            // A fresh Digest replaces manager.digest for this run.
            manager.digest = Digest.getInstance();
            Digest digest = manager.digest;
            // A missing app id becomes an empty string.
            String appId =  manager.prefStore.getString(PrefKeys.appIdKey, "");
            BaseRequest baseRequest = new BaseRequest();
            baseRequest.setAppId(appId);
            baseRequest.setPlatform("Android");
            baseRequest.setPv("1.0");
            baseRequest.setTimestamp(System.currentTimeMillis());
            baseRequest.setVersionCode(1);
            baseRequest.setRequest(request.getParams());
            // The signed text excludes the signature, which is set only after hashing.
            String signStr = baseRequest.toString();
            byte [] mess = CommonUtils.isEmpty(signStr) ? "Unknown".getBytes() : signStr.getBytes();
            digest.input(mess);
            byte [] hash = digest.hash();
            // NO_WRAP keeps the value on one line.
            String signature = Base64.encodeToString(hash, Base64.NO_WRAP);        				
            baseRequest.setSignature(signature);
            String body = baseRequest.toJson();	
            
            Map header = new HashMap();
            header.put("Content-Type", "application/json");
            // Device headers are read before prepare().
            Map deviceHeaders = request.getHeaders();
            request.prepare();
            
            String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);			
            
            // Non-JSON replies use the same error code as a JSON parse error.
            if (CommonUtils.isJson(jsonString)) {
            	JSONObject json = new JSONObject(
            			jsonString);
            	int code = json.getInt("code");
            	// Code 7 sends 1510008 and code 1 sends 1510002. Code 0 and other codes reach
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
            // Only I/O failures trigger onNetworkError. Digest failures are only logged.
            request.onNetworkError();

        } catch (DigestInitException e) {
            // After a Digest failure nothing is posted and the Handler gets no message, but the
            // lock below is still released.
            Logger.info("Digest failed to get instance");
            e.printStackTrace();
        }
        
        // Runs after every caught outcome. Without it, each later requestAccount would be dropped
        // as a duplicate.
        Logger.info("Release request account lock...");
        AccountCache.getInstance(manager.context).requestLock.set(false);
	}

}
