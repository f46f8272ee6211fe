// Stands in for the maker's UI core utilities (com.torviria.core.utils): pointer hover.
package com.torviria.core.utils;

import android.view.InputDevice;

public class HoverUtils {
    /** Hover effects need a pointing device (mouse or touchpad) attached. */
    public static boolean isHoverSupported() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && (device.supportsSource(InputDevice.SOURCE_MOUSE)
                    || device.supportsSource(InputDevice.SOURCE_TOUCHPAD))) {
                return true;
            }
        }
        return false;
    }
}
