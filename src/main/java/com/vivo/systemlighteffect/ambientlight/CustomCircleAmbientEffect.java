/*
 * Builds a circle of radius 400 at 0,0 whose fill comes from a runtime shader loaded from the
 * gradient shader resource. createGradientShader compiles the source and sets a three-color table,
 * its steps and a fixed blur uniform of 100. The constructor then sets direction to 4, size to 400
 * by 400 and uAlpha to 0.0 on the result. The shader goes on shapePaint, which the circle draws
 * with, and the shape is added as the only layer.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RuntimeShader;

import effect.BaseEffect;
import render.ShaderArrayUniforms;
import render.ShaderFactory;
import render.ShaderIntUniforms;
import render.Shapes;
import res.ShaderResIds;
import uniform.ShaderFloatSetter;
import uniform.ShaderVec2Setter;
import util.ShaderSourceLoader;

// 自定义shader效果
public class CustomCircleAmbientEffect extends BaseEffect {
    private Paint paint = new Paint();
    Shapes.CircleShape shape;
    RuntimeShader shader;

    float size = 400;
    private float[] stops = {0f,  1f};

    public CustomCircleAmbientEffect(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        Paint shapePaint = new Paint();
        shapePaint.setStyle(Paint.Style.FILL);
        shape = new Shapes.CircleShape(shapePaint);
        shape.setRadius(size);
        shape.setPosition(0,0);
        String glsl = ShaderSourceLoader.load(effectContext, ShaderResIds.GRADIENT_SHADER);
        // The size uniform set inside createGradientShader from the argument 5 is overwritten two
        // lines below, so that later call decides the value.
        shader = createGradientShader(5, glsl);
        ShaderIntUniforms.set(shader, "direction", 4);
        ShaderVec2Setter.set(shader, "size", size, size);
        ShaderFloatSetter.set(shader, "uAlpha", 0.0f);
        shapePaint.setShader(shader);
        addShape(shape);
    }

    /**
     * Concatenates the rows in order, for example 3 rows of 4 floats into 12. The output length
     * comes from the first row, so an empty outer array throws, and a row longer than the first
     * would overflow arraycopy.
     */
    private float[] flattenColors(float[][] colors) {
        float[] flattened = new float[colors.length * colors[0].length];
        int index = 0;
        for (float[] color : colors) {
            System.arraycopy(color, 0, flattened, index, color.length);
            index += color.length;
        }
        return flattened;
    }

    private RuntimeShader createGradientShader(float blurRadius, String glsl) {
        RuntimeShader shader = ShaderFactory.createShader(glsl);
        ShaderVec2Setter.set(shader, "size", blurRadius, blurRadius);
        // 渐变颜色
        float[][] colors = {
                {1.0f, 0.0f, 0.0f, 1f},
                {1.0f, 1.0f, 0.0f, 1f},
                {0.0f, 1.0f, 0.0f, 0.5f}
        };
        // colorCount is 3, matching the three RGBA rows in colors3 and the three entries in
        // steps3.
        int colorCount = colors.length;
        ShaderIntUniforms.set(shader, "colorCount", colorCount);
        float[] flattenedColor = flattenColors(colors);
        ShaderArrayUniforms.set(shader, "colors3", flattenedColor);
        float[] steps = {0f, 0.5f, 1f};
        ShaderArrayUniforms.set(shader, "steps3", steps);
        //模糊值
        ShaderFloatSetter.set(shader, "blurRadius", 100f);
        return shader;
    }
}
