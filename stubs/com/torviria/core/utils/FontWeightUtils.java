// Stands in for the maker's UI core utilities (com.torviria.core.utils): font weight of text views.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontWeightUtils {
    public static void setDefaultWeight(TextView view) {
        setWeight(view, 400);
    }

    public static void setWeight(TextView view, int weight) {
        view.setTypeface(Typeface.create(Typeface.DEFAULT, Math.max(1, Math.min(1000, weight)), false));
    }

    /** Levels count in tens of the 1..100 weight scale: 60 is weight 600. */
    public static void setWeightLevel(TextView view, int level) {
        setWeight(view, level * 10);
    }
}
