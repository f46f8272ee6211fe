/*
 * Keypad container that takes over touch handling from its button children, so one finger can
 * slide across keys. A down picks the BaseSymbolText under the finger, marks it pressed and starts
 * a long-press timer. Moves switch the pressed key as the finger crosses keys. An up clicks the
 * current key unless its long press already fired, then releases it. selectedView,
 * longPressRunnable and longPressTriggered carry the state between these steps. While TalkBack is
 * on, the layout steps aside and the children get touches normally.
 */
package com.android.bbkcalculator.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.bbkcalculator.keybord.BaseSymbolText;
import com.android.bbkcalculator.keybord.TndText;

import sound.TonePlayer;
import app.util.LogUtils;
import app.util.TalkBackUtils;

public class ButtonGroupLayout extends ConstraintLayout {
    private final static String TAG = "ButtonGroupLayout";
    /**
     * Key currently pressed by the gesture, or null when the finger is over no key.
     */
    private BaseSymbolText selectedView;
    /**
     * Created without a looper argument, this Handler posts to the thread that built the view, so
     * long-press callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable longPressRunnable;
    /**
     * Set when the long-press callback runs and reset on the next down. While it is set, moves no
     * longer change the key and the final up skips the click.
     */
    private boolean longPressTriggered;

    public ButtonGroupLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Removing the callback and nulling the reference keeps at most one long press pending.
     */
    private void cancelPendingLongPress() {
        if (this.longPressRunnable != null) {
            this.handler.removeCallbacks(this.longPressRunnable);
            this.longPressRunnable = null;
        }
    }

    /**
     * Scans children from last to first, so where children overlap the one drawn on top wins.
     * Visibility 0 is View.VISIBLE, and the edges are inclusive, so a point on a boundary shared
     * by two keys goes to the later child. A visible hit that isn't a BaseSymbolText is skipped
     * and the search continues beneath it. Null means there is no key under the point. Coordinates
     * are compared with child layout positions, ignoring any translation.
     */
    private BaseSymbolText findViewAtPosition(float f, float f2) {
        BaseSymbolText result;
        for (int i = this.getChildCount() - 1; i >= 0; --i) {
            View child = this.getChildAt(i);
            if ((child.getVisibility() == 0) && (f >= child.getLeft()) && (f <= child.getRight()) && (f2 >= child.getTop()) && (f2 <= child.getBottom())) {
                LogUtils.logDebug(TAG, "findViewAtPosition inside");
                if (child instanceof BaseSymbolText) {
                    return (BaseSymbolText) child;
                }
                LogUtils.logDebug(TAG, "child isn't ColorBaseText" + child);
            }
        }
        result = null;
        return result;
    }

    /**
     * Runs from the handler after the timeout. It sets the flag before calling performLongClick,
     * so the up that follows will not also click.
     */
    private void performLongPress() {
        this.longPressTriggered = true;
        if (this.selectedView != null) {
            LogUtils.logDebug(TAG, this.selectedView.getText() + " performLongClick");
            this.selectedView.performLongClick();
        }
    }

    /**
     * The delay is the system long-press timeout, and only keys whose isCanLongPress returns true
     * get one. Any earlier pending callback is dropped first.
     */
    private void scheduleLongPress() {
        this.cancelPendingLongPress();
        BaseSymbolText selectView = this.selectedView;
        if (selectView != null && selectView.isCanLongPress()) {
            this.longPressRunnable = () -> ButtonGroupLayout.this.performLongPress();
            this.handler.postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
            LogUtils.logDebug(TAG, "longPressHandler postDelayed");
        }
    }

    /**
     * Moving from key A to key B calls onPressUp on A, then onPressDown on B. Selecting the key
     * that is already selected skips both calls but still restarts the long-press timer. A null
     * argument releases the current key and leaves nothing selected, with no new timer.
     */
    private void setSelectedView(BaseSymbolText view) {
        if (view != null) {
            LogUtils.logDebug(TAG, view.getText() + " is SelectedView");
            if (this.selectedView != view) {
                if (this.selectedView != null) {
                    LogUtils.logDebug(TAG, this.selectedView.getText() + " new view so selectedView.endUp");
                    this.selectedView.onPressUp(this.selectedView);
                }

                LogUtils.logDebug(TAG, view.getText() + " selectedView.startDown");
                view.onPressDown(view);
            }

            this.selectedView = view;
            this.scheduleLongPress();
        } else {
            LogUtils.logDebug(TAG, "view is null = true");
            if (this.selectedView != null) {
                LogUtils.logDebug(TAG, this.selectedView.getText() + " view == null so selectedView.endUp");
                this.selectedView.onPressUp(this.selectedView);
            }

            this.selectedView = null;
        }
    }

