/*
 * Reports whether the system theme overlay setting turns on Material You, and tints drawables with
 * the application theme colour. isThemeEnabled only forwards to isMaterialYouEnabled, and init
 * does nothing.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import com.android.bbkcalculator.BBKCalculatorApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.base.DrawableLoader;

public abstract class MaterialUtils {

    public static void init(Application app) {
        // Nothing to initialize.
    }

    public static boolean isMaterialYouEnabled(Context context) {
        // Below Android 12 (S) the setting is not read and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String overlayCustomizeString = Settings.Secure.getString(context.getContentResolver(),
                    "theme_customization_overlay_packages");
            try {
                // A missing setting becomes an empty object, so optString yields "" and the result
                // is false; malformed JSON is logged and also ends in false.
                JSONObject overlayObject = overlayCustomizeString == null
                        ? new JSONObject() : new JSONObject(overlayCustomizeString);
                // Only a value whose string form is exactly "1" counts; optString turns a JSON
                // number 1 into "1" as well.
                if ("1".equals(overlayObject.optString("material_you_overlay_enable"))) {
                    return true;
                }
            } catch (JSONException e) {
                LogUtils.logError("MaterialUtils", "Failed to parse THEME_CUSTOMIZATION_OVERLAY_PACKAGES."
                        + e.getMessage());
            }
        }
        return false;
    }
    public static Drawable getTintedDrawable(Context context, int resId) {
        Drawable drawable = DrawableLoader.getDrawableCompat(context, resId);
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha shape but replaces its colours with the theme
            // colour; a null drawable is returned as null.
            drawable.setColorFilter(BBKCalculatorApplication.themeColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static boolean isThemeEnabled(Context context) {
       return isMaterialYouEnabled(context);
    }
}
