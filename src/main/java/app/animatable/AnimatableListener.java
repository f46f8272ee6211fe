package app.animatable;

import android.graphics.drawable.Drawable;

/**
 * Optional callbacks; both methods default to no-ops so subclasses override only what they need.
 */
public abstract class AnimatableListener {

    public void onAnimationStart(Drawable drawable) {

    }

    public void onAnimationEnd(Drawable drawable) {

    }
}
