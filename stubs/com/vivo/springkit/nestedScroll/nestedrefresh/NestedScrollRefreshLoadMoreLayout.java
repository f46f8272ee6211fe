// Stands in for the nested-scroll refresh layout of the maker's spring-scroll kit
// (com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout), with the members
// the app calls: setOnRefreshListener, setScrollCallback, setRefreshing and isLoadingMore.
// A FrameLayout that lets its content be pulled down when the content is at its top (pushed up when
// at its bottom, springing back); a pull let go beyond the refresh distance starts a refresh and
// calls the listener. Children that are RefreshHeaderView act as the refresh header above the content.
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import refresh.ScrollCallback;

public class NestedScrollRefreshLoadMoreLayout extends FrameLayout {

    /** Called when a pull-down is let go beyond the refresh distance. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final long SETTLE_DURATION_MS = 250L;

    private final int touchSlop;
    private final float refreshDistance;
    private OnRefreshListener refreshListener;
    private ScrollCallback scrollCallback;
    private ValueAnimator settleAnimator;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean refreshing;
    private boolean loadingMore;
    private float offset;

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 64f * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the listener called when a pull starts a refresh. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Sets the callback told about pulls and offsets. */
    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    /** Starts (true: header held in view) or ends (false: content springs back) the refresh state. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            settleTo(refreshDistance);
        } else {
            settleTo(0f);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RefreshHeaderView) {
                    ((RefreshHeaderView) child).onRefreshFinished();
                }
            }
        }
    }

    /** Whether a load-more is running; this layout is given no load-more listener, so none starts. */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset(offset, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!dragging) {
                    checkDragStart(y);
                } else {
                    float next = offset + (y - lastY) * DRAG_RATE;
                    // A pull never crosses the rest position into the other direction.
                    if ((offset > 0f && next < 0f) || (offset < 0f && next > 0f)) {
                        next = 0f;
                    }
                    lastY = y;
                    applyOffset(next, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void checkDragStart(float y) {
        float dy = y - downY;
        if (dragging || Math.abs(dy) <= touchSlop) {
            return;
        }
        if ((dy > 0 && !contentCanScroll(-1)) || (dy < 0 && !contentCanScroll(1))) {
            dragging = true;
            lastY = y;
            if (settleAnimator != null) {
                settleAnimator.cancel();
            }
            if (scrollCallback != null) {
                scrollCallback.onStart();
            }
        }
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof RefreshHeaderView) && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void release() {
        if (offset >= refreshDistance && !refreshing) {
            refreshing = true;
            settleTo(refreshDistance);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (refreshing && offset > 0f) {
            settleTo(refreshDistance);
        } else {
            if (scrollCallback != null) {
                scrollCallback.onCancel();
            }
            settleTo(0f);
        }
    }

    private void settleTo(float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (offset == target) {
            applyOffset(target, true);
            if (target == 0f && scrollCallback != null) {
                scrollCallback.onFinish();
            }
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.addUpdateListener(animation -> applyOffset((Float) animation.getAnimatedValue(), true));
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && target == 0f && scrollCallback != null) {
                    scrollCallback.onFinish();
                }
            }
        });
        settleAnimator.start();
    }

    private void applyOffset(float value, boolean notify) {
        float old = offset;
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeaderView) {
                child.setTranslationY(Math.max(0f, value) - child.getHeight());
                ((RefreshHeaderView) child).onPullProgress(value / refreshDistance);
            } else {
                child.setTranslationY(value);
            }
        }
        if (notify && scrollCallback != null) {
            scrollCallback.onScrollOffset(value);
            scrollCallback.onScrollChange(this, 0, (int) -value, 0, (int) -old);
        }
    }
}
