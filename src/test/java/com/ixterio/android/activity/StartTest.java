/*
 * Checks start-up through AppHarness. By the time a test runs, the default uncaught-exception
 * handler is already an ExceptionHandler. Two MainActivity starts register only one client with
 * AppServer. The four-page guide shows its start button only on the last page. The main menu leads
 * to login or to the user centre, depending on whether a user is saved.
 */
package com.ixterio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixterio.android.AppHarness;
import com.ixterio.android.R;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.helper.ExceptionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start-up, the guide, and the main screen's way to login or the user centre. */
public class StartTest extends AppHarness {

	@Test
	public void startRegistersCrashHandlerAndInstallsOnce() throws Exception {
		// The harness clears this handler after each test, so this proves that application
		// start-up sets it again.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first start is done once AppServer knows the client id that the app saved in prefs.
		idleUntil(() -> server.clients.containsKey(prefs.getString(PrefsConstants.PREF_CLIENT_ID)));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The second start gets 200 ms of real time and a looper pass to send any second install;
		// the server must still hold one client.
		Thread.sleep(200);
		idle();
		assertEquals(1, server.clients.size());
	}

	@Test
	public void guideStartButtonOnlyOnLastPageLeadsToMainScreen() {
		MainActivity guide = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Keeping three pages offscreen holds all four page fragments alive, so startButton can
		// find each one by its tag.
		pager.setOffscreenPageLimit(3);
		idle();
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, startButton(guide, i).getVisibility());
		}
		// The click must save the guide-seen flag and finish the guide. The intent it starts is
		// used to build the main screen, which has no pager.
		startButton(guide, 3).performClick();
		assertTrue(prefs.getBoolean(PrefsConstants.PREF_START_EXPERIENCE));
		assertTrue(guide.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNull(main.findViewById(R.id.guide_pager));
	}

	private static View startButton(MainActivity guide, int page) {
		// FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>".
		return guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_pager + ":" + page)
				.getView().findViewById(R.id.start_experience);
	}

	@Test
	public void menuLeadsToLoginOrToUserCentreOfSavedUser() throws Exception {
		// With the guide marked as seen, MainActivity opens the main screen and its menu.
		prefs.setBoolean(PrefsConstants.PREF_START_EXPERIENCE, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_loging);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		loggedIn();
		// The same activity instance now starts UserActivity, so the choice between login and user
		// centre is made on each tap.
		shadowOf(main).clickMenuItem(R.id.action_loging);
		assertEquals(UserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
