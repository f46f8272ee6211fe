package app.blur.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * The diffuse light of a control: a soft glow drawn around a circle (the switch thumb), coloured
 * by a gradient. The settings are given per view id and applied with apply(id); update(...) moves
 * and sizes the lit circle as the control animates.
 */
public class DiffuseLightEffect {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inner;
    private int type;
    private float offsetX;
    private int position;
    private int spacing;
    private int[] colors = {Color.WHITE, Color.TRANSPARENT};
    private float[] alphas = {1f, 0f};
    private float[] positions = {0f, 1f};
    private float centerX;
    private float centerY;
    private float radius;
    private float width;
    private float height;
    private boolean applied;

    private DiffuseLightEffect(View view) {
        this.view = view;
    }

    public static DiffuseLightEffect create(View view) {
        return new DiffuseLightEffect(view);
    }

    /** Makes the effect ready to take its settings. */
    public DiffuseLightEffect prepare() {
        // Until apply() is called again, draw() draws nothing.
        applied = false;
        return this;
    }

    /** inner: light inside (true) or around (false) the circle; type: the light style. */
    public DiffuseLightEffect setType(boolean inner, int type) {
        this.inner = inner;
        this.type = type;
        return this;
    }

    public DiffuseLightEffect setCircle(int id, float radius, float centerX, float centerY) {
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        return this;
    }

    public DiffuseLightEffect setOffsetX(int id, float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public DiffuseLightEffect setPosition(int id, int position) {
        this.position = position;
        return this;
    }

    /** Colours of the light, their alphas (0..1) and their stops (0..1), from the centre out. */
    public DiffuseLightEffect setGradient(int id, int[] colors, float[] alphas, float[] positions) {
        // Copies, so later changes to the caller's arrays do not reach the shader.
        this.colors = colors.clone();
        this.alphas = alphas.clone();
        this.positions = positions.clone();
        updateShader();
        return this;
    }

    public DiffuseLightEffect setSpacing(int id, int spacing) {
        this.spacing = spacing;
        return this;
    }

    /** Takes the settings given so far into use. */
    public DiffuseLightEffect apply(int id) {
        applied = true;
        updateShader();
        view.invalidate();
        return this;
    }

    /** Moves the lit circle: its box (width, height), radius and centre. */
    public void update(int id, float width, float height, float radius, float centerX, float centerY) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        updateShader();
    }

    private void updateShader() {
        // The glow reaches past the circle by spacing and is at least 1 px, since RadialGradient
        // rejects a radius of zero or less; radius 12 with spacing 6 gives 18.
        float glow = Math.max(1f, radius + spacing);
        // Only the first n stops are used, n being the shortest of the three arrays. A gradient
        // needs two colours, so with fewer there is no shader and draw() does nothing.
        int n = Math.min(colors.length, Math.min(alphas.length, positions.length));
        if (n < 2) {
            paint.setShader(null);
            return;
        }
        int[] c = new int[n];
        float[] p = new float[n];
        for (int i = 0; i < n; i++) {
            // Scales the colour's own alpha by the factor, clamped to 0..1: alpha 255 with factor
            // 0.5 gives 128.
            int a = Math.round(Color.alpha(colors[i]) * Math.max(0f, Math.min(1f, alphas[i])));
            // Keeps the RGB bits and puts the new alpha in the top byte.
            c[i] = (colors[i] & 0x00FFFFFF) | (a << 24);
            p[i] = positions[i];
        }
        paint.setShader(new RadialGradient(centerX, centerY, glow, c, p, Shader.TileMode.CLAMP));
    }

    public void draw(Canvas canvas) {
        if (!applied || paint.getShader() == null) {
            return;
        }
        float glow = Math.max(1f, radius + spacing);
        canvas.drawCircle(centerX, centerY, glow, paint);
    }
}
