/*
 * Performs the SDK init call on the executor. It collects device identifiers and URL-encoded
 * model, OS version and operator, signs them inside a BaseRequest envelope, posts the JSON and
 * routes the reply code to InitRequest or to a Handler error. AccountManager.initSdk sets
 * AccountCache's init flag before queuing this task, and the task clears it as its last step so a
 * later initSdk can queue another.
 */
package com.pelsabex.android.sdk.account;

import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.request.InitRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestInitException;
import com.pelsabex.android.sdk.utils.AccountCache;
import com.pelsabex.android.sdk.utils.Logger;

import lib.core.util.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class InitTask implements Runnable {	
		
		private final Handler handler;
		private AccountManager manager;

		InitTask(AccountManager manager, Handler handler) {
			this.manager = manager;
			this.handler = handler;
		} 

		@Override
		public void run() {

			HashMap params = new HashMap();
			// The MAC comes from AccountCache and is sent unencoded, unlike the three values
			// below.
			String mac = AccountCache.getMac(manager.context);
			// These empty defaults stay in place if encoding fails, so the parameters are still
			// sent.
			String model = "";
			String osVersion = "";
			String operator = "";
			
			try {
				// URL-encoding with UTF-8 escapes spaces and reserved characters, so a model "A B"
				// is sent as "A+B". UTF-8 is a required charset, so the catch is not expected to
				// fire.
				model = URLEncoder.encode(Build.MODEL , "UTF-8"); 
				osVersion = URLEncoder.encode(Build.VERSION.RELEASE , "UTF-8");
				operator = URLEncoder.encode(AccountCache.getOperator(AccountManager.appContext), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// imei and imsi are fields AccountManager inherits from BaseServiceManager.
			params.put("imei", this.manager.imei);
			params.put("imsi", this.manager.imsi);			
			params.put("Mac", mac);			
			params.put("model",model);
			params.put("osVersion", osVersion);
			params.put("operator", operator);
            
            // Built before the try so each catch can report through it.
            final InitRequest request = new InitRequest(handler, params, manager.context, manager);
					try {

						// A fresh Digest is stored on the manager for this run.
						manager.digest = Digest.getInstance();
						Digest digest = manager.digest;
						// The app id defaults to an empty string when unset.
						String appId =  manager.prefStore.getString(PrefKeys.appIdKey, "");
						BaseRequest baseRequest = new BaseRequest();
						baseRequest.setAppId(appId);
						baseRequest.setPlatform("Android");
						baseRequest.setPv("1.0");
						baseRequest.setTimestamp(System.currentTimeMillis());
						baseRequest.setVersionCode(1);
						baseRequest.setRequest(request.getParams());
						// The signature covers the envelope text before the signature field is
						// filled in.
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
						Map deviceHeaders = request.getHeaders();
						request.prepare();	
						String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);
						
						// Non-JSON replies are reported with the same code as a JSON parse error.
						if(CommonUtils.isJson(jsonString)){
							JSONObject json = new JSONObject(jsonString);		        		
							int code = json.getInt("code");  
							
							// Codes 1 through 8 map to 1510002 through 1510009 in order. Code 0
							// and any other value reach onResponse.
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
						// Only I/O failures reach onNetworkError. Digest failures are logged only.
						request.onNetworkError();					
					} catch (DigestInitException e) {
						// After a Digest failure no request is sent and the Handler gets nothing,
						// but the flag below is still cleared.
						Logger.info("Digest failed to get instance");
						e.printStackTrace();
					}
					
				// Placed after the try so every caught outcome clears the init flag, letting
				// initSdk queue a new InitTask.
				AccountCache.getInstance(AccountManager.appContext).initFlag.set(false);
		}
		
	}
