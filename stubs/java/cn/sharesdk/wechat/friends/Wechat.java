// Stand-in for ShareSDK's WeChat platform (outside code, not rebuilt here).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * Stand-in for ShareSDK's WeChat platform (the outside sign-in and share service). With no
 * account signed in, showUser reports the missing WeChat client.
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable notSignedIn() {
		return new WechatClientNotExistException();
	}
}
