/*
 * Shows the active index bar entry in a popup beside the bar while the bar is touched. Touch
 * events arrive through notifyTouchPosition, which records the alphabet and item positions and
 * then calls showToast or updateToastPosition. Both of those fetch content from the view provider
 * via refreshToastView, compute a drop-down offset relative to this view with
 * computeToastPosition, and then show or move the popup. A DismissRunnable posted on a Handler
 * hides the popup after dismissDelay when auto-dismiss is on and no finger is down. When
 * isSupportedRom rejects the context, many methods forward to a CompatThumb delegate instead.
 */
package com.torviria.widget.components.indexbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.FontUtils;
import com.torviria.core.utils.ActivityUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.OverlayController;
import com.torviria.core.utils.UiUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomUtils;
import com.torviria.core.utils.ThumbBackgroundDrawable;
import com.torviria.resmap.ResMapManager;

/**
 * Index bar thumb that shows its content in a popup toast.
 * Its major function is to show the current alphabet (which is
 * determined by the primary pointer position).
 */
public class VToastThumb extends ThumbSelector {
    /**
     * Created only on supported ROMs; it stays null when the constructor takes the compat path, so
     * code that uses it must first pass isSupportedRom.
     */
    private PopupWindow popupWindow = null;
    /**
     * Holds the view returned by the provider; refreshToastView removes the old children before
     * adding a new one.
     */
    private FrameLayout popupContainer = null;

    /**
     * Supplies the popup content. The constructor sets it to toastView; when it is null, or when
     * it returns null, contentReady stays false.
     */
    private ToastViewProvider viewProvider = null;

    /**
     * Position handed to the provider, counting header, alphabet and footer entries in that order;
     * it is set only from non-negative touch positions.
     */
    private int alphabetPos = 0;

    private int itemPos = 0;

    /**
     * Pixel gap between the bar and the popup. The constructor replaces the initial 30 with 11 dp
     * or 8 dp depending on the ROM style.
     */
    private int horizontalGap = 30;

    /**
     * Replaced by 40 dp in the constructor; only the fixed (followColor) placement reads it.
     */
    private int verticalGap = 40;

    private int layoutWidth = 0;

    /**
     * Set in onLayout. It anchors every vertical offset, because showAsDropDown measures from this
     * view's bottom edge.
     */
    private int layoutHeight = 0;

    // The provider returned a view for the current position
    private boolean contentReady = false;

    private Context context = null;

    // Dismiss the toast automatically after dismissDelay
    private boolean autoDismiss = true;

    // The finger is touching the index bar, no delayed dismiss is scheduled
    private boolean touching = false;

    /**
     * Milliseconds before DismissRunnable runs; setToastDelayedTime changes it only for positive
     * values.
     */
    private long dismissDelay = 2000L;

    /**
     * Bound to the looper of the thread that builds the view, so dismiss tasks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * A single shared instance, so removeCallbacks can cancel a pending dismiss before each
     * repost.
     */
    private DismissRunnable dismissTask = new DismissRunnable();

