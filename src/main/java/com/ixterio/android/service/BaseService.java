/*
 * Keeps process-wide state that every service instance shares: the context, preferences, the
 * device identifiers from the telephony service and one cached thread pool. Each of these is set
 * only by the first constructor that finds it missing. It supplies the common request fields
 * (client id, user id, protocol version) and reads the user's identity from CurrentUser and from
 * the ShareSDK platform records. Its sendMessage helpers are how results reach the UI Handler.
 */
package com.ixterio.android.service;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.util.AndroidUtil;
import com.ixterio.android.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseService {

	/**
	 * Static, so the Context passed to the first constructor is kept for every later instance, and
	 * later contexts are ignored.
	 */
	protected static Context mContext;
	protected static Prefs mPrefs;
	protected static ExecutorService executor; // 用于Service启动异步线程
	protected static String imei;
	protected static String imsi;

	// ClientID

	private static String clientID = "";


	public BaseService(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		
		if (mPrefs == null) {
			mPrefs = new Prefs(context);
		}

		// The identifiers are read again from TelephonyManager on each construction for as long as
		// either one stays blank.
		if (StringUtils.isBlank(imei) || StringUtils.isBlank(imsi)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		}

		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}

		// Only a non-blank stored id replaces the static cache, so an empty preference never
		// clears an id that is already held.
		String clientID = mPrefs.getString(PrefsConstants.PREF_CLIENT_ID, "");
		if (!StringUtils.isBlank(clientID)) {
			BaseService.clientID = clientID;
		}
	}

	/**
	 * When the cache is blank it falls back to preferences and returns "" if no id has been
	 * stored. BizService treats "" as "not installed yet".
	 */
	public String getClientID() {
		if (!StringUtils.isBlank(clientID)) {
			return clientID;
		}

		return mPrefs.getString(PrefsConstants.PREF_CLIENT_ID, "");
	}

	public String getUserPlat() {
		return CurrentUser.getCurrentUser(mContext).getPlatform();
	}

	/**
	 * Returns "" when ShareSDK holds no valid authorization for the platform recorded on the
	 * current user.
	 */
	public String getUserOpenid() {
		Platform platform = ShareSDK.getPlatform(mContext, getUserPlat());
		if (platform.isValid()) {
			return platform.getDb().getUserId();
		}
		return "";
	}

	public String getUserUnionid() {
		String platform = getUserPlat();
		// Only Wechat logins yield a unionid. Any other platform, or a Wechat record that is no
		// longer valid, gives "".
		if(Wechat.NAME.equals(platform)) {
			platform = Wechat.NAME;
			Platform wechat = ShareSDK.getPlatform(mContext, platform);
			if (wechat.isValid()) {
				String unionid = wechat.getDb().get("unionid");
				return unionid;
			}
		}
		return "";
	}

	public String getUserID() {
		return CurrentUser.getCurrentUser(mContext).getUserId();
	}

	protected String getPv() {
		return "1.0";
	}

	protected int getVersionCode() {
		return AndroidUtil.getPackageVersionCode(mContext,
				mContext.getPackageName());
	}
	
	public HashMap<String, Object> getInitParamMap() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("clientID", getClientID());
		paramsMap.put("userID", getUserID());
		paramsMap.put("pv", getPv());
		
		return paramsMap;
	}

	/**
	 * Does nothing on a null handler, so callers may pass null when they don't want a result.
	 */
	public void sendMessage(Handler handler, int what, Object response) {
		if (handler != null) {
			handler.obtainMessage(what, response).sendToTarget();
		}
	}
	
	/**
	 * Sends with what = 0.
	 */
	public void sendMessage(Handler handler, Object response) {
		sendMessage(handler, 0, response);
	}
	
	public void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
	
	public boolean isValidUser() {
		return CurrentUser.getCurrentUser(mContext).isValid();
	}

}
