/*
 * Package helpers shared by the sensor classes: a global debug-log switch, a liveness check for
 * contexts and a read of the power-save setting.
 */
package app.sensor.angle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import util.Logger;

/*package*/ abstract class SensorAngleUtils {

    /*package*/ static boolean debugEnabled;

    /**
     * Null counts as dead and the application context as alive. An Activity is alive only while it
     * is neither finishing nor destroyed, and any other context counts as alive.
     */
    static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getApplicationContext() == context) {
            return true;
        }
        if (context instanceof Activity activity) {
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /*package*/ static boolean isPowerSaveMode(ContentResolver resolver) {
        // A missing setting reads as 1; only the value 2 yields true, and any exception yields
        // false.
        try {
            int powerSaveType = Settings.System.getInt(resolver, "power_save_type", 1);
            return powerSaveType == 2;
        } catch (Exception e) {
            Logger.warn("SensorAngleUtils", "isPowerSaveMode(): " + e);
            return false;
        }
    }
}
