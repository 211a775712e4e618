/*
 * Wraps android.util.Log so that each level writes only when forced logging is on or the platform
 * reports the tag loggable at that level.
 */
package com.bytedance.android.everfilter.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LogUtils {
    /**
     * Volatile so a change from one thread is seen by logging calls on others; when true, all five
     * log methods skip the per-tag level check.
     */
    private static volatile boolean forceLog = false;
    private static boolean logSuppressed = false;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static void setForceLog(boolean forcelog) {
        forceLog = forcelog;
    }

    public static void setLogSuppressed(boolean set) {
        logSuppressed = set;
    }

    /**
     * Callers also read this to decide whether to print stack traces, as
     * StorageUtils.getCacheDirectory does.
     */
    public static boolean isForceLog() {
        return forceLog;
    }

    public static void logVerbose(String tag, String msg) {
        if (forceLog || Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (forceLog || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (forceLog || Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (forceLog || Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (forceLog || Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }

    }
}
