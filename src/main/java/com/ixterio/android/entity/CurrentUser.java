/*
 * Keeps the signed-in user's id, token, platform and login and expiry times in one process-wide
 * instance, filled from a JSON string in Prefs under PREF_CURRENT_USER the first time it is
 * requested. The setters change memory only, so saveUser must be called to write the current
 * fields back as JSON. removeUser clears both the stored string and the fields, and isValid treats
 * a non-null user id as a signed-in user.
 */
package com.ixterio.android.entity;

import android.content.Context;

import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.helper.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
	private static final String JSON_USER_ID = "userId";
	private static final String JSON_TOKEN = "rememberToken";
	private static final String JSON_PLATFORM = "platform";
	private static final String JSON_LOGINED_AT = "loginedAt";
	private static final String JSON_EXPIRED_AT = "expiredAt";
	
	private String mUserId;
	private String mToken;
	private String mPlatform;
	private long mLoginedAt;
	private long mExpiredAt;
	private Prefs mPrefs;
	
	private static CurrentUser sCurrentUser;
	
	/**
	 * The instance is built lazily on the first call, so only the first Context passed is used for
	 * its Prefs and later ones are ignored.
	 */
	public static CurrentUser getCurrentUser(Context ctx) {
		if (sCurrentUser == null) sCurrentUser = new CurrentUser(ctx);
		return sCurrentUser;
	}

	private CurrentUser(Context ctx) {
		mPrefs = new Prefs(ctx);
		try {
			loadUser();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void loadUser() throws JSONException {
		String data = mPrefs.getString(PrefsConstants.PREF_CURRENT_USER, "");
		// An empty string means no stored user: it is both the default here and the value
		// removeUser writes, and it leaves the fields null and 0.
		if (!"".equals(data)) {
			JSONObject json = new JSONObject(data);
			mUserId = json.getString(JSON_USER_ID);
			mToken = json.getString(JSON_TOKEN);
			mPlatform = json.getString(JSON_PLATFORM);
			mLoginedAt = json.getLong(JSON_LOGINED_AT);
			mExpiredAt = json.getLong(JSON_EXPIRED_AT);
		}
	}

	/**
	 * Only the user id is checked, so a user with a null token still counts as valid.
	 */
	public boolean isValid() {
		return mUserId != null;
	}
	
	public void removeUser() {
		mPrefs.setString(PrefsConstants.PREF_CURRENT_USER, "");
		mUserId = null;
		mToken = null;
		mPlatform = null;
		// Times become -1 after removal, while a fresh instance with nothing stored has them at 0.
		mLoginedAt = -1;
		mExpiredAt = -1;
	}
	
	public void saveUser() throws JSONException {
		mPrefs.setString(PrefsConstants.PREF_CURRENT_USER, toJSON().toString());
	}
	
	private JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_USER_ID, mUserId);
		json.put(JSON_TOKEN, mToken);
		json.put(JSON_PLATFORM, mPlatform);
		json.put(JSON_LOGINED_AT, mLoginedAt);
		json.put(JSON_EXPIRED_AT, mExpiredAt);
		return json;
	}
	
	public String toString() {
		return mUserId;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return mToken;
	}

	public String getPlatform() {
		return mPlatform;
	}

	public long getLoginedAt() {
		return mLoginedAt;
	}

	public long getExpiredAt() {
		return mExpiredAt;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public void setPlatform(String platform) {
		this.mPlatform = platform;
	}

	public void setLoginedAt(long loginedAt) {
		this.mLoginedAt = loginedAt;
	}

	public void setExpiredAt(long expiredAt) {
		this.mExpiredAt = expiredAt;
	}

}
