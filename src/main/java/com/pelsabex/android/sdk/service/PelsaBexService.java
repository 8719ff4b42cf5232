package com.pelsabex.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsabex.android.sdk.config.ReceiverNames;
import com.pelsabex.android.sdk.utils.Logger;
import com.pelsabex.android.sdk.utils.WakeLockHelper;

/**
 * Started by WakeLockHelper with a receiver's intent as the "intent" extra; that intent's "name"
 * extra is the ReceiverNames value of the receiver. DonkeyReceiver and LocationReceiver took the
 * shared wake lock before starting it, so their intents let it go once handled.
 */
public class PelsaBexService extends Service {

   @Override
   public IBinder onBind(final Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
      final Intent received = intent.getParcelableExtra("intent");
      final String name = received.getStringExtra("name");
      Logger.info("service received " + name + ": " + received.getAction());
      if (ReceiverNames.DONKEY.equals(name) || ReceiverNames.LOCATION.equals(name)) {
         WakeLockHelper.releaseWakeLock(this);
      }
      stopSelf(startId);
      return START_NOT_STICKY;
   }

}
