/*
 * Fires that message once at once and then every second from a background Timer thread until stop
 * is called.
 */
package com.pelsabex.android.sdk.tasks;

import android.os.Handler;

import java.util.Timer;

public final class HeartbeatTimer {

   Handler handler;

   private Timer timer;

   public HeartbeatTimer(final Handler handler) {
      super();
      this.handler = handler;
   }

   public final void start() {
      // Call stop before calling start again, because start replaces this field and an earlier
      // Timer would keep running where stop cannot reach it.
      timer = new Timer();
      final HeartbeatTask task = new HeartbeatTask(this);
      timer.schedule(task, 0, 1000L);

   }

   public final void stop() {
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
   }

}
