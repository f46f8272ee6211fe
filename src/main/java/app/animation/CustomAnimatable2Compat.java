/*
 * Loads a themed animated vector drawable and makes it loop by starting it again each time it
 * ends. The static create factory tries the VCustomAnimatable2Compat subclass first, which builds
 * the library compat drawable. If that throws, it falls back to this class, which uses the
 * platform AnimatedVectorDrawable. The constructor stores whatever the overridable loadDrawable
 * returns in the public drawable field, and getDrawable2 and setPathStrokeColor work on that
 * field.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.torviria.core.utils.DebugLog;

public class CustomAnimatable2Compat {
    public Drawable drawable;
    public Context context;

    public CustomAnimatable2Compat(Context context, int theme, int animRes) {
        this.context = context;
        // loadDrawable is overridable and runs inside this constructor, so a subclass version runs
        // before that subclass's own fields are set.
        this.drawable = loadDrawable(context, theme, animRes);
    }

    /**
     * Returns null when both attempts throw. A failure inside the subclass constructor, not only a
     * missing class, also sends control to the fallback.
     */
    public static CustomAnimatable2Compat create(Context context, int theme, int animRes) {
        CustomAnimatable2Compat animatable2Compat = null;
        try {
            // Class.forName throws when the class is absent, which is what reaches the catch; a
            // class that is found always has a non-empty name.
            if (!TextUtils.isEmpty(Class.forName("com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat").getName())) {
                animatable2Compat = new VCustomAnimatable2Compat(context, theme, animRes);
            }
        } catch (Exception e) {
            DebugLog.error("VCustomAnimatedVectorDrawableCompat createCustomAnimatable2Compat error:" + e);
            try {
                if (!TextUtils.isEmpty(Class.forName("android.graphics.drawable.AnimatedVectorDrawable").getName())) {
                    animatable2Compat = new CustomAnimatable2Compat(context, theme, animRes);
                }
            } catch (Exception e2) {
                DebugLog.error("CustomAnimatable2Compat createCustomAnimatable2Compat error:" + e);
            }
        }
        return animatable2Compat;
    }

    /**
     * No-op in this class; only the compat subclass stops anything.
     */
    public void stopAnimation(Drawable drawable) {

    }

    /**
     * 利用上传进来的主题ID 来加载不同的动画
     *
     * @param theme    主题ID
     */
    protected Drawable loadDrawable(Context context, int theme, int animRes) {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, theme);
        AnimatedVectorDrawable d = (AnimatedVectorDrawable) context.getResources().getDrawable(animRes, contextWrapper.getTheme());
        // mutate gives this drawable its own state, so starting or recoloring it does not affect
        // other drawables loaded from the same resource.
        return (AnimatedVectorDrawable) d.mutate();
    }

    public Drawable getDrawable2() {

        return (AnimatedVectorDrawable) drawable.mutate();
    }

    public void setAnimatedCallback(Drawable drawable) {
        DebugLog.debug("CustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawable) {
            final Drawable drawable1 = drawable;
            Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                    avd.start();
                }
            };
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable1;
            avd.start();
            // Clearing before registering leaves exactly one restart callback, so repeated calls
            // do not stack callbacks. Because the callback calls start on every end, the animation
            // loops until callbacks are cleared.
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(callback);
        }
    }


    /**
     * 根据路径名设置描边色
     * @param tagName 路径名
     * @param color 描边色
     */
    public void setPathStrokeColor(String tagName, final int color) {
    }

}
