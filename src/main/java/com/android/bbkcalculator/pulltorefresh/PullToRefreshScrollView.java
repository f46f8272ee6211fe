/*
 * Makes the pull-to-refresh base view work with vertical scrolling content by supplying a
 * ScrollView as the refreshable child and reporting when that content is at its top or bottom
 * edge. Both readiness checks read the scroll offset of the wrapper from
 * getmRefreshableViewWrapper, not of the ScrollView directly.
 */
package com.android.bbkcalculator.pulltorefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase {
    /**
     * Class-wide value shared by every instance. It starts at -1 and getmFlag exposes it.
     */
    private static int mFlag = -1;


    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public static int getmFlag() {
        return mFlag;
    }

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Private, so the constructors taking a mode and an animation style can only be called from
     * inside this class.
     */
    private PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    private PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * When SDK_INT is 9 or above the child is an InternalScrollView that also receives this view.
     * Below that it is a plain ScrollView built from the same attributes.
     */
    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        ScrollView scrollView;
        if (Build.VERSION.SDK_INT >= 9) {
            scrollView = new InternalScrollView(context, attrs, this);
        } else {
            scrollView = new ScrollView(context, attrs);
        }

        return scrollView;
    }

    protected boolean isReadyForPullStart() {
        // Ready to pull from the start only when the wrapper is scrolled exactly to the top.
        return getmRefreshableViewWrapper().getScrollY() == 0;
    }

    /**
     * Compares the wrapper's scrollY with the first child's height minus this view's height. For
     * example, a 1500 px child in a 1000 px view gives true once scrollY reaches 500. With no
     * child the method returns false.
     */
    protected boolean isReadyForPullEnd() {
        FrameLayout frameLayout = getmRefreshableViewWrapper();
        View scrollViewChild = frameLayout.getChildAt(0);
        if (scrollViewChild != null) {
            return getmRefreshableViewWrapper().getScrollY() >= scrollViewChild.getHeight() - getHeight();
        }
        return false;
    }

}
