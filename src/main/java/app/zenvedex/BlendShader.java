/*
 * A BallShader that is its own ShaderProvider: getShader returns this instance for every type, so
 * renderers sharing it share one shader state, and the type decides the setup. Type 4 fills with
 * DARKEN blending and, on resize, covers the whole size with its rect; other types stroke at the
 * params' width. applyParams copies the stroke settings and the rect, and lets the shader compute
 * colours itself except for types 2, 3 and 4. It then sets the radius for type 1, or the stroke
 * position for types other than 4.
 */
package app.zenvedex;

import paintparams.PaintParams;

import shading.BallShaderConfig;
import shading.ShaderConfig;
import shading.ShaderProvider;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.Shader;

import shader.BallShader;

public class BlendShader extends BallShader implements ShaderProvider {

    public BlendShader(Context context) {
        super(context);
    }

    @Override
    public Shader getShader(int i) {
        return this;
    }

    @Override
    public void setupPaint(int type, Paint paint, PaintParams params) {
        if (type == 4) {
            paint.setStyle(Paint.Style.FILL);
            paint.setBlendMode(BlendMode.DARKEN);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(params.getStrokeWidth());
        }
    }

    @Override
    public void applyConfig(int type, ShaderConfig callback) {
        // Configs of any other kind are ignored.
        if (callback instanceof BallShaderConfig c) {
            this.setBallPos(c.getBallPos());
            this.setBallCenterColor(c.getBallCenterColor());
            this.setBallEdgeColor(c.getBallEdgeColor());
            this.setBackColor(c.getBackColor());
        }
    }

    @Override
    public void onSizeChanged(int i, float width, float height) {
        setGlobalSize(width, height);
        if (i == 4) {
            setRectParam(new float[]{0f,0f, width, height});
        }
    }

    @Override
    public void applyParams(int type, PaintParams params) {
        setStrokeWidth(params.getStrokeWidth());
        setDrawStrokeType(params.getDrawStrokeType());
        setColorComputeBySelf(type != 2 && type != 3 && type != 4);
        setRectParam(params.getRectParam());

        if (type == 1) setRadius(params.getRadius());
        else if (type != 4) setStrokePos(params.getStrokePos());
    }

}
