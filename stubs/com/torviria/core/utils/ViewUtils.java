// Stands in for the maker's UI core utilities (com.torviria.core.utils): view helpers.
package com.torviria.core.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ViewUtils {
    /** Lets the child draw outside its bounds inside the parent (e.g. pressed effects). */
    public static void bindParent(View child, ViewGroup parent) {
        if (parent != null) {
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    /** An icon button: clickable, focusable, centred picture. */
    public static void initIconView(ImageView view) {
        if (view == null) {
            return;
        }
        view.setClickable(true);
        view.setFocusable(true);
        view.setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * Sets the view's size: mode bit 1 the width, bit 2 the height (3 both).
     */
    public static void setViewSize(View view, int width, int height, int mode) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if ((mode & 1) != 0) {
            lp.width = width;
        }
        if ((mode & 2) != 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** The index bar checks the ROM version before using its newer drawing. */
    public static boolean isRomCheckRequired() {
        return true;
    }

    public static void setViewDrawMode(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }

    /** The vendor Canvas night-mode switch; the platform canvas has none. */
    public static void setCanvasDrawMode(Canvas canvas, int mode) {
    }

    /** The colour with the given alpha (0..255). */
    public static int applyAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
