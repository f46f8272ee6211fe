package com.android.bbkcalculator.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Base of the pull-to-refresh wrappers (PullToRefreshScrollView): hosts the refreshable view made by
 * the subclass and lets it be pulled from its start or end, as the mode allows, once the subclass
 * reports it is at that edge (isReadyForPullStart() / isReadyForPullEnd()). Let go, the pull
 * springs back.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    /** Mode: which edges may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Animation style of the loading indicator. */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    /** Scroll direction of the refreshable view. */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private static final float FRICTION = 2.0f;

    private Mode mode = Mode.PULL_FROM_START;
    private AnimationStyle animationStyle = AnimationStyle.ROTATE;
    private View refreshableView;
    private FrameLayout refreshableViewWrapper;
    private int touchSlop;
    private float initialMotion;
    private float lastMotion;
    private boolean beingDragged;
    private boolean pullFromStart;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        super(context);
        this.mode = mode;
        this.animationStyle = style;
        init(context, null);
    }

    /** Creates the view that scrolls and can be pulled. */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Whether the refreshable view is at its start, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view is at its end, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * The frame that holds the scrolled content: the refreshable view itself when it is a frame
     * (a ScrollView is), otherwise a frame wrapped around it.
     */
    public FrameLayout getmRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    private void init(Context context, AttributeSet attrs) {
        // init runs inside the superclass constructor, before any subclass field is set.
        // getPullToRefreshScrollDirection and createRefreshableView must not depend on subclass
        // fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        if (refreshableView instanceof FrameLayout) {
            refreshableViewWrapper = (FrameLayout) refreshableView;
        } else {
            refreshableViewWrapper = new FrameLayout(context);
            refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // This uses super.addView, because the override below would put the wrapper inside the
        // refreshable view.
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Children given in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children inflated from XML arrive after the constructor and are placed inside the
        // refreshable view, not beside it.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private float motion(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, no touch is ever intercepted, so the refreshable view gets every event.
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = lastMotion = motion(event);
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // lastMotion moves only once the slop is passed, so small moves add up until one
                // step is larger than touchSlop.
                float diff = motion(event) - lastMotion;
                if (Math.abs(diff) > touchSlop) {
                    // A positive diff means the finger moved down or right, which pulls from the
                    // start.
                    if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        beingDragged = true;
                        pullFromStart = true;
                    } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        beingDragged = true;
                        pullFromStart = false;
                    }
                    lastMotion = motion(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Once this returns true, the child receives ACTION_CANCEL and later events come to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = lastMotion = motion(event);
                // ACTION_DOWN is claimed only at an edge, so later moves keep reaching this view.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotion = motion(event);
                    // The pull is measured from ACTION_DOWN, so it includes the slop distance. For
                    // example, a finger 100 px down gives pulled 50 and value -50, which moves the
                    // content 50 px down.
                    float pulled = (lastMotion - initialMotion) / FRICTION;
                    // The clamp keeps a start pull at or below 0 and an end pull at or above 0.
                    // Dragging back past the origin stops there instead of scrolling the other
                    // way.
                    int value = Math.round(pullFromStart ? Math.min(0f, -pulled) : Math.max(0f, -pulled));
                    setPullScroll(value);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    smoothSpringBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * This scrolls this layout, and so the whole wrapper, not the content inside the refreshable
     * view.
     */
    private void setPullScroll(int value) {
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    private void smoothSpringBack() {
        // The animation starts from the current offset and returns to 0 over 200 ms.
        final int from = getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, 0);
        animator.setDuration(200L);
        animator.addUpdateListener(animation -> setPullScroll((Integer) animation.getAnimatedValue()));
        animator.start();
    }
}
