/*
 * Background task that polls the controller once a second until it reports ready, then connects it
 * to the host and port given as the first two execute arguments. setService and setHandler must
 * run before execute, because doInBackground uses both without checks.
 */
package com.pelsabex.android.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelsabex.android.sdk.service.PelsaBexController;

public final class ServiceConnectTask extends AsyncTask<String, Object, Void> {

   private PelsaBexController service;

   private Handler handler;

   // the context is not used
   public final void attachContext(final Context context) {
   }

   public void setHandler(final Handler handler) {
      this.handler = handler;
   }

   public void setService(final PelsaBexController service) {
      this.service = service;
   }

   @Override
   protected Void doInBackground(final String... params) {
      final int maxCount = 30;
      int count = 0;
      // Gives up after 30 not-ready checks, about 30 seconds, and returns without connecting; an
      // interrupt ends the wait at once.
      while (count < maxCount) {
         try {
            if (service.isReady()) {
               final String host = params[0];
               final int port = Integer.parseInt(params[1]);
               service.connect(host, port, handler);
               break;
            } else {
               Thread.sleep(1000);
               count++;
            }

         } catch (final InterruptedException e) {
            e.printStackTrace();
            break;
         }
      }
      return null;
   }

}
