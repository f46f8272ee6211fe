// Stands in for the maker's UI core utilities (com.torviria.core.utils): font scale levels.
package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Font scale levels 1..7 cap the system font scale: level n allows a scale up to SCALES[n-1].
 */
public class VFontSizeUtils {
    private static final float[] SCALES = {0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.7f, 2.0f};

    private static float cappedScale(Context context, int level) {
        float scale = context.getResources().getConfiguration().fontScale;
        int i = Math.max(1, Math.min(SCALES.length, level)) - 1;
        return Math.min(scale, SCALES[i]);
    }

    /** Pixels of an sp size with the font scale capped at the level. */
    public static float getScaledSize(Context context, float sp, int level) {
        return sp * context.getResources().getDisplayMetrics().density * cappedScale(context, level);
    }

    /** Re-applies the view's text size so that it scales no further than the level allows. */
    public static void applyFontScaleLevel(Context context, TextView view, int level) {
        if (view == null) {
            return;
        }
        float sp = view.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(context, sp, level));
    }
}
