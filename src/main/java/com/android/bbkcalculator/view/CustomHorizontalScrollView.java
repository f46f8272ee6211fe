/*
 * Horizontal scroller whose touch scrolling can be switched off by a flag. When the flag is off,
 * onTouchEvent returns false so drags no longer scroll it. setSmoothScrollingEnabled ties
 * fillViewport to the same flag.
 */
package com.android.bbkcalculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.util.LogUtils;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private boolean scrollingEnabled = true;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.logDebug("CustomHorizontalScrollView", "onInterceptTouchEvent: " + ev.getAction());
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        LogUtils.logDebug("CustomHorizontalScrollView", "setScrollingEnabled:  enabled=" + enabled);
        // Only the flag changes and a layout is requested. fillViewport is recomputed only on the
        // next setSmoothScrollingEnabled call.
        scrollingEnabled = enabled;
        requestLayout();
    }

    @Override
    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        // While scrolling is enabled, fillViewport follows the smooth-scrolling value, so true
        // stretches the child to at least the viewport width. While it is disabled, fillViewport
        // is forced off and the smooth-scrolling setting keeps its old value.
        if (scrollingEnabled) {
            super.setSmoothScrollingEnabled(smoothScrollingEnabled);
            setFillViewport(smoothScrollingEnabled);
        } else {
            setFillViewport(false);
        }
    }
}
