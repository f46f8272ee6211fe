// Stands in for the maker's UI core utilities (com.torviria.core.utils): system colour support.
package com.torviria.core.utils;

import android.os.Build;

public class DynamicColors {
    /** The platform offers system (dynamic) colours. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
