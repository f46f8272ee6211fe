// Stands in for the refresh header base class of the maker's spring-scroll kit
// (com.vivo.springkit.nestedScroll.nestedrefresh, shipped under a scrambled name). A child of
// NestedScrollRefreshLoadMoreLayout that is a RefreshHeaderView is its header: it sits above the content, comes
// into view as the content is pulled down (its alpha follows the pull), and onRefreshFinished() puts it back to rest.
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefreshHeaderView extends FrameLayout {

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAlpha(0f);
    }

    /** The refresh is over: the header goes back to its resting (hidden) state. */
    public void onRefreshFinished() {
        setAlpha(0f);
    }

    /** Pull progress, 0 (at rest) .. 1 (refresh distance reached or refreshing). */
    void onPullProgress(float progress) {
        setAlpha(Math.max(0f, Math.min(1f, progress)));
    }
}