    /**
     * Resolves the context through ResMapManager. It then either adopts or creates a CompatThumb
     * and stops, or builds the popup, the text view and its background. applyDensityDpi and
     * restoreDensityDpi bracket that setup, so sizes and colors taken inside are computed at the
     * system density; the callback copies the new density into the inherited density field that
     * dpToPx receives.
     */
    public VToastThumb(Context context, AttributeSet attrs) {
        super(context, attrs);

        UiUtils.setViewMode(this, 0);
        int savedDensityDpi;
        // Unsupported ROMs use the compat implementation
        if (!isSupportedRom(this.context = ResMapManager.byRomVer(context))) {
            ThumbDelegate delegate = this.delegate;
            // Reuses the delegate the superclass already holds when it is a CompatThumb, instead
            // of building another one.
            if (delegate instanceof CompatThumb) {
                compatDelegate = (CompatThumb) delegate;
            } else {
                compatDelegate = new CompatThumb(context, attrs, this);
            }
            return;
        }
        // Holds the pre-switch densityDpi, or -1; restoreDensityDpi ignores -1.
        savedDensityDpi = DensityUtils.applyDensityDpi(this.context, new DensityUtils.DensityCallback() {
            @Override
            public void onDensityChanged(float newDensity) {
                VToastThumb.this.density = newDensity;
            }
        });

        // Toast height in pixels; onDraw uses it to cap how far a label may be shifted.
        viewHeight2 = scaleDimension(ThemeDimenRes.toastHeight, getCurrentDensity());
        // Starts in follow mode; setToastFixed turns on the fixed vertical placement.
        followColor = false;
        if (RomUtils.isRobotoStyle()) {
            horizontalGap = (int) (11 * getCurrentDensity());
        } else {
            horizontalGap = (int) (8 * getCurrentDensity());
        }
        verticalGap = (int) (40 * getCurrentDensity());

        popupContainer = new FrameLayout(this.context);
        // WRAP_CONTENT lets the popup size itself to whatever view the provider puts in the
        // container.
        popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(TextStyleRes.toastThemeRes);
        toastView = new ToastTextView(this.context);
        // Corner radius of 13 dp, scaled by the density field that the callback above may just
        // have updated.
        thumbDrawable = new ThumbBackgroundDrawable(DensityUtils.dpToPx(13.0f, density), ThemeColorRes.toastBackground);
        toastView.setBackground(thumbDrawable);

        popupContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toastView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        UiUtils.setViewMode(toastView, 0);
        // The text view is also the default provider, so without a custom provider the popup shows
        // the built-in label or icon.
        setShowListener(toastView);
        if (RomUtils.isRobotoStyle()) {
            toastView.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
            FontUtils.setFontWeight(toastView, 500);
        } else if (romVersion >= 13f) {
            FontUtils.applyDefaultFont(toastView);
        }
        // Colors and radius are applied while the system density is still in effect, before it is
        // restored below.
        updateThemeColor();
        updateThumbRadius();
        DensityUtils.restoreDensityDpi(this.context, savedDensityDpi);
    }

    /**
     * Set only on unsupported ROMs; every forwarding branch reaches it under the same
     * isSupportedRom check that chose the compat path.
     */
    protected CompatThumb compatDelegate;

    /**
     * 延时隐藏toast
     */
    public class DismissRunnable implements Runnable {

