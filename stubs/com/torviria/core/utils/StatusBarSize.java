// Stands in for the maker's UI core utilities (com.torviria.core.utils): system bar sizes.
package com.torviria.core.utils;

import android.content.Context;

public class StatusBarSize {
    /** Height of the status bar (the camera cutout band) in px. */
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
