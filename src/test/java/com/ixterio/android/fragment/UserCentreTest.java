/*
 * Opens UserActivity after the harness's loggedIn and checks the profile header and the three list
 * rows (score, tasks, invite). It also covers check-in, sharing, logout and the dialogs that the
 * server's reply codes bring up. Some tests change AppServer's users, tokens, checkins and shares
 * maps directly. Others force a reply code with answer(reply(n)), which sends every later request
 * to a stub. Requests run off the main thread, so results are awaited with idleUntil, and toasts
 * and dialogs are read through Robolectric shadows.
 */
package com.ixterio.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.DevInit;
import com.ixterio.android.AppHarness;
import com.ixterio.android.R;
import com.ixterio.android.activity.UserActivity;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.service.BaseService;
import com.ixterio.android.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre, and the dialogs of the server's verdicts there. */
public class UserCentreTest extends AppHarness {

	private UserActivity open() {
		return Robolectric.buildActivity(UserActivity.class).setup().get();
	}

	private static ListView list(UserActivity user) {
		return (ListView) user.findViewById(android.R.id.list);
	}

	private static String score(UserActivity user) {
		ListView list = list(user);
		// Row 0's description text holds the remaining score.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_desc)).getText().toString();
	}

	private static void tapRow(UserActivity user, int position) {
		// The id passed is the position. No row view is needed to fire the list's item listener.
		list(user).performItemClick(null, position, position);
	}

	private static void waitToast(String text) throws InterruptedException {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked before the dialog is returned, so a caller presses a button only
		// on the expected dialog.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void showsNicknameCachedIconAndScoreList() throws Exception {
		loggedIn();
		// Writes a PNG where login caches the WeChat avatar, so the header loads a BitmapDrawable
		// with no download.
		FileOutputStream out = new FileOutputStream(new File(StorageUtils.getCacheDirectory(app, "images"), "_wechat_icon.png"));
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		UserActivity user = open();
		assertEquals("小明", ((TextView) user.findViewById(R.id.user_nickname)).getText().toString());
		assertTrue(((ImageView) user.findViewById(R.id.user_head_photo)).getDrawable() instanceof BitmapDrawable);
		assertEquals(3, list(user).getAdapter().getCount());
	}

	@Test
	public void scoreQueriedOnOpenAndOnTapDebounced() throws Exception {
		// The server score is set before the screen opens, so the first query must show 42.
		server.users.get(loggedIn()).remainScore = 42;
		UserActivity user = open();
		idleUntil(() -> "42".equals(score(user)));
		// The query result is also stored in prefs as the reply text.
		assertTrue(prefs.getString(PrefsConstants.PREF_QUERY_ASSET_RESULT).contains("42"));
		// The server score is raised to 50, and the row is tapped twice. After 300 ms of real time
		// plus a looper pass the row still shows 42, so a tap does not query at once.
		server.users.values().iterator().next().remainScore = 50;
		tapRow(user, 0);
		tapRow(user, 0);
		idle();
		Thread.sleep(300);
		idle();
		assertEquals("42", score(user));
		// Only after one second of looper time does the tap's query run and show 50.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idleUntil(() -> "50".equals(score(user)));
	}

	@Test
	public void checkInGivesFreeScoreAndDisablesButton() throws Exception {
		String userId = loggedIn();
		UserActivity user = open();
		TextView button = (TextView) user.findViewById(R.id.user_checkin);
		// Check-in must give 10 points on the server, disable the button with the checked-in label
		// and reload the score row to 10.
		button.performClick();
		waitToast("签到成功，获得10积分");
		assertFalse(button.isEnabled());
		assertEquals("今日已签到", button.getText().toString());
		assertEquals(10, server.users.get(userId).remainScore);
		idleUntil(() -> "10".equals(score(user)));
	}

