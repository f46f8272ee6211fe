// Stands in for the maker's UI-core rounded-shape helper (com.torviria.core.utils): draws rounded
// rectangles (keypad key backgrounds, tips) and gives views rounded outlines.
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectUtils {
    private RoundRectUtils() {
    }

    /** Fills rect with corner radii rx, ry (clamped to half the sides). */
    public static void drawRoundRect(Canvas canvas, RectF rect, float rx, float ry, Paint paint) {
        float radiusX = Math.min(rx, rect.width() / 2f);
        float radiusY = Math.min(ry, rect.height() / 2f);
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    /** Same as drawRoundRect with a RectF, for the rectangle left, top, right, bottom. */
    public static void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom,
            float rx, float ry, Paint paint) {
        drawRoundRect(canvas, new RectF(left, top, right, bottom), rx, ry, paint);
    }

    /** Rounded outline of the rectangle left, top, right, bottom on the view's outline. */
    public static void setRoundRect(Outline outline, int left, int top, int right, int bottom, int radius, View view) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }

    /** Clips the view to a rounded outline of its own bounds. */
    public static void setRoundOutline(View view, int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
    }
}
