// Stands in for the maker's UI core utilities (com.torviria.core.utils): view margins.
package com.torviria.core.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets one margin of a view and reapplies its layout params so it lays out again; a null view or
 * one without margin params stays unchanged.
 */
public class ViewMarginUtils {
    private static ViewGroup.MarginLayoutParams params(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        return null;
    }

    public static void setMarginTop(View view, int margin) {
        ViewGroup.MarginLayoutParams p = params(view);
        if (p != null) {
            p.topMargin = margin;
            view.setLayoutParams(p);
        }
    }

    public static void setMarginBottom(View view, int margin) {
        ViewGroup.MarginLayoutParams p = params(view);
        if (p != null) {
            p.bottomMargin = margin;
            view.setLayoutParams(p);
        }
    }

    public static void setMarginStart(View view, int margin) {
        ViewGroup.MarginLayoutParams p = params(view);
        if (p != null) {
            p.setMarginStart(margin);
            view.setLayoutParams(p);
        }
    }

    public static void setMarginEnd(View view, int margin) {
        ViewGroup.MarginLayoutParams p = params(view);
        if (p != null) {
            p.setMarginEnd(margin);
            view.setLayoutParams(p);
        }
    }
}
