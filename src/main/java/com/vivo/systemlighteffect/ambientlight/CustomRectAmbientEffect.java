/*
 * Builds a 400 by 200 rounded rectangle at 0,0, with both corner radii taken from the width,
 * filled by the gradient runtime shader. createGradientShader compiles the source and sets two red
 * stops whose alpha goes from 0.8 to 0.2, a color count and a blur uniform of 100. The constructor
 * then sets direction to 0, size to 400 by 200 and uAlpha to 0.0. It also adds a blur mask of 50
 * and a PaintHelper configuration at scale 1.2 to the paint before adding the shape. onDraw wraps
 * the base drawing in a trace section.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.os.Trace;

import effect.BaseEffect;
import helper.ColorMatrixUtils;
import render.ShaderArrayUniforms;
import render.ShaderFactory;
import render.ShaderIntUniforms;
import render.Shapes;
import res.ShaderResIds;
import uniform.ShaderFloatSetter;
import uniform.ShaderVec2Setter;
import util.PaintHelper;
import util.ShaderSourceLoader;

// 自定义shader效果
public class CustomRectAmbientEffect extends BaseEffect {
    Shapes.RectShape shape;
    RuntimeShader shader;

    float width = 400;
    float height = 200;
    float centerX = 0;
    float centerY = 0;
    private float[] stops = {0f,  1f};

    public CustomRectAmbientEffect(Context context) {
        super(context);
        Paint shapePaint = new Paint();
        shapePaint.setStyle(Paint.Style.FILL);
        shape = new Shapes.RectShape(shapePaint);
        shape.setSize(width, height);
        // Both radii use the width, 400 / 3, about 133.3, not the height.
        shape.setCornerRadius(width / 3, width / 3);
        shape.setPosition(centerX, centerY);
        String glsl = ShaderSourceLoader.load(effectContext, ShaderResIds.GRADIENT_SHADER);
        // As in the circle version, the size uniform set inside from 5 is replaced by width and
        // height on the next uniform call but one.
        shader = createGradientShader(5, glsl);
        ShaderIntUniforms.set(shader, "direction", 0);
        ShaderVec2Setter.set(shader, "size", width, height);
        ShaderFloatSetter.set(shader, "uAlpha", 0.0f);
        // The mask filter is set before PaintHelper.configure runs on the same paint.
        shapePaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));// 层次阴影
        PaintHelper.configure(shapePaint, true, 1.2f);
        shapePaint.setShader(shader);
        addShape(shape);
    }

    private RuntimeShader createGradientShader(float blurRadius, String glsl) {
        RuntimeShader shader = ShaderFactory.createShader(glsl);
        // 渐变颜色
        float[][] colors = {
                {1.0f, 0.0f, 0.0f, 0.8f},
                {1.0f, 0.0f, 0.0f, 0.2f},
        };
        float[] steps = {0f, 1f};
        // colorCount comes from steps.length, 2, and must match the two RGBA rows flattened into
        // colors2.
        ShaderIntUniforms.set(shader, "colorCount", steps.length);
        // Two rows of four floats flatten to eight values in row order.
        float[] flattenedColor = ColorMatrixUtils.flatten(colors);
        ShaderArrayUniforms.set(shader, "colors2", flattenedColor);
        ShaderArrayUniforms.set(shader, "steps2", steps);
        //模糊值
        ShaderFloatSetter.set(shader, "blurRadius", 100f);
        return shader;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The section brackets the whole base draw, and it must be closed on the same thread.
        Trace.beginSection("CustomRectAmbientEffect.draw");
        super.onDraw(canvas);
        Trace.endSection();
    }
}
