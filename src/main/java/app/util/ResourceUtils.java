/*
 * Returns an empty string for resource id 0, and otherwise loads the string through the
 * application instance, which must already exist.
 */
package app.util;

import com.android.bbkcalculator.BBKCalculatorApplication;

public abstract class ResourceUtils {
    public static String getStringOrEmpty(int resId) {
        return resId == 0 ? "" : BBKCalculatorApplication.getInstance().getResources().getString(resId);
    }
}
