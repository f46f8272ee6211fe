// Stands in for the maker's UI-core drawing helper (com.torviria.core.utils): draws the rounded
// key backgrounds of the keypad.
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class b_2 {
    private b_2() {
    }

    /** Fills rect with corner radii rx, ry (clamped to half the sides). */
    public static void d(Canvas canvas, RectF rect, float rx, float ry, Paint paint) {
        float radiusX = Math.min(rx, rect.width() / 2f);
        float radiusY = Math.min(ry, rect.height() / 2f);
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    /** Fills the rect (left, top, right, bottom) with corner radii rx, ry, as d does. */
    public static void b(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry,
            Paint paint) {
        d(canvas, new RectF(left, top, right, bottom), rx, ry, paint);
    }
}
