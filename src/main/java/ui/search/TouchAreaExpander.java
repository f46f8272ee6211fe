/*
 * Widens a target view's touch area by installing a TouchDelegate on its parent, replacing any
 * delegate the parent had.
 */
package ui.search;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

public abstract class TouchAreaExpander {
    public static void expandTouchArea(final ViewGroup parent,
                                       final View target,
                                       final View anchor) {
        // Posted so the target has been laid out before getHitRect() is called
        target.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                target.getHitRect(bounds);
                // The area runs from the parent's top to the anchor's bottom plus parent height
                // minus anchor height. Example: bottom 80, heights 60 and 100 give 120.
                bounds.top = 0;
                bounds.bottom = anchor.getBottom() + (parent.getHeight() - anchor.getHeight());
                if (bounds.width() > 0 && bounds.height() > 0) {
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, target);
                    parent.setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
