/*
 * Stand-in for the ROM's theme icon service com.vivo.framework.themeicon.ThemeIconManager (not in
 * the Android SDK). Without the maker's theme engine the system keeps its defaults; a run can set
 * them with the system properties themeicon.filletLevel (corner level, default 1) and
 * themeicon.colorMode (system colour mode, default 0).
 */
package com.vivo.framework.themeicon;

public class ThemeIconManager {
    private static ThemeIconManager sInstance;

    public static synchronized ThemeIconManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeIconManager();
        }
        return sInstance;
    }

    public int getSystemFilletLevel() {
        return Integer.getInteger("themeicon.filletLevel", 1);
    }

    public int getSystemColorMode() {
        return Integer.getInteger("themeicon.colorMode", 0);
    }
}
