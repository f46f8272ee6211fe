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

    /** The lite style is a low-end ROM variant, marked by a system property. */
    public static boolean isLiteStyle() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, "ro.vivo.os.lite", "");
            return "yes".equals(v) || "true".equals(v);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCardStyleSupported(Context context) {
        return getRomVersion(context) >= 14f;
    }
}
