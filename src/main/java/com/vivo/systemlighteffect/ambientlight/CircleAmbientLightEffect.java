/*
 * Builds one blurred glowing circle at construction and adds it as the effect's only shape. A
 * radial gradient runs from a fully opaque start color to a fully opaque end color, both white,
 * over the same 150 radius as the circle. The paint is configured through PaintHelper with scale
 * 1.2 and given a normal blur mask of radius 100. Nothing changes these values after the
 * constructor.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import effect.BaseEffect;
import render.Shapes;
import util.PaintHelper;

public class CircleAmbientLightEffect extends BaseEffect {
    private int startColor = Color.parseColor("#ffffff");
    private int endColor = Color.parseColor("#ffffff");

    private int[] colors;
    private float[] stops = {0f, 1.0f};

    private Paint paint;

    // 默认透明度
    private int defaultAlpha = 255;
    // 结束颜色透明度
    private int endAlpha = 255;

    private float blurRadius = 100f;

    //放大倍数
    private float blurScale = 1.2f;

    // 透明度渐变时间
    private int animationDuration = 250;

    // 默认半径
    private float radius = 150f;

    // 底层形状和配置
    private Shapes.CircleShape shape;

    public CircleAmbientLightEffect(Context context) {
        super(context);

        // Each color takes its RGB channels from the start or end color and its alpha from
        // defaultAlpha or endAlpha, so changing an alpha field affects only the constructor's
        // result.
        colors = new int[]{
                Color.argb(defaultAlpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor)),
                Color.argb(endAlpha, Color.red(endColor), Color.green(endColor), Color.blue(endColor))
        };
        //设置画笔
        paint = new Paint();
        shape = new Shapes.CircleShape(paint);
        shape.setRadius(radius);
        // The gradient is centered at 0,0 with the shape's radius; CLAMP repeats the end color
        // beyond that radius.
        RadialGradient radialGradient = new RadialGradient(0, 0, radius,
                colors, stops, Shader.TileMode.CLAMP);

        PaintHelper.configure(paint, true, blurScale);
        paint.setShader(radialGradient);
        // A NORMAL blur spreads the fill both inside and outside the circle's edge.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));// 层次阴影

        // 添加基础层
        addShape(shape);
    }
}
