/*
 * Draws a fast-scroll thumb as a plain View in the scroll host's overlay and places it along a
 * track inset by the padding rect, at the same fraction as the scroll offset is of the scrollable
 * distance. The constructor wires three triggers to update: the host's scroll callback, the host's
 * layout changes and the touch filter, which routes events to the drag handler. onScrolled shows
 * the thumb and restarts a delayed hide. A drag cancels that hide, scrolls the host by the
 * difference to its target offset and posts the hide again on release.
 */
package app.scroll.indent;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import function.TextViewStyler;

/**
 * The fast scroller of a scrolling view: a thumb drawn in the view's overlay at the place the
 * scroll offset gives, which the user can drag to scroll; it shows while scrolling and hides
 * again through the auto-hide handler.
 */
public class OverlayController {
    /** What the fast scroller needs from the scrolling view. */
    public interface ScrollHost {
        ViewGroupOverlay getOverlay();

        void scrollBy(int x, int y);

        int getFirstChildHeight();

        void setTouchFilter(TouchFilter touchFilter);

        int getVerticalOffset();

        CharSequence getTitle();

        void setScrollCallback(Runnable handleEndScroll);

        int getVerticalExtent();

        int getHorizontalOffset();

        int getHorizontalExtent();

        /**
         * update and the drag math use range minus extent as the distance that can actually be
         * scrolled.
         */
        int getVerticalRange();

        void scrollToPosition(int y);

        int getHorizontalRange();
    }

    /** Shows and hides the thumb. */
    public interface AutoHideHandler {
        boolean isAutoHideEnabled();

        int getHideDelay();

        void hide(View view);

        void show(View view);

        void slideOut(View view);

        void restore(View view);

        void showOverlay(View thumbView, View rail);

        void hideOverlay(View thumbView, View rail);
    }

    private final ViewGroup host;
    private final ScrollHost scrollHost;
    private final Drawable thumbDrawable;
    private final TextViewStyler textStyler;
    private final AutoHideHandler autoHide;
    /**
     * Insets of the track from the host's edges: left or right sets the thumb's side, and top and
     * bottom shorten the track.
     */
    private final Rect padding = new Rect();
    private final View thumbView;
    private final Runnable hideTask;
    /**
     * Extra pixels added to the thumb's top after the fraction is applied, so it shifts the thumb
     * without changing the track.
     */
    private float translationOffset;
    private boolean enabled = true;
    private boolean dragging;
    /**
     * Pointer y and scroll offset when the drag began; each move is measured from these, not from
     * the previous move.
     */
    private float dragStartY;
    private int dragStartOffset;

