package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket to host:port on its own thread and reports the outcome to the handler:
 * MSG_CONNECTED with the connected Socket as obj (the handler owns it from then on), or
 * MSG_CONNECT_FAILED with the IOException as obj. It is ready while no connect is in progress.
 */
public class PelsaBexController {

   public static final int MSG_CONNECTED = 1;

   public static final int MSG_CONNECT_FAILED = 2;

   private static int connectTimeoutMs = 10000;

   private volatile boolean connecting;

   public boolean isReady() {
      return !connecting;
   }

   public void connect(final String host, final int port, final Handler handler) {
      connecting = true;
      new Thread(new Runnable() {
         @Override
         public void run() {
            final Socket socket = new Socket();
            Message msg;
            try {
               socket.connect(new InetSocketAddress(host, port), connectTimeoutMs);
               msg = Message.obtain(handler, MSG_CONNECTED, socket);
            } catch (final IOException e) {
               try {
                  socket.close();
               } catch (final IOException ignored) {
               }
               msg = Message.obtain(handler, MSG_CONNECT_FAILED, e);
            }
            connecting = false;
            if (handler != null) {
               handler.sendMessage(msg);
            }
         }
      }).start();
   }

}
