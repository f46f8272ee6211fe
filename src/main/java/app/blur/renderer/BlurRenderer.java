/*
 * Base for renderers that draw a shape with a paint whose shader comes from a ShaderProvider,
 * keyed by the subclass's paint type. prepare must run first: it puts the provider's shader on the
 * paint or, when useCanvasShader is true, a BlurShader wrapping it that is refreshed on each draw.
 * It then lets the provider style the paint, has the subclass build renderState, and calls
 * onPrepared and rebuild before setting prepared.
 */
package app.blur.renderer;

import paintparams.PaintParams;

import shading.ShaderConfig;
import shading.ShaderProvider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import shader.BlurShader;

import shape.Shapes;

import paintutil.PaintHelper;

public abstract class BlurRenderer {

    /**
     * Null until prepare assigns what createRenderState returns.
     */
    public Shapes.Shape renderState;
    protected final Paint paint = new Paint();
    protected final PaintParams params = new PaintParams();
    public ShaderProvider provider;
    protected BlurShader canvasShader;
    protected float offsetX;
    protected float offsetY;
    protected int blurLevel = 12;
    protected float maxDistance = 60f;
    /**
     * Set only after rebuild has run inside prepare, so that first rebuild still sees false.
     */
    protected boolean prepared = false;
    protected boolean useCanvasShader = false;

    public BlurRenderer(ShaderProvider provider) {
        this.provider = provider;
    }

    private void initShader(Context context) {
        this.canvasShader = new BlurShader(context);
        this.paint.setShader(this.canvasShader);
    }

    /**
     * The canvas is not used; each draw only refreshes the BlurShader's inputs.
     */
    private void drawFrame(Canvas canvas) {
        this.updateShaderParams();
    }

    private void updateShaderParams() {
        // Asked for again on each frame, so whatever shader the provider currently returns is
        // wrapped; nothing changes if either shader is null.
        Shader inputShader = provider.getShader(getPaintType());
        BlurShader blurShader = this.canvasShader;
        if (blurShader != null &&
                inputShader != null) {
            blurShader.setInputShader(inputShader);
            blurShader.setSize(offsetX, offsetY);
            blurShader.setBlurRadius(blurLevel);
        }
    }

    protected abstract Shapes.Shape createRenderState(Paint paint, boolean useShader);

    protected abstract int getPaintType();

    public void prepare(Context context, boolean useShader) {
        Shader inputShader = provider.getShader(getPaintType());
        if (useCanvasShader && inputShader != null) {
            this.initShader(context);
        } else if (inputShader != null) {
            this.paint.setShader(inputShader);
        }
        // maxDistance must be in params before the provider reads them to style the paint.
        params.setMaxDistance(maxDistance);
        provider.setupPaint(getPaintType(), paint, params);
        this.renderState = createRenderState(paint, useShader);
        // Uses the same condition as the shader choice above, so drawFrame only runs when
        // canvasShader was created.
        if (useCanvasShader && inputShader != null) {
            this.renderState.setOnDrawListener(canvas -> this.drawFrame(canvas));
        }
        this.onPrepared();
        this.rebuild();
        this.prepared = true;
    }

    protected void onPrepared() {
    }

    protected abstract void rebuild();

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        provider.onSizeChanged(getPaintType(), offsetX, offsetY);
        // Requires canvasShader, which is only created in prepare when an input shader exists;
        // otherwise only the provider receives the new size.
        if (useCanvasShader && this.canvasShader != null) {
            this.canvasShader.setSize(this.offsetX, this.offsetY);
        }
    }

    public abstract void setCallback(ShaderConfig callback);

    public void setShadow(boolean reset, float radius) {
        PaintHelper.applyShadow(paint, reset, radius);
    }

}
