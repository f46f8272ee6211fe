// Stands in for the maker's UI core utilities (com.torviria.core.utils): dp to pixel conversion.
package com.torviria.core.utils;

import android.content.res.Resources;

public class PixelUtils {
    public static int toPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
