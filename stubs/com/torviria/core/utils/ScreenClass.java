// Stands in for the maker's UI core utilities (com.torviria.core.utils): screen width class.
package com.torviria.core.utils;

import android.content.Context;

public class ScreenClass {
    /** Width class of the window: its width in dp in steps of 160 dp (360 dp gives 2, 840 dp gives 5). */
    public static int getWidthClass(Context context) {
        return context.getResources().getConfiguration().screenWidthDp / 160;
    }

    /** The font scale of each font-size level 1..7 (index = level - 1), as FontLevelUtils caps them. */
    public static float[] getFontScales() {
        return FontLevelUtils.scales();
    }
}
