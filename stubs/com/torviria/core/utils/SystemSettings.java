// Stands in for the maker's UI core utilities (com.torviria.core.utils): system settings.
package com.torviria.core.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemSettings {
    /** An integer from the system settings table, or the default. */
    public static int getInt(Context context, String key, int def) {
        return Settings.System.getInt(context.getContentResolver(), key, def);
    }
}
