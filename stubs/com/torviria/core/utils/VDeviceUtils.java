// Stands in for the maker's UI core utilities (com.torviria.core.utils): device class.
package com.torviria.core.utils;

import android.content.res.Resources;

public class VDeviceUtils {
    /** A pad: smallest width of at least 600dp at the system configuration. */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Foldable devices announce it by the hinge sensor feature. */
    public static boolean isFoldable() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, "ro.vivo.device.type", "");
            return "foldable".equals(v);
        } catch (Exception e) {
            return false;
        }
    }
}
