/*
 * Stand-in for the phone ROM's log class vivo.util.VLog (not available off the device):
 * hands each call on to android.util.Log.
 */
package vivo.util;

import android.util.Log;

public final class VLog {
    private VLog() {
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, String.valueOf(msg));
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, String.valueOf(msg), tr);
    }
}
