// Stand-in for the ShareSDK sign-in and share service (outside code, not rebuilt here): the signed-in profile.
package cn.sharesdk.framework;

import java.util.Map;

/**
 * Stand-in for ShareSDK's PlatformDb (the outside sign-in service's stored account): the account
 * a person signed in with, as Platform.signIn set it.
 */
public class PlatformDb {

	final String userId;
	final String userName;
	final String userIcon;
	final Map<String, Object> profile;

	PlatformDb(String userId, String userName, String userIcon, Map<String, Object> profile) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.profile = profile;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	/** A profile entry as text (e.g. "unionid"); null when missing. */
	public String get(String key) {
		Object value = profile.get(key);
		return value == null ? null : value.toString();
	}
}
