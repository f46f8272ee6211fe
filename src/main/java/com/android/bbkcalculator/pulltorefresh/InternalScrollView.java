package com.android.bbkcalculator.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView a PullToRefreshScrollView scrolls. At its top or bottom the owner (the
 * PullToRefreshScrollView, through PullToRefreshBase's touch handling) takes over the drag as a pull.
 */
public class InternalScrollView extends ScrollView {

    public InternalScrollView(Context context, AttributeSet attrs, PullToRefreshScrollView owner) {
        // attrs are passed to ScrollView, so attributes set in XML apply to this inner view.
        super(context, attrs);
        // The owner's pull replaces the overscroll glow at the edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
