// Stands in for the maker's UI core utilities (com.torviria.core.utils): font weight of text views.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class E_2 {
    /** Sets the weight (100..900) of the view's current typeface. */
    public static void t(TextView view, int weight) {
        if (view == null) {
            return;
        }
        Typeface base = view.getTypeface() == null ? Typeface.DEFAULT : view.getTypeface();
        view.setTypeface(Typeface.create(base, Math.max(1, Math.min(1000, weight)), false));
    }

    /** Title weight (medium). */
    public static void p(TextView view) {
        t(view, 500);
    }

    /** Button weight (medium). */
    public static void s(TextView view) {
        t(view, 500);
    }

    /** Regular weight. */
    public static void r(TextView view) {
        t(view, 400);
    }
}
