// Stands in for the maker's UI core utilities (com.torviria.core.utils): ROM version and style.
package com.torviria.core.utils;

import android.content.Context;
import android.os.FtBuild;

public class VRomVersionUtils {
    public static float getRomVersion(Context context) {
        return FtBuild.getRomVersion();
    }

    /** The newer widget style comes with ROM 15. */
    public static boolean isNewStyle(Context context) {
        return getRomVersion(context) >= 15f;
    }

    /** The lite style is a low-end variant of the maker's ROM: not without that ROM. */
    public static boolean isLiteStyle() {
        return false;
    }

    public static boolean isCardStyleSupported(Context context) {
        return getRomVersion(context) >= 14f;
    }
}
