package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import app.util.CalculatorUtils;

/**
 * Screen-size questions of the keypad code.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * A tablet or an unfolded foldable: the history panel sits beside the keypad there.
     */
    public static boolean isLargeScreen(Context context) {
        return CalculatorUtils.isTablet(context) || CalculatorUtils.isFoldableExpanded(context);
    }

    /**
     * The installed versionName of the app, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 are enough, since only versionName is read.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * dp to pixels with the context's display density.
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28. A negative dp truncates toward zero instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the current locale is written right to left.
     */
    public static boolean isRtl() {
        // Follows the default locale, not a view's own layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
