// Stands in for the maker's UI core utilities (com.torviria.core.utils): night mode and global-theme resources.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeResources {
    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Resource to use: in a global (ROM) theme the named resource of the theme package, otherwise
     * the given one. This machine has no ROM theme package, so a lookup that finds nothing keeps
     * the given id.
     */
    public static int getThemeResId(Context context, int resId, boolean globalTheme, String name, String type, String pkg) {
        if (globalTheme && context != null) {
            int id = context.getResources().getIdentifier(name, type, pkg);
            if (id != 0) {
                return id;
            }
        }
        return resId;
    }

    /** Id of a named resource of a package (0 when there is none); settings: BriteNor's state words. */
    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, pkg);
    }
}
