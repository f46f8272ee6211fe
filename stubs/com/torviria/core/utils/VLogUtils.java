// Stands in for the maker's UI core utilities (com.torviria.core.utils): widget log.
package com.torviria.core.utils;

import android.util.Log;

public class VLogUtils {
    public static boolean isDebug = Log.isLoggable("VWidget", Log.DEBUG);

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
