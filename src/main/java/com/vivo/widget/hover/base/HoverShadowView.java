package com.vivo.widget.hover.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.widget.hover.HoverConstants;

/**
 * Base view that draws the hover shadow under the pointer; subclasses supply the enter, exit,
 * press and shape animations.
 */
public abstract class HoverShadowView extends ImageView {

    /**
     * Callbacks fired by the hover view around its animations.
     */
    public static interface AnimatorListener {
        public void onAnimatorStart();
        public void onAnimatorEnd();
        public void onAnimatorCancel();
        public void onAnimatorUpdate();
    }

    /**
     * Changing this through setBackgroundColor calls updateBackground only when the color really
     * differs.
     */
    protected int mBackgroundColor = HoverConstants.DEFAULT_BACKGROUND_COLOR;
    /** The x axis of the hover cursor. **/
    protected int mCurrentX;
    /** The y axis of the hover cursor. **/
    protected int mCurrentY;
    protected ViewGroup mDecor;
    protected boolean isDecorStyle = false;
    protected AnimatorListener mAnimatorListener;
    /**
     * Default alphas, replaced only by values inside (0, 1] passed to setAlpha.
     */
    protected float mNormalAlphaStart = 0.08f;
    protected float mNormalAlphaEnd = 0.15f;
    protected float mDarkAlphaStart = 0.12f;
    protected float mDarkAlphaEnd = 0.08f;

    /**
     * Move coefficients on the x and y axes, 0.1 by default.
     */
    protected float moveCoefficientX = 0.1f;
    protected float moveCoefficientY = 0.1f;

    /**
     * Stored as given, with no range check.
     */
    protected float mScaleCoefficient = 1.0f;

    protected boolean isFirst = false;
    protected boolean useDarkMode = false;
    protected boolean useLightMode = false;
    protected boolean isExit = false;

    /**
     * Stored and returned as they are; this class does not use them itself.
     */
    private float followParam1 = 3.0f;
    private float followParam2 = 1200.0f;

    public HoverShadowView(Context context) {
        super(context);
    }

    /**
     * Initialize the view.
     * @param hotSpot The position of the initialized view information.
     * @param radius  The radius of the view.
     * @param bitmap  The bitmap of the initialized view.
     */
    public abstract void init(Rect hotSpot, int radius, Bitmap bitmap);
    /**
     * When a hover action down occurs.
     */
    public abstract void actionDown(int x, int y);
    /**
     * When a hover action up occurs.
     */
    public abstract void actionUp(int x, int y);
    /**
     * @return True if the view is in animation, false otherwise.
     */
    public abstract boolean isInAnimation();
    /**
     * Update the shape of the view to the given size. This method may be
     * called continuously, e.g. on every animation frame.
     * @param width  The width of the view.
     * @param height The height of the view.
     */
    public abstract void updateShape(int width, int height);

    /**
     * When a hover enter view, the hover view will call this method to enter
     * the view.
     * @param x          The entered x coordinate.
     * @param y          The entered y coordinate.
     * @param radius     Entered view radius.
     * @param hotSpot    Entered view position information.
     * @param paddingRect Outer bounds of the entered view.
     */
    public abstract void enter(int x, int y, int radius, Rect hotSpot, Rect paddingRect);
    /**
     * When a hover exit view, the hover view will call this method to exit the
     * view.
     * @param x       The end point x coordinate of the exit layout.
     * @param y       The end point y coordinate of the exit layout.
     * @param hotSpot The position information of the destination where the
     *                exit view.
     */
    public abstract void exit(int x, int y, Rect hotSpot);
    /**
     * @return Whether a decor view has been set for drawing.
     */
    public boolean isDecorStyle() {
        return isDecorStyle;
    }

    /**
     * Hook run each time setUseDarkMode changes the flag; empty unless a subclass overrides it.
     */
    protected void updateDarkColor() {

    }

    /**
     * Hook run each time setUseLightMode changes the flag; empty unless a subclass overrides it.
     */
    protected void updateLightColor() {

    }

