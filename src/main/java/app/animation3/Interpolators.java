/*
 * Shares one instance of each common TimeInterpolator as a static constant, so animations reuse
 * them rather than allocating new ones. The class is abstract and holds only static fields.
 */
package app.animation3;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Holds commonly used Interpolators.
 */
public abstract class Interpolators {

    public static final TimeInterpolator fastOutSlowIn = new FastOutSlowInInterpolator();

    public static final TimeInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();

    public static final TimeInterpolator linearOutSlowIn = new LinearOutSlowInInterpolator();

    /**
     * The no-argument form uses a factor of 1, giving the curve 1 - (1 - t)^2. For example, t =
     * 0.5 maps to 0.75.
     */
    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    /**
     * Linear interpolation.
     */
    public static final TimeInterpolator linear = new LinearInterpolator();

}
