// Stands in for the maker's UI core utilities (com.torviria.core.utils): view night-mode switch and special UI modes.
package com.torviria.core.utils;

import android.view.View;

public class UiUtils {
    public static void setViewMode(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }

    /** Power-saving and similar reduced UI modes. */
    public static boolean isSpecialMode() {
        return false;
    }
}
