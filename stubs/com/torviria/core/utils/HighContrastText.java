// Stands in for the maker's UI core utilities (com.torviria.core.utils): accessibility settings.
package com.torviria.core.utils;

import android.content.Context;
import android.provider.Settings;

public class HighContrastText {
    /** Whether the system's high-contrast text setting is on. */
    public static boolean isEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
