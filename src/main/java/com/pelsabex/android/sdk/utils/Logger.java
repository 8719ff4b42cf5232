/*
 * Static logging entry points called throughout the SDK; none of the shown methods reads the level
 * strings, flags, prefix or suffix. Loading the class calls AccountCache.init() from its static
 * initializer, so whichever Logger call comes first triggers it.
 */
package com.pelsabex.android.sdk.utils;

import android.content.Context;

/**
 * Logging facade; output is disabled in this build, so every method is a no-op.
 */
public final class Logger {

   private static String logTag = "HOTSPOTSDK";
   private static boolean debugEnabled = false;
   private static boolean infoEnabled = false;
   private static boolean warnEnabled = false;
   private static boolean errorEnabled = false;

   private static String prefix = "";
   private static String suffix = "";

   private static String debugLevel = "DEBUG";
   private static String infoLevel = "INFO ";
   @SuppressWarnings("unused")
   private static String warnLevel = "WARN ";
   @SuppressWarnings("unused")
   private static String errorLevel = "ERROR";

   private static String traceLevel = "TRACE";

   public static Context appContext;
   static {
      // Runs during class loading, before any logging method returns, and only once per class
      // loader.
      AccountCache.init();
   }

   public static void debug(final String message) {
   }

   public static void info(final String message) {
   }

   public static void trace(final String msg) {
   }

   public static void warn(final String message) {
   }

   public static void error(final String message) {
   }

   public static void severe(final String message) {
   }

   public static void logException(final Exception e) {
   }
}
