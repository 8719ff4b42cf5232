/*
 * Records an uncaught exception and then ends the process. It builds a text report of the app
 * version, OS release, SDK level, device model, cause, message and stack trace, logs it, and
 * writes it to a timestamped file under a logs directory. The constructor must run first, because
 * it creates that directory and sets the static path that every report is written under.
 */
package com.ixterio.android.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixterio.android.util.AndroidUtil;
import com.ixterio.android.util.StorageUtils;
import com.ixterio.android.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context ctx;
    /**
     * Static, so the directory set by the most recently constructed handler applies to every
     * instance; it stays null until a constructor has run.
     */
    private static String storePath = null;
    private static String prefix = "donkeiwifi_crash_";
    private static String subfix = "err";

    public ExceptionHandler(Context ctx) {
        this.ctx = ctx;
        File logs = new File(StorageUtils.getFilesDirectory(ctx, "pelsabex"), "logs");
        // The result of mkdirs is not checked, so a directory that cannot be created is only
        // noticed when the later write runs inside the try block.
        if (!logs.exists()) {
            logs.mkdirs();
        }
        storePath = logs.getAbsolutePath();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String content = "";
            content += "Version: " + AndroidUtil.getPackageVersion(ctx, ctx.getPackageName()) + "\n";
            content += "Release: " + Build.VERSION.RELEASE + "\n";
            content += "SDK: " + Build.VERSION.SDK_INT + "\n";
            content += "Model: " + Build.MODEL + "\n";
            content += "Cause: " + ex.getCause() + "\n";
            content += "Message: \n" + ex.getMessage() + "\n";
            content += Log.getStackTraceString(ex);
            com.ixterio.android.util.Log.e(content);

            // Timestamps have one-second resolution, so two crashes within the same second produce
            // the same file name.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileName = storePath + File.separator + prefix + time + "." + subfix;
            Util.write2File(fileName, content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after the report is written or after an Exception is caught, so the process
        // exits with status 10 rather than passing the throwable to another handler.
        System.exit(10);
    }
}
