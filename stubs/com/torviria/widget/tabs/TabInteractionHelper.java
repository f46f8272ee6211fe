// Stands in for the maker's UI library touch helper of vertical tab layouts
// (com.torviria.widget.tabs.TabInteractionHelper): a tap on a tab selects it.
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torviria.widget.tabs.internal.BaseTabLayout;

public class TabInteractionHelper {
    private final BaseTabLayout layout;
    private final int touchSlop;
    private float downX;
    private float downY;

    public TabInteractionHelper(BaseTabLayout layout, Context context) {
        this.layout = layout;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Taps are handled by the tab views themselves; a drag is taken over by the layout. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
    }

    /** A touch that ends without moving past the slop selects the tab under it. */
    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) <= touchSlop) {
                    float x = ev.getX() + layout.getScrollX();
                    for (int i = 0; i < layout.getTabCount(); i++) {
                        BaseTabLayout.TabItem tab = layout.getTabAt(i);
                        View v = tab.view;
                        if (x >= v.getLeft() && x < v.getRight()) {
                            tab.select();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
