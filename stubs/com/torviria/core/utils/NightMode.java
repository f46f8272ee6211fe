// Stands in for the maker's UI core utilities (com.torviria.core.utils): night mode.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public class NightMode {
    /** Whether the context is in night mode. */
    public static boolean isActive(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
