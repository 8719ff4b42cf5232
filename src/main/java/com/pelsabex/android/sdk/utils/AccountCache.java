package com.pelsabex.android.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelsabex.android.sdk.pri.bean.RequestAccountResponse;
import com.pelsabex.android.sdk.tasks.DelayedTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state of the SDK, one instance, made by init.
 */
public final class AccountCache {

   private static AccountCache instance;

   // set while an init runs
   public final AtomicBoolean initFlag = new AtomicBoolean(false);
   // set while an account request is queued or running
   public final AtomicBoolean requestLock = new AtomicBoolean(false);
   // the last account reply
   public RequestAccountResponse accountResponse;
   /**
    * What the caller's portal login gave (status, opCode, opReason, wlanHost, extraInfo,
    * logoutUrl, localIp, province, city, portalUrl, portalIp); SessionStore.saveOnline and
    * releaseAccount read it.
    */
   public HashMap<String, Object> portalInfo = new HashMap<String, Object>();
   public final HashMap<Integer, DelayedTask> taskMap = new HashMap<Integer, DelayedTask>();
   public PowerManager.WakeLock wakeLock;

   public static synchronized void init() {
      if (instance == null) {
         instance = new AccountCache();
      }
   }

   public static AccountCache getInstance(final Context context) {
      init();
      return instance;
   }

   /**
    * The first IPv4 address of the device that is not a loopback, or "".
    */
   public static String getLocalIp() {
      try {
         for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (final InetAddress address : Collections.list(ni.getInetAddresses())) {
               if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                  return address.getHostAddress();
               }
            }
         }
      } catch (final SocketException e) {
         e.printStackTrace();
      }
      return "";
   }

   public static String getMac(final Context context) {
      final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
            Context.WIFI_SERVICE);
      return wifiManager.getConnectionInfo().getMacAddress();
   }

   public static String getOperator(final Context context) {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return tm.getNetworkOperatorName();
   }
}
