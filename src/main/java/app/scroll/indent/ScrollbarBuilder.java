/*
 * Collects options for a scrollbar overlay on a host ViewGroup and builds an OverlayController
 * from them. Construction calls resetDefaults, which sets no left drawable, the scrollbar drawable
 * on the right and the shared text styler. At build time the scroll host is the explicit accessor
 * if one was set, otherwise one chosen from the host's type. The auto-hide handler is a stored one
 * when present, or else a new AutoHideAnimator on the host.
 */
package app.scroll.indent;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;

import function.TextViewStyler;

import com.android.bbkcalculator.R;
import com.torviria.widget.scrollbar.VFastNestedScrollView;
import com.torviria.widget.scrollbar.VFastScrollView;

public class ScrollbarBuilder {
    private OverlayController.ScrollHost accessor;
    private OverlayController.ScrollHost overrideAccessor;
    private final ViewGroup host;
    private Rect clipRect;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private TextViewStyler style;
    private OverlayController.AutoHideHandler styleProvider;

    public ScrollbarBuilder(ViewGroup viewGroup) {
        this.host = viewGroup;
        resetDefaults();
    }

    private OverlayController.AutoHideHandler createStyleProvider() {
        OverlayController.AutoHideHandler provider = this.styleProvider;
        return provider != null ? provider : new AutoHideAnimator(host);
    }

    private OverlayController.ScrollHost createAccessor() {
        OverlayController.ScrollHost accessor = this.accessor;
        if (accessor != null) return accessor;
        // The order matters: an explicit accessor wins, then RecyclerView matched by class name,
        // then ListView, VFastScrollView and VFastNestedScrollView. Any other host yields null,
        // which build passes on to OverlayController.
        if (ViewUtils.isInstanceOfClass(host, "androidx.recyclerview.widget.RecyclerView")) {
            return new RecyclerScrollHost(host, null);
        }
        ViewGroup viewGroup = host;
        if (viewGroup instanceof ListView) {
            java.util.Objects.requireNonNull(viewGroup);
            return new NullScrollHost(null, null);
        }
        if (viewGroup instanceof VFastScrollView) {
            return new ScrollViewAccessor(((VFastScrollView) viewGroup), null);
        }
        if (viewGroup instanceof VFastNestedScrollView) {
            return new NestedScrollHost(((VFastNestedScrollView) viewGroup), null);
        }
        return null;
    }

    public OverlayController build() {
        // The accessor is chosen again on every build, so calling setAccessor between builds
        // changes the host given to the next controller.
        this.overrideAccessor = createAccessor();
        return new OverlayController(this.host, this.overrideAccessor, this.clipRect, this.leftDrawable, this.rightDrawable, this.style, createStyleProvider());
    }

    public ScrollbarBuilder setInsets(int left, int top, int right, int bottom) {
        // The Rect is created on first use and then reused, so repeated calls overwrite the same
        // object.
        if (this.clipRect == null) {
            this.clipRect = new Rect();
        }
        this.clipRect.set(left, top, right, bottom);
        return this;
    }

    public ScrollbarBuilder setInsetsRect(Rect rect) {
        if (rect != null) {
            if (this.clipRect == null) {
                this.clipRect = new Rect();
            }
            this.clipRect.set(rect);
        } else {
            // Passing null clears the insets, so the next build hands OverlayController a null
            // clip rect.
            this.clipRect = null;
        }
        return this;
    }

    public ScrollbarBuilder setAccessor(OverlayController.ScrollHost accessor) {
        this.accessor = accessor;
        return this;
    }

    /**
     * Also runs from the constructor. Calling it later restores the drawables and styler but
     * leaves the insets and accessor untouched, and each call loads the right drawable from
     * resources again.
     */
    public ScrollbarBuilder resetDefaults() {
        Context context = host.getContext();
        this.leftDrawable = null;
        this.rightDrawable = context.getResources().getDrawable(R.drawable.scroll_layout_scrollbar_drawable);
        this.style = ViewUtils.textViewStyler;
        return this;
    }
}
