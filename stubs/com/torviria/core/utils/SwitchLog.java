// Stands in for the maker's UI core utilities (com.torviria.core.utils): widget switchable log.
package com.torviria.core.utils;

import android.util.Log;

/** Widget log whose debug and info lines are written only when the "VWidget" tag is loggable. */
public class SwitchLog {
    private static boolean enabled(int level) {
        return Log.isLoggable("VWidget", level);
    }

    public static void d(String tag, String msg) {
        if (enabled(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
