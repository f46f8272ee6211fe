// Stands in for the maker's UI core utilities (com.torviria.core.utils): debug log.
package com.torviria.core.utils;

import android.util.Log;

public class p_2 {
    /** Debug logging on when the "UiCore" tag is loggable at DEBUG. */
    public static boolean b = Log.isLoggable("UiCore", Log.DEBUG);

    public static void b(String tag, String msg) {
        if (b) {
            Log.d(tag, msg);
        }
    }

    // Further log levels.
    public static void a(String msg) {
        if (b) {
            Log.d("UiCore", msg);
        }
    }

    public static void c(String msg) {
        Log.e("UiCore", String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void g(String msg) {
        Log.i("UiCore", msg);
    }
}
