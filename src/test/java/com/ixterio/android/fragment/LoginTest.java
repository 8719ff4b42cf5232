/*
 * Drives LoginActivity's WeChat and QQ buttons with accounts put in place through Platform.signIn.
 * Each test then checks what AppServer recorded, the saved CurrentUser and the user id in the
 * SDK's PrefStore. It also checks which activity starts next and the avatar file cached on disk.
 * Every login screen opens only after a successful install, so a client id exists. Failure tests
 * read the latest toast. The last test calls the fragment's callbacks from a plain thread and
 * checks that this neither throws nor leaves the progress menu visible.
 */
package com.ixterio.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.android.AppHarness;
import com.ixterio.android.R;
import com.ixterio.android.activity.LoginActivity;
import com.ixterio.android.activity.UserActivity;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.service.BizService;
import com.ixterio.android.util.StorageUtils;
import com.pelsabex.android.sdk.config.PrefKeys;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import lib.core.store.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Login: WeChat and QQ through the ShareSDK stand-in, the saved user, refusal, cancel and errors. */
public class LoginTest extends AppHarness {

	private LoginActivity loginScreen(int sourceId) throws Exception {
		// Registers the client first and waits for handler message 5, the same code loggedIn
		// expects after install.
		new BizService(app).install(handler);
		assertEquals(5, next());
		// The source id decides where a finished login leads: 0 opens the user centre, and 1
		// starts nothing.
		Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginFragment.EXTRA_SOURCE_ID, sourceId);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private String icon() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a 2x2 RGB PNG with ImageIO on the JVM and serves it from a local stub. The
		// returned URL is used as the avatar.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		return serveIcon(png.toByteArray());
	}

	private File cached(String name) {
		// Login caches avatars in the "images" cache directory under a per-platform file name.
		return new File(StorageUtils.getCacheDirectory(app, "images"), name);
	}

	@Test
	public void wechatLoginSavesUserAndOpensUserCentre() throws Exception {
		Platform.signIn(Wechat.NAME, "wx-1", "小明", icon(), Collections.<String, Object>singletonMap("unionid", "un-1"));
		LoginActivity login = loginScreen(0);
		login.findViewById(R.id.login_wechat_ib).performClick();
		// The activity finishes itself once the login round trip is done.
		idleUntil(login::isFinishing);
		CurrentUser user = CurrentUser.getCurrentUser(app);
		// The server must know the user by the WeChat openid and the unionid from the extra data.
		// The token must map back to the same id.
		AppServer.User known = server.users.get(user.getUserId());
		assertEquals("wx-1", known.openid);
		assertEquals("un-1", known.unionid);
		assertEquals(user.getUserId(), server.tokens.get(user.getToken()));
		// The app also writes the id under the SDK's userIdKey, the key
		// BaseServiceManager.getSnuid reads.
		assertEquals(user.getUserId(), new PrefStore(app).getString(PrefKeys.userIdKey, null));
		assertEquals(UserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The avatar download ends after the screen has finished, so the test waits for the file
		// separately.
		idleUntil(() -> cached("_wechat_icon.png").exists());
	}

	@Test
	public void qqLoginFromSourceOneStaysOffUserCentre() throws Exception {
		String icon = icon();
		// The served icon is given only as figureurl_qq_2, while the icon argument is another URL.
		// A cached _qq_icon.png therefore proves that the QQ avatar comes from that extra field.
		Platform.signIn(QQ.NAME, "qq-1", "小红", "http://service.example/none.png",
				Collections.<String, Object>singletonMap("figureurl_qq_2", icon));
		LoginActivity login = loginScreen(1);
		login.findViewById(R.id.login_qq_ib).performClick();
		idleUntil(login::isFinishing);
		assertEquals("QQ", server.users.get(CurrentUser.getCurrentUser(app).getUserId()).platform);
		// Login from source 1 finishes without starting the user centre.
		assertNull(shadowOf(app).getNextStartedActivity());
		idleUntil(() -> cached("_qq_icon.png").exists());
	}

	@Test
	public void savedUserSurvivesRestart() throws Exception {
		String userId = loggedIn();
		String token = CurrentUser.getCurrentUser(app).getToken();
		// Clearing the static user mimics a new process. getCurrentUser must rebuild the same id,
		// token and platform from prefs.
		setStatic(CurrentUser.class, "sCurrentUser", null);
		CurrentUser restarted = CurrentUser.getCurrentUser(app);
		assertTrue(restarted.isValid());
		assertEquals(userId, restarted.getUserId());
		assertEquals(token, restarted.getToken());
		assertEquals(Wechat.NAME, restarted.getPlatform());
	}

	@Test
	public void refusedLoginShowsAuthError() throws Exception {
		Platform.signIn(Wechat.NAME, "wx-1", "小明", "http://service.example/none.png", null);
		LoginActivity login = loginScreen(0);
		// From here every request gets reply code 42 from a stub. The refusal must leave the
		// screen open and no valid user.
		answer(reply(42));
		login.findViewById(R.id.login_wechat_ib).performClick();
		idleUntil(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(CurrentUser.getCurrentUser(app).isValid());
	}

	@Test
	public void cancelAndErrorToasts() throws Exception {
		LoginActivity login = loginScreen(0);
		// No account is signed in, so the WeChat button gives the install-client toast, while the
		// QQ button gives the auth-failure toast.
		login.findViewById(R.id.login_wechat_ib).performClick();
		idle();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_qq_ib).performClick();
		idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Calling onCancel directly, as the SDK would, must show the cancel toast. The server must
		// hold no user afterwards.
		fragment.onCancel(new QQ(app), Platform.ACTION_USER_INFOR);
		idle();
		assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(server.users.isEmpty());
	}

	@Test
	public void sdkThreadCallbacksStopProgress() throws Exception {
		LoginActivity login = loginScreen(0);
		LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(android.R.id.content);
		fragment.setLoadingState(true);
		idle();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Both callbacks run on a non-main thread, as the SDK may call them. Any throwable, such
		// as one from touching views off the main thread, is kept and asserted null after join.
		Thread sdk = new Thread(() -> {
			try {
				fragment.onCancel(new QQ(app), Platform.ACTION_USER_INFOR);
				fragment.onError(new QQ(app), Platform.ACTION_USER_INFOR, new Throwable("refused"));
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		sdk.start();
		sdk.join();
		// The idle pass runs whatever the callbacks posted to the main thread; the progress menu
		// must then be hidden.
		idle();
		assertNull(failure.get());
		assertFalse(fragment.mProgressMenu.isVisible());
	}
}
