// Stands in for the maker's UI core utilities (com.torviria.core.utils): device and screen class queries.
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class DeviceUtils {
    public static float getRomVersion(Context context) {
        return RomUtils.getRomVersion(context);
    }

    /** A device with a folding screen (hinge-angle sensor feature). */
    public static boolean isFoldable() {
        return "foldable".equals(RomUtils.getSystemProperty("ro.vivo.device.type", ""));
    }

    public static boolean isPad() {
        return "tablet".equals(RomUtils.getSystemProperty("ro.vivo.device.type", ""));
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isWideScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.screenWidthDp >= 600 && config.screenWidthDp > config.screenHeightDp;
    }

    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isSplitScreen(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        return activity != null && activity.isInMultiWindowMode();
    }
}
