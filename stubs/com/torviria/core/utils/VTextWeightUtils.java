// Stands in for the maker's UI core utilities (com.torviria.core.utils): font weight of text views.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Weights are given either as CSS weights (100..900) or as the ROM's levels (10..90, e.g. 60).
 */
public class VTextWeightUtils {
    private static int toCssWeight(int weight) {
        return weight < 100 ? weight * 10 : weight;
    }

    public static void setTextWeight(TextView view, int weight) {
        if (view == null || weight < 0) {
            return;
        }
        Typeface base = view.getTypeface() == null ? Typeface.DEFAULT : view.getTypeface();
        view.setTypeface(Typeface.create(base, Math.max(1, Math.min(1000, toCssWeight(weight))), false));
    }

    public static void setTextWeightCompat(TextView view, int weight) {
        setTextWeight(view, weight);
    }

    public static void setMedium(TextView view) {
        setTextWeight(view, 500);
    }

    public static void setSemiBold(TextView view) {
        setTextWeight(view, 600);
    }
}
