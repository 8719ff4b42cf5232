/*
 * Exercises the store on the one session the harness seeds for its SSID: first replacing, listing
 * and removing it, then how its remaining seconds follow the shadow clock and two duration limits.
 */
package com.pelsabex.android.sdk.pri.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsabex.android.sdk.SdkHarness;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** The stored session: SessionStore keeps one Online per SSID; Online counts its remaining seconds. */
public class SessionStoreTest extends SdkHarness {

	@Test
	public void saveReplacesGetAndRemove() throws Exception {
		seedSession(1800);
		SessionStore store = SessionStore.get(app);
		Online first = store.getOnline(SSID);
		assertEquals("s1", first.getSessionId());
		assertEquals("http://wlan.portal.example/logout", first.getLogoutUrl());
		// Saving again puts a new Online under the same SSID instead of adding a second entry.
		store.saveOnline();
		assertNotSame(first, store.getOnline(SSID));
		assertEquals(1, store.getOnlines().size());
		// Removal reports true only while an entry exists.
		assertTrue(store.removeOnline(SSID));
		assertNull(store.getOnline(SSID));
		assertFalse(store.removeOnline(SSID));
	}

	@Test
	public void remainingIsTheSmallerLimitLessTheElapsedTimeThenMinusOne() throws Exception {
		seedSession(3600);
		Online online = SessionStore.get(app).getOnline(SSID);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(600));
		assertEquals(600, online.getOnlineTime());
		// 3600 seconds less 600 elapsed.
		assertEquals(3000, online.getRemainDuration());
		online.setMaxDuration(1800);
		// The lower maximum wins: 1800 - 600 = 1200.
		assertEquals(1200, online.getRemainDuration());
		online.setMaxDuration(7200);
		// 7200 exceeds the seeded 3600, so 3600 - 600 again.
		assertEquals(3000, online.getRemainDuration());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3000));
		assertEquals(0, online.getRemainDuration());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// At 3601 elapsed seconds the result goes negative instead of stopping at zero.
		assertEquals(-1, online.getRemainDuration());
	}
}
