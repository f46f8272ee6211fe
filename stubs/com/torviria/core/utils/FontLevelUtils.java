// Stands in for the maker's UI core utilities (com.torviria.core.utils): font-size level limiting.
package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class FontLevelUtils {
    /** The system font scale of each level 1..7; level n caps the text at the scale of level n. */
    private static final float[] LEVEL_SCALES = {0.8f, 0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.7f};

    public static void limitFontLevel(Context context, TextView view, int level) {
        if (view == null || level < 1) {
            return;
        }
        float scale = context.getResources().getConfiguration().fontScale;
        float max = LEVEL_SCALES[Math.min(level, LEVEL_SCALES.length) - 1];
        if (scale > max) {
            float px = view.getTextSize() / scale * max;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** A copy of the table: the scale of each level 1..7 (index = level - 1). */
    static float[] scales() {
        return LEVEL_SCALES.clone();
    }
}