        @Override
        public void run() {
            // Checks autoDismiss at run time, so turning auto-dismiss off after a post leaves the
            // popup open.
            if (!isSupportedRom(context)) {
                if (compatDelegate.popupWindow.isShowing() && compatDelegate.autoDismiss) {
                    compatDelegate.popupWindow.dismiss();
                }
                return;
            }

            if (popupWindow.isShowing() && autoDismiss) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Toast height in pixels, measured at the system density in the constructor.
     */
    int viewHeight2;

    /**
     * Hides the popup only when auto-dismiss is off; with auto-dismiss on, the pending
     * DismissRunnable is left to close it.
     */
    private void dismissToast() {
        if (!isSupportedRom(context)) {
            compatDelegate.dismissToast();
            return;
        }

        if (popupWindow.isShowing() && !autoDismiss) {
            popupWindow.dismiss();
        }
    }

    // The toast dialog has been pushed outside of the screen
    private boolean isPopupOffscreen(PopupWindow popupWindow) {
        // The default display height is the limit the popup's bottom edge is checked against.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int popHeight = popupWindow.getContentView().getHeight();
        int[] location2 = new int[2];
        popupWindow.getContentView().getLocationOnScreen(location2);
        int y = location2[1];
        // forceDisplay defaults to true, so by default this always returns false, even though the
        // location has already been read.
        if (forceDisplay) {
            return false;
        } else if (y > 0 && y + popHeight < screenHeight) {
            return false;
        }
        return true;
    }

    /**
     * Compares the packed color ints exactly; the context argument is used only on the compat
     * path.
     */
    private boolean matchesItem(Context context, int treeColor, int activeColor) {
        if (!isSupportedRom(this.context)) {
            return compatDelegate.matchesItem(context, treeColor, activeColor);
        }

        return treeColor == activeColor;
    }

    private boolean isToastShowing() {
        if (!isSupportedRom(context)) {
            return compatDelegate.isToastShowing();
        }

        return popupWindow.isShowing();
    }

    /**
     * Color resource chosen for the isolated background; only applyDefaultColors writes it.
     */
    private int activeColorRes;

    /**
     * Clears contentReady first, so a provider that returns null leaves it false and callers take
     * their dismissToast branch. A non-null view replaces whatever the container held.
     */
    private void refreshToastView() {
        if (!isSupportedRom(context)) {
            compatDelegate.refreshToastView();
            return;
        }

        contentReady = false;
        if (viewProvider != null) {
            View mView = viewProvider.createView(this, alphabetPos, itemPos);
            if (mView != null) {
                popupContainer.removeAllViews();
                popupContainer.addView(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                contentReady = true;
            }
        }
    }

    /**
     * Black text when darkRomVersion is set. Otherwise, on ROMs that adapt colors, the highlight
     * text color is used when the background equals the adapted highlight background, and white is
     * used in every other case.
     */
    private void applyTextColor(int activeColor, boolean darkRomVersion) {
        if (!isSupportedRom(context)) {
            compatDelegate.applyTextColor(activeColor, darkRomVersion);
            return;
        }

        if (darkRomVersion) {
            toastView.setTextColor(Color.parseColor("#000000"));
        } else if (RomUtils.supportsColorAdapt(romVersion)) {

            //与字母条色块颜色相同时使用高亮文字色，否则为白色
            int treeColor = adaptColor(context, ResourceUtils.getColor(context, ThemeColorRes.highlightBackground));

            if (matchesItem(context, activeColor, treeColor)) {
                toastView.setTextColor(ResourceUtils.getColor(context, ThemeColorRes.highlightText));

            } else {
                toastView.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            toastView.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Vertical offset last computed or applied; the release animation starts from it, so the popup
     * glides from where it was.
     */
    private int lastOffsetY;

    /**
     * Refreshes the content before computing the position, because the offset depends on the
     * container's measured size. On the first show the popup is anchored to this view and the
     * container plays the AnimRes.exitAnim animation. A dismiss is rescheduled only when no finger
     * is down.
     */
    private void showToast(float fingerPosition) {
        if (!isSupportedRom(context)) {
            compatDelegate.showToast(fingerPosition);
            return;
        }

        int offset[] = new int[2];
        refreshToastView();
        computeToastPosition(offset, fingerPosition);
        lastOffsetY = offset[1];
        if (contentReady) {
            if (!isToastShowing()) {
                // showAsDropDown places the popup relative to this view's bottom-left corner, so
                // negative y offsets lift it above that edge.
                popupWindow.showAsDropDown(this, offset[0], offset[1]);
                if (popupContainer != null) {
                    Animation animation = AnimationUtils.loadAnimation(context, AnimRes.exitAnim);
                    popupContainer.startAnimation(animation);
                }
            }
            if (autoDismiss && !touching) {
                // Removing the task before posting it keeps at most one dismiss pending.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, dismissDelay);
            }
        } else {
            dismissToast();
        }
    }

    /**
     * Loaded on first use and then reused by every release animation.
     */
    private PathInterpolator animInterpolator;
    private ValueAnimator positionAnimator;

    /**
     * Animates the vertical offset over 250 ms. Each frame rounds the value and passes it to
     * updateToastPosition, which uses it in place of the computed y. Example: from -300 to -220, a
     * frame whose interpolated fraction is 0.5 gives -260.
     */
    private void animateToastOffset(final int fingerPosition, int fromOffsetY, int toOffsetY) {
        if (!isSupportedRom(context)) {
            compatDelegate.animateToastOffset(fingerPosition, fromOffsetY, toOffsetY);
            return;
        }

        if (this.animInterpolator == null) {
            // The cast requires the resource to load as a PathInterpolator; any other type throws
            // ClassCastException.
            this.animInterpolator = ((PathInterpolator) AnimationUtils
                    .loadInterpolator(getContext(), AnimRes.enterAnim));
        }
        positionAnimator = ValueAnimator.ofFloat(fromOffsetY, toOffsetY);
        positionAnimator.setInterpolator(this.animInterpolator);
        positionAnimator.setDuration(250);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFloatYpos = (Float) valueAnimator.getAnimatedValue();
                int animatedYpos = Math.round(animatedFloatYpos);
                updateToastPosition(fingerPosition, animatedYpos);
            }
        });
        positionAnimator.start();
    }

    /**
     * Fills offset with the x and y used by showAsDropDown and update. In RTL, x places the popup
     * horizontalGap to the right; otherwise it places it to the left by the gap plus its measured
     * width. For y, fixed mode uses a set gap from the top, follow-touch centers on the clamped
     * touchY, and the default mode centers on fingerPosition.
     */
    private void computeToastPosition(int[] offset, float fingerPosition) {
        if (!isSupportedRom(context)) {
            compatDelegate.computeToastPosition(offset, fingerPosition);
            return;
        }

        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            offset[0] = Math.abs(horizontalGap);
        } else {
            // Measured with an unspecified spec, so the width is the content's own size and the
            // popup's right edge ends one gap before the bar.
            popupContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            offset[0] = -Math.abs(horizontalGap) - popupContainer.getMeasuredWidth();
        }

        if (followColor) {
            // Either branch gives verticalGap + headerOffset - layoutHeight. Example: layoutHeight
            // 1000, gap 120 and header 0 give -880, so the popup's top sits 120 px below the bar's
            // top.
            if (layoutHeight >= verticalGap + headerOffset) {
                offset[1] = (int) -(layoutHeight - verticalGap - headerOffset);
            } else {
                offset[1] = (int) (verticalGap + headerOffset - layoutHeight);
            }
        } else if (followTouch) {
            // In follow-touch mode the caller's position is replaced by the raw touchY, truncated
            // to an int.
            fingerPosition = (int) touchY;
            float headerWithPadding = headerOffset + getPaddingTop();
            // Clamps the position to the centers of the first and last visible items. Example:
            // header plus padding 20, itemHeight 40 and 10 visible items give a range of 40 to
            // 400.
            if (fingerPosition < headerWithPadding + itemHeight / 2f) {
                fingerPosition = headerWithPadding + itemHeight / 2f;
            }
            if (fingerPosition > (getVisibleCount() - 1) * itemHeight + headerWithPadding + itemHeight / 2f) {
                fingerPosition = headerWithPadding + (getVisibleCount() - 1) * itemHeight + itemHeight / 2f;
            }

            if (popupContainer != null) {
                popupContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Centers the popup on the position. Example: layoutHeight 1000, position 400 and
                // popup height 100 give -650, a top 350 px below the bar's top, with its center at
                // 400.
                offset[1] = (int) -(layoutHeight - fingerPosition + popupContainer.getMeasuredHeight() / 2);
            } else {
                offset[1] = (int) -(layoutHeight - fingerPosition);
            }
        } else {
            if (popupContainer != null) {
                popupContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                offset[1] = (int) -(layoutHeight - fingerPosition + popupContainer.getMeasuredHeight() / 2);
            } else {
                offset[1] = (int) -(layoutHeight - fingerPosition);
            }
        }
    }

    /**
     * Recomputes content and offset like showToast, but only moves a popup that is already showing
     * and never opens one.
     */
    private void updateToastPosition(float fingerPosition, int y) {
        if (!isSupportedRom(context)) {
            compatDelegate.updateToastPosition(fingerPosition, y);
            return;
        }

        int offset[] = new int[2];
        refreshToastView();
        computeToastPosition(offset, fingerPosition);
        // -10000 means keep the computed y; any other value, such as an animation frame, overrides
        // it.
        if (y != -10000) {
            offset[1] = y;
        }
        lastOffsetY = offset[1];
        if (contentReady) {
            if (isToastShowing()) {
                // A width and height of -1 keep the popup's current size.
                popupWindow.update(this, offset[0], offset[1], -1, -1);
                if (autoDismiss && !touching) {
                    handler.removeCallbacks(dismissTask);
                    handler.postDelayed(dismissTask, dismissDelay);
                }
            }
        } else {
            dismissToast();
        }
    }

    //滚动时更新toast位置
    private void refreshToastOnScroll(float fingerPosition) {
        // Does not refresh the content, so contentReady reflects the last refresh; a popup judged
        // offscreen is dismissed and its pending dismiss cancelled.
        int offset[] = new int[2];
        computeToastPosition(offset, fingerPosition);
        lastOffsetY = offset[1];
        if (contentReady) {

            if (isPopupOffscreen(popupWindow)) {
                handler.removeCallbacks(dismissTask);
                popupWindow.dismiss();
                return;
            }

            if (popupWindow.isShowing()) {
                popupWindow.update(this, offset[0], offset[1], -1, -1);
                if (autoDismiss && !touching) {
                    handler.removeCallbacks(dismissTask);
                    handler.postDelayed(dismissTask, dismissDelay);
                }
            }
        }
    }

    /**
     * Chooses the toast colors by priority: isolated resources, then an explicitly set
     * toastBgColor, then an enabled theme color other than -1, then the default background. Text
     * color follows through applyTextColor, except in the isolated case, which sets it directly.
     */
    @Override
    protected void applyDefaultColors() {
        if (!isSupportedRom(context)) {
            compatDelegate.applyDefaultColors();
            return;
        }

        super.applyDefaultColors();
        if (toastView != null && thumbDrawable != null) {
            if (isolateResource) {
                activeColorRes = ThemeColorRes.toastBackground;
                thumbDrawable.applyColor(ResourceUtils.getColor(context, activeColorRes));
                toastView.setTextColor(ResourceUtils.getColor(context, ThemeColorRes.isolatedText));
            } else if (toastBgColorSet) {
                applyTextColor(toastBgColor, false);
                thumbDrawable.applyColor(toastBgColor);
            } else if (VThemeIconUtils.isThemeColorEnabled && VThemeIconUtils.getThemeColor(context) != -1) {
                applyTextColor(VThemeIconUtils.getThemeColor(context), false);
                thumbDrawable.applyColor(VThemeIconUtils.getThemeColor(context));
            } else {
                int defaultColor = ResourceUtils.getColor(context, ThemeColorRes.defaultBackground);
                // Outside special mode, ROMs that adapt colors derive the background from the
                // toast background resource instead.
                if (!UiUtils.isSpecialMode() && RomUtils.supportsColorAdapt(romVersion)) {
                    defaultColor = adaptColor(context, ResourceUtils.getColor(context, ThemeColorRes.toastBackground));
                }
                applyTextColor(defaultColor, false);
                thumbDrawable.applyColor(defaultColor);
            }
        }
    }

    /**
     * With auto-dismiss on, a new active index cancels the pending dismiss and hides the popup at
     * once.
     */
    @Override
    protected void setActiveIndex(int activeIndex) {
        if (!isSupportedRom(context)) {
            compatDelegate.setActiveIndex(activeIndex);
            return;
        }

        super.setActiveIndex(activeIndex);
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isSupportedRom(context)) {
            compatDelegate.handleDetachedFromWindow();
            return;
        }

        // Cancelling first keeps a queued DismissRunnable from running after detachment.
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isSupportedRom(context)) {
            compatDelegate.handleLayout(changed, left, top, right, bottom);
            return;
        }