    public abstract void updateBackground();
    /**
     * End all animations that the view is executing.
     */
    public abstract void endAnimator();

    /**
     * Empty hooks below; callers may invoke them on any subclass, so the defaults must stay
     * no-ops.
     */
    public void endUpAnimator() {

    }

    public void hideSystemPointer() {

    }

    public void showSystemPointer() {

    }

    public void removeCallback() {

    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setFollowParam1(float followParam1) {
        this.followParam1 = followParam1;
    }

    public void setFollowParam2(float followParam2) {
        this.followParam2 = followParam2;
    }

    /**
     * Values outside (0, 1] are ignored.
     */
    public void setAlpha(float normalAlphaStart, float normalAlphaEnd, float darkAlphaStart, float darkAlphaEnd) {
        // Each bound is checked on its own, so one bad value leaves only that alpha unchanged; for
        // example (0, 0.2, 1.5, 0.1) updates only normal end and dark end.
        if ((0.0f < normalAlphaStart) && (normalAlphaStart <= 1.0f)) {
            mNormalAlphaStart = normalAlphaStart;
        }
        if ((0.0f < normalAlphaEnd) && (normalAlphaEnd <= 1.0f)) {
            mNormalAlphaEnd = normalAlphaEnd;
        }
        if ((0.0f < darkAlphaStart) && (darkAlphaStart <= 1.0f)) {
            mDarkAlphaStart = darkAlphaStart;
        }
        if ((0.0f < darkAlphaEnd) && (darkAlphaEnd <= 1.0f)) {
            mDarkAlphaEnd = darkAlphaEnd;
        }
    }

    public float getFollowParam1() {
        return followParam1;
    }

    public float getFollowParam2() {
        return followParam2;
    }

    public void setScaleCoefficient(float scaleCoefficient) {
        this.mScaleCoefficient = scaleCoefficient;
    }

    public void setPivot(int pivotX, int pivotY) {

    }

    /**
     * Marks decor style permanently; nothing here resets it, even when decor is null.
     */
    public void setDecor(ViewGroup decor) {
        mDecor = decor;
        isDecorStyle = true;
    }

    /**
     * Overrides View's method to store the color for the shadow and redraw through
     * updateBackground rather than set a view background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        if (mBackgroundColor != backgroundColor) {
            mBackgroundColor = backgroundColor;
            // Skipped for an unchanged color, so calling this often costs no redraw.
            updateBackground();
        }
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    /**
     * The hook runs even when the flag value is unchanged.
     */
    public void setUseLightMode(boolean useLightMode) {
        this.useLightMode = useLightMode;
        updateLightColor();
    }

    public void setUseDarkMode(boolean useDarkMode) {
        this.useDarkMode = useDarkMode;
        updateDarkColor();
    }

    /**
     * Set the animation listener to listen to the callbacks of the animation.
     * @param listener Animation listener.
     */
    public void setAnimatorListener(AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    public void setCurrentX(int currentX) {
        mCurrentX = currentX;
    }

    public void setCurrentY(int currentY) {
        mCurrentY = currentY;
    }

    public void setAxis(int currentX, int currentY) {
        mCurrentX = currentX;
        mCurrentY = currentY;
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        this.moveCoefficientX = moveCoefficientX;
    }

    public float getMoveCoefficientX() {
        return moveCoefficientX;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        this.moveCoefficientY = moveCoefficientY;
    }

    public float getMoveCoefficientY() {
        return moveCoefficientY;
    }

    /**
     * Updates the frame while skipping a full layout pass, which keeps per-frame moves cheap.
     */
    public void updateLayout(int left, int top, int right, int bottom) {
        // setLeftTopRightBottom can be called from here only on API 29 and later; older levels
        // fall back to layout().
        if (Build.VERSION.SDK_INT >= 29) {
            setLeftTopRightBottom(left, top, right, bottom);
        } else {
            layout(left, top, right, bottom);
        }
    }
}
