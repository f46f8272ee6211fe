// Stands in for the maker's UI library compat toast index bar (com.torviria.widget.components
// .indexbar.CompatThumb): on ROMs VToastThumb does not support, the plain delegate bar plus a
// popup "toast" beside it showing the touched label, with the members VToastThumb calls.
package com.torviria.widget.components.indexbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class CompatThumb extends ThumbDelegate {
    private final VToastThumb toastThumb;
    private final FrameLayout popupContainer;
    final PopupWindow popupWindow;
    /** The toast hides by itself a while after the finger leaves. */
    boolean autoDismiss = true;
    private final TextView defaultToastView;
    private final GradientDrawable toastBackground = new GradientDrawable();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = this::dismissToast;
    private VToastThumb.ToastViewProvider viewProvider;
    private int alphabetPos;
    private int itemPos;
    private long dismissDelay = 2000L;
    private boolean forceDisplay = true;
    private boolean toastFixed;
    private boolean newAnimation;
    private ValueAnimator offsetAnimator;

    public CompatThumb(Context context, AttributeSet attrs, VToastThumb toastThumb) {
        super(context, attrs, 0, toastThumb);
        this.toastThumb = toastThumb;
        popupContainer = new FrameLayout(context);
        popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultToastView = new TextView(context);
        int size = (int) (52 * density);
        defaultToastView.setMinWidth(size);
        defaultToastView.setMinHeight(size);
        defaultToastView.setGravity(Gravity.CENTER);
        defaultToastView.setTextSize(24);
        defaultToastView.setTextColor(0xFFFFFFFF);
        toastBackground.setCornerRadius(13 * density);
        toastBackground.setColor(0xFF3A7BF0);
        defaultToastView.setBackground(toastBackground);
    }

    public void dismissToast() {
        handler.removeCallbacks(dismissTask);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean matchesItem(Context context, int treeColor, int activeColor) {
        return treeColor == activeColor;
    }

    public boolean isToastShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Puts the provider's view, or the plain label view, into the popup.
     */
    public void refreshToastView() {
        View view = null;
        if (viewProvider != null) {
            view = viewProvider.createView(toastThumb, alphabetPos, itemPos);
        } else if (alphabetPos >= 0 && alphabetPos < alphabetBackup.size()) {
            defaultToastView.setText(alphabetBackup.get(alphabetPos).getLabel());
            view = defaultToastView;
        }
        popupContainer.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            popupContainer.addView(view);
        }
    }

    public void applyTextColor(int activeColor, boolean darkRomVersion) {
        defaultToastView.setTextColor(darkRomVersion ? 0xFF000000 : 0xFFFFFFFF);
        toastBackground.setColor(activeColor);
    }

    public void showToast(float fingerPosition) {
        refreshToastView();
        if (popupContainer.getChildCount() == 0 || !toastThumb.isAttachedToWindow()) {
            dismissToast();
            return;
        }
        int[] offset = new int[2];
        computeToastPosition(offset, fingerPosition);
        if (popupWindow.isShowing()) {
            popupWindow.update(toastThumb, offset[0], offset[1], -1, -1);
        } else {
            popupWindow.showAsDropDown(toastThumb, offset[0], offset[1]);
        }
    }

    public void animateToastOffset(final int fingerPosition, int fromOffsetY, int toOffsetY) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        if (!newAnimation) {
            updateToastPosition(fingerPosition, toOffsetY);
            return;
        }
        offsetAnimator = ValueAnimator.ofInt(fromOffsetY, toOffsetY);
        offsetAnimator.setDuration(150);
        offsetAnimator.addUpdateListener(a -> updateToastPosition(fingerPosition, (int) a.getAnimatedValue()));
        offsetAnimator.start();
    }

    /**
     * Beside the bar (left of it in LTR), centred on the finger, or at the top when fixed.
     */
    public void computeToastPosition(int[] offset, float fingerPosition) {
        popupContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int gap = (int) (8 * density);
        if (toastThumb.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            offset[0] = toastThumb.getWidth() + gap;
        } else {
            offset[0] = -gap - popupContainer.getMeasuredWidth();
        }
        float y = toastFixed ? 40 * density + popupContainer.getMeasuredHeight() / 2f : fingerPosition;
        offset[1] = (int) -(toastThumb.getHeight() - y + popupContainer.getMeasuredHeight() / 2f);
    }

    public void updateToastPosition(float fingerPosition, int y) {
        int[] offset = new int[2];
        refreshToastView();
        computeToastPosition(offset, fingerPosition);
        if (y != -10000) {
            offset[1] = y;
        }
        if (popupWindow.isShowing()) {
            popupWindow.update(toastThumb, offset[0], offset[1], -1, -1);
        }
    }

    public void handleDetachedFromWindow() {
        dismissToast();
    }

    public void handleLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayout(changed, left, top, right, bottom);
        if (popupWindow.isShowing()) {
            updateToastPosition(getActiveCenterY(), -10000);
        }
    }

    public void setForceDisplay(boolean forceDisplay) {
        this.forceDisplay = forceDisplay;
    }

    public void setNewAnimation(boolean animation) {
        newAnimation = animation;
    }

    public void setShowListener(VToastThumb.ToastViewProvider provider) {
        viewProvider = provider;
    }

    public void setToastDelayedTime(long delayMillis) {
        dismissDelay = delayMillis;
    }

    public void setToastFixed(boolean toastFixed) {
        this.toastFixed = toastFixed;
    }

    public void setDynamicColor() {
        updateThemeColor();
    }

    public void setDynamicColorNightMode() {
        updateThemeColor();
    }

    @Override
    public void setToastBgColor(int color) {
        super.setToastBgColor(color);
        toastBackground.setColor(color);
    }

    /**
     * Shows the toast while the finger is down (when display is on) and hides it the set delay
     * after the finger leaves.
     */
    @Override
    public void notifyTouchPosition(MotionEvent event, int position, int simpledPosition, float itemCenterY) {
        alphabetPos = simpledPosition;
        itemPos = position;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handler.removeCallbacks(dismissTask);
                if (forceDisplay) {
                    showToast(itemCenterY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoDismiss) {
                    handler.postDelayed(dismissTask, dismissDelay);
                }
                break;
            default:
                break;
        }
    }
}
