// Stands in for the maker's UI core utilities (com.torviria.core.utils): widget style.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.FtBuild;

public class StyleUtils {
    /** The newer widget style comes with ROM 15. */
    public static boolean isNewStyle(Context context) {
        return FtBuild.getRomVersion() >= 15f;
    }

    /** Tablet: smallest width of at least 600dp. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
