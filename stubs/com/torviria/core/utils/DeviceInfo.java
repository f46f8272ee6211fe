// Stands in for the maker's UI core utilities (com.torviria.core.utils): ROM version and screen size class.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.FtBuild;

public class DeviceInfo {
    /** ROM version as a float, as FtBuild gives it. */
    public static float getRomVersion(Context context) {
        return FtBuild.getRomVersion();
    }

    /** Large screen: smallest width at least 600dp. */
    public static boolean isLargeScreen(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The switch of ROM 14 and later (its thumb colours) is in use. */
    public static boolean isRom14OrLater(Context context) {
        return getRomVersion(context) >= 14f;
    }

    /** "High contrast text" is on in the accessibility settings. */
    public static boolean isHighTextContrast(Context context) {
        return context != null && android.provider.Settings.Secure.getInt(context.getContentResolver(),
                "high_text_contrast_enabled", 0) == 1;
    }

    /** An export (overseas) build of the ROM. */
    public static boolean isOverseas() {
        return "yes".equals(SystemProps.get("ro.vivo.product.overseas", "no"));
    }

    /** ROM version as a float. */
    public static float getRomVersion() {
        return FtBuild.getRomVersion();
    }

    /** ROM 15 (the system generation whose grid indents respond to layout changes) and later. */
    public static boolean isRom15OrLater(Context context) {
        return FtBuild.getRomVersion() >= 15f;
    }

    /** A device that lays pages out on the responsive grid: tablet or foldable. */
    public static boolean isPadOrFoldable(Context context) {
        return DeviceUtils.isPad() || DeviceUtils.isFoldable();
    }

    /** settings (ScrollBlurCalculator): from ROM 15 the toolbar blur is shown fully or not at all, not faded. */
    public static boolean isRom15OrLater(float romVersion) {
        return romVersion >= 15f;
    }
}
