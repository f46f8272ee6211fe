/*
 * Abstract ViewGroup base that holds shared static helpers: an idle-state constant, a one-element
 * attribute array, an ease-out interpolator and two comparators. One comparator works on layout
 * params and the other on child views.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.Comparator;

public abstract class DrawerLayoutBase extends ViewGroup {
	public static final int STATE_IDLE = 0;

	/**
	 * Has a single entry, so index 0 of a styled-attribute lookup with this array reads
	 * layout_gravity.
	 */
	static final int[] LAYOUT_GRAVITY_ATTRS = new int[]{android.R.attr.layout_gravity};

	private static final Comparator CHILD_COMPARATOR = new Comparator() {
        public int compareChildren(ChildRelativeLayoutParams first, ChildRelativeLayoutParams second) {
            throw null;
        }

        @Override
        public int compare(Object first, Object second) {
            // A null argument throws NullPointerException here, before delegation.
            java.util.Objects.requireNonNull(first);
            java.util.Objects.requireNonNull(second);
            return compareChildren(null, null);
        }
    };

	// quintic ease-out curve
	private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // Computes (t − 1)^5 + 1, which maps 0 to 0 and 1 to 1 and rises fast early. At t =
            // 0.5 it already returns 0.96875.
            float shifted = input - 1.0F;
            return shifted * shifted * shifted * shifted * shifted + 1.0F;
        }
    };

	private static final ChildOrderComparator VIEW_ORDER_COMPARATOR = new ChildOrderComparator();

    protected DrawerLayoutBase() {
        super(null);
    }

	static class ChildOrderComparator implements Comparator {

        public int compareViews(View chng1, View chng2) {
            // Each view must already have layout params, or requireNonNull throws.
            java.util.Objects.requireNonNull(chng1.getLayoutParams());
            java.util.Objects.requireNonNull(chng2.getLayoutParams());
            throw null;
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareViews((View) object1, (View) object2);
        }
    }

    static abstract class ChildRelativeLayoutParams {
    }

}
