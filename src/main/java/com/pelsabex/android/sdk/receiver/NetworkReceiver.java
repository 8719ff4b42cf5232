/*
 * Adds the NETWORK receiver name to the incoming intent and passes it to
 * WakeLockHelper.startServiceWithWakeLock with the flag false, as ScanReceiver and ScreenReceiver
 * do.
 */
package com.pelsabex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsabex.android.sdk.config.ReceiverNames;
import com.pelsabex.android.sdk.utils.WakeLockHelper;

public class NetworkReceiver extends BroadcastReceiver {
	public NetworkReceiver() {
	}

	@Override
	public void onReceive(Context c, Intent i) {
		i.putExtra("name", ReceiverNames.NETWORK);
		WakeLockHelper.startServiceWithWakeLock(c, i, false);
	}

}
