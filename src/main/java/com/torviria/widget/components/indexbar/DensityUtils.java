/*
 * Converts dp values to pixels, and switches a context's resources to the device's system display
 * density and back again. applyDensityDpi reads the density from system properties, rewrites the
 * resource configuration when the current metrics differ, and returns the densityDpi the
 * configuration held before that change. restoreDensityDpi writes such a saved value back. The two
 * are meant to be paired around setup work that must measure at system density, as the toast thumb
 * constructor does.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.DisplayMetrics;

import com.torviria.core.utils.OverlayController;

public abstract class DensityUtils {
    /**
     * Multiplies dp by aspectRatio when it is positive, otherwise by the system display density.
     * Results within 0.2 px of zero become 0, so tiny sizes never round up to a visible pixel.
     */
    public static int dpToPx(float dp, float aspectRatio) {
        float f;
        if (aspectRatio > 0) {
            f = aspectRatio * dp;
        } else {
            f = Resources.getSystem().getDisplayMetrics().density * dp;
        }
        if (Math.abs(f) <= 0.2f) {
            return 0;
        }
        // Rounds to the nearest pixel. For example, 13dp at 3.0 gives
        // round(39.0) = 39.
        return Math.round(f);
    }

    /**
     * Prefers qemu.sf.lcd_density, then ro.sf.lcd_density, and falls back to
     * DisplayMetrics.DENSITY_DEFAULT (160) when neither property is set.
     */
    public static int systemDensityDpi() {
        return SystemProperties.getInt(
                "qemu.sf.lcd_density", SystemProperties.getInt("ro.sf.lcd_density", DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Writes the saved densityDpi back and skips the update when the metrics already match. A
     * non-positive value or a null context only logs in debug mode, so the -1 that applyDensityDpi
     * returns for a null context is ignored here.
     */
    public static void restoreDensityDpi(Context context, int densityDpi) {
        if (densityDpi <= 0 || context == null) {
            if (OverlayController.isDebug) {
                OverlayController.error("recoverDefaultDensityDpi",
                        "error：densityDpiTemp=" + densityDpi + " mContext=" + (context != null));
            }
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (resources.getDisplayMetrics().densityDpi != densityDpi) {
            configuration.densityDpi = densityDpi;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public interface DensityCallback {
        /**
         * 密度更新
         *  @param newDensity
         */
        void onDensityChanged(float newDensity);
    }

    /**
     * Returns -1 for a null context. Otherwise it returns the configuration's densityDpi as it was
     * before any change, ready to hand to restoreDensityDpi. The callback fires only when the
     * density really changed, and it receives the new scaled density.
     */
    public static int applyDensityDpi(Context context, DensityCallback densityCallback) {
        if (context == null) {
            return -1;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int densityDpi = configuration.densityDpi;
        int systemDensityDpi = systemDensityDpi();
        if (resources.getDisplayMetrics().densityDpi != systemDensityDpi) {
            // updateConfiguration changes this Resources object in place, so later lookups through
            // it use the system density until restoreDensityDpi runs.
            configuration.densityDpi = systemDensityDpi;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            if (densityCallback != null) {
                if (OverlayController.isDebug) {
                    OverlayController.debug("updateNewDensityDpi", "newDensity= " + resources.getDisplayMetrics().density);
                }
                densityCallback.onDensityChanged(resources.getDisplayMetrics().density);
            }
        }
        return densityDpi;
    }
}
