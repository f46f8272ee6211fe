// Stands in for the maker's UI core utilities (com.torviria.core.utils): widget log.
package com.torviria.core.utils;

import android.util.Log;

public class LogUtils {
    public static boolean isDebug = Log.isLoggable("VWidget", Log.DEBUG);

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static boolean debugEnabled = Log.isLoggable("VComponent", Log.DEBUG);

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d("VComponent", msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
