// Stands in for the maker's UI core utilities (com.torviria.core.utils): drawable recolouring.
package com.torviria.core.utils;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class DrawableUtils {
    /**
     * Recolours a drawable by its tagged parts. A plain drawable has no named parts, so the colour
     * given for the tags tints the whole drawable.
     */
    public static Drawable applyColors(Drawable drawable, Map tags) {
        if (drawable == null || tags == null || tags.isEmpty()) {
            return drawable;
        }
        Object color = tags.values().iterator().next();
        if (color instanceof Integer) {
            drawable = drawable.mutate();
            drawable.setTint((Integer) color);
        }
        return drawable;
    }
}
