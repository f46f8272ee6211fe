/*
 * Static helpers for switches: a night-mode check, a screen-reader check, a reflective
 * setNightMode call and debug logging gated by a flag.
 */
package app.britenor;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DebugLog;

import java.lang.reflect.Method;

public abstract class SwitchHelper {

    public static boolean isSupportedDevice(Context context) {
        // The result is only the night-mode state read for this context.
        return ThemeResources.isNightMode(context);
    }

    public static boolean isTalkBackActive(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A screen reader counts as active when accessibility is enabled and touch exploration is
        // on. A missing service counts as inactive.
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Finds the public setNightMode(int) on the named class and invokes it on o. A missing class
     * or method, or a failing call, is swallowed, so the call quietly does nothing.
     */
    public static void setNightModeByReflection(String compatClass, Object o, int nightMode) {
        Method setNightModeMethod = null;
        try {
            Class compatCls = Class.forName(compatClass);
            setNightModeMethod = compatCls.getMethod("setNightMode", new Class[]{Integer.TYPE});
        } catch (Exception ignored) {
        }

        if (setNightModeMethod != null) {
            try {
                setNightModeMethod.invoke(o, nightMode);
            } catch (Exception ignored) {
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (DebugLog.enabled) {
            DebugLog.debug(tag, msg);
        }
    }
}