	@Test
	public void checkInOncePerDay() throws Exception {
		Set<LocalDate> today = new HashSet<LocalDate>();
		today.add(LocalDate.now());
		// The server already has today's check-in, while the local last-check-in time is 24 h old,
		// so the button starts enabled.
		server.checkins.put(loggedIn(), today);
		prefs.setLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP, System.currentTimeMillis() - 24 * 3600 * 1000L);
		TextView button = (TextView) open().findViewById(R.id.user_checkin);
		assertTrue(button.isEnabled());
		// The server's refusal shows its toast and disables the button. A newly opened screen also
		// starts disabled, so the refusal is saved locally.
		button.performClick();
		waitToast("今天已经签到过了");
		assertFalse(button.isEnabled());
		assertFalse(open().findViewById(R.id.user_checkin).isEnabled());
	}

	@Test
	public void tasksRowShowsOfferWallForUser() throws Exception {
		String userId = loggedIn();
		// The tasks row must show the offer wall once, for the logged-in user's id.
		tapRow(open(), 1);
		assertEquals(userId, DevInit.currentUserId);
		assertEquals(1, DevInit.offersShown);
	}

	@Test
	public void inviteRowSharesAndTellsServer() throws Exception {
		String userId = loggedIn();
		// The harness sets the share outcome to COMPLETE, so this tap toasts success and reports
		// platform and user id to the server.
		tapRow(open(), 2);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> !server.shares.isEmpty());
		assertEquals(Wechat.NAME, server.shares.get(0).getString("platform"));
		assertEquals(userId, server.shares.get(0).getString("userId"));
	}

	@Test
	public void shareCancelAndErrorToasts() throws Exception {
		loggedIn();
		UserActivity user = open();
		// Cancel and error outcomes each show their toast. Even after 200 ms no share reaches the
		// server.
		OnekeyShare.outcome = OnekeyShare.CANCEL;
		tapRow(user, 2);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		OnekeyShare.outcome = OnekeyShare.ERROR;
		tapRow(user, 2);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(server.shares.isEmpty());
	}

	@Test
	public void logoutEndsTokenAndRemovesAccounts() throws Exception {
		loggedIn();
		UserActivity user = open();
		idle();
		// The request runs only after the fragment has removed the user, the worst case.
		CountDownLatch hold = new CountDownLatch(1);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// The first task blocks the single thread for up to 10 s, so the logout request submitted
		// after it waits in the queue.
		executor.submit(() -> hold.await(10, TimeUnit.SECONDS));
		setStatic(BaseService.class, "executor", executor);
		shadowOf(user).clickMenuItem(R.id.action_logout);
		dialog("确定要退出登录吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Releases the queue only after the confirm click and an idle pass have let the fragment
		// clear the user.
		hold.countDown();
		// Empty server tokens show that the late request still carried the old token.
		idleUntil(() -> server.tokens.isEmpty());
		assertFalse(Platform.accounts.containsKey(Wechat.NAME));
		assertFalse(CurrentUser.getCurrentUser(app).isValid());
		assertEquals("", prefs.getString(PrefsConstants.PREF_CURRENT_USER));
		assertTrue(user.isFinishing());
	}

	@Test
	public void unknownUserOrEndedTokenShowsExpiredDialogAndReloginClearsUser() throws Exception {
		// Round 0 deletes the user on the server, and round 1 ends every token. Both must make the
		// open query bring up the expired-login dialog. In round 1 loggedIn skips the install,
		// since the client id is already saved.
		for (int i = 0; i < 2; i++) {
			String userId = loggedIn();
			if (i == 0) {
				server.users.remove(userId);
			} else {
				server.tokens.clear();
			}
			UserActivity user = open();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			dialog("登录已过期，请重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(CurrentUser.getCurrentUser(app).isValid());
			assertTrue(user.isFinishing());
			// Resetting makes round 1's wait see a new dialog rather than round 0's.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void upgradeDialogOpensUpgradeUrlAndRefusedQueryToasts() throws Exception {
		loggedIn();
		// Reply code 6 brings up the upgrade dialog. Its positive button must start an ACTION_VIEW
		// intent for the download address.
		answer(reply(6));
		open();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		dialog("当前版本过低，请升级到最新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://service.example/client/download", view.getDataString());
		// Reply code 7 instead gives the failed score-query toast.
		answer(reply(7));
		open();
		waitToast("查询积分失败");
	}
}
