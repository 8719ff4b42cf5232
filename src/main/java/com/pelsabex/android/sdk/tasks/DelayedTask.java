package com.pelsabex.android.sdk.tasks;

import android.os.AsyncTask;

/**
 * Waits delayTimeMs off the main thread, then calls the scheduler's sendCallback on the main
 * thread. cancel(true) interrupts the wait, and AsyncTask then skips onPostExecute.
 */
public class DelayedTask extends AsyncTask<Void, Integer, Integer> {

   private final long delayTimeMs;

   private TaskScheduler callback;

   public DelayedTask(final long delayTimeMs) {
      this.delayTimeMs = delayTimeMs;
   }

   public void setCallback(final TaskScheduler callback) {
      this.callback = callback;
   }

   @Override
   protected Integer doInBackground(final Void... params) {
      try {
         Thread.sleep(delayTimeMs);
      } catch (final InterruptedException e) {
      }
      return 0;
   }

   @Override
   protected void onPostExecute(final Integer result) {
      if (callback != null) {
         callback.sendCallback();
      }
   }

}
