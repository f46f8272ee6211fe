/*
 * Keyboard container that handles touches for its keys itself: it hit-tests raw screen coordinates
 * against the AreaBean rectangles of the visible fragment and drives each key through its
 * ViewActionListener callbacks. dispatchTouchEvent loads that list from the visible calculator or
 * exchange fragment, building it when empty, and onLayout asks the same fragment to refresh it.
 * onInterceptTouchEvent gives the delete key and, while the history view is visible, the MR key
 * their own handling, and intercepts everything else so onTouchEvent runs. Each key view's tag
 * holds a Boolean pressed flag shared by the press, move, click and release helpers.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.entry.AreaBean;
import com.android.bbkcalculator.exchange.ExchangeFragment;

import java.util.List;

import listener.ViewActionListener;
import util.DisplayUtils;
import vivo.util.VLog;

public class ColorLayout extends LinearLayout {
    private static String TAG = "BBKCalculator/ColorLayout";

    /**
     * Key areas of the visible fragment, reloaded on every dispatch. It stays null until a
     * fragment is visible during a dispatch, and onTouchEvent then defers to the superclass.
     */
    private List<AreaBean> viewList;
    /**
     * Id of the key pressed on a down, or -1 once a move has entered a different key.
     */
    private int pressedId = 0;
    /**
     * Distance in pixels a move must exceed from downX/downY before a drag over the MR key is
     * taken over by this layout.
     */
    private int touchSlop;
    private Calculator calculator;
    private LinearLayout historyView;
    private float downX;
    private float downY;

    public ColorLayout(Context context) {
        super(context);
    }

    public ColorLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context must be the Calculator activity, or this cast fails; the fragments and area
        // lists are read from it on every touch and layout.
        calculator = (Calculator) context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ColorLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private void pressView(int x, int y, AreaBean areaBean, ViewActionListener listener, View view) {
        // Bounds are inclusive on all four sides: for an area with left 0, right 200, top 1000 and
        // bottom 1150, a touch at (200, 1150) still presses it, while (201, 1150) clears its
        // pressed flag.
        if (y < areaBean.getTop() || y > areaBean.getBottom() || x < areaBean.getLeft() || x > areaBean.getRight()) {
            view.setTag(Boolean.valueOf(false));
            return;
        }
        VLog.d(TAG, " ColorLayout actionDown click " + view);
        view.setTag(Boolean.valueOf(true));
        listener.onPressed(view);
        this.pressedId = view.getId();
    }

    private void moveView(int x, int y, AreaBean areaBean, ViewActionListener listener, View view) {
        // A finger leaving a key releases it only if it was flagged pressed, so keys the finger
        // never touched get no callback.
        if (y < areaBean.getTop() || y > areaBean.getBottom() || x < areaBean.getLeft() || x > areaBean.getRight()) {
            if (view.getTag() != null && ((Boolean) view.getTag()).booleanValue()) {
                view.setTag(Boolean.valueOf(false));
                listener.onReleased(view);
                return;
            }
            return;
        }
        // Entering any key flags it pressed, so sliding from one key onto another and lifting
        // there clicks the second key. pressedId becomes -1 when the key entered is not the one
        // pressed on the down.
        view.setTag(Boolean.valueOf(true));
        listener.onMovedInside(view);
        if (this.pressedId != view.getId()) {
            this.pressedId = -1;
        }
    }

    private void clickView(ViewActionListener listener, View view) {
        // Called for every area on an up: only keys still flagged pressed are clicked and then
        // released, and the rest receive onReset.
        if (view.getTag() != null && ((Boolean) view.getTag()).booleanValue()) {
            view.setTag(Boolean.valueOf(false));
            listener.onClick(view);
            listener.onReleased(view);
            return;
        }
        listener.onReset(view);
    }

    private void releaseView(ViewActionListener listener, View view) {
        // Used on cancel, so no key is clicked; pressed keys are released and the others reset.
        if (view.getTag() == null || !((Boolean) view.getTag()).booleanValue()) {
            listener.onReset(view);
            return;
        }
        view.setTag(Boolean.valueOf(false));
        listener.onReleased(view);
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        CalculatorFragment calculatorFragment = calculator.getCalculatorFragment();
        ExchangeFragment exchangeFragment = calculator.getExchangeFragment();
        // When neither fragment is visible, viewList keeps whatever list the last dispatch loaded.
        if (calculatorFragment != null && calculatorFragment.isVisible()) {
            // An empty list is built before use; the calculator fragment gets 1 when the
            // toggle_inv key is selected and 0 otherwise, including layouts without that key.
            if (calculatorFragment.getAreaList() != null && calculatorFragment.getAreaList().size() == 0) {
                if (findViewById(R.id.toggle_inv) != null) {
                    if (((TndText) findViewById(R.id.toggle_inv)).isSelected()) {
                        calculatorFragment.initAreaList(1);
                    } else {
                        calculatorFragment.initAreaList(0);
                    }
                } else {
                    calculatorFragment.initAreaList(0);
                }
            }
            viewList = calculatorFragment.getAreaList();
        } else if (exchangeFragment != null && exchangeFragment.isVisible()) {
            if (exchangeFragment.getAreaList() != null && exchangeFragment.getAreaList().size() == 0) {
                exchangeFragment.initAreaList();
            }
            viewList = exchangeFragment.getAreaList();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        CalculatorFragment calculatorFragment = calculator.getCalculatorFragment();
        int action = motionEvent.getAction();
        KeyButton keyButton;
        if (calculatorFragment == null || !calculatorFragment.isVisible()) {
            keyButton = findViewById(R.id.e_del);
        } else {
            keyButton = findViewById(R.id.del);
        }
        historyView = (LinearLayout) findViewById(R.id.history_view);
        int[] location;
        int left;
        int measuredWidth;
        int measuredHeight;
        if (keyButton != null) {
            location = new int[2];
            keyButton.getLocationOnScreen(location);
            left = location[0];
            int top = location[1];
            measuredWidth = keyButton.getMeasuredWidth() + left;
            measuredHeight = keyButton.getMeasuredHeight() + top;
            if (motionEvent.getRawY() >= top && motionEvent.getRawY() <= measuredHeight && motionEvent.getRawX() >= left && motionEvent.getRawX() <= measuredWidth) {
                // While the history list is shown, the delete key is only handled here in some layouts
                boolean handleDelete;
                // With the history view absent or not VISIBLE (0), the delete key is handled here.
                // Otherwise large screens ask the fragment, and other screens handle it only when
                // the orientation is not portrait (1).
                if (DisplayUtils.isLargeScreen(calculator)) {
                    handleDelete = historyView == null || historyView.getVisibility() != 0
                            || calculatorFragment.canHandleDelete();
                } else {
                    handleDelete = historyView == null || historyView.getVisibility() != 0
                            || 1 != getResources().getConfiguration().orientation;
                }
                if (handleDelete) {
                    // Values 1, 6, 262 and 518 are ACTION_UP and ACTION_POINTER_UP for pointer
                    // indexes 0, 1 and 2; lifting on the key releases it, then clicks it.
                    if (action == 6 || action == 262 || action == 518 || action == 1) {
                        keyButton.setTag(Boolean.valueOf(false));
                        keyButton.onReleased(keyButton);
                        keyButton.onClick(keyButton);
                    }
                    if (action == 5 || action == 261 || action == 517 || action == 0) {
                        // On a down (0, or pointer-down 5, 261, 517), every area's pressed flag is
                        // cleared first, so only the delete key is left flagged pressed.
                        for (int index = 0; index < viewList.size(); index++) {
                            AreaBean areaBean = viewList.get(index);
                            if (areaBean != null) {
                                areaBean.getmView().setTag(Boolean.valueOf(false));
                            }
                        }
                        keyButton.setTag(Boolean.valueOf(true));
                        keyButton.onPressed(keyButton);
                        pressedId = keyButton.getId();
                    }
                    // Returns the default decision rather than true, so this path does not itself
                    // claim the gesture for onTouchEvent.
                    return super.onInterceptTouchEvent(motionEvent);
                }
            }
        }
        // While the history list shows, only a drag that moves over the MR key is intercepted, and
        // other touches take the default path. The MR key id depends on whether this is the
        // landscape keyboard.
        if (historyView != null && historyView.getVisibility() == 0) {
            ColorMrText colorMrText;
            if (getId() == R.id.keyboard_land_layout) {
                colorMrText = (ColorMrText) findViewById(R.id.mr_land);
            } else {
                colorMrText = (ColorMrText) findViewById(R.id.mr);
            }
            location = new int[2];
            colorMrText.getLocationOnScreen(location);
            left = location[0];
            int top = location[1];
            measuredWidth = colorMrText.getMeasuredWidth() + left;
            measuredHeight = colorMrText.getMeasuredHeight() + top;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (isTouchInside(motionEvent, top, left, measuredWidth, measuredHeight)) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                }
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (isTouchInside(motionEvent, top, left, measuredWidth, measuredHeight)) {
                    // Example: with a touch slop of 24 pixels, a down at (100, 200) and a move to
                    // (130, 205) give a dx of 30, which is above 24, so the layout takes the
                    // gesture over; a move to (110, 210) does not.
                    if (Math.abs(motionEvent.getRawX() - downX) > touchSlop || Math.abs(motionEvent.getRawY() - downY) > touchSlop) {
                        return true;
                    }
                }
            }
            return super.onInterceptTouchEvent(motionEvent);
        }
        VLog.d(TAG, " onInterceptTouchEvent btn touch ");
        // Everything else is intercepted, so keys are driven by onTouchEvent's area hit test
        // rather than by their own touch handling.
        return true;
    }

    /**
     * Refreshes the visible fragment's area list after each layout, so the rectangles used for hit
     * testing match the keys' current positions.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        CalculatorFragment calculatorFragment = calculator.getCalculatorFragment();
        ExchangeFragment exchangeFragment = calculator.getExchangeFragment();
        if (calculatorFragment != null && calculatorFragment.isVisible()) {
            calculatorFragment.updateAreaList();
        } else if (exchangeFragment != null && exchangeFragment.isVisible()) {
            exchangeFragment.updateAreaList();
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        AreaBean areaBean;
        View view;
        // Without an area list, because no fragment was visible on dispatch, the event falls
        // through to the default handling.
        if (viewList == null) {
            VLog.d(TAG, "onTouchEvent: mViewList == null");
            return super.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        int rawX;
        int rawY;
        // Actions are raw getAction values, so a pointer-down with index 1 or 2 arrives as 261 or
        // 517 and is handled like a first down. Every area view must be a TndText or a KeyButton
        // for the casts below.
        if (!(action == 0 || action == 5 || action == 261 || action == 517)) {
            if (action != 1) {
                if (action == 2) {
                    rawX = (int) motionEvent.getRawX();
                    rawY = (int) motionEvent.getRawY();
                    for (action = 0; action < viewList.size(); action++) {
                        areaBean = viewList.get(action);
                        if (areaBean != null) {
                            view = areaBean.getmView();
                            if (view instanceof TndText) {
                                TndText tndText = (TndText) view;
                                moveView(rawX, rawY, areaBean, tndText, tndText);
                            } else {
                                KeyButton keyButton = (KeyButton) view;
                                moveView(rawX, rawY, areaBean, keyButton, keyButton);
                            }
                        }
                    }
                    return super.onTouchEvent(motionEvent);
                }
                // Anything other than cancel (3), ACTION_UP and the pointer-up codes 6, 262 and
                // 518 goes to the default handling without touching the keys.
                if (action != 3) {
                    if (!(action == 6 || action == 262)) {
                        if (action != 518) {
                            return super.onTouchEvent(motionEvent);
                        }
                    }
                } else {
                    for (action = 0; action < viewList.size(); action++) {
                        areaBean = viewList.get(action);
                        if (areaBean != null) {
                            view = areaBean.getmView();
                            if (view instanceof TndText) {
                                TndText tndText2 = (TndText) view;
                                releaseView(tndText2, tndText2);
                            } else {
                                KeyButton keyButton2 = (KeyButton) view;
                                releaseView(keyButton2, keyButton2);
                            }
                        }
                    }
                    return super.onTouchEvent(motionEvent);
                }
            }
            for (action = 0; action < viewList.size(); action++) {
                areaBean = viewList.get(action);
                if (areaBean != null) {
                    view = areaBean.getmView();
                    if (view instanceof TndText) {
                        TndText tndText3 = (TndText) view;
                        clickView(tndText3, tndText3);
                    } else {
                        KeyButton keyButton3 = (KeyButton) view;
                        clickView(keyButton3, keyButton3);
                    }
                }
            }
            return super.onTouchEvent(motionEvent);
        }
        rawX = (int) motionEvent.getRawX();
        rawY = (int) motionEvent.getRawY();
        for (action = 0; action < viewList.size(); action++) {
            areaBean = viewList.get(action);
            if (areaBean != null) {
                view = areaBean.getmView();
                if (view instanceof TndText) {
                    TndText tndText4 = (TndText) view;
                    pressView(rawX, rawY, areaBean, tndText4, tndText4);
                } else {
                    KeyButton keyButton4 = (KeyButton) view;
                    pressView(rawX, rawY, areaBean, keyButton4, keyButton4);
                }
            }
        }
        VLog.d(TAG, " onTouchEvent ACTION_DOWN ");
        // Returning true on a down claims the rest of the gesture for this layout.
        return true;
    }

    private boolean isTouchInside(MotionEvent motionEvent, int top, int left, int right, int bottom) {
        if (motionEvent.getRawY() < ((float) top) || motionEvent.getRawY() > ((float) bottom) || motionEvent.getRawX() < ((float) left) || motionEvent.getRawX() > ((float) right)) {
            return false;
        }
        return true;
    }
}
