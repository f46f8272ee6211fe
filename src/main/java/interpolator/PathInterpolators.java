/*
 * Wraps the platform PathInterpolator, so the curve runs from (0,0) to (1,1) shaped by the two
 * control points.
 */
package interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic-bezier interpolators from two control points.
 */
public abstract class PathInterpolators {
    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
