/*
 * Builds a 200 by 30 rectangle with corner radii of 50 on both axes, filled by a glow shader whose
 * inner color is white at alpha 0.8 and outer white at 0.1. Only a GlowShape is added as a layer;
 * it is then bound to the rectangle as its target, so the rectangle is drawn only through it, if
 * at all. onSizeChanged resizes the glow to the new view size.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RuntimeShader;

import effect.BaseEffect;
import render.ShaderFactory;
import render.Shapes;
import res.ShaderResIds;
import uniform.ShaderFloatSetter;
import uniform.ShaderVec2Setter;
import uniform.ShaderVec4Setter;
import util.ShaderSourceLoader;

// 自定义shader效果
public class CustomSquareAmbientEffect extends BaseEffect {
    Shapes.RectShape shape;
    RuntimeShader shader;

    float width = 200;
    float height = 30;
    float centerX = 0;
    float centerY = 0;

    private Shapes.GlowShape glow;

    public CustomSquareAmbientEffect(Context context) {
        super(context);
        Paint shapePaint = new Paint();
        shapePaint.setStyle(Paint.Style.FILL);
        shape = new Shapes.RectShape(shapePaint);
        shape.setSize(width, height);
        // A quarter of the width, 200 / 4 = 50, is used for both radii.
        shape.setCornerRadius(width / 4, width / 4);
        shape.setPosition(centerX, centerY);
        String glow_glsl = ShaderSourceLoader.load(effectContext, ShaderResIds.GLOW_SHADER);
        shader = createGlowShader(5, glow_glsl);
        // The size uniform is set after the shader is built, using the rectangle's 200 by 30.
        ShaderVec2Setter.set(shader, "size", width, height);
        shapePaint.setShader(shader);

        glow = new Shapes.GlowShape(2f, 69f);

        // 加入特效层
        addShape(glow);

        // 绑定宿主 Shape
        glow.setTarget(shape);
    }

    private RuntimeShader createGlowShader(float blurRadius, String glsl) {
        RuntimeShader shader = ShaderFactory.createShader(glsl);
        ShaderVec4Setter.set(shader, "innerColor", 1, 1, 1, 0.8f);
        ShaderVec4Setter.set(shader, "outerColor", 1, 1, 1, 0.1f);
        ShaderFloatSetter.set(shader, "blend", 1);
        return shader;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w,h, oldw, oldh);
        // The glow takes the full new view width and height on every size change, not the
        // rectangle's size.
        glow.setSize(w, h);
    }

}
