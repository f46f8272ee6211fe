// Stands in for the maker's UI core utilities (com.torviria.core.utils): global (ROM) theme resources.
package com.torviria.core.utils;

import android.content.Context;

public class VGlobalThemeUtils {
    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** In the global theme the theme's named resource, else (or when missing) the given one. */
    public static int getGlobalIdentifier(Context context, int resId, boolean globalTheme, String name,
                                          String type, String pkg) {
        if (globalTheme) {
            int id = getIdentifier(context, name, type, pkg);
            if (id != 0) {
                return id;
            }
        }
        return resId;
    }
}
