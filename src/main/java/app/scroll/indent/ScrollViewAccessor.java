/*
 * Adapts a VFastScrollView to the ScrollHost interface of OverlayController, forwarding scroll,
 * offset, extent, range and overlay calls straight to the view. The scroll config argument is not
 * kept. Touch filter and scroll callback registrations are ignored, and no title is supplied.
 */
package app.scroll.indent;

import android.view.View;
import android.view.ViewGroupOverlay;

import com.torviria.widget.scrollbar.VFastScrollView;

class ScrollViewAccessor implements OverlayController.ScrollHost {
    private final VFastScrollView scrollView;

    ScrollViewAccessor(VFastScrollView scrollView, ScrollConfig scrollConfig) {
        this.scrollView = scrollView;
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public void scrollBy(int scrollX, int scrollY) {
        this.scrollView.scrollBy(scrollX, scrollY);
    }

    /**
     * Height of the first child, or 0 when there is no view or no child. Only this method checks
     * scrollView for null; the others call it directly and need a non-null view.
     */
    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getFirstChildHeight() {
        VFastScrollView vFastScrollView = this.scrollView;
        View childAt = vFastScrollView != null ? vFastScrollView.getChildAt(0) : null;
        if (childAt != null) {
            return childAt.getHeight();
        }
        return 0;
    }

    /**
     * Ignored: the filter is neither stored nor forwarded, so touch filtering has no effect on
     * this host.
     */
    @Override // app.scroll.indent.OverlayController.ScrollHost
    public void setTouchFilter(TouchFilter touchFilter) {
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getVerticalOffset() {
        return this.scrollView.getVerticalScrollOffset();
    }

    /**
     * Returns null, so callers get no title text from this host.
     */
    @Override // app.scroll.indent.OverlayController.ScrollHost
    public CharSequence getTitle() {
        return null;
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public void setScrollCallback(Runnable runnable) {
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getVerticalExtent() {
        return this.scrollView.getVerticalScrollExtent();
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getHorizontalOffset() {
        return this.scrollView.getHorizontalScrollOffset();
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getHorizontalExtent() {
        return this.scrollView.getHorizontalScrollOExtent();
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getVerticalRange() {
        return this.scrollView.getVerticalScrollRange();
    }

    /**
     * Moves to an absolute vertical offset, unlike scrollBy, which moves relative to the current
     * position.
     */
    @Override // app.scroll.indent.OverlayController.ScrollHost
    public void scrollToPosition(int y) {
        this.scrollView.scrollToVerticalOffset(y);
    }

    @Override // app.scroll.indent.OverlayController.ScrollHost
    public int getHorizontalRange() {
        return this.scrollView.getHorizontalScrollRange();
    }

    /**
     * Returns the scroll view's own overlay, so anything added there is drawn over that view.
     */
    @Override // app.scroll.indent.OverlayController.ScrollHost
    public ViewGroupOverlay getOverlay() {
        return this.scrollView.getOverlay();
    }
}
