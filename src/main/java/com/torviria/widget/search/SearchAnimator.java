/*
 * Lazily builds and caches six ValueAnimators for a search box (expand, collapse, fade in, fade
 * out, content hide and content show) and forwards each frame's animated float to a
 * SearchAnimatorListener. Each getter creates its animator on the first call, wires the listener
 * passed on that call, and returns the same object on every later call. The caller starts the
 * returned animator. isAnimating checks all six fields, so it only sees animators that some getter
 * has already built.
 */
package com.torviria.widget.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import motion.MotionInterpolator;

/**
 * description: 搜索框动画管理类
 */
public class SearchAnimator {

    /**
     * Each PathInterpolator here is a cubic Bezier running from (0,0) to (1,1); its four arguments
     * are the x and y of the two middle control points.
     */
    static final Interpolator interpolatorStandard =
            new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);

    /** Decelerate curve. */
    static final Interpolator interpolatorDecelerate = new PathInterpolator(0.2f, 0.15f, 0f, 1f);

    /**
     * Shapes both fade directions and the content-hide animator.
     */
    static final Interpolator interpolatorLinearOut =
            new PathInterpolator(0.25f, 0.100f, 0.25f, 1f);

    /**
     * Shapes only the content-show animator.
     */
    static final Interpolator interpolatorAccelerate =
            new PathInterpolator(0.33f, 0.00f, 0.67f, 1f);

    /**
     * These are public and non-final, so a write from any caller changes the value seen by every
     * other reader.
     */
    public static int shortDuration = 100;
    public static int longDuration = 200;

    /**
     * Each animator field stays null until its getter's first call and is then reused. Expand and
     * collapse are separate objects, so each keeps its own listeners.
     */
    private ValueAnimator expandAnimator;

    private ValueAnimator collapseAnimator;

    private ValueAnimator fadeInAnimator;

    private ValueAnimator fadeOutAnimator;

    private ValueAnimator contentHideAnimator;

    private ValueAnimator contentShowAnimator;

    /**
     * The listener is captured only when the animator is first built, so a different listener
     * passed on a later call never receives updates. With fadeIn true the caller gets the 0-to-1
     * animator, otherwise the 1-to-0 one.
     */
    public ValueAnimator getFadeAnimator(boolean fadeIn, SearchAnimatorListener listener) {
        if (fadeIn) {
            if (fadeInAnimator == null) {
                fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
                fadeInAnimator.setInterpolator(interpolatorLinearOut);
                // With a 150 ms start delay and 250 ms duration, the fade-in finishes 400 ms after
                // start() is called.
                fadeInAnimator.setDuration(250L).setStartDelay(150L);
                fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        // The value runs from 0 to 1 through interpolatorLinearOut, so the
                        // listener receives an eased fraction, not elapsed time.
                        float progress = (float) animation.getAnimatedValue();
                        listener.onFadeInUpdate(progress);
                    }
                });
            }
            return fadeInAnimator;
        } else {
            if (fadeOutAnimator == null) {
                // Runs from 1 down to 0 with no delay, so fade-out progress falls over 200 ms.
                fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
                fadeOutAnimator.setInterpolator(interpolatorLinearOut);
                fadeOutAnimator.setDuration(200L);
                fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        listener.onFadeOutUpdate(progress);
                    }
                });
            }
            return fadeOutAnimator;
        }
    }

    /**
     * With hide true the caller gets a 1-to-0 animator lasting 150 ms with no delay. With hide
     * false it gets a 0-to-1 animator that waits 150 ms before starting.
     */
    public ValueAnimator getContentAnimator(boolean hide, SearchAnimatorListener listener) {
        if (hide) {
            if (contentHideAnimator == null) {
                contentHideAnimator = ValueAnimator.ofFloat(1f, 0f);
                contentHideAnimator.setInterpolator(interpolatorLinearOut);
                contentHideAnimator.setDuration(150L);
                contentHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        listener.onContentHideUpdate(progress);
                    }
                });
            }
            return contentHideAnimator;
        } else {
            if (contentShowAnimator == null) {
                contentShowAnimator = ValueAnimator.ofFloat(0f, 1f);
                contentShowAnimator.setInterpolator(interpolatorAccelerate);
                // Content show ends 450 ms after start(). Its 150 ms delay equals the fade-in
                // delay, so the two begin moving together when they are started together.
                contentShowAnimator.setDuration(300L).setStartDelay(150L);
                contentShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        listener.onContentShowUpdate(progress);
                    }
                });
            }
            return contentShowAnimator;
        }
    }

    /**
     * With true the caller gets the 0-to-1 animator that drives the onExpand callbacks; with
     * false, the 1-to-0 one that drives the onCollapse callbacks. Both use the same curve and
     * length, so collapse reports 1 minus the expand value at the same fraction of time: where the
     * curve yields 0.3, expand reports 0.3 and collapse 0.7.
     */
    public ValueAnimator getExpandAnimator(boolean isExpanded, SearchAnimatorListener listener) {
        if (isExpanded) {
            if (expandAnimator == null) {
                expandAnimator = ValueAnimator.ofFloat(0f, 1f);
                // A separate MotionInterpolator is built for each animator, so expand and collapse
                // share no interpolator instance.
                MotionInterpolator interpolator = new MotionInterpolator(0.0f, 1.0f, 0.5f, 0.0f, 1);
                interpolator.setThreshold(0.0000001f);
                expandAnimator.setInterpolator(interpolator);
                expandAnimator.setDuration(500L);
                expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        listener.onExpandUpdate(progress);
                    }
                });
                // Start and end are forwarded along with the Animator. A cancel still reaches
                // onExpandEnd, because Android calls onAnimationEnd after onAnimationCancel.
                expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onExpandEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onExpandStart(animation);
                    }
                });
            }
            return expandAnimator;
        } else {
            if (collapseAnimator == null) {
                collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
                MotionInterpolator interpolator = new MotionInterpolator(0.0f, 1.0f, 0.5f, 0.0f, 1);
                interpolator.setThreshold(0.0000001f);
                collapseAnimator.setInterpolator(interpolator);
                collapseAnimator.setDuration(500L);
                collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        listener.onCollapseUpdate(progress);
                    }
                });
                // As with expand, a cancelled collapse still ends in onCollapseEnd.
                collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onCollapseEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onCollapseStart(animation);
                    }
                });
            }
            return collapseAnimator;
        }
    }

    /**
     * Every method is abstract, so an implementation must supply all ten, even if it only uses one
     * animator.
     */
    public interface SearchAnimatorListener {
        /**
         * Start and end callbacks exist only for expand and collapse; the fade and content
         * animators report progress only.
         */
        void onCollapseStart(final Animator animation);

        void onExpandStart(final Animator animation);

        /**
         * Expand动画过程中的不断变化的 progress
         */
        void onExpandUpdate(float progress);

        void onExpandEnd(final Animator animation);

        /**
         * Collapse动画过程中的不断变化的 progress
         */
        void onCollapseUpdate(float progress);

        void onCollapseEnd(final Animator animation);

        /**
         * 淡入动画过程中的不断变化的 progress
         */
        void onFadeInUpdate(float progress);

        /**
         * 淡出动画过程中的不断变化的 progress
         */
        void onFadeOutUpdate(float progress);

        /**
         * 内容页隐藏动画过程中的不断变化的 progress
         */
        void onContentHideUpdate(float progress);

        /**
         * 内容页显示动画过程中的不断变化的 progress
         */
        void onContentShowUpdate(float progress);
    }

    /**
     * Animators that were never requested are null and count as idle. isStarted is true from
     * start() through any start delay until end or cancel, so a fade-in still in its 150 ms delay
     * already counts as animating.
     */
    public boolean isAnimating() {
        return (expandAnimator != null && expandAnimator.isStarted())
                || (collapseAnimator != null && collapseAnimator.isStarted())
                || (fadeInAnimator != null && fadeInAnimator.isStarted())
                || (contentHideAnimator != null && contentHideAnimator.isStarted())
                || (fadeOutAnimator != null && fadeOutAnimator.isStarted())
                || (contentShowAnimator != null && contentShowAnimator.isStarted());
    }
}
