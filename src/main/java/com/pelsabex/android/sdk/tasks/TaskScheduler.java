/*
 * Runs delayed one-shot tasks keyed by an integer id and keeps each pending task in the shared
 * AccountCache.taskMap so it can be cancelled. When a task fires, sendCallback clears its entry
 * and sends the id as an empty message to the caller's handler.
 */
package com.pelsabex.android.sdk.tasks;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.utils.AccountCache;
import com.pelsabex.android.sdk.utils.Logger;

public class TaskScheduler {
   private final int taskId;
   private final Context context;
   private final Handler handler;

   TaskScheduler(final Context context,
         final int taskId,
         final Handler handler) {
      this.context = context;
      this.taskId = taskId;
      this.handler = handler;
   }

   public static void schedule(final Context context,
         final int taskId,
         final int delayTimeMs,
         final Handler handler) {
      Logger.debug("schedule Task:" + taskId);
      final DelayedTask task = new DelayedTask(delayTimeMs);
      task.setCallback(new TaskScheduler(context, taskId, handler));
      task.execute();
      // If the id is already recorded, the new task still runs but is not stored, so cancel
      // reaches only the earlier one.
      if (AccountCache.getInstance(context).taskMap.get(taskId) == null) {
         AccountCache.getInstance(context).taskMap.put(taskId, task);
      }
   }

   public static boolean cancel(final Context context, final int taskId) {
      Logger.debug("cancel Task:" + taskId);
      final DelayedTask job = AccountCache.getInstance(context).taskMap.get(taskId);
      AccountCache.getInstance(context).taskMap.remove(taskId);
      if (job != null) {
         job.cancel(true);
         return true;
      } else {
         return false;
      }
   }

   public void sendCallback() {
      Logger.info("callback:" + taskId);
      // Removing the entry first means a later cancel for this id returns false.
      AccountCache.getInstance(context).taskMap.remove(taskId);
      handler.sendEmptyMessage(taskId);
   }
}
