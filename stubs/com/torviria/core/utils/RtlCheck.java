// Stands in for the maker's UI core utilities (com.torviria.core.utils): layout direction.
package com.torviria.core.utils;

import android.content.Context;
import android.view.View;

public class RtlCheck {
    /** The context lays out right to left. */
    public static boolean isRtl(Context context) {
        return context != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The default locale is written right to left. */
    public static boolean isRtlLocale() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }
}
