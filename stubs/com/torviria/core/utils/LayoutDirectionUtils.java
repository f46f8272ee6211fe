// Stands in for the maker's UI core utilities (com.torviria.core.utils): layout direction.
package com.torviria.core.utils;

import android.view.View;

public class LayoutDirectionUtils {
    public static boolean isRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
