/*
 * Holds requests at a relay to check when AccountManager declines to send: init while one runs or
 * after ready, requestAccount and doAppAuth before ready, and a second requestAccount while one
 * runs. hits counts the requests that reached the relay, and go releases the held ones. It also
 * checks what duration the renew request sends for asked values around 1800 and 7200.
 */
package com.pelsabex.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelsabex.android.sdk.SdkHarness;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

/** The gates of init, requestAccount and doAppAuth (ready, initFlag, requestLock) and RenewAccountTask's duration rule. */
public class AccountRulesTest extends SdkHarness {

	private final AtomicInteger hits = new AtomicInteger();
	private final CountDownLatch go = new CountDownLatch(1);

	/** A server that holds each request until go, then answers reply. */
	private void heldServer(final String reply) throws Exception {
		// Each request is counted on arrival, then blocked on the relay thread until go opens or
		// 10 s pass.
		relay(body -> {
			hits.incrementAndGet();
			try {
				go.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return reply;
		});
	}

	@Test
	public void initWhileRunningOrReadyDoesNothing() throws Exception {
		heldServer("{\"code\":0,\"data\":{\"appId\":\"a1\",\"province\":\"zj\"}}");
		manager.initSdk(handler);
		waitFor(() -> hits.get() == 1);
		// This second init finds the first still held, so it sends nothing and posts no message.
		manager.initSdk(handler);
		go.countDown();
		assertEquals(1510020, reply().what);
		waitFor(() -> !cache.initFlag.get());
		// Once initFlag is cleared the SDK is ready, and a further init sends nothing and posts
		// nothing within 300 ms.
		manager.initSdk(handler);
		assertNull(poll(300));
		assertEquals(1, hits.get());
	}

	@Test
	public void accountAndAppAuthWaitForReady() throws Exception {
		heldServer("{\"code\":4}");
		// The latch is opened first so any request would be answered; before ready, neither call
		// reaches the relay or posts within 300 ms.
		go.countDown();
		manager.requestAccount(SSID, 1, handler);
		manager.doAppAuth(1, handler);
		assertNull(poll(300));
		assertEquals(0, hits.get());
	}

	@Test
	public void secondRequestAccountWhileOneRunsIsDropped() throws Exception {
		heldServer("{\"code\":4}");
		BaseServiceManager.setReady();
		manager.requestAccount(SSID, 1, handler);
		waitFor(() -> hits.get() == 1);
		// This call is dropped while the first holds requestLock, so there is no second hit and
		// only one message.
		manager.requestAccount(SSID, 1, handler);
		go.countDown();
		assertEquals(1510005, reply().what);
		assertNull(poll(300));
		assertEquals(1, hits.get());
		waitFor(() -> !cache.requestLock.get());
		// After the lock clears, a new request goes through and makes the second hit.
		manager.requestAccount(SSID, 1, handler);
		assertEquals(1510005, reply().what);
		assertEquals(2, hits.get());
	}

	@Test
	public void renewDurationHeldTo1800To7200Else1800() throws Exception {
		seedSession(1800);
		final List<Integer> sent = new CopyOnWriteArrayList<Integer>();
		relay(body -> {
			try {
				int duration = new JSONObject(body).getJSONObject("request").getInt("duration");
				sent.add(duration);
				return "{\"code\":0,\"data\":{\"duration\":" + duration + "}}";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Asked durations from 1800 to 7200 pass unchanged; 1799 and 7201 are both replaced by
		// 1800, not clamped to the nearer bound.
		int[] asked = { 1799, 1800, 7200, 7201 };
		for (int duration : asked) {
			manager.renewAccount(SSID, 1, duration, handler);
			assertEquals(1510060, reply().what);
		}
		assertEquals(List.of(1800, 1800, 7200, 1800), sent);
	}
}
