/*
 * Drives one hover shadow view for a pointer hovering over registered targets, tracking whether
 * the cursor is on a target, has left the target but is still inside the shadow's region, or is
 * free. Hover enter builds the shadow at the cursor and snaps it onto any target under it. Each
 * hover move then runs a three-state machine in onHoverMove that lays the shadow in, lets it
 * follow the cursor, or lays it out. Target effects are applied at the end of each move, exit
 * before enter, through mExitTarget and mEnterTarget. hoverRegion is shared: layoutIn, layoutOut,
 * the animator and free movement all read and rewrite it, and isCursorInAnyTarget sets
 * mCurrentTarget as a side effect.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.HoverDimens;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.HoverShadowView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import util.HoverViewUtils;
import util.HoverLog;
import util.SwitchLog;
import util.ViewGroupUtils;

import java.util.List;
import java.util.Map;

public class MultiShadowHelper extends HoverEventHelper {

    /**
     * TARGET means the cursor is inside the current target's hot spot; REGION means it has left
     * the hot spot but that target is still current; NONE means no target is laid in and the
     * shadow moves freely with the cursor.
     */
    enum HoverStatus {
        TARGET, REGION, NONE;
    }

    /**
     * Set by the animator's start listener and cleared on end or cancel; layoutOut also clears it
     * when it cancels a running animator.
     */
    private boolean isAnimating;
    /**
     * Screen rectangle the shadow occupies; layoutIn and initHoverView recenter it on the cursor,
     * while animator frames and free movement shift it.
     */
    private Rect hoverRegion = new Rect();
    private HoverStatus status;
    private PathInterpolator interpolator;
    /**
     * Gate for the NONE branch of onHoverMove: while it is non-null, a target under the cursor is
     * not laid in; the hover view's end-animation callback resets it to null.
     */
    private TargetView checkoutTarget;
    private ValueAnimator animator;

    /**
     * Detaches the shadow from its target: stops a running animator, resets status and
     * translation, and, when recycle is set, runs the target's exit effect and forgets the target
     * before telling the view to exit toward hoverRegion.
     */
    private void layoutOut(int x, int y, boolean recycle) {
        if (HoverLog.isDebugEnabled()) {
            HoverLog.debug("layout hover view out x : " + x + " , y : " + y + " , mHoverRegion : " + hoverRegion);
        }
        if (animator != null && animator.isRunning()) {
            // Cancelling first stops a late animation frame from shifting hoverRegion after the
            // exit has begun.
            animator.cancel();
            isAnimating = false;
        }

        status = HoverStatus.NONE;

        mHoverView.setTranslationX(0.0f);
        mHoverView.setTranslationY(0.0f);

        if (recycle) {
            mTargetEffect.exit(mCurrentTarget);
            mCurrentTarget = null;
        }
        // hoverRegion still holds the last laid-in bounds here, because nothing in this method
        // changes it.
        mHoverView.exit(x, y, hoverRegion);
    }

    /**
     * Centers hoverRegion on the cursor at the size from computeHoverSize; mCurrentTarget must be
     * non-null. Example: a size of 200x80 at (500, 300) gives (400, 260, 600, 340), while an odd
     * width of 201 halves to 100, so the region ends up one pixel narrower.
     */
    private void layoutIn(int x, int y) {
        final int[] size = computeHoverSize(mCurrentTarget);
        int halfWidth = size[0] / 2;
        int halfHeight = size[1] / 2;
        hoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.enter(x, y, mCurrentTarget.getRadius(), hoverRegion, mCurrentTarget.getOuterRect());
        HoverLog.info("target = " + mCurrentTarget.getOuterRect() + ", x = " + x + ", y = " + y + ", mHoverRegion = " + hoverRegion);
    }

    /**
     * Builds the animator once, and later calls return early. No values are set here, so the
     * values it runs with must include int holders named positionX, positionY, width and height
     * and float holders named translationX and translationY, or the casts in the update listener
     * throw.
     */
    private void createAnimator() {
        if (animator != null) {
            return;
        }
        animator = new ObjectAnimator();
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int positionX = (int)animation.getAnimatedValue("positionX");
                int positionY = (int)animation.getAnimatedValue("positionY");
                // dx and dy move the region's center onto the animated position. For example, a
                // center x of 500 and a positionX of 520 give dx 20, which shifts the whole region
                // 20 pixels right before it is applied as the layout.
                int dx = positionX - hoverRegion.centerX();
                int dy = positionY - hoverRegion.centerY();
                int currentWidth = (int)animation.getAnimatedValue("width");
                int currentHeight = (int)animation.getAnimatedValue("height");
                float currentTranslationX = (float)animation.getAnimatedValue("translationX");
                float currentTranslationY = (float)animation.getAnimatedValue("translationY");
                if (mHoverView != null) {
                    mHoverView.setTranslationX(currentTranslationX);
                    mHoverView.setTranslationY(currentTranslationY);
                    mHoverView.updateShape(currentWidth, currentHeight);
                    hoverRegion.offset(dx, dy);
                    mHoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
                    mHoverView.invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Reveals the view that initHoverView left invisible.
                if (mHoverView != null) {
                    mHoverView.setVisibility(View.VISIBLE);
                }
                isAnimating = true;
            }
        });
    }

    /**
     * Returns null when there is no current target, so callers must read it before any layoutOut
     * that clears mCurrentTarget.
     */
    private Scene getTargetScene() {
        TargetView currentTarget = mCurrentTarget;
        if (currentTarget != null) {
            return currentTarget.getScene();
        }
        return null;
    }

    /**
     * Returns the largest outer size among the targets sharing the parent of the given target.
     */
    private int[] computeHoverSize(TargetView target) {
        int hoverWidth = target.getOuterRect().width();
        int hoverHeight = target.getOuterRect().height();
        View listItemView = target.getParent();
        if (listItemView != null) {
            // Siblings are the targets registered under the same parent view; without a parent or
            // a map entry, the target's own outer size is used.
            List<TargetView> targetViews = mTargetInformation.get(listItemView);
            if (targetViews != null) {
                for (TargetView targetView : targetViews) {
                    Rect rect = targetView.getOuterRect();
                    // A sibling replaces the running size only if it is at least as large in both
                    // dimensions, so list order matters: starting at 100x50, a 120x40 sibling is
                    // skipped and a later 120x60 one is taken.
                    if (rect.width() >= hoverWidth && rect.height() >= hoverHeight) {
                        hoverWidth = rect.width();
                        hoverHeight = rect.height();
                    }
                }
            }
        }
        return new int[] { hoverWidth, hoverHeight };
    }

    /**
     * Places a square of twice the configured radius around the cursor, so radius 20 at (100, 100)
     * gives (80, 80, 120, 120). It then initializes the view invisible with no bitmap and
     * registers it in mHoverViews; onHoverExit undoes the registration.
     */
    private void initHoverView(int x, int y) {
        int hoverRadius = mContext.getResources().getDimensionPixelSize(HoverDimens.hover_radius);
        int halfWidth = hoverRadius;
        int halfHeight = hoverRadius;
        hoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.init(hoverRegion, hoverRadius, null);
        mHoverView.setVisibility(View.INVISIBLE);

        mHoverViews.add(mHoverView);
        mHoverView.setAnimatorListener(new HoverShadowView.AnimatorListener() {

            @Override
            public void onAnimatorStart() {

            }

            @Override
            public void onAnimatorEnd() {
                // Clearing checkoutTarget when the view's animation ends lets the NONE branch of
                // onHoverMove lay a target in again.
                checkoutTarget = null;
            }

            @Override
            public void onAnimatorCancel() {

            }

            @Override
            public void onAnimatorUpdate() {

            }
        });
    }

    /**
     * Finds the first target, in the map's iteration order, whose hot spot contains the point and
     * whose view is not ignored. On a hit it sets mCurrentTarget and status to TARGET; on a miss
     * it changes neither.
     */
    private boolean isCursorInAnyTarget(int x, int y) {
        boolean result = false;
        HoverLog.debug("isCursorInAnyTarget mTargetInformation.size():" + mTargetInformation.size());
        for (Map.Entry<View, List<TargetView>> viewEntry : mTargetInformation.entrySet()) {
            View listView = viewEntry.getKey();
            HoverLog.debug("isCursorInAnyTarget key:" + listView);
            if (listView != null) {
                ViewParent listParent = listView.getParent();
                // A key whose parent is a ViewGroup is searched only if it is that parent's active
                // child; keys that are null or lack such a parent are always searched.
                if (listParent != null && listParent instanceof ViewGroup) {
                    View scrapChild = ViewGroupUtils.findActiveChild((ViewGroup) listParent);
                    // only the parent's active child is checked
                    if (scrapChild == null || scrapChild != listView) {
                        continue;
                    }
                }
            }
            List<TargetView> viewList = viewEntry.getValue();
            if (viewList != null) {
                for (TargetView target : viewList) {
                    HoverLog.debug("isCursorInAnyTarget target:" + target);
                    if (!target.getHotSpot().contains(x, y)
                            || HoverViewUtils.isIgnoredView(target.getTargetView())) {
                        continue;
                    }
                    mCurrentTarget = target;
                    status = HoverStatus.TARGET;
                    result = true;
                    break;
                }
                // The inner break only leaves the target list, so this check stops the outer loop.
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void resetPointer(boolean fling) {
        // Lays the shadow out at the last cursor position unless the reset comes from a fling,
        // there is no current target, or status is NONE.
        if (!fling && mCurrentTarget != null && status != HoverStatus.NONE) {
            HoverLog.info("resetPointer layout out target = " + mCurrentTarget.getTargetView());
            layoutOut(mCurrentX, mCurrentY, true);
        }
    }

    @Override
    protected void updateHoverRegion() {
        // An empty hot spot can never contain the cursor, so the shadow leaves the target. Because
        // layoutOut nulls mCurrentTarget, the scene lookup below then returns null and no update
        // is sent.
        if (mCurrentTarget != null && mCurrentTarget.getHotSpot().isEmpty()) {
            HoverLog.debug("update hover region, layout out target");
            layoutOut(mCurrentX, mCurrentY, true);
        }
        Scene scene = getTargetScene();
        if (scene != null && scene.getTargetHandler() != null) {
            scene.getTargetHandler().onTargetUpdate(mCurrentTarget);
        }
    }

    @Override
    public void onRelease() {
        if (mCurrentTarget != null) {
            View parentView = mCurrentTarget.getParent();
            if (parentView != null && parentView.getParent() instanceof ViewGroup && SwitchLog.isEnabled(parentView)) {
                ViewGroup decor = (ViewGroup) parentView.getParent();
                if (decor != null) {
                    ViewGroupUtils.findActiveChild(decor);
                }

            }
            // The handler receives onTargetExit while mCurrentTarget, status and the shadow stay
            // unchanged.
            Scene scene = getTargetScene();
            if (scene != null && scene.getTargetHandler() != null) {
                scene.getTargetHandler().onTargetExit(mCurrentTarget);
            }
        }
    }

    @Override
    public void onActionDown(float touchX, float touchY) {
        int x = Math.round(touchX);
        int y = Math.round(touchY);
        HoverLog.info("action down: (" + x + ", " + y + ")");
        // Coordinates are stored in both the helper and the view before the target effect and the
        // view react, so both see this press position; onActionUp follows the same order.
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        if (mCurrentTarget != null) {
            mTargetEffect.actionDown(mCurrentTarget);
        }
        mHoverView.actionDown(x, y);
    }

    @Override
    public void onActionMove(float touchX, float touchY, float touchDX, float touchDY) {
        if (HoverLog.isDebugEnabled()) {
            HoverLog.debug("action move: (" + touchX + ", " + touchY + ")");
        }
    }

    @Override
    public void onActionUp(float touchX, float touchY) {
        int x = Math.round(touchX);
        int y = Math.round(touchY);
        HoverLog.info("action up: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        if (mCurrentTarget != null) {
            mTargetEffect.actionUp(mCurrentTarget);
        }
        mHoverView.actionUp(x, y);
    }

    @Override
    public void onHoverEnter(float x, float y) {
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        HoverLog.info("handleHoverEnter: (" + currentX + ", " + currentY + ")");
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);
        // A fresh shadow is initialized on every hover enter and starts in NONE.
        // isCursorInAnyTarget must run before layoutIn, because layoutIn reads the mCurrentTarget
        // it sets.
        initHoverView(currentX, currentY);
        mHoverView.setExit(false);
        status = HoverStatus.NONE;
        if (isCursorInAnyTarget(currentX, currentY)) {
            layoutIn(currentX, currentY);
            status = HoverStatus.TARGET;
            mTargetEffect.enter(mCurrentTarget);
            HoverLog.debug("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void onHoverExit(float x, float y) {
        HoverLog.info("handleHoverExit");
        if (mCurrentTarget != null) {
            // An exact float comparison: when the target's alpha differs from its recorded origin
            // alpha, actionUpWithExit ends the effect instead of exit.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetEffect.actionUpWithExit(mCurrentTarget);
                HoverLog.debug("actionUpWithExit target = " + mCurrentTarget.getTargetView());
            } else {
                mTargetEffect.exit(mCurrentTarget);
                HoverLog.debug("target = " + mCurrentTarget.getTargetView() + " out");
            }
            mCurrentTarget = null;
            status = HoverStatus.NONE;
            mEnterTarget = null;
            mExitTarget = null;
        }
        // The view is kept in mHoverView but hidden, unregistered and untranslated; the next
        // onHoverEnter initializes and registers it again.
        if (mHoverView != null) {
            mHoverView.setExit(true);
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
                HoverLog.debug("hover view end animator");
            }
            mHoverView.setVisibility(View.INVISIBLE);
            mHoverViews.remove(mHoverView);
            mHoverView.setTranslationX(0.0f);
            mHoverView.setTranslationY(0.0f);
            mHoverView.removeCallback();
            mHoverView.showSystemPointer();
        }
    }

    @Override
    public void onHoverMove(float x, float y, float dx, float dy) {
        int currentX = Math.round(x);
        int currentY = Math.round(y);
        mCurrentX = currentX;
        mCurrentY = currentY;
        mHoverView.setCurrentX(currentX);
        mHoverView.setCurrentY(currentY);
        // Deltas are rounded per event, so sub-pixel motion is lost: a dx of 0.4 on every event
        // rounds to 0, and the free-moving region never moves even though the cursor position is
        // tracked absolutely.
        int moveX = Math.round(dx);
        int moveY = Math.round(dy);
        HoverLog.debug("handleHoverMove mCurrentStatus" + status);
        switch (status) {
            case TARGET:
                // Leaving the hot spot only switches to REGION; the shadow stays laid in until a
                // later move either finds a target or leaves the region.
                if (mCurrentTarget != null && !mCurrentTarget.getHotSpot().contains(currentX, currentY)) {
                    status = HoverStatus.REGION;
                }
                Scene targetScene = getTargetScene();
                if (targetScene != null) {
                    targetScene.onMove(mEnterTarget, mCurrentTarget, x, y, dx, dy);
                }
                break;

            case REGION:
                // Held because isCursorInAnyTarget may replace mCurrentTarget.
                TargetView oldTarget = mCurrentTarget;
                if (!isCursorInAnyTarget(currentX, currentY)) {
                    // Read before layoutOut, which clears mCurrentTarget and would make the lookup
                    // return null.
                    Scene regionScene = getTargetScene();
                    // Outside the shadow's region the target is released; inside it the shadow
                    // stays and the scene receives a move with no new target.
                    if (!hoverRegion.contains(currentX, currentY)) {
                        status = HoverStatus.NONE;
                        layoutOut(currentX, currentY, true);
                        if (regionScene != null) {
                            regionScene.onExit(oldTarget);
                        }
                    } else {
                        HoverLog.debug("REGION: mOldCurrentTarget:" + oldTarget + ",mCurrentTarget:" + mCurrentTarget);
                        if (regionScene != null) {
                            regionScene.onMove(oldTarget, null, x, y, dx, dy);
                        }
                    }
                } else {
                    // A target hit again becomes the enter target, and if it differs from the old
                    // one the old one is queued for exit, so the tail of this method runs exit on
                    // the old target before enter on the new one. Returning to the same target
                    // queues only the enter.
                    status = HoverStatus.TARGET;
                    mEnterTarget = mCurrentTarget;
                    if (oldTarget != mEnterTarget) {
                        HoverLog.debug("REGION: mOldCurrentTarget:" + oldTarget + ",mCurrentTarget:" + mCurrentTarget);
                        mExitTarget = oldTarget;
                    }
                    HoverLog.debug("REGION: move to another target");
                    createAnimator();
                }
                break;

            case NONE:
                // isCursorInAnyTarget has already set status to TARGET and mCurrentTarget, so when
                // checkoutTarget is set only the layout and the enter effect are skipped.
                if (isCursorInAnyTarget(currentX, currentY)) {
                    HoverLog.debug("isCursorInAnyTarget mCheckoutTarget :" + checkoutTarget);
                    if (checkoutTarget == null) {
                        HoverLog.debug("NONE: layout to target");
                        layoutIn(currentX, currentY);
                        status = HoverStatus.TARGET;
                        mEnterTarget = mCurrentTarget;
                    }
                    break;
                }

                // With no target, the region follows the cursor by the rounded delta and is laid
                // out directly.
                hoverRegion.offset(moveX, moveY);
                mHoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
                break;

            default:
                break;
        }
        // A pending exit is applied before a pending enter; after an exit while in NONE, the
        // current target reference is dropped.
        if (mExitTarget != null) {
            mTargetEffect.exit(mExitTarget);
            HoverLog.debug("target = " + mExitTarget.getTargetView() + " out");
            mExitTarget = null;
            if (status == HoverStatus.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mEnterTarget != null) {
            mTargetEffect.enter(mEnterTarget);
            HoverLog.debug("target = " + mEnterTarget.getTargetView() + " in");
            mEnterTarget = null;
        }
    }
}
