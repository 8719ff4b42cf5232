/*
 * Runs one app authentication call on the executor. It gathers device and package parameters,
 * wraps them in a signed BaseRequest envelope, posts it as JSON and routes the reply by its
 * numeric code, either to the AppAuthRequest or to an error code on its Handler. The other tasks
 * of this package follow the same sign, post and dispatch steps.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.request.AppAuthRequest;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.security.DigestInitException;
import com.pelsabex.android.sdk.utils.Logger;

import lib.core.util.CommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AppAuthTask implements Runnable {	
		
		private final Handler handler;
		private AccountManager manager;
		private final int authType;

		AppAuthTask(AccountManager manager, int authType, Handler handler) {
			this.manager = manager;
			this.authType = authType;
			this.handler = handler;
		} 

		@Override
		public void run() {

			HashMap params = new HashMap();			
			params.put("openudid", AccountManager.openUdid());			
			params.put("authType", authType);
			params.put("packageName", this.manager.context.getPackageName());
			// CommonUtils computes the checksum from the context and the same open UDID that is
			// sent as "openudid".
			params.put("checksum", CommonUtils.checksum(this.manager.context, AccountManager.openUdid()));
            		    
            // Created before the try so that every catch can reach its Handler and error
            // callbacks.
            final AppAuthRequest request = new AppAuthRequest(handler, params, manager.context, manager);
					try {

						// If Digest cannot be created, DigestInitException skips the request
						// entirely and the Handler gets no message.
						manager.digest = Digest.getInstance();
						Digest digest = manager.digest;
						// An app id missing from preferences is sent as an empty string.
						String appId =  manager.prefStore.getString(PrefKeys.appIdKey, "");
						BaseRequest baseRequest = new BaseRequest();
						baseRequest.setAppId(appId);
						baseRequest.setPlatform("Android");
						baseRequest.setPv("1.0");
						baseRequest.setTimestamp(System.currentTimeMillis());
						baseRequest.setVersionCode(1);
						baseRequest.setRequest(request.getParams());
						// The hash covers the envelope text before setSignature, so the signature
						// is not part of its own input.
						String signStr = baseRequest.toString();
						// An empty envelope text is replaced by fixed bytes, so the digest always
						// gets some input. getBytes uses the platform default charset.
						byte [] mess = CommonUtils.isEmpty(signStr) ? "Unknown".getBytes() : signStr.getBytes();
						digest.input(mess);
						byte [] hash = digest.hash();
						// NO_WRAP keeps the Base64 signature on one line without a trailing
						// newline.
						String signature = Base64.encodeToString(hash, Base64.NO_WRAP);        				
						baseRequest.setSignature(signature);
						String body = baseRequest.toJson();	
						
						Map header = new HashMap();
						header.put("Content-Type", "application/json");
						Map deviceHeaders = request.getHeaders();
						request.prepare();	
						String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);
						
						// A reply that is not JSON is treated like a parse failure and gets the
						// same error code as a JSONException.
						if(CommonUtils.isJson(jsonString)){
							JSONObject json = new JSONObject(jsonString);		        		
							int code = json.getInt("code");  
							
							// Codes 1 to 8 each send a distinct error equal to 1510001 plus the
							// code, so 3 gives 1510004. Code 0 and every other code go to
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
						// I/O failures go to the request's network-error path rather than to
						// sendError.
						request.onNetworkError();					
					} catch (DigestInitException e) {
						Logger.info("Digest failed to get instance");
						e.printStackTrace();
					}
					
		}
		
	}
