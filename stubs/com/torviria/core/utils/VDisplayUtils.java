// Stands in for the maker's UI core utilities (com.torviria.core.utils): display class.
package com.torviria.core.utils;

import android.content.res.Resources;
import android.view.View;

public class VDisplayUtils {
    /** A wide screen: current width of at least 600dp. */
    public static boolean isWideScreen() {
        return Resources.getSystem().getConfiguration().screenWidthDp >= 600;
    }

    /** View mode of the ROM renderer; mode 0 is the normal mode, stored as a tag. */
    public static void setViewMode(View view, int mode) {
        if (view != null) {
            view.setTag(com.android.bbkcalculator.R.id.vtag_view_mode, mode);
        }
    }
}
