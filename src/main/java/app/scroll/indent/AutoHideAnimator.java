/*
 * Runs the fade and slide animations for an auto-hiding scroll indicator on behalf of
 * OverlayController. Three flags pair the calls: visible for show and hide, atRest for slideOut
 * and restore, overlayShown for showOverlay and hideOverlay. Each call returns at once when its
 * flag already matches the target, so repeated calls do not restart a running animation. The flags
 * track requested state, not the view's actual alpha.
 */
package app.scroll.indent;

import android.view.View;
import android.view.animation.Interpolator;

import com.torviria.core.utils.Easing;

public class AutoHideAnimator implements OverlayController.AutoHideHandler {
    private static final Interpolator fadeInInterpolator = Easing.cubicBezier(0.25f, 0.1f, 0.25f, 1.0f);
    private static final Interpolator fadeOutInterpolator = Easing.cubicBezier(0.25f, 0.1f, 0.25f, 1.0f);
    private static final Interpolator easeInInterpolator = Easing.cubicBezier(0.33f, 0.0f, 0.67f, 1.0f);
    private final View parentView;

    private boolean autoHideEnabled = true;
    /**
     * Starts false, so a hide call does nothing until show has run once.
     */
    private boolean visible = false;
    private boolean atRest = true;

    private boolean overlayShown;

    public AutoHideAnimator(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    @Override
    public int getHideDelay() {
        // A fixed 2000 is returned; autoHideEnabled is never changed in this class, so
        // isAutoHideEnabled stays true.
        return 2000;
    }

    @Override
    public void hide(View view) {
        if (!visible) {
            return;
        }
        visible = false;
        // Fading out also resets any horizontal slide, so the view ends at its layout position.
        view.animate().alpha(0f)
                .translationX(0f)
                .setDuration(200)
                .setInterpolator(fadeInInterpolator)
                .start();
    }

    @Override
    public void show(View view) {
        if (visible) {
            return;
        }
        visible = true;
        view.animate().alpha(1f)
                .translationX(0f)
                .setDuration(200)
                .setInterpolator(fadeInInterpolator)
                .start();
    }

    @Override
    public void slideOut(View view) {
        if (!atRest) {
            return;
        }
        atRest = false;
        // The view slides off only when it touches the parent's trailing edge: its right equals
        // the parent's width in left-to-right layouts, or its left is 0 in right-to-left ones;
        // otherwise endTranslation stays 0 and the view just fades.
        boolean isRtl = parentView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int effectiveWidth = Math.max(view.getWidth(), view.getWidth());
        float endTranslation = 0f;
        if (isRtl) {
            if (view.getLeft() == 0) {
                endTranslation = -effectiveWidth;
            }
        } else {
            // Example: a parent 1080 px wide and a view 40 px wide with right at 1080 give
            // endTranslation 40, pushing the view fully past the edge.
            if (view.getRight() == parentView.getWidth()) {
                endTranslation = effectiveWidth;
            }
        }

        view.animate()
                .alpha(0f)
                .translationX(endTranslation)
                .setDuration(150)
                .setInterpolator(AutoHideAnimator.fadeOutInterpolator)
                .start();
    }

    @Override
    public void restore(View view) {
        if (atRest) {
            return;
        }
        atRest = true;
        view.animate().alpha(1f)
                .translationX(0f)
                .setDuration(150)
                .setInterpolator(fadeOutInterpolator)
                .start();
    }

    @Override
    public void showOverlay(View thumbView, View rail) {
        if (overlayShown) {
            return;
        }
        overlayShown = true;
        thumbView.animate().alpha(1f)
                .setDuration(150)
                .setInterpolator(easeInInterpolator)
                .start();
        rail.animate().alpha(1f)
                .setDuration(150)
                .setInterpolator(easeInInterpolator)
                .start();
    }

    @Override
    public void hideOverlay(View thumbView, View rail) {
        if (!overlayShown) {
            return;
        }
        overlayShown = false;
        thumbView.animate().alpha(0f)
                .setDuration(150)
                .setInterpolator(easeInInterpolator)
                .start();
        rail.animate().alpha(0f)
                .setDuration(150)
                .setInterpolator(easeInInterpolator)
                .start();
    }
}
