// Stands in for the maker's UI core utilities (com.torviria.core.utils): system style mode (large-text style, default button colours).
package com.torviria.core.utils;

public class StyleModeUtils {
    public static boolean isLargeStyle() {
        return "large".equals(RomUtils.getSystemProperty("persist.vivo.style.mode", ""));
    }

    public static boolean isDefaultButtonColor() {
        return true;
    }
}