    private void handleTouchDown(MotionEvent event) {
        this.setSelectedView(this.findViewAtPosition(event.getX(), event.getY()));
        // The flag is cleared after selecting, so each gesture starts with clicks allowed even if
        // the previous gesture ended in a long press.
        this.longPressTriggered = false;
    }

    /**
     * Staying on the same key returns early, so that key's long-press timer keeps running. Only a
     * change of key, or leaving all keys, cancels it.
     */
    private void handleHover(MotionEvent event) {
        if (!this.longPressTriggered) {
            BaseSymbolText wrapper = this.findViewAtPosition(event.getX(), event.getY());
            if (wrapper != null && wrapper == this.selectedView) {
                return;
            }
            this.cancelPendingLongPress();
            if (wrapper == null) {
                LogUtils.logInfo(TAG, "onHoverEvent out of all child view.");
            }

            this.setSelectedView(wrapper);
        }
    }

    /**
     * Calls onPressUp on every direct BaseSymbolText child except TndText ones, whether or not
     * that child was pressed.
     */
    private void releaseAllButtons() {
        for (int i = this.getChildCount() - 1; i >= 0; --i) {
            View child = this.getChildAt(i);
            if ((child instanceof BaseSymbolText) && !(child instanceof TndText)) {
                ((BaseSymbolText) child).onPressUp(child);
            }
        }

    }

    // Touches are consumed here so that the buttons are driven by this layout
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With TalkBack on, returning false lets touches reach the keys directly.
        if (TalkBackUtils.isTalkBackEnabled()) {
            return false;
        } else {
            LogUtils.logInfo(TAG, "onInterceptTouchEvent() " + event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN && !TalkBackUtils.isTalkBackEnabled()) {
                this.handleTouchDown(event);
            }

            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TalkBackUtils.isTalkBackEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN -> {
                    LogUtils.logDebug(TAG, "findViewAtPosition(event.getX(), event.getY()) " + this.findViewAtPosition(event.getX(), event.getY()));
                    // The down was already run through handleTouchDown when it was intercepted, so
                    // the same key is found again here. setSelectedView then skips onPressDown and
                    // only restarts the timer, and the tone plays once per down on a key.
                    BaseSymbolText wrapper = findViewAtPosition(event.getX(), event.getY());
                    this.setSelectedView(findViewAtPosition(event.getX(), event.getY()));
                    if (wrapper != null) {
                        TonePlayer.getInstance().playTone(wrapper.getToneType());
                    }

                }
                case MotionEvent.ACTION_UP -> {
                    this.cancelPendingLongPress();
                    // A click fires only when no long press ran during the gesture. The key is
                    // released either way and the selection is cleared.
                    if (this.selectedView != null) {
                        LogUtils.logDebug(TAG, this.selectedView.getId() + " selectedView.performClick");
                        if (!this.longPressTriggered) {
                            LogUtils.logDebug(TAG, this.selectedView.getText() + " selectedView.performClick");
                            this.selectedView.performClick();
                        }

                        this.selectedView.onPressUp(this.selectedView);
                    }

                    this.selectedView = null;
                }
                // Finger moves act like hovering: the key under the finger becomes the pressed
                // one.
                case MotionEvent.ACTION_MOVE -> {
                    this.handleHover(event);
                }
                // A cancel stops any pending long press and releases the keys through
                // releaseAllButtons.
                case MotionEvent.ACTION_CANCEL -> {
                    this.cancelPendingLongPress();
                    this.releaseAllButtons();
                }
                // Other actions, such as secondary-pointer downs and ups, whose action value
                // carries a pointer index, fall through to the base class and return its result.
                default -> {
                    return super.onTouchEvent(event);
                }
            }

            return true;
        }
    }

    /**
     * Only direct BaseSymbolText children get the listener. It runs when the ACTION_UP branch
     * calls performClick.
     */
    public void setAllChildOnClickListener(OnClickListener l) {
        LogUtils.logInfo(TAG, "getChildCount() " + this.getChildCount());

        for (int i = this.getChildCount() - 1; i >= 0; --i) {
            View child = this.getChildAt(i);
            if (child instanceof BaseSymbolText) {
                child.setOnClickListener(l);
            }
        }

    }

    /**
     * Passes the flag to every direct BaseSymbolText child; other children are ignored.
     */
    public void setFunction(boolean isFunc) {
        for (int i = this.getChildCount() - 1; i >= 0; --i) {
            View child = this.getChildAt(i);
            if (child instanceof BaseSymbolText) {
                ((BaseSymbolText) child).setFunction(isFunc);
            }
        }

    }
}
