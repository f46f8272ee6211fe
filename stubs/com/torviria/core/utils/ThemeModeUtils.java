// Stands in for the maker's UI core utilities (com.torviria.core.utils): dark mode query.
package com.torviria.core.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ThemeModeUtils {
    public static boolean isDarkMode() {
        return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
