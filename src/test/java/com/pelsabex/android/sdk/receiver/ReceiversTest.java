/*
 * Sends each receiver's broadcast through Robolectric and checks the service start it causes, then
 * runs that start to see the wake lock dropped and the service stop itself.
 */
package com.pelsabex.android.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelsabex.android.sdk.SdkHarness;
import com.pelsabex.android.sdk.config.ReceiverNames;
import com.pelsabex.android.sdk.service.PelsaBexService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The manifest's five receivers forward a broadcast to PelsaBexService, Donkey and Location
 * holding the wake lock until the service has handled it.
 */
public class ReceiversTest extends SdkHarness {

	private void forwards(Intent broadcast, String name, boolean wakeLock) {
		app.sendBroadcast(broadcast);
		// Delivers the broadcast, which runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the oldest queued start, so each call sees the start caused by its own broadcast.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PelsaBexService.class.getName(), started.getComponent().getClassName());
		Intent forwarded = started.getParcelableExtra("intent");
		assertEquals(broadcast.getAction(), forwarded.getAction());
		assertEquals(name, forwarded.getStringExtra("name"));
		// Only Donkey and Location should hold the lock here; the null check covers a lock never
		// created.
		assertEquals(wakeLock, cache.wakeLock != null && cache.wakeLock.isHeld());
		// startCommand calls onStartCommand with flags 0 and startId 1.
		PelsaBexService service = Robolectric.buildService(PelsaBexService.class, started).create().startCommand(0, 1).get();
		// Holds for all five, including the three that took no lock.
		assertFalse(cache.wakeLock != null && cache.wakeLock.isHeld());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void s16ReceiversForwardToTheService() {
		// Donkey is addressed by component with its own action; the other four use system actions.
		forwards(new Intent(app, DonkeyReceiver.class).setAction("donkey"), ReceiverNames.DONKEY, true);
		forwards(new Intent("android.location.PROVIDERS_CHANGED"), ReceiverNames.LOCATION, true);
		forwards(new Intent("android.net.conn.CONNECTIVITY_CHANGE"), ReceiverNames.NETWORK, false);
		forwards(new Intent("android.net.wifi.SCAN_RESULTS"), ReceiverNames.SCAN, false);
		forwards(new Intent(Intent.ACTION_SCREEN_ON), ReceiverNames.SCREEN, false);
	}
}
