// Stands in for the maker's UI library scroll view (com.torviria.widget.scrollbar.VFastScrollView):
// a ScrollView exposing its scroll offset, extent and range, with the members the fast-scroll host
// (app.scroll.indent.ScrollViewAccessor) calls.
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VFastScrollView extends ScrollView {
    public VFastScrollView(Context context, AttributeSet attrs) {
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
