package util;

import android.util.Log;

/**
 * Log helper of the effect and sensor code: the short and the long names log at the same levels.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * d and debug are the same call, as are w and warn. info and error have no short form.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
