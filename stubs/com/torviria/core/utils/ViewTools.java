// Stands in for the maker's UI core utilities (com.torviria.core.utils, view-feedback helper).
package com.torviria.core.utils;

import android.view.PointerIcon;
import android.view.View;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

public class ViewTools {
    /** Marks a clickable view for hover: the pointer turns into a hand over it. */
    public static void setHandPointer(View view) {
        if (view != null) {
            view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_HAND));
        }
    }

    /** Click listener of the view (shell: blur layouts). */
    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** Keyed tag on the view. */
    public static void setTag(View view, int key, Object value) {
        if (view != null) {
            view.setTag(key, value);
        }
    }

    /** Background tint of the view; null restores the view's own. */
    public static void setBackgroundTint(View view, android.content.res.ColorStateList tint) {
        if (view != null) {
            view.setBackgroundTintList(tint);
        }
    }

    /** Keyed tag of the view (settings: switch colours of app/britenor). */
    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    /** The activity a (possibly wrapped) context belongs to, or null. */
    public static Activity findActivity(Context context) {
        return ActivityUtils.getActivity(context);
    }

    /** Child at the index, or null outside 0..count-1 (settings: ScrollBlurCalculator). */
    public static View getChildAt(android.view.ViewGroup group, int index) {
        return group == null || index < 0 || index >= group.getChildCount() ? null : group.getChildAt(index);
    }

    /** The view is there and shown (settings: ScrollBlurCalculator). */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Whether the event lies inside the view's bounds (a release that still counts as a click). */
    public static boolean isInside(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }
}
