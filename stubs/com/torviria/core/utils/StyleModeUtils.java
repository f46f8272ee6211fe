// Stands in for the maker's UI core utilities (com.torviria.core.utils): system style mode (large-text style, default button colours).
package com.torviria.core.utils;

public class StyleModeUtils {
    public static boolean isLargeStyle() {
        // The large-text system style is a setting of the maker's ROM, which isn't here.
        return false;
    }

    public static boolean isDefaultButtonColor() {
        return true;
    }
}
