// Stands in for the maker's UI core utilities (com.torviria.core.utils): display units.
package com.torviria.core.utils;

import android.content.res.Resources;
import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float getRomVersion(Context context) {
        return RomUtils.getRomVersion(context);
    }

    /** ROM 15 and later draw dividers in the newer style. */
    public static boolean usesRom15DividerStyle(Context context) {
        return RomUtils.getRomVersion(context) >= 15.0f;
    }

    /** ROM 14 draws them in the alternative style. */
    public static boolean usesAltDividerStyle(Context context) {
        return RomUtils.getRomVersion(context) >= 14.0f;
    }
}
