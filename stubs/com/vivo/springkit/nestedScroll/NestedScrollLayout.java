// Stands in for the maker's spring-scroll kit (com.vivo.springkit.nestedScroll.NestedScrollLayout):
// a frame around one scrolling view that reports the view's scrolling to its NestedScrollListener.
// The spring overscroll of the kit is not drawn; onScrollProgress reports 0 when a scroll settles.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import scroll.NestedScrollListener;

public class NestedScrollLayout extends FrameLayout {
    private NestedScrollListener nestedListener;
    private boolean scrolling;

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNestedListener(NestedScrollListener listener) {
        this.nestedListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (nestedListener != null) {
                nestedListener.onScrollChanged(v, x, y, oldX, oldY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (nestedListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                scrolling = true;
                nestedListener.onScrollStart();
            } else if (scrolling && action == MotionEvent.ACTION_UP) {
                scrolling = false;
                nestedListener.onScrollProgress(0f);
                nestedListener.onScrollEnd();
            } else if (scrolling && action == MotionEvent.ACTION_CANCEL) {
                scrolling = false;
                nestedListener.onScrollCancel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