        // The size is stored before the reposition below, so the offset uses the new layoutHeight.
        layoutHeight = bottom - top;
        layoutWidth = right - left;
        super.onLayout(changed, left, top, right, bottom);
        updateToastPosition(getActiveCenterY(), -10000);
    }

    /**
     * Default true, which makes isPopupOffscreen always false, so scrolling never dismisses the
     * popup through that check.
     */
    private boolean forceDisplay = true;

    //设置toast强制显示不消失，默认为true
    public void setForceDisplay(boolean forceDisplay) {
        if (!isSupportedRom(context)) {
            compatDelegate.setForceDisplay(forceDisplay);
            return;
        }

        this.forceDisplay = forceDisplay;
    }

    /**
     * When set, positions come from getActiveCenterY instead of the finger, and scroll changes
     * move the popup.
     */
    private boolean newAnimation = false;

    /**
     * Disabling only clears the flag; the scroll listener stays registered but does nothing while
     * the flag is false.
     */
    public void setNewAnimation(boolean animation) {
        if (!isSupportedRom(context)) {
            compatDelegate.setNewAnimation(animation);
            return;
        }

        this.newAnimation = animation;
        // The listener is only added when no observer is stored yet.
        if (animation && decorScrollObserver == null) {
            // If ActivityUtils.getActivity returns null, the chained calls throw
            // NullPointerException.
            decorScrollObserver = ActivityUtils.getActivity(context).getWindow().getDecorView().getViewTreeObserver();
            decorScrollObserver.addOnScrollChangedListener(scrollListener);
        }
    }

