// Stands in for the maker's UI core utilities (com.torviria.core.utils): system resources.
package com.torviria.core.utils;

import android.content.Context;

public class SystemResUtils {
    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** System (ROM theme) colours are used when the ROM's colour resources exist. */
    public static boolean useSystemColors(Context context) {
        return context != null
                && getIdentifier(context, "text_menu_color", "color", "vivo") != 0
                && getIdentifier(context, "vigour_tmbsel_text_color_light", "color", "vivo") != 0;
    }
}
