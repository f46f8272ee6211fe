// Stands in for the maker's UI core utilities (com.torviria.core.utils): blur switches for layouts.
package com.torviria.core.utils;

import android.content.Context;

public class BlurUtils {
    public static boolean isBlurSupported(Context context) {
        return WindowBlur.isSystemBlurEnabled(context);
    }

    public static boolean isBlurEnabled() {
        return WindowBlur.isBlurEnabled();
    }
}