    public void setShowListener(ToastViewProvider provider) {
        if (!isSupportedRom(context)) {
            compatDelegate.setShowListener(provider);
            return;
        }

        // Takes effect on the next refresh; a null provider makes every refresh report no content.
        this.viewProvider = provider;
    }

    /**
     * When the system radius is followed, the theme radius replaces the requested style. Otherwise
     * style 0 maps to 4 dp, 1 to 13 dp, 2 and 3 to 17 dp, and any other value to 13 dp; for
     * example, style 2 at density 3.0 gives 51 px.
     */
    @Override
    protected void setThumbRadius(int radius) {
        if (!isSupportedRom(context)) {
            compatDelegate.setThumbRadius(radius);
            return;
        }

        if (RomUtils.followsSystemRadius(context)) {
            int realySize = VThemeIconUtils.getThemeRadius(context, 100, followRadius);
            thumbDrawable.applyRadius(realySize);
        } else if (toastView != null) {
            switch (radius) {
                case 0:
                    thumbDrawable.applyRadius(DensityUtils.dpToPx(4.0f, density));
                    break;
                case 1:
                    thumbDrawable.applyRadius(DensityUtils.dpToPx(13.0f, density));
                    break;
                case 2:
                case 3:
                    thumbDrawable.applyRadius(DensityUtils.dpToPx(17.0f, density));
                    break;
                default:
                    thumbDrawable.applyRadius(DensityUtils.dpToPx(13.0f, density));
                    break;
            }
        }
    }

