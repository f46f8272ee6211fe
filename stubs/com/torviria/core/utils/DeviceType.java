// Stands in for the maker's UI core utilities (com.torviria.core.utils): device and ROM checks.
package com.torviria.core.utils;

public class DeviceType {
    /** ROM versions whose switch is the library's own drawn switch (ROM 13 and later, or no ROM). */
    public static boolean isCompatibleVersion(float romVersion) {
        return romVersion >= 13f || romVersion <= 0f;
    }

    /** The device is one of the maker's phones: never off them. */
    public static boolean isMakerPhone() {
        return false;
    }

    /** A tablet. */
    public static boolean isPad() {
        return DeviceUtils.isPad();
    }

    /** A foldable. */
    public static boolean isFoldable() {
        return DeviceUtils.isFoldable();
    }

    /** A foldable (its grid uses the full column and no indent). */
    public static boolean isFoldableFullColumn() {
        return DeviceUtils.isFoldable();
    }

    /** A device with a second (outer) screen. */
    public static boolean hasOuterScreen() {
        return DeviceUtils.isFoldable();
    }
}
