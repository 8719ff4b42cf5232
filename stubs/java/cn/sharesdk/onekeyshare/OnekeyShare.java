// Stand-in for ShareSDK's one-key share (outside code, not rebuilt here).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's OnekeyShare (the outside share screen). show ends at once, on the
 * caller's thread, as a person's share would: the static {@link #outcome} says how (default
 * COMPLETE) and {@link #sharedTo} to which platform (default "Wechat").
 */
public class OnekeyShare {

	public static final int COMPLETE = 0;
	public static final int CANCEL = 1;
	public static final int ERROR = 2;

	public static int outcome = COMPLETE;
	public static String sharedTo = "Wechat";

	private PlatformActionListener callback;

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setSite(String site) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback == null) {
			return;
		}
		Platform platform = ShareSDK.getPlatform(context, sharedTo);
		if (outcome == COMPLETE) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		} else if (outcome == CANCEL) {
			callback.onCancel(platform, Platform.ACTION_SHARE);
		} else {
			callback.onError(platform, Platform.ACTION_SHARE, new Throwable("share failed"));
		}
	}
}
