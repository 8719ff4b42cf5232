// Stand-in for the ShareSDK sign-in and share service (outside code, not rebuilt here): a platform account.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ShareSDK's Platform (the outside sign-in and share service; not rebuilt here).
 * It holds the account a person signed in with on the device, per platform name ("Wechat", "QQ"),
 * in {@link #accounts}. Only {@link #signIn} puts one there (a test or an example calls it, the
 * app never does); {@link #removeAccount} takes it away. showUser answers at once, on the caller's
 * thread.
 */
public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/** The signed-in account of each platform name. */
	public static final Map<String, PlatformDb> accounts = new ConcurrentHashMap<String, PlatformDb>();

	/**
	 * Signs a person in on the device. The profile map is what showUser hands the listener (and
	 * what getDb().get(key) reads, e.g. "unionid"); for QQ "figureurl_qq_2" defaults to iconUrl.
	 */
	public static void signIn(String name, String userId, String userName, String iconUrl,
			Map<String, Object> profile) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (profile != null) {
			map.putAll(profile);
		}
		if ("QQ".equals(name) && !map.containsKey("figureurl_qq_2")) {
			map.put("figureurl_qq_2", iconUrl);
		}
		accounts.put(name, new PlatformDb(userId, userName, iconUrl, map));
	}

	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: no single sign-on through the platform's own client. No effect in the stand-in. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * With an account: onComplete(this, ACTION_USER_INFOR, a copy of its profile map); with none:
	 * onError(this, ACTION_USER_INFOR, {@link #notSignedIn()}).
	 */
	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		PlatformDb db = accounts.get(getName());
		if (db != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(db.profile));
		} else {
			listener.onError(this, ACTION_USER_INFOR, notSignedIn());
		}
	}

	/** What showUser reports when no one is signed in. */
	protected Throwable notSignedIn() {
		return new Throwable(getName() + ": no account signed in");
	}

	/** The signed-in account, or an empty one (all null) when there is none. */
	public PlatformDb getDb() {
		PlatformDb db = accounts.get(getName());
		return db != null ? db : new PlatformDb(null, null, null, new HashMap<String, Object>());
	}

	public boolean isValid() {
		return accounts.containsKey(getName());
	}

	public void removeAccount() {
		accounts.remove(getName());
	}
}
