/*
 * Draws a hover highlight whose shape a subclass builds in updatePath, in two passes: a faint flat
 * fill, then a radial gradient centred on the inherited current point. Size changes rebuild both
 * the path and the gradient. The enter, exit, actionDown and actionUp methods each cancel whatever
 * set is in the single animator field, then start a new set on scale, alpha and translation. A
 * shared end listener clears that field when a set finishes.
 */
package com.vivo.widget.hover.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.PointerIcon;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.base.HoverShadowView;

import log.HoverLog;

public abstract class RadialView extends HoverShadowView {
    private static final String TAG = "RadialView";
    /**
     * Scratch path refilled on every draw, so mPath itself is never offset.
     */
    private final Path mDrawPath = new Path();
    /**
     * One easing curve shared by all four transition animations.
     */
    private final PathInterpolator interpolator;
    /**
     * Filled in by subclasses from updatePath, in view coordinates.
     */
    protected final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    /**
     * Paint alpha, out of 255, for the flat background pass.
     */
    protected int mBgAlpha = 16;
    /**
     * Paired index by index with mStops; setGradient only accepts arrays of equal length.
     */
    protected int[] mColors = {-1996488705, 855638015, 385875967, 0};
    protected float[] mStops = {0.06f, 0.36f, 0.64f, 1.0f};
    private RadialGradient mGradient;
    private View mParent;
    /**
     * The one running transition, or null once a set has ended.
     */
    private AnimatorSet animator = null;

    /**
     * Resting translation, set by initTranslation and restored by exit and actionDown.
     */
    private float initTranslationX = 0;
    private float initTranslationY = 0;

    public RadialView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);

        interpolator = new PathInterpolator(0.1f, 0.17f, 0.29f, 1);
    }

    public RadialView(View parent) {
        this(parent.getContext());
        mParent = parent;
    }

    public void setBgAlpha(int alpha) {
        mBgAlpha = alpha;
    }

    @Override
    public boolean isInAnimation() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updatePath();

        updateGradient();
    }

    protected abstract void updatePath();

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Offsetting the path by minus the current point and then translating the canvas by plus
        // the same amount cancels out for the shape. With mCurrentX = 40, a path point at x = 50
        // becomes 10 and is drawn at 10 + 40 = 50. Only the gradient origin (0,0) moves, and it
        // lands on the current point.
        mDrawPath.set(mPath);
        mDrawPath.offset(-mCurrentX, -mCurrentY);

        canvas.translate(mCurrentX, mCurrentY);

        mPaint.setAlpha(mBgAlpha);
        // The paint keeps the gradient from the previous frame, so the shader is cleared before
        // the flat pass.
        mPaint.setShader(null);
        canvas.drawPath(mDrawPath, mPaint);

        // Paint alpha also scales shader output, so it is reset to full and the gradient colours'
        // own alpha applies.
        mPaint.setAlpha(255);
        // The gradient is null before the view has a size, so only the flat pass draws.
        if (mGradient != null) {
            mPaint.setShader(mGradient);
            canvas.drawPath(mDrawPath, mPaint);
        }
        canvas.restore();
    }

    /**
     * Ignores null, length-mismatched or arrays with fewer than two entries and keeps the previous
     * gradient.
     */
    public void setGradient(int[] colors, float[] stops) {
        if (colors == null || stops == null) {
            return;
        }
        if (colors.length != stops.length) {
            return;
        }
        if (colors.length < 2) {
            return;
        }
        // Both arrays are stored by reference, and a new gradient is built from them immediately.
        mColors = colors;
        mStops = stops;
        updateGradient();
    }

    protected void updateGradient() {
        // With a 200x120 view the radius is 200, so the gradient reaches past every corner when
        // centred inside the view.
        if (getWidth() > 0 && getHeight() > 0) {
            int radius = Math.max(getWidth(), getHeight());
            mGradient = new RadialGradient(0, 0,
                    radius, mColors, mStops, Shader.TileMode.CLAMP);
        } else {
            mGradient = null;
        }
    }

    @Override
    public void init(Rect bounds, int type, Bitmap bitmap) {

    }

    @Override
    public void enter(int x, int y, int p, Rect bounds, Rect snapBounds) {
        HoverLog.e("enter");
        // Laying out at a new size fires onSizeChanged, which refreshes the path and gradient
        // before the animation starts.
        layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // cancel() may clear the field through the end listener, so work on a local copy
        AnimatorSet previous = animator;
        if (previous != null) {
            previous.cancel();
            // Cancelling a running set delivers its end callbacks, so an interrupted exit still
            // hides the view, and the new set's start shows it again.
            previous.removeAllListeners();
        }
        // Grows from scale 1 to the inherited mScaleCoefficient while fading in over 150 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, mScaleCoefficient);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, mScaleCoefficient);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view becomes visible only when the set actually starts.
                setVisibility(VISIBLE);
                if (mParent != null) {
                    mParent.setPointerIcon(PointerIcon.getSystemIcon(getContext(), 0));
                }
            }
        });
        animator.start();
    }

    @Override
    public void exit(int x, int y, Rect bounds) {
        HoverLog.e("exit");
        AnimatorSet previous = animator;
        if (previous != null) {
            previous.cancel();
            previous.removeAllListeners();
        }
        // Every property starts from its current value, so interrupting enter or actionDown
        // continues without a jump.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1.0f);

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), initTranslationX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), initTranslationY);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator, translationXAnimator, translationYAnimator);
        // At 117 ms, exit is shorter than the 150 ms used by the other transitions.
        animator.setDuration(117);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the view in the layout; the next enter makes it visible again.
                setVisibility(INVISIBLE);
                if (mParent != null) {
                    mParent.setPointerIcon(PointerIcon.getSystemIcon(mParent.getContext(), 1000));
                }
            }
        });
        animator.start();
    }

    @Override
    public void actionDown(int x, int y) {
        AnimatorSet previous = animator;
        if (previous != null) {
            previous.cancel();
            previous.removeAllListeners();
        }
        // A press shrinks the view back to scale 1 and to its resting translation, leaving alpha
        // unchanged.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1.0f);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), initTranslationX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), initTranslationY);

        animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator, translationXAnimator, translationYAnimator);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.start();
    }

    @Override
    public void actionUp(int x, int y) {
        AnimatorSet previous = animator;
        if (previous != null) {
            previous.cancel();
            previous.removeAllListeners();
        }
        // A release returns the view to the hover scale; translation is not animated here.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), mScaleCoefficient);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), mScaleCoefficient);
        animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.start();
    }

    /**
     * Sets both the resting target and the current translation at once, so later exits return
     * here.
     */
    public void initTranslation(float translationX, float translationY) {
        this.initTranslationX = translationX;
        this.initTranslationY = translationY;
        setTranslationX(initTranslationX);
        setTranslationY(initTranslationY);
    }

    /**
     * Added to every set. It reads the field rather than the animation argument, so when a set is
     * cancelled before it is replaced, the field is cleared. This is why the callers keep a local
     * copy.
     */
    private final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            HoverLog.e("onAnimationEnd: ");
            if (animator != null) {
                animator.removeAllListeners();
                animator = null;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            HoverLog.e("onAnimationStart");
        }
    };
}
