// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): its
// log helper, here on android.util.Log.
package com.vivo.upgradelibrary.common.log;

import android.util.Log;

public final class UpgradeLog {
    private UpgradeLog() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
