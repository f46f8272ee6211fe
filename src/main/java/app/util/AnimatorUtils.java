/*
 * Builds unstarted ObjectAnimators that move a view's scaleX, scaleY or alpha between two values
 * with a given duration and interpolator, plus a cubic Bézier interpolator that can feed them.
 * Callers start or combine the returned animators themselves.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public abstract class AnimatorUtils {


    /**
     * The curve runs from (0,0) to (1,1), and the two argument pairs are its inner control points.
     */
    public static Interpolator createInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

    /**
     * The property is named by string, so the animator reaches the view's setter by reflection
     * when it runs.
     */
    public static ObjectAnimator createScaleXAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ObjectAnimator createScaleYAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }


    public static ObjectAnimator createAlphaAnimator(View view, float start, float end, long duration, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

}
