// Stands in for the maker's UI core utilities (com.torviria.core.utils): interpolation.
package com.torviria.core.utils;

import android.animation.TimeInterpolator;

public class VMathUtils {
    /** Maps value from [start,end] to [0,1] and runs it through the interpolator. */
    public static float interpolate(float start, float end, float value, TimeInterpolator interpolator) {
        float fraction = end == start ? 0f : (value - start) / (end - start);
        return interpolator == null ? fraction : interpolator.getInterpolation(fraction);
    }

    /**
     * Linear map of value from [fromStart,fromEnd] onto [start,end], clamped into the target range
     * when asked.
     */
    public static float lerp(float start, float end, float fromStart, float fromEnd, float value, boolean clamp) {
        float fraction = fromEnd == fromStart ? 0f : (value - fromStart) / (fromEnd - fromStart);
        if (clamp) {
            fraction = Math.max(0f, Math.min(1f, fraction));
        }
        return start + (end - start) * fraction;
    }
}
