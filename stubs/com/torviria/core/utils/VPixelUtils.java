// Stands in for the maker's UI core utilities (com.torviria.core.utils): dp to pixels.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class VPixelUtils {
    public static int dp2Px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2PxByContext(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
