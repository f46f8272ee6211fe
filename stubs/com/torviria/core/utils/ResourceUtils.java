// Stands in for the maker's UI core utilities (com.torviria.core.utils): resource lookups.
package com.torviria.core.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    public static boolean isNightMode(Context context) {
        return DeviceUtils.isNightMode(context);
    }

    /**
     * The system resource of the given name (type and package given) when it exists, else the
     * given default id.
     */
    public static int resolveResourceId(Context context, int defaultId, boolean nightMode, String name, String type, String pkg) {
        int id = context.getResources().getIdentifier(name, type, pkg);
        return id != 0 ? id : defaultId;
    }
}
