// Stands in for the maker's UI core utilities (com.torviria.core.utils): weighted typefaces.
package com.torviria.core.utils;

import android.graphics.Typeface;

public class TypefaceUtils {
    public static boolean isSizedWeightSupported() {
        return true;
    }

    public static Typeface getWeightTypeface(int weight) {
        return Typeface.create(Typeface.DEFAULT, Math.max(1, Math.min(1000, weight)), false);
    }

    /** Weight levels run 1..100 (tens of the 1..1000 scale). */
    public static Typeface getRomWeightTypeface(int level) {
        return getWeightTypeface(level * 10);
    }

    /** Weight level for text of the given size in sp; small text gets a slightly heavier face. */
    public static Typeface getSizedWeightTypeface(int level, int textSizeSp) {
        return getRomWeightTypeface(textSizeSp <= 12 ? level + 5 : level);
    }
}
