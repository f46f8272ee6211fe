/*
 * Holds a shared motion interpolator and integer interpolation for animations.
 */
package app.anim;

import android.animation.TimeInterpolator;

import motion.MotionInterpolator;

public abstract class MotionUtils {
    public static final TimeInterpolator interpolator = new MotionInterpolator();

    /**
     * Rounds the offset: 10 to 20 at 0.25 gives 10 + round(2.5) = 13.
     */
    public static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
