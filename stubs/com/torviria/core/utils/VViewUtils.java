// Stands in for the maker's UI core utilities (com.torviria.core.utils): view helpers.
package com.torviria.core.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;

public class VViewUtils {
    /** Registers a pre-draw listener that removes itself after its first call. */
    public static void addOnPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }

    /** The colour with its alpha multiplied by alpha (0..1). */
    public static int applyAlphaToColor(int color, float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Math.round(Color.alpha(color) * a), Color.red(color), Color.green(color), Color.blue(color));
    }
}