    @Override
    protected void setThumbSystemColorByDayModeRom14(int[] themeSystemColors) {
        super.setThumbSystemColorByDayModeRom14(themeSystemColors);
        // Index 2 of the theme colors drives both the background and the text choice.
        int thumbIconColor = themeSystemColors[2];
        // On the compat path toastView stays null, so only the superclass update runs.
        if (toastView != null && thumbDrawable != null) {
            applyTextColor(thumbIconColor, false);
            thumbDrawable.applyColor(thumbIconColor);
        }
    }

    @Override
    protected void setThumbSystemColorNightModeRom14(int[] themeSystemColors) {
        super.setThumbSystemColorNightModeRom14(themeSystemColors);
        // The background uses index 2 adjusted for night, while the text choice uses index 1 and
        // is forced to black when needsDarkText reports so.
        int thumbIconColor = VThemeIconUtils.adjustNightColor(themeSystemColors[2]);
        int thumbTextColor = themeSystemColors[1];
        if (toastView != null && thumbDrawable != null) {
            applyTextColor(thumbTextColor, VThemeIconUtils.needsDarkText(themeSystemColors));
            thumbDrawable.applyColor(thumbIconColor);
        }
    }

    @Override
    protected void setThumbSystemColorRom13AndLess(float density) {
        super.setThumbSystemColorRom13AndLess(density);
        int thumbIconColor = VThemeIconUtils.getSystemThumbColor();
        // -1 is treated as no system color, and the current colors stay.
        if (thumbIconColor == -1) {
            return;
        }

        if (toastView != null && thumbDrawable != null) {
            applyTextColor(thumbIconColor, false);
            thumbDrawable.applyColor(thumbIconColor);
        }
    }


    /**
     * 设置Toast自动隐藏及停留时间，当设置时间小于等于0时关闭自动隐藏
     *
     * @param delayMillis 自定义停留时间
     */
    public void setToastDelayedTime(long delayMillis) {
        if (!isSupportedRom(context)) {
            compatDelegate.setToastDelayedTime(delayMillis);
            return;
        }

        if (delayMillis > 0) {
            autoDismiss = true;
            dismissDelay = delayMillis;
        } else {
            // Disabling does not remove a dismiss that is already posted, but that runnable
            // rechecks autoDismiss and leaves the popup open.
            autoDismiss = false;
        }
    }

    // 固定toast位置
    public void setToastFixed(boolean toastFixed) {
        if (!isSupportedRom(context)) {
            compatDelegate.setToastFixed(toastFixed);
            return;
        }

        // computeToastPosition reads this flag to choose the fixed placement.
        this.followColor = toastFixed;
    }

