package com.android.bbkcalculator.entry;

import android.view.View;

/**
 * A key of the touch-area list: the key view and its bounds in screen coordinates.
 */
public class AreaBean {
    private final View mView;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public AreaBean(View view, int left, int top, int right, int bottom) {
        this.mView = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Reads the bounds of the view as it is now laid out on screen.
     */
    public static AreaBean of(View view) {
        AreaBean bean = new AreaBean(view, 0, 0, 0, 0);
        bean.update();
        return bean;
    }

    /**
     * Call again after layout, scrolling or a move on screen; the stored bounds do not follow the
     * view by themselves.
     */
    public void update() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        // Bounds are in screen coordinates. For example, a view at x 100 with width 50 gives left
        // 100 and right 150.
        right = left + mView.getWidth();
        bottom = top + mView.getHeight();
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public View getmView() {
        return mView;
    }
}
