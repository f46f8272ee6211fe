// Stands in for the maker's UI core utilities (com.torviria.core.utils): resource access for widgets.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {
    /** Resource id 0 means "no resource": colour 0 (transparent). */
    public static int getColor(Context context, int resId) {
        if (resId == 0) {
            return 0;
        }
        return context.getResources().getColor(resId, context.getTheme());
    }

    public static float getDimension(Context context, int resId) {
        if (resId == 0) {
            return 0f;
        }
        return context.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        if (resId == 0) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    /** dp to px with the system density. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPixels(float dp) {
        return dp2px(dp);
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static CharSequence getFormattedString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** App and framework resource ids have a package byte; 0 and plain numbers do not. */
    public static boolean isValidResId(int resId) {
        return (resId >>> 24) != 0;
    }
}
