/*
 * Reports whether an activity's current configuration is portrait. A null activity counts as
 * portrait, and landscape or undefined orientations count as not portrait.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;

public abstract class ConfigurationUtils {

    public static boolean isPortrait(Activity activity) {
        if (activity == null) {
            // 默认是竖屏
            return true;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
