// Stands in for the maker's UI core utilities (com.torviria.core.utils): index-bar debug logging.
package com.torviria.core.utils;

import android.util.Log;

public class OverlayController {
    public static boolean isDebug = Log.isLoggable("VIndexBar", Log.DEBUG);

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
