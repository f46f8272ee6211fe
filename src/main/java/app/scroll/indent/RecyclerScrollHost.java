/*
 * Adapts a RecyclerView to OverlayController's ScrollHost contract, reading offsets, extents and
 * ranges from the list's compute methods. The overlay is looked up once and cached, touch
 * filtering is wired in as an item touch listener, and a scroll listener forwards every scroll
 * delta to the attached OverlayController, or runs a fallback callback while none is attached.
 */
package app.scroll.indent;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerScrollHost implements OverlayController.ScrollHost {
    private final RecyclerView recyclerView;
    private OverlayController overlayController;
    /**
     * Filled on the first getOverlay call and reused afterwards, so the root chosen then stays
     * fixed.
     */
    private ViewGroupOverlay overlay = null;

    private boolean pendingUpdate = false;

    RecyclerScrollHost(View scrollView, ScrollConfig scrollConfig) {
        // The view must be a RecyclerView; anything else fails here with a ClassCastException.
        this.recyclerView = (RecyclerView) scrollView;

    }

    @Override
    public ViewGroupOverlay getOverlay() {
        if (overlay == null) {
            ViewGroup vsvLayout = findNestedScrollLayout(recyclerView);
            ViewGroup root = vsvLayout == null ? recyclerView : vsvLayout;
            overlay = root.getOverlay();
        }
        return overlay;
    }

    private static ViewGroup findNestedScrollLayout(View view) {
        ViewGroup target = null;
        // Walks up from the list itself until one of three layout classes, matched by name, is
        // found; a parent that is not a ViewGroup ends the search with null and the list's own
        // overlay is used.
        while (!ViewUtils.isInstanceOfClass(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")
                && !ViewUtils.isInstanceOfClass(view, "com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout")
                && !ViewUtils.isInstanceOfClass(view, "com.torviria.widget.smartrefresh.VSmartRefreshLayout")) {
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            }
            if (view == null) {
                return null;
            }
        }

        target = (ViewGroup) view;
        return target;
    }

    @Override
    public void scrollBy(int cornerRadiusPx, int rotateAngle) {
        recyclerView.scrollBy(cornerRadiusPx, rotateAngle);
    }

    @Override
    public int getFirstChildHeight() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // This is the layout manager's height, which is the RecyclerView's own height rather
            // than a child's; 0 without a layout manager.
            return recyclerView.getLayoutManager().getHeight();
        }
        return 0;
    }

    @Override
    public void setTouchFilter(TouchFilter touchFilter) {
        // Each call adds another listener, so filters set twice both run.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true makes the list send the rest of the gesture to onTouchEvent
                // below, where test still sees each event but its result is ignored.
                return touchFilter.test(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                touchFilter.test(e);
            }
        });
    }

    @Override
    public int getVerticalOffset() {
        return recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public CharSequence getTitle() {
        recyclerView.getAdapter();
        return null;
    }

    @Override
    public void setScrollCallback(final Runnable handleEndScroll) {
        // Each call adds a listener. Per scroll event, with a controller attached the deltas go to
        // onScrolled and update runs only while pendingUpdate is set; without one, handleEndScroll
        // runs instead. pendingUpdate is cleared after every event either way.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (overlayController != null) {
                    overlayController.onScrolled(dx, dy);
                    if (pendingUpdate) {
                        overlayController.update();
                    }
                } else {
                    handleEndScroll.run();
                }
                pendingUpdate = false;
            }
        });
    }

    @Override
    public int getVerticalExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public int getHorizontalOffset() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalExtent() {
        return recyclerView.computeHorizontalScrollExtent();
    }

    @Override
    public int getVerticalRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    @Override
    public void scrollToPosition(final int y) {
        // Posted to the list's message queue, so the scroll runs after the current call returns; y
        // is a relative vertical delta for nestedScrollBy, not an absolute position.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.nestedScrollBy(0, y);
            }
        });
    }

    @Override
    public int getHorizontalRange() {
        return recyclerView.computeHorizontalScrollRange();
    }

    public void setScrollState(int fastscrollDragging) {
        if (recyclerView != null) {
            // RecyclerView.setScrollState is package-private in the library; reached by reflection.
            try {
                // The library's method notifies scroll listeners only when the new state differs
                // from the current one.
                java.lang.reflect.Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
                setScrollState.setAccessible(true);
                setScrollState.invoke(recyclerView, fastscrollDragging);
            } catch (ReflectiveOperationException ignored) {
                // Left at the list's own scroll state.
            }
        }
    }

    /**
     * Until this is called, scroll events run the fallback callback instead of updating a
     * controller.
     */
    public void setOverlayController(OverlayController overlayController) {
        this.overlayController = overlayController;
    }
}
