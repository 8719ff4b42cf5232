/*
 * Adds the DONKEY receiver name to the incoming intent and hands it to
 * WakeLockHelper.startServiceWithWakeLock with the flag true, as LocationReceiver does.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.ReceiverNames;
import com.pelsabex.android.sdk.utils.WakeLockHelper;

public class DonkeyReceiver extends BroadcastReceiver {

	public DonkeyReceiver() {
	}

	@Override
	public void onReceive(Context c, Intent i) {

		i.putExtra("name", ReceiverNames.DONKEY);
		WakeLockHelper.startServiceWithWakeLock(c, i, true);
	}

}
