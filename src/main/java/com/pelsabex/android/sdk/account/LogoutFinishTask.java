/*
 * Reports a logout outcome with a plain GET to the logout-finish URL, passing taskId and result as
 * query parameters. The reply is parsed, but nothing is sent back to a Handler.
 */
package com.pelsabex.android.sdk.account;

import com.pelsabex.android.sdk.net.HtmlReader;

import lib.core.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutFinishTask implements Runnable {

	private final String taskId;
	private final boolean result;
	
	LogoutFinishTask(AccountManager manager, String taskId, boolean result) {
		this.taskId = taskId;
		this.result = result;
	}
	
	@Override
	public void run() {
		
		HashMap params = new HashMap();
		// taskId is left out of the query when CommonUtils.isEmpty reports it empty.
		if (!CommonUtils.isEmpty( taskId)) {
			params.put("taskId", taskId);
		}
		params.put("result", result);
		String paramesString = CommonUtils.buildQuery(params);
		// No headers are passed and no signed envelope is built, unlike the other tasks.
		String jsonString = HtmlReader.get(AccountManager.logoutFinishUrl + "?" + paramesString, null);
		if(CommonUtils.isJson(jsonString)){							        		
			try {
				JSONObject json = new JSONObject(jsonString);
				json.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}	        		

		}
			
	}

}
