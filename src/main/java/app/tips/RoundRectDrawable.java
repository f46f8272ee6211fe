/*
 * Draws a rounded rectangle filled with the outer color and edged by a ring of the inner color.
 * draw paints three rounded rectangles with the same radius: outer over the full bounds, inner
 * over the full bounds, then outer again inset by strokeWidth on every side. Only a band of the
 * inner color strokeWidth wide stays visible at the edge. setColors and setRadius update state and
 * request a redraw.
 */
package app.tips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torviria.core.utils.RoundRectUtils;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;

public class RoundRectDrawable extends Drawable {
    private int colorInner;
    private int colorOuter;
    private Paint innerPaint;
    private Paint outerPaint;
    /**
     * Starts at 0, which gives square corners until setRadius is called; the inset pass reuses the
     * same radius.
     */
    private float radius;
    /**
     * Default stroke of 1, converted by ResourceValues.dpToPx.
     */
    private int strokeWidth = ResourceValues.dpToPx(1);

    public RoundRectDrawable(int outerColor, int innerColor) {
        this.colorOuter = outerColor;
        this.colorInner = innerColor;
        Paint paint = new Paint();
        this.outerPaint = paint;
        paint.setColor(outerColor);
        Paint paint2 = new Paint();
        this.innerPaint = paint2;
        paint2.setColor(innerColor);
        // Anti-aliasing smooths the curved corners of both fills.
        this.outerPaint.setAntiAlias(true);
        this.innerPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        RomCompat.setDrawMode(canvas, 0);
        Rect bounds = getBounds();
        RoundRectUtils.drawRoundRect(canvas, (float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, this.radius, this.radius, this.outerPaint);
        RoundRectUtils.drawRoundRect(canvas, (float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, this.radius, this.radius, this.innerPaint);
        // Repaint the outer color inset by the stroke width
        int stroke = this.strokeWidth;
        // Bounds 0,0,100,40 with stroke 3: this pass covers 3..97 by 3..37, leaving a 3-pixel ring
        // of the inner color.
        RoundRectUtils.drawRoundRect(canvas, (float) (bounds.left + stroke), (float) (bounds.top + stroke), (float) (bounds.right - stroke), (float) (bounds.bottom - stroke), this.radius, this.radius, this.outerPaint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void setColors(int outerColor, int innerColor) {
        this.colorOuter = outerColor;
        this.colorInner = innerColor;
        this.outerPaint.setColor(outerColor);
        this.innerPaint.setColor(this.colorInner);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    /**
     * Pixel value, read on the next draw.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
