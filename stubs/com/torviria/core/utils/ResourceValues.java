// Stands in for the maker's UI core utilities (com.torviria.core.utils, display-size helper).
package com.torviria.core.utils;

import android.content.res.Resources;
import android.view.View;

public class ResourceValues {
    /** dp to pixels with the display density. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Colour of a resource (shell: blur layouts). */
    public static int getColor(android.content.Context context, int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    /** Pixel size of a dimension resource. */
    public static int getDimensionPixelSize(android.content.Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /** Text of a string resource; "" for id 0 (settings: BriteNor's state words). */
    public static String getString(android.content.Context context, int resId) {
        return resId == 0 || context == null ? "" : context.getString(resId);
    }

    /** The entry name of the view's id, or "no-id". */
    public static String getIdName(View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return "no-id";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
