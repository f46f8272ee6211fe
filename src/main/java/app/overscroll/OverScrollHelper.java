/*
 * Bridges a ViewGroup to an OverScrollEffect. A ScrollHostAdapter exposes the host's overlay and
 * scroll metrics to the effect, and ScrollbarBuilder builds the effect in createContent. The
 * constructor takes the effect from the inherited content field. Every public helper method
 * forwards to that effect only when it is non-null, so with no effect they do nothing and
 * onTouchEvent reports the touch as unconsumed.
 */
package app.overscroll;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import app.scroll.indent.OverScrollEffect;
import app.scroll.indent.ScrollbarBuilder;
import app.scroll.indent.TouchFilter;

import com.torviria.widget.dialog.VCustomScrollView;

public class OverScrollHelper extends ScrollEffectHelper {

    /**
     * Scroll range, offset and extent come from the host only when it is a VCustomScrollView; any
     * other host reports 0 for each.
     */
    private static class ScrollHostAdapter implements OverScrollEffect.OverScrollHost {

        private final ViewGroup host;

        ScrollHostAdapter(ViewGroup host) {
            this.host = host;
        }

        @Override
        public ViewGroupOverlay getOverlay() {
            return host.getOverlay();
        }

        @Override
        public int getVerticalScrollRange() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getVerticalScrollRange();
            }
            return 0;
        }

        @Override
        public int getHorizontalScrollRange() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getHorizontalScrollRange();
            }
            return 0;
        }

        @Override
        public int getHorizontalScrollOffset() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getHorizontalScrollOffset();
            }
            return 0;
        }

        @Override
        public int getVerticalScrollOffset() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getVerticalScrollOffset();
            }
            return 0;
        }

        @Override
        public int getVerticalScrollExtent() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getVerticalScrollExtent();
            }
            return 0;
        }

        @Override
        public int getHorizontalScrollExtent() {
            if (host instanceof VCustomScrollView) {
                return ((VCustomScrollView) host)
                        .getHorizontalScrollOExtent();
            }
            return 0;
        }

        /**
         * Runnables are dropped and never run.
         */
        @Override
        public void post(Runnable r) {

        }

        @Override
        public int getId() {
            // A fixed id of -1 and a null description stand for the host's own values.
            return -1;
        }

        @Override
        public CharSequence getContentDescription() {
            return null;
        }

        @Override
        public void scrollBy(int dx, int dy) {
            host.scrollBy(dx, dy);
        }

        @Override
        public void applyScroll(int dy) {
            // Only a VCustomScrollView host receives dy; other hosts ignore it.
            if (host instanceof VCustomScrollView) {
                ((VCustomScrollView) host)
                        .b(dy);
            }
        }

        @Override
        public void setTouchFilter(TouchFilter interceptor) {
        }
    }

    private OverScrollEffect effect = null;

    public OverScrollHelper(ViewGroup view) {
        super(view);
        // A null content leaves effect null. Content of another type makes the cast throw, which
        // is caught, so effect stays null in that case too.
        try {
            effect = (OverScrollEffect) content;
        } catch (Throwable ignore) {
        }
    }

    @Override
    public Object getContent() {
        return effect;
    }

    @Override
    protected Object createContent(ViewGroup view) {
        try {
            // Builds with zero insets and the adapter. The effect reads scroll metrics only
            // through that adapter.
            ScrollbarBuilder builder = new ScrollbarBuilder(view);
            ScrollHostAdapter accessor = new ScrollHostAdapter(view);
            OverScrollEffect effect = builder
                    .setInsets(0, 0, 0, 0)
                    .setAccessor(accessor)
                    .build();

            // initial flags of the effect
            effect.setPureScrollEnabled(false);
            effect.setScrollEffectEnabled(true);
            // setEnabled later toggles only the scroll-effect flag; pure scroll and the scrollbar
            // stay off.
            effect.setScrollbarEnabled(false);

            return effect;
        } catch (Throwable ignore) {
            // Any failure while building yields null instead of propagating.
            return null;
        }
    }

    @Override
    public void reset() {
        if (effect != null) {
            effect.reset();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (effect != null) {
            effect.setProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (effect != null) {
            // With no effect, the touch is reported as unconsumed.
            return effect.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void release() {
        if (effect != null) {
            effect.release();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (effect != null) {
            // Only top and bottom are passed on; left and right are ignored.
            effect.setVerticalBounds(top, bottom);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (effect != null) {
            effect.setScrollEffectEnabled(enabled);
        }
    }
}
