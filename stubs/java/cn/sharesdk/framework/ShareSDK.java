// Stand-in for the ShareSDK sign-in and share service (outside code, not rebuilt here): its entry point.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's entry class (the outside sign-in and share service).
 */
public class ShareSDK {

	/** Nothing to set up in the stand-in. */
	public static void initSDK(Context context) {
	}

	/** A Wechat or QQ platform for its name; null for any other name. */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		return null;
	}
}
