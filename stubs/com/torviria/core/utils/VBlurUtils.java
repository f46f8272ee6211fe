// Stands in for the maker's UI core utilities (com.torviria.core.utils): blur switches for widgets.
package com.torviria.core.utils;

import android.content.Context;
import android.view.View;

import blur.BlurStateListener;

public class VBlurUtils {
    public static boolean isBlurSupported(Context context) {
        return WindowBlur.isSystemBlurEnabled(context);
    }

    /** Widgets do not blur unless asked to. */
    public static boolean isBlurEnabledByDefault() {
        return false;
    }

    /**
     * Requests a background blur for the view and reports whether it blurs. A blur needs support
     * and the request; the global theme never blurs.
     */
    public static void setBlur(View view, int material, boolean force, boolean enabled, boolean globalTheme,
                               boolean nightMode, int source, BlurStateListener listener) {
        boolean blurred = view != null && enabled && !globalTheme && isBlurSupported(view.getContext());
        if (listener != null) {
            listener.onBlurStateChanged(blurred);
        }
    }
}
