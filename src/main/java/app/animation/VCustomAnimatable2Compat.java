/*
 * Variant of CustomAnimatable2Compat built on the library AnimatedVectorDrawableCompat instead of
 * the platform drawable. It overrides loading, looping and stopping for that type, and it adds
 * stroke recoloring of named vector paths. stopAnimation, setAnimatedCallback and
 * setPathStrokeColor each act only when the drawable is the compat type, and do nothing otherwise.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.torviria.core.utils.DebugLog;
import com.torviria.widget.drawable.animated.Animatable2Compat;
import com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat;

class VCustomAnimatable2Compat extends CustomAnimatable2Compat {

    public VCustomAnimatable2Compat(Context context, int theme, int animRes) {
        super(context, theme, animRes);
    }

    @Override
    public void stopAnimation(Drawable drawable) {
        // Clear callbacks first, then stop, otherwise the end callback would start the animation
        // again.
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat avtAnim = (AnimatedVectorDrawableCompat) drawable;
            avtAnim.clearAnimationCallbacks();
            avtAnim.stop();
        }
    }

    @Override
    protected Drawable loadDrawable(Context context, int theme, int animRes) {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, theme);
        AnimatedVectorDrawableCompat vectorDrawableCompat = AnimatedVectorDrawableCompat.create(contextWrapper, animRes);
        Drawable d = (AnimatedVectorDrawableCompat) vectorDrawableCompat.mutate();
        return d;
    }

    @Override
    public Drawable getDrawable2() {
        return (AnimatedVectorDrawableCompat) drawable.mutate();
    }

    @Override
    public void setAnimatedCallback(Drawable drawable) {
        DebugLog.debug("VCustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            final Drawable drawable1 = drawable;
            Animatable2Compat.AnimationCallback callback = new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    AnimatedVectorDrawableCompat avt = (AnimatedVectorDrawableCompat) drawable;
                    avt.start();
                }
            };

            AnimatedVectorDrawableCompat avt = (AnimatedVectorDrawableCompat) drawable1;
            avt.start();
            // As in the base class, clearing first leaves one end callback. That callback restarts
            // the animation after each end, so it loops until stopAnimation clears the callbacks.
            avt.clearAnimationCallbacks();
            if (drawable1 != null) {
                ((AnimatedVectorDrawableCompat) drawable1).registerAnimationCallback(callback);
            }
        }
    }


    /**
     * 根据路径名设置描边色
     *
     * @param tagName 路径名
     * @param color   描边色
     */
    @Override
    public void setPathStrokeColor(String tagName, final int color) {
        // Works on the drawable field loaded in the constructor, not on a drawable passed in by
        // the caller.
        if (drawable != null && drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat avt = (AnimatedVectorDrawableCompat) drawable;
            avt.setAnimatorStrokeColorByPathName(tagName, color);
        }
    }

}
