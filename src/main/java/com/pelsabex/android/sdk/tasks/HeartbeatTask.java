/*
 * Timer callback that, on each run, sends the heartbeat message id to the owning HeartbeatTimer's
 * handler.
 */
package com.pelsabex.android.sdk.tasks;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {

   private HeartbeatTimer owner;

   HeartbeatTask(final HeartbeatTimer timer) {
      super();
      owner = timer;
   }

   @Override
   public final void run() {
      // heartbeat message id
      owner.handler.sendEmptyMessage(8738);
   }

}
