// Stands in for the maker's UI core utilities (com.torviria.core.utils): window/system flavour queries.
package com.torviria.core.utils;

import android.view.View;

public class WindowUtils {
    public static void initViewMode(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }

    /** The maker's overseas system flavour: not without the maker's ROM. */
    public static boolean isVos() {
        return false;
    }
}
