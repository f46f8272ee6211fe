// Stands in for the maker's UI core utilities (com.torviria.core.utils): ROM facts.
package com.torviria.core.utils;

import android.os.FtBuild;
import android.content.Context;
import android.view.View;
import java.lang.reflect.Method;

public class RomUtils {
    /** ROM 14 and later. */
    public static boolean isNewRom() {
        return FtBuild.getRomVersion() >= 14f;
    }

    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** The ROM version FtBuild reports. */
    public static float getRomVersion(Context context) {
        return android.os.FtBuild.getRomVersion();
    }

    public static boolean isRom14OrHigher(float romVersion) {
        return romVersion >= 14.0f;
    }

    public static boolean isNewStyle() {
        return android.os.FtBuild.getRomVersion() >= 14.0f;
    }

    /** Overseas builds use the Roboto look. */
    public static boolean isRobotoStyle() {
        return android.os.FtBuild.isOverSeas();
    }

    public static boolean isSpecialDevice() {
        return false;
    }

    public static boolean supportsColorAdapt(float romVersion) {
        return romVersion >= 13.0f;
    }

    public static boolean followsSystemRadius(Context context) {
        return getRomVersion(context) >= 14.0f;
    }

    public static boolean needsTextOffset(Context context) {
        return getRomVersion(context) < 13.0f;
    }

    public static boolean needsTextOffsetFix(Context context) {
        return getRomVersion(context) >= 14.0f;
    }

    /** The vendor View.setNightMode(int), called only where the platform has it. */
    public static void setNightMode(View view, int mode) {
        try {
            View.class.getMethod("setNightMode", int.class).invoke(view, mode);
        } catch (Exception ignored) {
            // Not a vendor ROM: nothing to switch.
        }
    }
}
