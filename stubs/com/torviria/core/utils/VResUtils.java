// Stands in for the maker's UI core utilities (com.torviria.core.utils): resource access for widgets.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class VResUtils {
    /** Resource id 0 means "no resource": colour 0 (transparent). */
    public static int getColor(Context context, int resId) {
        if (resId == 0) {
            return 0;
        }
        return context.getResources().getColor(resId, context.getTheme());
    }

    /** The colour with its alpha replaced (0..255). */
    public static int getColorWithAlpha(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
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

    public static Drawable getDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static int getInteger(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /** Entry name of the view's id, or "no-id". */
    public static String getIdName(View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return "no-id";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return Integer.toHexString(view.getId());
        }
    }

    /** Pixels to sp with the context's font scale. */
    public static float px2Sp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Text size adjusted to the system font scale: sizes are in px scaled by density only, so the
     * user's font scale is applied here.
     */
    public static float adjustFontSize(Context context, float size) {
        return size * context.getResources().getConfiguration().fontScale;
    }
}
