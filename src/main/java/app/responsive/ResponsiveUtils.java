package app.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import app.util.CalculatorUtils;

/**
 * Works out the responsive state of the window a context belongs to.
 */
public abstract class ResponsiveUtils {
    public static ResponsiveState getResponsiveState(Context context) {
        if (context == null) {
            return null;
        }
        Activity activity = null;
        Context c = context;
        // Unwraps wrappers until an Activity turns up. Without one, only the freeform flag can
        // move the mode away from full window.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                activity = (Activity) c;
                break;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        int mode = ResponsiveState.WINDOW_MODE_FULL;
        // The freeform flag is checked first, so a freeform window is never reported as split,
        // even in multi-window mode.
        if (CalculatorUtils.isFreeformWindow) {
            mode = ResponsiveState.WINDOW_MODE_FREEFORM;
        } else if (activity != null && activity.isInMultiWindowMode()) {
            mode = ResponsiveState.WINDOW_MODE_SPLIT;
        }
        int flags = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ResponsiveState.STATUS_LANDSCAPE : 0;
        ResponsiveState state = new ResponsiveState(mode, flags);
        Configuration config = context.getResources().getConfiguration();
        state.setOrientation(config.orientation);
        // smallestScreenWidthDp stays the same on rotation, so the device class does too. Only 1
        // or 4 are set here, never 8.
        state.deviceType = config.smallestScreenWidthDp >= 600 ? 4 : 1;
        // size type by width: 0 compact (< 600dp), 1 medium (< 840dp), 2 expanded
        state.setSizeType(config.screenWidthDp < 600 ? 0 : config.screenWidthDp < 840 ? 1 : 2);
        // A 700dp wide window gives size type 1 and 8 columns.
        state.setColumnCount(state.getSizeType() == 0 ? 4 : state.getSizeType() == 1 ? 8 : 12);
        state.setDensityType(config.densityDpi);
        state.setLayoutType(getLayoutMode(mode));
        return state;
    }

    /**
     * Layout mode of a window mode: 1 for a full window, 2 for a window that shares the screen
     * (split screen or freeform), which keeps the default cutout handling.
     */
    public static int getLayoutMode(int windowMode) {
        return windowMode == ResponsiveState.WINDOW_MODE_FULL ? 1 : 2;
    }

    /** The device class the system reports ("phone", "tablet", "foldable"; empty when unknown). */
    public static String getDeviceProperty() {
        return app.util.ReflectUtils.getSystemProperty("ro.vivo.device.type", "");
    }
}
