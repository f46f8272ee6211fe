// Stands in for the maker's UI core utilities (com.torviria.core.utils): screen corners.
package com.torviria.core.utils;

import android.content.Context;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.WindowManager;

public class VScreenUtils {
    /** Extra padding for a rounded screen corner: the bottom-right corner radius (API 31+), else 0. */
    public static int getCornerPadding(Context context) {
        if (Build.VERSION.SDK_INT < 31 || context == null) {
            return 0;
        }
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return 0;
        }
        try {
            RoundedCorner corner = wm.getCurrentWindowMetrics().getWindowInsets()
                    .getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
            return corner == null ? 0 : corner.getRadius();
        } catch (RuntimeException e) {
            // no window metrics for this context (not a window context)
            return 0;
        }
    }
}
