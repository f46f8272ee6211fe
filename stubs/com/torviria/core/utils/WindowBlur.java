// Stands in for the maker's UI core utilities (com.torviria.core.utils): blur and dark-status-bar helper.
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Window blur is a ROM feature; this machine has no blur service, so blur requests report failure
 * and views keep their own backgrounds.
 */
public class WindowBlur {
    private static boolean blurEnabled;
    private static boolean blurForDialog;
    private static boolean blurForPopup;

    /** Whether the window of this activity can blur what lies behind it (API 31 cross-window blur). */
    public static boolean canBlurWindow(Activity activity) {
        return activity != null && isSystemBlurEnabled(activity);
    }

    public static void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
    }

    public static void setDialogBlurEnabled(boolean enabled) {
        blurForDialog = enabled;
    }

    public static void setPopupBlurEnabled(boolean enabled) {
        blurForPopup = enabled;
    }

    /** Light/dark status bar icons are supported from API 23. */
    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Global blur switch for this context: the system's cross-window blur setting. */
    public static boolean isSystemBlurEnabled(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 31) {
            return false;
        }
        try {
            android.view.WindowManager wm = context.getSystemService(android.view.WindowManager.class);
            return wm != null && wm.isCrossWindowBlurEnabled();
        } catch (RuntimeException e) {
            // no window manager service to ask: no blur
            return false;
        }
    }

    /** Per-view blur switch set by setBlurEnabled. */
    public static boolean isBlurEnabled() {
        return blurEnabled;
    }

    /** Drops a blur effect applied to the view: its render effect is cleared. */
    public static void clearBlur(View view) {
        if (view != null && Build.VERSION.SDK_INT >= 31) {
            view.setRenderEffect(null);
        }
    }

    /** Result callback of a blur request. */
    public interface BlurResultListener {
        void onBlurResult(boolean success);
    }

    /**
     * Asks for a background blur of the view. Background blur of a view behind content needs the
     * ROM's blur service, so the result is success only when both switches are on and the system
     * supports blur; the listener gets the result on the view's thread.
     */
    public static void requestBlur(View view, int material, Object params, boolean force, boolean enabled,
                         boolean nightMode, boolean fixed, int materialNightMode, int source,
                         BlurResultListener listener) {
        boolean result = enabled && view != null && isSystemBlurEnabled(view.getContext()) && isBlurEnabled();
        if (listener != null) {
            listener.onBlurResult(result);
        }
    }

    /** Alpha of the blurred background layer: the view's background alpha follows it. */
    public static void setBlurAlpha(View view, float alpha) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
        }
    }

    /** Marks whether the view's blur is merged with others of its group (stored as a tag). */
    public static void setBlurMerge(View view, boolean merge) {
        if (view != null) {
            view.setTag(com.android.bbkcalculator.R.id.vtag_blur_merge, merge);
        }
    }

    /** Group id of a blurred view (stored as a tag). */
    public static void setBlurGroup(View view, int groupId) {
        if (view != null) {
            view.setTag(com.android.bbkcalculator.R.id.vtag_blur_group, groupId);
        }
    }
}
