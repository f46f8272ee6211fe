// Stands in for the maker's UI core utilities (com.torviria.core.utils): resource access for widgets.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {
    public static int getColor(Context context, int resId) {
        return VResUtils.getColor(context, resId);
    }

    public static float getDimension(Context context, int resId) {
        return VResUtils.getDimension(context, resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return VResUtils.getDimensionPixelSize(context, resId);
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
