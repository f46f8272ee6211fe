package app.animatable;

import android.graphics.drawable.Animatable;

/**
 * Drawable base with its own start, stop and callback registration using AnimatableListener
 * instead of the platform callback type.
 */
public abstract class AnimatableDrawable extends BaseDrawable implements Animatable {
    
    @Override
    public abstract void start();

    @Override
    public abstract void stop();

    public abstract void registerAnimationCallback(AnimatableListener animatableListener);

    public abstract boolean unregisterAnimationCallback(AnimatableListener animatableListener);

    public abstract void clearAnimationCallbacks();

}
