/*
 * A BaseEffect subclass whose constructor only forwards the context; it declares a null color
 * array, three gradient stops, a 350 radius and a Paint.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.Paint;

import effect.BaseEffect;

public class AmbientLightEffectTest extends BaseEffect {

    private int[] gradientColors = null;
    private float[] gradientStops = {0, 0.7f, 1};
    private float radius = 350;

    private Paint paint = new Paint();

    public AmbientLightEffectTest(Context context) {
        super(context);
    }
}
