// Stands in for the maker's UI core utilities (com.torviria.core.utils): debug log.
package com.torviria.core.utils;

import android.util.Log;

public class DebugLog {
    /** Debug logging on when the "UiCore" tag is loggable at DEBUG. */
    public static boolean enabled = Log.isLoggable("UiCore", Log.DEBUG);

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    // Further log levels.
    public static void debug(String msg) {
        if (enabled) {
            Log.d("UiCore", msg);
        }
    }

    public static void error(String msg) {
        Log.e("UiCore", String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void info(String msg) {
        Log.i("UiCore", msg);
    }
}
