// Stands in for the maker's UI core utilities (com.torviria.core.utils): system colour switch.
package com.torviria.core.utils;

public class SystemColorUtils {
    public static boolean isSystemColorEnabled() {
        return VThemeIconUtils.isThemeColorEnabled;
    }
}
