// Stands in for the maker's UI core utilities (com.torviria.core.utils): resource isolation check. The app's resources are its own here, never isolated.
package com.torviria.core.utils;

import android.content.Context;

public class ResIsolateUtils {
    public static boolean isIsolated(Context context) {
        return false;
    }
}
