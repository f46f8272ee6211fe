// Stands in for the maker's UI core utilities (com.torviria.core.utils): a rounded solid background.
package com.torviria.core.utils;

import android.graphics.drawable.GradientDrawable;

public class RoundedBackground extends GradientDrawable {
    public RoundedBackground(int radius, int color) {
        setShape(RECTANGLE);
        setCornerRadius(radius);
        setColor(color);
    }

    /** Changes the corner radius (px). */
    public void setRadius(int radius) {
        setCornerRadius(radius);
        invalidateSelf();
    }
}
