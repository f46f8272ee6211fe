/*
 * Static gating checks: one always reports the feature enabled, the other tests for API level 29
 * (Android 10) or later.
 */
package app.util;

import android.os.Build;

public abstract class BuildVersionUtils {
    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
