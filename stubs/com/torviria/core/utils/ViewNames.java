// Stands in for the maker's UI core utilities (com.torviria.core.utils): view description for logs.
package com.torviria.core.utils;

import android.view.View;

public class ViewNames {
    /** The view's class name without its package. */
    public static String getClassName(View view) {
        return view == null ? "null" : view.getClass().getSimpleName();
    }
}
