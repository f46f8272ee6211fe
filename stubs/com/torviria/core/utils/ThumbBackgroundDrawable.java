// Stands in for the maker's UI core utilities (com.torviria.core.utils): the rounded background of
// the index-bar toast.
package com.torviria.core.utils;

import android.graphics.drawable.GradientDrawable;

public class ThumbBackgroundDrawable extends GradientDrawable {
    /**
     * The second argument is the starting colour; VToastThumb applies the real one from its
     * theme with applyColor before the toast shows.
     */
    public ThumbBackgroundDrawable(int radius, int color) {
        setShape(RECTANGLE);
        setCornerRadius(radius);
        setColor(color);
    }

    public void applyColor(int color) {
        setColor(color);
        invalidateSelf();
    }

    public void applyRadius(int radius) {
        setCornerRadius(radius);
        invalidateSelf();
    }
}
