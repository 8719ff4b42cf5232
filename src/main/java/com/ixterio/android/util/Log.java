/*
 * Static logging facade that sends each message to logcat when isLog is set and, when isFile is
 * set, appends a line of level, timestamp and text to a file on external storage. The methods d,
 * i, w and e write to the main log file, while t and pt route their file line to the trace file.
 * The static block prepares both files once, at class load.
 */
package com.ixterio.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    /**
     * Logcat tag used for every console message.
     */
    private static String TARGET = "yiwifi";

    // global switches
    public static boolean isLog = false;
    public static boolean isFile = false;
    public static boolean isTrace = false;
    public static boolean isPTrace = false;

    public static String logFilePath = "";
    public static String traceFilePath = "";

    public static String LEVEL_DEBUG = "DEBUG";
    /**
     * INFO and WARN carry a trailing space, so all five level labels are five characters wide and
     * file lines stay aligned.
     */
    public static String LEVEL_INFO = "INFO ";
    public static String LEVEL_WARN = "WARN ";
    public static String LEVEL_ERROR = "ERROR";
    public static String LEVEL_TRACE = "TRACE";

    public static Context ctx = null;

    public static String desKey = "DES_KEY_PLACEHOLDER";
    
    static{
        // Runs once when the class loads, so only the initial values of isFile and isPTrace decide
        // whether the paths are set; switching them on later leaves a path empty, and append2File
        // then skips the write.
        if(AndroidUtil.sdcardExists()){
            if(isFile){
                File file = new File(Environment.getExternalStorageDirectory(),"pelsabex");
                if(!file.exists())
                    file.mkdir();
                logFilePath = file.getPath()+"/yiwifi.log";
                File logFile = new File(logFilePath);
                if(!logFile.exists()){
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            if(isPTrace){
                File file = new File(Environment.getExternalStorageDirectory(),"pelsabex");
                if(!file.exists())
                    file.mkdir();
                traceFilePath = file.getPath()+"/yiwifi-trace.log";
                File traceFile = new File(traceFilePath);
                if(!traceFile.exists()){
                    try {
                        traceFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void d(String msg) {
        if (isLog) {
            android.util.Log.d(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_DEBUG, msg);
        }
    }

    public static void i(String msg) {
        if (isLog) {
            android.util.Log.i(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_INFO, msg);
        }
    }

    public static void w(String msg) {
        if (isLog) {
            android.util.Log.w(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_WARN, msg);
        }
    }

    public static void e(String msg) {
        if (isLog) {
            android.util.Log.e(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_ERROR, msg);
        }
    }

    public static void t(String msg) {
        // Console trace output needs both isTrace and isLog, while the file line depends on isFile
        // alone.
        if (isTrace && isLog) {
            android.util.Log.d(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_TRACE, msg, true);
        }
    }

    public static void pt(String msg) {
        if (isPTrace && isLog) {
            android.util.Log.d(TARGET, msg);
        }
        if (isFile) {
            f(LEVEL_TRACE, msg, true);
        }
    }

    public static void e(Exception e) {
        if (isLog)
            android.util.Log.e(TARGET, android.util.Log.getStackTraceString(e));
        if (isFile) {
            f(LEVEL_ERROR, android.util.Log.getStackTraceString(e));
        }
    }
    
    /**
     * The optional trailing flag picks the file: a first element of true writes to traceFilePath,
     * and no flag or false writes to logFilePath. Nothing is written when no SD card is present.
     */
    public static void f(String level, String msg, boolean... enabledTrace) {
        // Creating the formatter on each call avoids sharing one SimpleDateFormat, which is not
        // thread-safe, between callers.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date());
        String content = level + " " + date + " " + msg;
        if (AndroidUtil.sdcardExists()) {
            if (enabledTrace.length > 0 && enabledTrace[0]){
                append2File(traceFilePath,content+"\n");
            }else{
                append2File(logFilePath, content + "\n");
            }
        }
    }
    
    private static void append2File(String fileName, String appendString){
        if(!StringUtils.isBlank(fileName)){
            File file = new File(fileName);
            try {
                if(!file.exists()){
                    file.createNewFile();
                }
                // Seeking to the current length before writing makes each call an append. getBytes
                // uses the platform default charset, and the finally block closes the file even if
                // the write fails.
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    raf.seek(file.length());
                    raf.write(appendString.getBytes());
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
