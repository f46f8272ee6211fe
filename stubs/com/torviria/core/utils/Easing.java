// Stands in for the maker's UI core utilities (com.torviria.core.utils): interpolators.
package com.torviria.core.utils;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class Easing {
    /** Cubic Bezier easing through (x1,y1) and (x2,y2). */
    public static Interpolator cubicBezier(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
