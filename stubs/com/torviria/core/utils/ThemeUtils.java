// Stands in for the maker's UI core utilities (com.torviria.core.utils): theme facts.
package com.torviria.core.utils;

import android.content.Context;
import android.os.FtBuild;

public class ThemeUtils {
    public static float getRomVersion(Context context) {
        return FtBuild.getRomVersion();
    }

    /**
     * Whether a widget keeps its colours in night mode on its own (ROM night mode that recolours
     * apps); the platform recolours nothing by itself, so the widget does it.
     */
    public static boolean isFollowNightMode(Context context) {
        return false;
    }

    /** Indicator under the whole tab area: a ROM 15 feature. */
    public static boolean isAreaIndicatorEnabled(Context context) {
        return getRomVersion(context) >= 15f;
    }

    /** A fixed font weight is set by the user in the ROM's font settings; none here. */
    public static boolean isFixedFontWeight() {
        return false;
    }

    /** Round (ROM 14+) theme. */
    public static boolean isRoundTheme(Context context) {
        return getRomVersion(context) >= 14f;
    }
}
