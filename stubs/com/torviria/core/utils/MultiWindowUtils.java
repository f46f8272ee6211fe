// Stands in for the maker's UI core utilities (com.torviria.core.utils): multi-window state.
package com.torviria.core.utils;

import android.app.Activity;

public class MultiWindowUtils {
    public static boolean isInMultiWindow(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }
}
