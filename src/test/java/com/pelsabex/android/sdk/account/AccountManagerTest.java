/*
 * Runs each AccountManager operation end to end against SdkServer, mostly after online has taken
 * the device through init, requestAccount, portal login and startAccount. Each test checks both
 * the handler message and what the server recorded in its appIds, accounts, sessions, released or
 * logoutReports collections.
 */
package com.pelsabex.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.SdkHarness;
import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.config.ReceiverActions;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.pri.bean.SessionStore;

import java.util.Map;

import lib.core.store.PrefStore;

import org.json.JSONObject;
import org.junit.Test;

import server.SdkServer;

/** AccountManager as a calling app uses it, against SdkServer. */
public class AccountManagerTest extends SdkHarness {

	@Test
	public void s1InitMakesTheSdkReadyWithTheIssuedAppId() throws Exception {
		startServer();
		manager.initSdk(handler);
		assertEquals(1510020, reply().what);
		assertTrue(manager.isReady());
		// The app id saved in the preferences must be one the server issued, and the province
		// comes from the init reply.
		assertTrue(server.appIds.containsKey(new PrefStore(app).getString(PrefKeys.appIdKey, "")));
		assertEquals("sh", manager.getProvince());
	}

	@Test
	public void s2RequestAccountCachesTheReplyAndHandsItOver() throws Exception {
		startServer();
		manager.initSdk(handler);
		reply();
		manager.requestAccount(SSID, 1, handler);
		Message msg = reply();
		assertEquals(1510030, msg.what);
		RequestAccountResponse res = (RequestAccountResponse) msg.obj;
		// The handler gets the very object that was cached, not a copy.
		assertSame(res, cache.accountResponse);
		SdkServer.Account account = server.accounts.get(res.data.sessionId);
		assertEquals(account.wlanUsername, res.data.wlanUsername);
		assertEquals(SSID, res.data.ssid);
	}

	@Test
	public void s3StartAccountStartsTheSavedSession() throws Exception {
		String sessionId = online();
		SdkServer.Session session = server.sessions.get(sessionId);
		// The logout URL recorded by portalLogin travels in the start request.
		assertEquals("http://wlan.portal.example/logout", session.startRequest.getString("logoutUrl"));
		Online online = SessionStore.get(app).getOnline(SSID);
		assertEquals(sessionId, online.getSessionId());
		// The saved session carries the server's session id and a maximum of 7200 seconds.
		assertEquals(7200, online.getMaxDuration());
	}

	@Test
	public void s4RenewAddsTheGrantedSeconds() throws Exception {
		String sessionId = online();
		manager.renewAccount(SSID, 1, 3600, handler);
		Message msg = reply();
		assertEquals(1510060, msg.what);
		// Renewing by 3600 on the 1800-second session gives 5400 on both the client and the
		// server.
		assertEquals(1800 + 3600, ((Online) msg.obj).getDuration());
		assertEquals(1800 + 3600, server.sessions.get(sessionId).duration);
	}

	@Test
	public void s5HeartBeatTicksUntilStopped() throws Exception {
		String sessionId = online();
		final SdkServer.Session session = server.sessions.get(sessionId);
		startFastHeartBeat();
		// The first handler message after starting has what 1510080; later ticks are counted on
		// the server.
		assertEquals(1510080, reply().what);
		waitFor(() -> session.heartbeats >= 2);
		manager.stopHeartBeat();
		assertHeartBeatsStopped(session);
	}

	private static void assertHeartBeatsStopped(SdkServer.Session session) throws Exception {
		// The first sleep lets a tick already in flight land; the count must then stay fixed over
		// 300 ms, which is six 50 ms periods.
		Thread.sleep(150);
		int beats = session.heartbeats;
		Thread.sleep(300);
		assertEquals(beats, session.heartbeats);
	}

	@Test
	public void s6StopAccountStopsTheHeartBeatAndDropsTheSession() throws Exception {
		String sessionId = online();
		final SdkServer.Session session = server.sessions.get(sessionId);
		startFastHeartBeat();
		waitFor(() -> session.heartbeats >= 1);
		// Stopping an SSID that has no session answers 1510072, yet the heartbeat still stops.
		manager.stopAccount("other", 2, handler);
		reply(1510072);
		assertHeartBeatsStopped(session);
		manager.stopAccount(SSID, 2, handler);
		// Stopping the real SSID answers with the SSID as obj and removes the saved session, and
		// the server records the stop type given, 2.
		assertEquals(SSID, reply(1510070).obj);
		assertNull(SessionStore.get(app).getOnline(SSID));
		assertTrue(session.stopped);
		assertEquals(2, session.stopType);
	}

	@Test
	public void s7ReleaseAllReleasesAndClearsTheCachedReply() throws Exception {
		String sessionId = online();
		// Releasing all clears the cached reply and the server's account, and the release request
		// carries the portal URL from portalLogin.
		manager.releaseAccount(ReceiverActions.releaseAll, handler);
		assertEquals(1510040, reply().what);
		assertNull(cache.accountResponse);
		assertFalse(server.accounts.containsKey(sessionId));
		assertEquals(ReceiverActions.releaseAll, server.released.get(0).releaseCode);
		assertEquals("http://wlan.portal.example/login", server.released.get(0).releaseRequest.getString("portalUrl"));
	}

	@Test
	public void s8GetSessionAnswersTheRunningSession() throws Exception {
		String sessionId = online();
		manager.getSession(SSID, handler);
		Message msg = reply();
		assertEquals(1510090, msg.what);
		assertEquals(sessionId, ((JSONObject) msg.obj).getJSONObject("data").getString("sessionId"));
	}

	@Test
	public void s9FinishLogoutReportsTaskAndResult() throws Exception {
		startServer();
		// finishLogout takes no handler, so the test waits on the server's report list instead.
		// The task id with a space and an ampersand arrives intact, and an empty task id is left
		// out while result is still sent.
		manager.finishLogout("task 1&2", true);
		waitFor(() -> server.logoutReports.size() == 1);
		manager.finishLogout("", false);
		waitFor(() -> server.logoutReports.size() == 2);
		Map<String, String> first = server.logoutReports.get(0);
		Map<String, String> second = server.logoutReports.get(1);
		assertEquals("task 1&2", first.get("taskId"));
		assertEquals("true", first.get("result"));
		assertFalse(second.containsKey("taskId"));
		assertEquals("false", second.get("result"));
	}

	@Test
	public void s10AppAuthPassesTheServersChecksum() throws Exception {
		startServer();
		manager.initSdk(handler);
		reply();
		// A reply code of 0 shows the server accepted the checksum.
		manager.doAppAuth(1, handler);
		Message msg = reply();
		assertEquals(1510100, msg.what);
		assertEquals(0, ((JSONObject) msg.obj).getInt("code"));
	}

	@Test
	public void s19CurrentUserIdGoesWithTheRequests() throws Exception {
		// The user id set before online goes in the start request as snuid.
		PelsaBex.setCurrentUserId(app, "user42");
		String sessionId = online();
		assertEquals("user42", server.sessions.get(sessionId).startRequest.getString("snuid"));
	}
}
