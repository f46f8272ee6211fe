/*
 * Draws a tab indicator's glows and border on request. Callers set each glow by id, set the border
 * colors and corner radii, and size the drawable, then switch each part on or off with the start
 * and stop methods. Every setter and switch invalidates the drawable. draw then paints each
 * running glow as a circle filled with a new radial gradient, then the running border as a
 * rounded-rectangle stroke.
 */
package effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Light effects of a tab indicator: ambient glows (radial gradients, one per light id) under the
 * indicator and a border stroke around it. Each part is drawn only while it is started.
 */
public class EffectDrawable extends Drawable {
    /**
     * Settings of one glow. A glow is drawn only while it is running, has at least two colors and
     * has a positive radius.
     */
    private static final class Light {
        int[] colors;
        float[] radii;
        float[] stops;
        float width;
        float radius;
        float centerX;
        float centerY;
        boolean running;
    }

    private final SparseArray<Light> lights = new SparseArray<>();
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    private int[] borderColors;
    private float[] borderBounds;
    private float cornerRadiusX;
    private float cornerRadiusY;
    private int width;
    private int height;
    private boolean borderRunning;
    /**
     * Drawable alpha, 0 to 255. draw applies it to the glows as it is and multiplies it into the
     * border color's own alpha.
     */
    private int alpha = 255;

    public EffectDrawable() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);
    }

    /**
     * Returns the glow for id and creates an empty one on first use. So a start or stop for an
     * unknown id also adds an entry, which stays undrawn until it gets colors and bounds.
     */
    private Light light(int id) {
        Light l = lights.get(id);
        if (l == null) {
            l = new Light();
            lights.put(id, l);
        }
        return l;
    }

    /**
     * The arrays are stored as given, not copied, so later changes to them show on the next draw.
     * Returns this so calls can be chained.
     */
    public EffectDrawable setLightColors(int id, int[] colors, float[] radii, float[] stops) {
        Light l = light(id);
        l.colors = colors;
        l.radii = radii;
        l.stops = stops;
        invalidateSelf();
        return this;
    }

    public EffectDrawable setLightBounds(int id, float width, float radius, float centerX, float centerY) {
        Light l = light(id);
        l.width = width;
        l.radius = radius;
        l.centerX = centerX;
        l.centerY = centerY;
        invalidateSelf();
        return this;
    }

    public EffectDrawable setBorderColors(int[] colors, float[] bounds) {
        borderColors = colors;
        borderBounds = bounds;
        invalidateSelf();
        return this;
    }

    public EffectDrawable setCornerRadii(float radiusX, float radiusY) {
        cornerRadiusX = radiusX;
        cornerRadiusY = radiusY;
        invalidateSelf();
        return this;
    }

    /**
     * Also moves the bounds to the origin. When no border bounds are set, width and height give
     * the border rectangle.
     */
    public EffectDrawable setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setBounds(0, 0, width, height);
        return this;
    }

    public void startLight(int id) {
        light(id).running = true;
        invalidateSelf();
    }

    public void stopLight(int id) {
        light(id).running = false;
        invalidateSelf();
    }

    public void startBorder() {
        borderRunning = true;
        invalidateSelf();
    }

    public void stopBorder() {
        borderRunning = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < lights.size(); i++) {
            Light l = lights.valueAt(i);
            if (!l.running || l.colors == null || l.colors.length < 2 || l.radius <= 0) {
                continue;
            }
            // The first radii entry scales the width that is added to the base radius, with a
            // floor of 0.01; with no radii the scale is 1. Example: radius 20, width 10 and
            // radii[0] 0.5 give a circle of 20 + 10 * 0.5 = 25.
            float scale = (l.radii != null && l.radii.length > 0) ? Math.max(l.radii[0], 0.01f) : 1f;
            float r = l.radius + l.width * scale;
            // The stops are used only when there is one per color; otherwise null spaces the
            // colors evenly.
            lightPaint.setShader(new RadialGradient(l.centerX, l.centerY, r, l.colors,
                    (l.stops != null && l.stops.length == l.colors.length) ? l.stops : null, Shader.TileMode.CLAMP));
            lightPaint.setAlpha(alpha);
            canvas.drawCircle(l.centerX, l.centerY, r, lightPaint);
        }
        if (borderRunning && borderColors != null && borderColors.length > 0) {
            // The border bounds are read as left, top, right, bottom; with fewer than four values
            // the border uses the full size.
            if (borderBounds != null && borderBounds.length >= 4) {
                borderRect.set(borderBounds[0], borderBounds[1], borderBounds[2], borderBounds[3]);
            } else {
                borderRect.set(0, 0, width, height);
            }
            borderPaint.setColor(borderColors[0]);
            // Only the first border color is drawn. Its alpha is scaled by the drawable alpha,
            // e.g. 128 * 128 / 255 = 64.
            borderPaint.setAlpha(Color.alpha(borderColors[0]) * alpha / 255);
            canvas.drawRoundRect(borderRect, cornerRadiusX, cornerRadiusY, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        lightPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
