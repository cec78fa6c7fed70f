// Stand-in for the maker's library com.cynevel.lib (not served): LogUtil, written from its callers.
// Debug and info lines are written only while sIsDebug is on; every line also goes to the log file
// while LogManger's file log is on.
package com.cynevel.lib.utils;

import android.util.Log;

import com.cynevel.lib.module.log.LogManger;

public final class LogUtil {
    private static final String TAG = "LogUtil";

    public static boolean sIsDebug = false;

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (sIsDebug) {
            Log.i(tag, String.valueOf(msg));
        }
        LogManger.getInstance().write("I", tag, msg, null);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sIsDebug) {
            Log.d(tag, String.valueOf(msg));
        }
        LogManger.getInstance().write("D", tag, msg, null);
    }

    public static void d(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.d(TAG, String.valueOf(msg), tr);
        }
        LogManger.getInstance().write("D", TAG, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        LogManger.getInstance().write("W", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogManger.getInstance().write("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        LogManger.getInstance().write("E", tag, msg, tr);
    }
}
