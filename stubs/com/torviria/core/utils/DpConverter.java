// Stands in for the maker's UI core utilities (com.torviria.core.utils): dp/px conversion.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class DpConverter {
    /** dp to px with the system density, rounded. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** dp to px with the context's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** px to dp with the system density, rounded. */
    public static int pxToDp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
