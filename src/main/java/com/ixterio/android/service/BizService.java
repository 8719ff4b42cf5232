/*
 * Runs the app's server requests on the shared executor. Each public method checks its id
 * preconditions, builds a parameter map, wraps it in a protocol object and has a worker thread
 * pass it to postProtocol. postProtocol wraps the data in a JSON envelope with platform, protocol
 * version, timestamp and version code. It posts the envelope and maps the reply's "code" either to
 * the protocol's onResponse or to a Handler code. A missing network, a reply that is not JSON and
 * I/O failures also end as Handler messages, so callers learn the outcome only through their
 * Handler. install runs only while no client id is known. checkIn, feedback, login and logout
 * return without sending when their ids are empty. share and queryAsset always queue a request.
 */
package com.ixterio.android.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.http.HTTPUtil;
import com.ixterio.android.pojo.BaseRequest;
import com.ixterio.android.pojo.QueryResponse;
import com.ixterio.android.protocol.BaseProtocol;
import com.ixterio.android.protocol.CheckinProtocol;
import com.ixterio.android.protocol.FeedbackProtocol;
import com.ixterio.android.protocol.InstallProtocol;
import com.ixterio.android.protocol.LoginProtocol;
import com.ixterio.android.protocol.LogoutProtocol;
import com.ixterio.android.protocol.QueryProtocol;
import com.ixterio.android.protocol.ShareProtocol;
import com.ixterio.android.util.AndroidUtil;
import com.ixterio.android.util.Log;
import com.ixterio.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BizService extends BaseService {

	private NetworkService mNetworkService;

	public BizService(Context context) {
		super(context);
		mNetworkService = new NetworkService(context);
	}

	/**
	 * Runs on a worker thread. It lets IOException from the HTTP post and JSONException from
	 * parsing escape, and each caller turns them into its own Handler code.
	 */
	private void postProtocol(BaseProtocol protocol)
			throws IOException, JSONException {
		// With no usable network nothing is sent, and the handler gets only the network-disabled
		// code.
		if (!mNetworkService.isNetworkAvailable()) {
			sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_NETWORK_DISABLED);
		} else {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/json");
			BaseRequest baseRequest = new BaseRequest();
			baseRequest.setPlatform("Android");
			baseRequest.setPv(getPv());
			// Timestamp is in milliseconds since the epoch, taken when the envelope is built, not
			// when the post completes.
			baseRequest.setTimestamp(System.currentTimeMillis());
			baseRequest.setVersionCode(getVersionCode());
			baseRequest.setData(protocol.getData());
			String paramsValue = baseRequest.toJson();
			Map<String, String> cookieParams = protocol.getCookieParams();
			Log.d("Reqeust: " + protocol.getUrl() + " data: " + paramsValue);
			String response = HTTPUtil.httpURLPost(protocol.getUrl(),
					paramsValue, headerParams, cookieParams);
			// The reply must look like JSON before "code" is read; anything else ends as
			// RESPONSE_NOT_JSON.
			if (StringUtils.isJson(response)) {
				JSONObject jsonObject = new JSONObject(response);
				// getInt throws JSONException when "code" is missing. Callers then send 501, as for
				// a reply that is not JSON.
				int code = jsonObject.getInt("code");
				Log.d("Post Response: " + jsonObject.toString());
				// OK and any code not listed here go to protocol.onResponse, which handles the
				// body. Each listed error code only notifies the handler and skips onResponse.
				switch (code) {
				case Constants.ERROR_CODE_OK:
					protocol.onResponse(jsonObject);
					break;
				case Constants.ERROR_CODE_DATA_FORMAT:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_REQUEST_ERROR_FORMAT);
					break;
				case Constants.ERROR_CODE_SIGNATURE:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_REQUEST_ERROR_SIGNATURE);
					break;
				case Constants.ERROR_CODE_NO_CLIENT:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_CLIENT_NOT_EXIST);
					break;
				case Constants.ERROR_CODE_NO_USER:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_USER_NOT_EXIST);
					break;
				case Constants.ERROR_CODE_LOGIN_EXPIRED:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_USER_COOKIE_EXPIRED);
					break;
				case 6:
					sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_CLIENT_NEED_UPGRADE);
					break;
				default:
					protocol.onResponse(jsonObject);
				}

			} else {
				sendMessage(protocol.getHandler(), HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
			}
		}
	}

	public void install(final Handler handler) {
		// Returns without sending once a client id is known, so the install request goes out only
		// until the server has assigned an id.
		if (!"".equals(getClientID()))
			return;

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					String macAddress = AndroidUtil
							.getWifiMacAddress(mContext);
					// Free-text device fields are URL-encoded as UTF-8 before they go into the
					// JSON body, so the server must decode them.
					String model = URLEncoder.encode(Build.MODEL, "UTF-8");
					String osVersion = URLEncoder
							.encode(Build.VERSION.RELEASE, "UTF-8");
					String operatorName = URLEncoder.encode(
							AndroidUtil.getOperatorName(mContext), "UTF-8");
					// The channel comes from the manifest meta-data key UMENG_CHANNEL and is
					// encoded the same way when put into the map.
					String channel = AndroidUtil.getMetaDataValue(mContext,
							"UMENG_CHANNEL");
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("imei", imei);
					paramsMap.put("imsi", imsi);
					paramsMap.put("mac", macAddress);
					paramsMap.put("model", model);
					paramsMap.put("osVersion", osVersion);
					paramsMap.put("operator", operatorName);
					paramsMap.put("channel",
							URLEncoder.encode(channel, "UTF-8"));

					InstallProtocol protocol = new InstallProtocol(handler,
							paramsMap, mContext, BizService.this);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_INSTALL_EXCEPTION);
				}
			}
		};
		executor.submit(task);
	}

	public void checkIn( final Handler handler) {
		// Needs both a client id and a logged-in user id; otherwise nothing is queued and the
		// handler gets no message.
		if ("".equals(getClientID()) || "".equals(getUserID())) {
			return;
		}

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					CheckinProtocol protocol = new CheckinProtocol(handler,
							paramsMap, mContext, BizService.this);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_EXCEPTION);

				}
			}
		};
		executor.submit(task);
	}

	public void feedback(final String content, final String contactInfo,
			final Handler handler) {
		if ("".equals(getClientID()))
			return;

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					// The user's text and contact details are URL-encoded as UTF-8, like the
					// device fields in install.
					paramsMap.put("content", URLEncoder.encode(content, "UTF-8"));
					paramsMap.put("contactInfo",
							URLEncoder.encode(contactInfo, "UTF-8"));
					FeedbackProtocol protocol = new FeedbackProtocol(handler,
							paramsMap, mContext, BizService.this);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_FEEDBACK_EXCEPTION);
				}
			}
		};
		executor.submit(task);
	}

	/**
	 * No id check, so the request is queued even when the client or user id is empty.
	 */
	public void share( final Handler handler, final String platform) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					paramsMap.put("platform", platform);
					BaseProtocol protocol = new ShareProtocol(
							handler, paramsMap, mContext, BizService.this);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_SHARE_EXCEPTION);

				}
			}
		};
		executor.submit(task);
	}

	public void login( final Handler handler,
			final String platform, final HashMap<String, Object> userInfo) {
		if ("".equals(getClientID()))
			return;

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("platform", platform);
					// openid and unionid come from the ShareSDK record of the platform stored on
					// the current user, not from the platform argument, so the user's platform
					// must already be set when login runs.
					paramsMap.put("openid", getUserOpenid());
					paramsMap.put("unionid", getUserUnionid());
					
					LoginProtocol protocol = new LoginProtocol(handler,
							paramsMap, mContext, BizService.this);
					protocol.setPlatform(platform);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_LOGIN_EXCEPTION);

				}
			}
		};
		executor.submit(task);
	}

	public void logout( final Handler handler) {
		if ("".equals(getClientID()) || "".equals(getUserID())) {
			return;
		}

		// The caller removes the user right after this call: the request's user id and token are
		// read here, before the task is queued.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("clientId", getClientID());
		paramsMap.put("userId", getUserID());
		final LogoutProtocol protocol = new LogoutProtocol(handler,
				paramsMap, mContext, BizService.this);
		// Only the post runs on the worker thread. The parameters were fixed above, on the calling
		// thread.
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_LOGOUT_EXCEPTION);

				}
			}
		};
		executor.submit(task);
	}

	/**
	 * Like share, it has no id check. The result is stored by the protocol, and getUserScore later
	 * reads it from preferences.
	 */
	public void queryAsset( final Handler handler) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("clientId", getClientID());
					paramsMap.put("userId", getUserID());
					QueryProtocol protocol = new QueryProtocol(handler,
							paramsMap, mContext, BizService.this);
					BizService.this.postProtocol(protocol);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(handler, HandlerConstants.HANDLER_MESSAGE_CODE_QUERY_ASSET_EXCEPTION);

				}
			}
		};
		executor.submit(task);
	}
	
	/**
	 * Reads the last asset-query result cached in preferences. It returns -1 when that value
	 * cannot be parsed as JSON.
	 */
	public long getUserScore() {
		long userScore = -1l;
		
		try {
			QueryResponse queryResponse = new QueryResponse(new JSONObject(mPrefs.getString(
					PrefsConstants.PREF_QUERY_ASSET_RESULT)));
			userScore = queryResponse.data.getRemainScore();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userScore;
	}
}
