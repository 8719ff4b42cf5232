/*
 * Adds the LOCATION receiver name to the incoming intent and passes it to
 * WakeLockHelper.startServiceWithWakeLock with the flag true, matching DonkeyReceiver.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.ReceiverNames;
import com.pelsabex.android.sdk.utils.WakeLockHelper;

public class LocationReceiver extends BroadcastReceiver {

	public LocationReceiver() {
	}

	@Override
	public void onReceive(Context c, Intent i) {

		i.putExtra("name", ReceiverNames.LOCATION);
		WakeLockHelper.startServiceWithWakeLock(c, i, true);
	}

}
