package com.pelsabex.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.pelsabex.android.sdk.service.PelsaBexService;

/**
 * One partial wake lock is shared by every caller. It is stored in AccountCache and created on
 * first need.
 */
public final class WakeLockHelper {

   private static String wakeLockTag = "wakeLock";

   /**
    * This will release the current wakelock if it's currently acquired
    */
   public static void releaseWakeLock(final Context context) {
      final PowerManager.WakeLock wakeLock = AccountCache.getInstance(context).wakeLock;
      if (wakeLock != null && wakeLock.isHeld()) {
         wakeLock.release();
      }
   }

   /**
    * @param context
    *           Application ctx
    * @param intent
    *           passed to the service as the "intent" extra
    * @param acquireWakeLock
    *           whether to acquire a partial wake lock before starting the service
    */
   public static void startServiceWithWakeLock(final Context context, final Intent intent,
         final boolean acquireWakeLock) {
      final Intent serviceIntent = new Intent(context, PelsaBexService.class);
      serviceIntent.putExtra("intent", intent);
      if (acquireWakeLock) {
         final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         PowerManager.WakeLock wakeLock = AccountCache.getInstance(context).wakeLock;
         if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            AccountCache.getInstance(context).wakeLock = wakeLock;
         }
         // Acquired without a timeout, before the service starts. Wake locks count acquires by
         // default, and each releaseWakeLock call releases only once.
         wakeLock.acquire();
      }
      context.startService(serviceIntent);
   }
}
