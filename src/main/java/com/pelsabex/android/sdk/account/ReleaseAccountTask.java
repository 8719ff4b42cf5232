/*
 * Releases the account held in AccountCache. When a cached RequestAccountResponse exists, it
 * builds parameters from that response, the cached portal info and the release code. It signs them
 * in a BaseRequest envelope, posts JSON and routes the reply code to ReleaseAccountRequest or to a
 * Handler error. With no cached response the task does nothing, and a release code equal to
 * ReceiverActions.releaseAll also drops the cached response.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;
import android.util.Base64;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.ReceiverActions;
import com.pelsabex.android.sdk.net.HtmlReader;
import com.pelsabex.android.sdk.pri.bean.BaseRequest;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.pri.request.ReleaseAccountRequest;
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

final class ReleaseAccountTask implements Runnable {

	private final int releaseCode;
	private final Handler handler;
	private AccountManager manager;
	
	ReleaseAccountTask(AccountManager manager, int releaseCode, Handler handler) {
		this.manager = manager;
		this.releaseCode = releaseCode;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		RequestAccountResponse accountResponse = AccountCache.getInstance(manager.context).accountResponse;
		// Without a cached response there is no SSID or session to release, so run returns
		// silently.
		if (accountResponse != null) {
			// portalInfo supplies the portal fields and the op code and reason below.
			HashMap info = AccountCache.getInstance(manager.context).portalInfo;
			
			HashMap params = new HashMap();
			params.put("openudid", AccountManager.openUdid());			
			params.put("ssid", accountResponse.data.ssid);
			params.put("sessionId", accountResponse.data.sessionId);
			params.put("accountId", accountResponse.data.accountId);
			// The province comes from the manager, not from the cached response.
			params.put("province", manager.getProvince());			
			params.put("releaseCode", releaseCode);
			String portalUrl = (String) info.get("portalUrl");
			String portalIp = (String) info.get("portalIp");										
			// portalUrl and portalIp are optional and left out of the request when absent.
			if (portalUrl != null) {
				params.put("portalUrl", portalUrl);
			}
			
			if (portalIp != null) {
				params.put("portalIp", portalIp);
			}				
			
			// opCode must be stored as a numeric String. Integer.valueOf throws
			// NumberFormatException otherwise, including for null, and this method does not catch
			// it.
			params.put("opCode", Integer.valueOf((String) info.get("opCode")));
			params.put("opReason", info.get("opReason"));
			
			// remove cache
    		if (releaseCode == ReceiverActions.releaseAll) {
    			AccountCache.getInstance(manager.context).accountResponse = null;
    		}
    		
    		// Built before the try so its Handler is reachable from each catch.
    		final ReleaseAccountRequest request = new ReleaseAccountRequest(handler, params, manager.context, manager);
            
            try {

            	// A fresh Digest replaces manager.digest before signing.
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
                // The signature is the hash of the envelope text, taken before setSignature.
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
                request.prepare();
                
                String jsonString = HtmlReader.post(request.getUrl(), body, header, deviceHeaders);			
                
                // A non-JSON reply gets the same error code as a JSON parse failure.
                if (CommonUtils.isJson(jsonString)) {
                    JSONObject json = new JSONObject(
                            jsonString);
                    int code = json.getInt("code");
                    // Code 2, for example, sends 1510003. Code 0 and codes outside 1 to 8 go to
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
                // I/O failures use the request's network-error callback.
                request.onNetworkError();

            } catch (DigestInitException e) {
                Logger.info("Digest failed to get instance");
                e.printStackTrace();
            }
		}
	}

}
