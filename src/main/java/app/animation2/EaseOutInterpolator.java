/*
 * Eases motion out by returning 1 − (1 − t)^4.5 times amplitude, so progress starts fast and
 * flattens near the end; at t = 0.5 it gives about 0.956.
 */
package app.animation2;

import android.view.animation.Interpolator;

public class EaseOutInterpolator implements Interpolator {
    private float amplitude;
    private final float tension;

    public EaseOutInterpolator() {
        this.tension = 1.5f;
        this.amplitude = 1.0f;
    }

    @Override
    public float getInterpolation(float input) {
        return (1.0F - (float)Math.pow(1.0F - input, 4.5)) * this.amplitude;
    }
}
