// Stands in for the maker's UI core utilities (com.torviria.core.utils): system colour support.
package com.torviria.core.utils;

import android.os.Build;

public class o_2 {
    /** The platform offers system (dynamic) colours. */
    public static boolean e() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
