/*
 * Applies the mapping in the class comment to nine AccountManager tasks, from init to doAppAuth.
 * It points them all at one relay whose reply is the answer field, then checks each handler
 * message in turn.
 */
package com.pelsabex.android.sdk.account;

import static org.junit.Assert.assertEquals;

import com.pelsabex.android.sdk.SdkHarness;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Every task maps server codes 1-8 to 1510002-1510009, a reply that is not JSON or has no code to
 * 1510010 and an I/O failure to 1510001.
 */
public class VerdictsTest extends SdkHarness {

	/**
	 * Volatile because the relay thread reads it while the test thread sets it.
	 */
	private volatile String answer;
	private List<Runnable> calls;

	@Before
	public void sessionAndCalls() throws Exception {
		seedSession(1800);
		calls = Arrays.asList(() -> init(), () -> manager.requestAccount(SSID, 1, handler),
				() -> manager.startAccount(SSID, 1, handler), () -> manager.renewAccount(SSID, 1, 3600, handler),
				() -> manager.heartBeat(handler), () -> manager.stopAccount(SSID, 1, handler),
				() -> manager.releaseAccount(2, handler), () -> manager.getSession(SSID, handler),
				() -> manager.doAppAuth(1, handler));
		relay(body -> answer);
	}

	private void init() {
		try {
			// ready is cleared so initSdk sends its request instead of returning early on a ready
			// SDK.
			ready(false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		manager.initSdk(handler);
	}

	/** Runs every task once and checks the handler hears what for each. */
	private void everyTaskGives(int what) throws Exception {
		for (Runnable call : calls) {
			// Each task waits until init and requestAccount have released their gates, then ready
			// is set; for the init task, init() clears ready again.
			waitFor(() -> !cache.initFlag.get() && !cache.requestLock.get());
			BaseServiceManager.setReady();
			call.run();
			assertEquals(what, reply().what);
		}
	}

	@Test
	public void serverCodesOneToEight() throws Exception {
		for (int code = 1; code <= 8; code++) {
			answer = "{\"code\":" + code + "}";
			// Code 3, for example, must give 1510004 from every task.
			everyTaskGives(1510001 + code);
		}
	}

	@Test
	public void replyNotJson() throws Exception {
		answer = "<html>portal page</html>";
		everyTaskGives(1510010);
	}

	@Test
	public void replyWithoutCode() throws Exception {
		answer = "{\"message\":\"ok\"}";
		everyTaskGives(1510010);
	}

	@Test
	public void ioFailure() throws Exception {
		// A second relay started and stopped at once leaves the URL fields on a closed port, so
		// each request fails with an I/O error.
		relay(body -> answer).stop(0);
		everyTaskGives(1510001);
	}
}
