// Stands in for the maker's UI core utilities (com.torviria.core.utils): window/system flavour queries.
package com.torviria.core.utils;

import android.view.View;

public class WindowUtils {
    public static void initViewMode(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }

    /** The maker's overseas system flavour. */
    public static boolean isVos() {
        return "vos".equals(RomUtils.getSystemProperty("ro.vivo.os.name", ""));
    }
}
