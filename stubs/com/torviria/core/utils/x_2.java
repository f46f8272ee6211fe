// Stands in for the maker's UI core utilities (com.torviria.core.utils): a rounded solid background.
package com.torviria.core.utils;

import android.graphics.drawable.GradientDrawable;

public class x_2 extends GradientDrawable {
    public x_2(int radius, int color) {
        setShape(RECTANGLE);
        setCornerRadius(radius);
        setColor(color);
    }

    /** Changes the corner radius (px). */
    public void m(int radius) {
        setCornerRadius(radius);
        invalidateSelf();
    }
}
