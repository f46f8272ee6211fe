// Stands in for the maker's UI library scroll view (com.torviria.widget.scrollbar
// VFastNestedScrollView): a NestedScrollView (its fast-scroll bar is not drawn).
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class VFastNestedScrollView extends NestedScrollView {
    public VFastNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /** Horizontal extent (the library spells it so). */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /** Scrolls to the vertical offset y (the fast-scroll bar's drag target). */
    public void scrollToVerticalOffset(int y) {
        scrollTo(getScrollX(), y);
    }
}
