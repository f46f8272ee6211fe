/*
 * Draws a rounded rectangle under paint type 1, with its bounds and a single corner radius held in
 * fields. Before prepare, setBounds only stores values that createRenderState then uses;
 * afterwards it also moves and resizes the shape and calls rebuild, which sends the bounds,
 * maxDistance and radius to the provider. setRadius fits the rectangle to the current offset, and
 * later setOffset calls refit it.
 */
package app.blur.renderer;

import shading.ShaderConfig;
import shading.ShaderProvider;

import android.graphics.Paint;

import shape.Shapes;

public class RadiusBlurRenderer extends BlurRenderer {

    private float left = 0;
    private float top = 0;
    private float offsetX2;
    private float offsetY2;
    private float radius;
    private boolean radiusOverridden = false;

    public RadiusBlurRenderer(ShaderProvider provider) {
        super(provider);
    }

    @Override
    protected int getPaintType() {
        return 1;
    }

    @Override
    protected Shapes.Shape createRenderState(Paint paint, boolean useShader) {
        Shapes.RectShape state = new Shapes.RectShape(paint, left, top, offsetX2, offsetY2, radius, radius);
        state.setUseShader(useShader);
        return state;
    }

    @Override
    protected void rebuild() {
        params.update(left, top, offsetX2, offsetY2, maxDistance, 1, null, radius);
        provider.applyParams(getPaintType(), params);
    }

    @Override
    public void setCallback(ShaderConfig callback) {
        provider.applyConfig(getPaintType(), callback);
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        // super runs first so setRadius reads the new offsetX and offsetY; e.g. after
        // setRadius(8), setOffset(200, 100) gives bounds 0, 0, 200, 100 with radius 8.
        super.setOffset(offsetX, offsetY);
        if (radiusOverridden) {
            this.setRadius(radius);
        }
    }

    public RadiusBlurRenderer setRadius(float radius) {
        radiusOverridden = true;
        return this.setBounds(0f, 0f, offsetX, offsetY, radius);
    }

    public RadiusBlurRenderer setBounds(float left, float top, float offsetX2, float offsetY2, float radius) {
        this.left = left;
        this.top = top;
        this.offsetX2 = offsetX2;
        this.offsetY2 = offsetY2;
        this.radius = radius;
        if (prepared) {
            this.renderState.setSize(this.offsetX2, this.offsetY2);
            this.renderState.setPosition(this.left, this.top);
            ((Shapes.RectShape) this.renderState).setCornerRadii(this.radius, this.radius);
            this.rebuild();
        }
        return this;
    }

}
