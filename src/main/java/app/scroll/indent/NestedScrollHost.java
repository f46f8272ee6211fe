/*
 * Adapts a fast nested scroll view to OverlayController's ScrollHost contract, passing offsets,
 * extents, ranges and scroll requests straight to that view. Its overlay comes from the nearest
 * ancestor that is one of three layout classes named by string, or from the scroll view itself
 * when none is found. Touch filters, scroll callbacks and titles are not supported: those methods
 * do nothing or return null.
 */
package app.scroll.indent;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import com.torviria.widget.scrollbar.VFastNestedScrollView;

public class NestedScrollHost implements OverlayController.ScrollHost {
    private final VFastNestedScrollView scrollView;

    public NestedScrollHost(VFastNestedScrollView scrollView, ScrollConfig scrollConfig) {
        this.scrollView = scrollView;
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        // The ancestor search runs on every call, so a view moved under a different parent gets
        // that parent's overlay next time.
        ViewGroup nsLayout = findNestedScrollLayout(scrollView);
        ViewGroup root = nsLayout == null ? scrollView : nsLayout;
        return root.getOverlay();
    }

    private static ViewGroup findNestedScrollLayout(View view) {
        ViewGroup target = null;
        // Classes are matched by name through ViewUtils, so a layout class absent at runtime
        // simply never matches; the scroll view itself is checked before its parents.
        while (!ViewUtils.isInstanceOfClass(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")
                && !ViewUtils.isInstanceOfClass(view, "com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout")
                && !ViewUtils.isInstanceOfClass(view, "com.torviria.widget.smartrefresh.VSmartRefreshLayout")) {
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            }
            // Reaching a parent that is not a ViewGroup, such as the view root, ends the search
            // with null.
            if (view == null) {
                return null;
            }
        }

        target = (ViewGroup) view;
        return target;
    }


    @Override
    public void scrollBy(int cornerRadiusPx, int rotateAngle) {
        // The two arguments are passed through as the x and y pixel deltas of View.scrollBy.
        scrollView.scrollBy(cornerRadiusPx, rotateAngle);
    }

    @Override
    public int getFirstChildHeight() {
        int firstItemHeight = 0;
        ViewGroup container = scrollView;
        if (container != null) {
            View firstChild = container.getChildAt(0);
            if (firstChild != null) {
                firstItemHeight = firstChild.getHeight();
            }
        }
        return firstItemHeight;
    }

    @Override
    public void setTouchFilter(TouchFilter touchFilter) {
        // nothing
    }

    @Override
    public int getVerticalOffset() {
        return scrollView.getVerticalScrollOffset();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void setScrollCallback(Runnable handleEndScroll) {
    }

    @Override
    public int getVerticalExtent() {
        return scrollView.getVerticalScrollExtent();
    }

    @Override
    public int getHorizontalOffset() {
        return scrollView.getHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalExtent() {
        return scrollView.getHorizontalScrollOExtent();
    }

    @Override
    public int getVerticalRange() {
        return scrollView.getVerticalScrollRange();
    }

    @Override
    public void scrollToPosition(int y) {
        scrollView.scrollToVerticalOffset(y);
    }

    @Override
    public int getHorizontalRange() {
        return scrollView.getHorizontalScrollRange();
    }
}
