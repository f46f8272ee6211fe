/*
 * Turns the over-scroll glow effect on or off for a view through OverScrollHelper. When turning it
 * on, it uses reflection to check whether a HorizontalScrollView or ScrollView still has no edge
 * glow object. setOverScrollEnabled is the entry point: it enables the effect and asks
 * isEdgeGlowNull. If the glow is still null it runs resetOverScroll, which disables the effect,
 * sets mode 0 and enables it again. The reflected Field objects and the per-axis failure flags are
 * static, so one lookup serves every later call and one failed lookup turns that axis's check off
 * from then on.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import overscroll.OverScrollHelper;

import java.lang.reflect.Field;

public abstract class OverScrollUtils {
    /**
     * Null until a lookup fails. Once one of these is true, the matching check answers false at
     * once and never reflects again.
     */
    private static Boolean verticalReflectFailed;
    private static Boolean horizontalReflectFailed;
    /**
     * Cached after the first successful getDeclaredField, made accessible once and reused for
     * every view.
     */
    private static Field edgeGlowLeftField;
    private static Field edgeGlowTopField;

    /**
     * Returns true only when the field can be read and holds null for this view. An absent field
     * or a failed read sets horizontalReflectFailed and yields false, so callers treat failure as
     * a present glow and skip the reset.
     */
    private static boolean isEdgeGlowLeftNull(HorizontalScrollView view) {
        Boolean bool = horizontalReflectFailed;
        if (bool != null && bool.booleanValue()) {
            return false;
        }
        try {
            if (edgeGlowLeftField == null) {
                edgeGlowLeftField = HorizontalScrollView.class.getDeclaredField("mEdgeGlowLeft");
                edgeGlowLeftField.setAccessible(true);
            }
            Field field = edgeGlowLeftField;
            if (field.get(view) != null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            horizontalReflectFailed = true;
            return false;
        }
    }

    /**
     * The HorizontalScrollView test runs first. Any view that is neither type answers false.
     */
    private static boolean isEdgeGlowNull(View view) {
        if (view instanceof HorizontalScrollView) {
            return isEdgeGlowLeftNull((HorizontalScrollView) view);
        }
        if (view instanceof ScrollView) {
            return isEdgeGlowTopNull((ScrollView) view);
        }
        return false;
    }

    /**
     * Same rules as the horizontal check, using ScrollView's top glow field and
     * verticalReflectFailed.
     */
    private static boolean isEdgeGlowTopNull(ScrollView view) {
        Boolean bool = verticalReflectFailed;
        if (bool != null && bool.booleanValue()) {
            return false;
        }
        try {
            if (edgeGlowTopField == null) {
                edgeGlowTopField = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                edgeGlowTopField.setAccessible(true);
            }
            Field field = edgeGlowTopField;
            if (field.get(view) != null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            verticalReflectFailed = true;
            return false;
        }
    }

    /**
     * Only the result of the final enable call is returned; the result of the disable call is
     * dropped.
     */
    private static boolean resetOverScroll(View view) {
        OverScrollHelper.setOverScrollEffect(view.getContext(), view, false);
        view.setOverScrollMode(0);
        boolean enabled = OverScrollHelper.setOverScrollEffect(view.getContext(), view, true);
        return enabled;
    }

    /**
     * When disabling, the helper gets the view's own context rather than the context argument.
     * When enabling, the reset runs only if reflection positively found a null glow field;
     * otherwise the first enable result is returned as it is.
     */
    public static boolean setOverScrollEnabled(Context context, View view, boolean enabled) {
        if (!enabled) {
            return OverScrollHelper.setOverScrollEffect(view.getContext(), view, false);
        }
        boolean enabled2 = OverScrollHelper.setOverScrollEffect(context, view, true);
        return isEdgeGlowNull(view) ? resetOverScroll(view) : enabled2;
    }
}
