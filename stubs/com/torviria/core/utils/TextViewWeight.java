// Stands in for the maker's UI core utilities (com.torviria.core.utils): font weight of text views.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewWeight {
    /** Sets the weight (100..900) of the view's current typeface. */
    public static void setWeight(TextView view, int weight) {
        if (view == null) {
            return;
        }
        Typeface base = view.getTypeface() == null ? Typeface.DEFAULT : view.getTypeface();
        view.setTypeface(Typeface.create(base, Math.max(1, Math.min(1000, weight)), false));
    }

    /** Title weight (medium). */
    public static void setTitleWeight(TextView view) {
        setWeight(view, 500);
    }

    /** Button weight (medium). */
    public static void setButtonWeight(TextView view) {
        setWeight(view, 500);
    }

    /** Regular weight. */
    public static void setRegularWeight(TextView view) {
        setWeight(view, 400);
    }
}
