// Stands in for the maker's UI core utilities (com.torviria.core.utils): font weights.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/** Weights are the ROM's levels (e.g. 60, 70) or CSS weights (100..900). */
public class FontUtils {
    public static void setFontWeight(TextView view, int weight) {
        if (view == null) {
            return;
        }
        int css = weight < 100 ? weight * 10 : weight;
        Typeface base = view.getTypeface() == null ? Typeface.DEFAULT : view.getTypeface();
        view.setTypeface(Typeface.create(base, Math.max(1, Math.min(1000, css)), false));
    }

    /** Starts the view with the regular weight of the default font. */
    public static void initFont(TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.create(Typeface.DEFAULT, 400, false));
        }
    }

    public static void applyDefaultFont(TextView view) {
        view.setTypeface(Typeface.DEFAULT);
    }
}