    @Override
    protected void notifyTouchPosition(MotionEvent event, int alphabetPos, int itemPos, float fingerPosition) {
        // The superclass handles the event first on both paths.
        super.notifyTouchPosition(event, alphabetPos, itemPos, fingerPosition);
        if (!isSupportedRom(context)) {
            compatDelegate.notifyTouchPosition(event, alphabetPos, itemPos, fingerPosition);
            return;
        }

        if (OverlayController.isDebug) {
            OverlayController.debug("vindexbar_6.0.1.1_VToastThumb", "event.getAction() " + event.getAction() + "alphabetPos " + alphabetPos + " ,isShow() " + isToastShowing());
        }
        // Down and move with a non-negative alphabetPos record the positions, mark the finger as
        // down, and show or move the popup; negative positions are ignored. Up and cancel clear
        // touching and, with auto-dismiss on, show the popup, move it in fixed mode, or animate it
        // from lastOffsetY to its computed place. With auto-dismiss off they call dismissToast,
        // which hides it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (alphabetPos >= 0) {
                    this.alphabetPos = alphabetPos;
                    this.itemPos = itemPos;
                    touching = true;
                    if (!isToastShowing()) {
                        showToast(fingerPosition);
                    } else {
                        if (newAnimation) {
                            updateToastPosition(getActiveCenterY(), -10000);
                        } else {
                            updateToastPosition(fingerPosition, -10000);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (OverlayController.isDebug) {
                    OverlayController.debug("vindexbar_6.0.1.1_VToastThumb", "event.getAction() " + event.getAction() + "alphabetPos " + alphabetPos + " ,isShow() " + isToastShowing());
                }
                if (newAnimation) {
                    fingerPosition = getActiveCenterY();
                }
                touching = false;
                if (autoDismiss) {
                    if (!isToastShowing()) {
                        showToast(fingerPosition);
                    } else if (followColor) {
                        updateToastPosition(fingerPosition, -10000);
                    } else {
                        int[] desiredPosition = new int[2];
                        computeToastPosition(desiredPosition, fingerPosition);
                        // Each frame of this animation goes through updateToastPosition, which,
                        // with touching now false, also reschedules the dismiss.
                        animateToastOffset((int) fingerPosition, lastOffsetY, desiredPosition[1]);
                    }
                } else {
                    dismissToast();
                }
                break;
            default:
                if (OverlayController.isDebug) {
                    OverlayController.debug("vindexbar_6.0.1.1_VToastThumb", "event.getAction() nothing");
                }
                break;
        }
    }

    /**
     * Null on the compat path, because the constructor returns before creating it; the color
     * methods check for that null.
     */
    private ToastTextView toastView = null;
    private ThumbBackgroundDrawable thumbDrawable;

    /**
     * Default content provider: it shows a tinted header or footer icon, or an alphabet label, on
     * the shared thumbDrawable background. Its private paint measures text only for the vertical
     * correction in onDraw.
     */
    public class ToastTextView extends TextView implements ToastViewProvider {
        Paint paint;
        Paint.FontMetrics fontMetrics;

        ToastTextView(Context context) {
            super(context, null, AttrRes.defStyleAttr);
            this.paint = new Paint();
            float textSize = scaleDimension(ThemeDimenRes.toastTextSize, getCurrentDensity());
            paint.setTextSize(textSize);
            UiUtils.setViewMode(this, 0);
            fontMetrics = paint.getFontMetrics();
        }

        /**
         * Returns empty text for a null bitmap. Otherwise it tints a copy with the current text
         * color using SRC_IN, which keeps the icon's alpha shape, and wraps it in an ImageSpan
         * over a one-character placeholder.
         */
        private CharSequence createIconText(VToastThumb toastThumb, Bitmap bitmap) {
            if (bitmap == null) {
                return "";
            }
            SpannableString spannableString = new SpannableString("图");
            // Copying leaves the passed bitmap untouched by the tint.
            final Bitmap resultBitMap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBitMap);
            canvas.drawColor(toastView.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);

            Drawable drawable = new BitmapDrawable(getResources(), resultBitMap);

            // The icon is square, the smaller bar side minus twice the padding; for example, 60 by
            // 1000 with padding 10 gives 40.
            int iconSize = Math.min(layoutWidth, layoutHeight) - (toastThumb.getToastIconPadding() * 2);
            drawable.setBounds(0, 0, iconSize, iconSize);
            ImageSpan imageSpan = new ImageSpan(drawable);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * Positions run header, then alphabet, then footer. Example: 2 headers, 26 letters and 1
         * footer give header icons at 0 to 1, letters at 2 to 27, the footer icon at 28, and null
         * otherwise. Letters are looked up by itemPos minus the header count; a failed lookup is
         * logged in debug mode and still returns this view with its old text.
         */
        @Override
        public View createView(VToastThumb toastThumb, int alphabetPos, int itemPos) {
            if (alphabetPos >= 0 && alphabetPos < toastThumb.getHeader().size()) {
                setText(createIconText(toastThumb, toastThumb.getHeader().get(alphabetPos)));
                return this;
            } else if (alphabetPos >= (toastThumb.getAlphabetBackup().size() + toastThumb.getHeader().size()) && (alphabetPos < (toastThumb.getAlphabetBackup().size() + toastThumb.getHeader().size() + toastThumb.getFooter().size()))) {
                setText(createIconText(toastThumb, toastThumb.getFooter().get(alphabetPos - (toastThumb.getAlphabetBackup().size() + toastThumb.getHeader().size()))));
                return this;
            } else {
                setBackground(toastThumb.thumbDrawable);

                if (alphabetPos >= toastThumb.getHeader().size() && alphabetPos < toastThumb.getAlphabetBackup().size() + toastThumb.getHeader().size()) {
                    try {
                        setText(toastThumb.getAlphabetBackup().get(itemPos - toastThumb.getHeader().size()).getLabel());
                    } catch (Exception e) {
                        if (OverlayController.isDebug) {
                            OverlayController.warn("vindexbar_6.0.1.1_VToastThumb", "getView exception=" + e.getStackTrace()[1]);
                        }
                    }
                    return this;
                } else {
                    return null;
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Shifts plain, non-span text so its glyph bounds sit centered. offsetY is the
            // glyph-bounds center minus the line-box center, both measured from the baseline.
            // Shifts above 4 px move the text up, capped at half of viewHeight2 minus the glyph
            // height; for example, 8 with viewHeight2 100 and glyph height 90 is capped at 5.
            // Shifts below -6 px move it down without a cap.
            if (RomUtils.needsTextOffset(mContext)) {
                if (!(getText() instanceof SpannableString)) {
                    Rect bounds = new Rect();
                    String textStr = getText().toString();
                    paint.getTextBounds(textStr, 0, textStr.length(), bounds);
                    float textHeight = fontMetrics.descent - fontMetrics.ascent;
                    int textH = bounds.height();
                    float offsetY = (bounds.top + (bounds.height() - textHeight) / 2) - fontMetrics.ascent;
                    if (offsetY > 4) {
                        float maxOffset = (viewHeight2 - textH) / 2f;
                        offsetY = offsetY > maxOffset ? maxOffset : offsetY;
                        canvas.translate(0, -offsetY);
                    } else if (offsetY < -6) {
                        canvas.translate(0, -offsetY);
                    }
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Called on each show and update with the current positions; a returned view replaces the
     * container's content.
     */
    public interface ToastViewProvider {
        /**
         * 返回null时隐藏toast
         */
        View createView(VToastThumb toastThumb, int alphabetPos, int itemPos);
    }

    /**
     * Stored once, so the scroll listener is added only the first time new animation is enabled.
     */
    private ViewTreeObserver decorScrollObserver;
    /*
     *  处理悬浮窗跟随滚动
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (OverlayController.isDebug) {
                OverlayController.debug("vindexbar_6.0.1.1_VToastThumb", "newAnimation " + newAnimation);
            }
            // Scroll moves apply only in new-animation mode, anchored to the active item's center.
            if (newAnimation) {
                refreshToastOnScroll(getActiveCenterY());
            }
        }
    };

    @Override
    protected void setDynamicColor() {
        // Unlike the night variant, the superclass update runs here before the ROM check, so it
        // applies on both paths.
        super.setDynamicColor();

        if (!isSupportedRom(context)) {
            compatDelegate.setDynamicColor();
            return;
        }

        int thumbColorBg = VThemeIconUtils.getDynamicColor(context, VThemeIconUtils.dynamicStyle, VThemeIconUtils.dayThumbBgKey);
        int thumbColorTxt = VThemeIconUtils.getDynamicColor(context, VThemeIconUtils.dynamicStyle, VThemeIconUtils.dayThumbTextKey);
        // The dynamic colors are applied only once the text view has a background.
        if (toastView != null && toastView.getBackground() != null && thumbDrawable != null) {
            toastView.setTextColor(thumbColorTxt);
            thumbDrawable.applyColor(thumbColorBg);
        }
    }

    @Override
    protected void setDynamicColorNightMode() {
        if (!isSupportedRom(context)) {
            compatDelegate.setDynamicColorNightMode();
            return;
        }


        // Night counterpart that reads the night keys; on the compat path this superclass call is
        // skipped.
        super.setDynamicColorNightMode();
        int thumbColorBg = VThemeIconUtils.getDynamicColor(context, VThemeIconUtils.dynamicStyle, VThemeIconUtils.nightThumbBgKey);
        int thumbColorTxt = VThemeIconUtils.getDynamicColor(context, VThemeIconUtils.dynamicStyle, VThemeIconUtils.nightThumbTextKey);
        if (toastView != null && toastView.getBackground() != null && thumbDrawable != null) {
            toastView.setTextColor(thumbColorTxt);
            thumbDrawable.applyColor(thumbColorBg);
        }
    }
}