    public OverlayController(ViewGroup host, ScrollHost scrollHost, Rect clipRect, Drawable leftDrawable,
                             Drawable rightDrawable, TextViewStyler textStyler, AutoHideHandler autoHide) {
        this.host = host;
        this.scrollHost = scrollHost;
        boolean rtl = host.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left layouts the left drawable is used when one is given; otherwise the
        // right drawable is used in either direction.
        this.thumbDrawable = rtl && leftDrawable != null ? leftDrawable : rightDrawable;
        this.textStyler = textStyler;
        this.autoHide = autoHide;
        if (clipRect != null) {
            padding.set(clipRect);
        }
        thumbView = new View(host.getContext());
        thumbView.setBackground(thumbDrawable);
        // The hide is skipped while a drag is in progress or auto hide is switched off, so a hide
        // posted earlier cannot pull the thumb away under a finger.
        hideTask = () -> {
            if (!dragging && autoHide != null && autoHide.isAutoHideEnabled()) {
                autoHide.hide(thumbView);
            }
        };
        if (scrollHost != null) {
            scrollHost.getOverlay().add(thumbView);
            if (scrollHost instanceof RecyclerScrollHost) {
                ((RecyclerScrollHost) scrollHost).setOverlayController(this);
            }
            scrollHost.setScrollCallback(this::update);
            scrollHost.setTouchFilter(event -> event instanceof MotionEvent && onTouch((MotionEvent) event));
        }
        // Re-placing the thumb on every layout change keeps it right after the host is resized,
        // since the track length depends on the host height.
        host.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> update());
    }

    private int thumbWidth() {
        int w = thumbDrawable != null ? thumbDrawable.getIntrinsicWidth() : -1;
        // Falls back to 4dp when there is no drawable or it reports no intrinsic width, for
        // example 12px at density 3.
        return w > 0 ? w : (int) (4 * host.getResources().getDisplayMetrics().density);
    }

    private int thumbHeight() {
        int h = thumbDrawable != null ? thumbDrawable.getIntrinsicHeight() : -1;
        return h > 0 ? h : (int) (40 * host.getResources().getDisplayMetrics().density);
    }

    private int trackTop() {
        return padding.top;
    }

    private int trackLength() {
        // The track is the travel left for the thumb's top: with height 1000, padding 20 and 20
        // and a 100px thumb it is 860; it is clamped to 0 when the host is too short.
        return Math.max(0, host.getHeight() - padding.top - padding.bottom - thumbHeight());
    }

    private int scrollableRange() {
        return scrollHost == null ? 0 : Math.max(0, scrollHost.getVerticalRange() - scrollHost.getVerticalExtent());
    }

    /** Places the thumb for the current scroll offset; no thumb when nothing scrolls. */
    public void update() {
        if (scrollHost == null) {
            return;
        }
        int range = scrollableRange();
        // Collapsing the thumb to an empty rect hides it without taking it out of the overlay, and
        // since the empty thumb has no height, no touch can start a drag on it.
        if (!enabled || range <= 0 || host.getHeight() == 0) {
            thumbView.layout(0, 0, 0, 0);
            return;
        }
        // Example: offset 500 of a scrollable 2000 gives 0.25, so with trackTop 20 and trackLength
        // 860 the top is 20 + 215 = 235 before the translation offset; the clamp keeps
        // overscrolled offsets on the track.
        float fraction = Math.min(1f, Math.max(0f, scrollHost.getVerticalOffset() / (float) range));
        int top = (int) (trackTop() + fraction * trackLength() + translationOffset);
        boolean rtl = host.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int left = rtl ? padding.left : host.getWidth() - padding.right - thumbWidth();
        thumbView.layout(left, top, left + thumbWidth(), top + thumbHeight());
    }

    /** Called on every scroll of the host: shows the thumb, and hides it after the delay. */
    public void onScrolled(int dx, int dy) {
        if (!enabled) {
            return;
        }
        update();
        if (autoHide != null) {
            autoHide.show(thumbView);
            // Removing the pending hide before posting it again means the thumb hides only once
            // the delay has passed since the last scroll.
            host.removeCallbacks(hideTask);
            host.postDelayed(hideTask, autoHide.getHideDelay());
        }
    }

    private boolean onTouch(MotionEvent event) {
        if (!enabled || scrollHost == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Rect hit = new Rect(thumbView.getLeft(), thumbView.getTop(), thumbView.getRight(), thumbView.getBottom());
                int slop = (int) (16 * host.getResources().getDisplayMetrics().density);
                // The hit area is widened by 16dp on each side, horizontally only, so a thin thumb
                // is easier to grab.
                hit.inset(-slop, 0);
                if (hit.width() > 0 && hit.contains((int) event.getX(), (int) event.getY())) {
                    dragging = true;
                    dragStartY = event.getY();
                    dragStartOffset = scrollHost.getVerticalOffset();
                    host.removeCallbacks(hideTask);
                    // Returning true claims the gesture, and the pending hide is removed so the
                    // thumb stays visible while it is dragged.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging && trackLength() > 0) {
                    // Finger travel maps to scroll offset by the ratio of scrollable distance to
                    // track length: with trackLength 860 and a scrollable 2000, moving 43px from
                    // the start adds 100 to the start offset.
                    int target = dragStartOffset + (int) ((event.getY() - dragStartY) / trackLength() * scrollableRange());
                    target = Math.max(0, Math.min(scrollableRange(), target));
                    // scrollBy is relative, so the host is moved by the difference between the
                    // target and its current offset.
                    scrollHost.scrollBy(0, target - scrollHost.getVerticalOffset());
                    update();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                if (autoHide != null) {
                    host.postDelayed(hideTask, autoHide.getHideDelay());
                }
                // The release counts as handled only when it ended a drag.
                return was;
            default:
                return dragging;
        }
    }

    public void setPaddingRect(Rect rect) {
        padding.set(rect);
        update();
    }

    public void setTranslationOffset(float offset) {
        translationOffset = offset;
        update();
    }

    /** Turning the fast scroller off takes the thumb out of the overlay. */
    public void setFastScrollEnable(boolean enable) {
        boolean wasEnabled = enabled;
        enabled = enable;
        if (!enable && scrollHost != null) {
            scrollHost.getOverlay().remove(thumbView);
        } else if (enable && !wasEnabled && scrollHost != null) {
            scrollHost.getOverlay().add(thumbView);
        }
        update();
    }
}
