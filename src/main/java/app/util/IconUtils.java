/*
 * Styles ImageView icons through ImageLoader with a fixed weight of 400 and sizes that grow by one
 * step on large screens. Sizes are converted from dp to pixels with the font-scaled density.
 * getAutoSizeF asks the loader for a size only when the loader is supported and newer than version
 * 1. The two apply methods build option sets that differ in size, style, colour mode and colours.
 */
package app.util;

import android.util.SizeF;
import android.widget.ImageView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import icon.ImageLoader;
import util.DisplayUtils;

public abstract class IconUtils {
    public static SizeF getAutoSizeF(int iconType) {
        // Returns null when the loader is unsupported or reports version 1 or lower, so callers
        // must handle a null size.
        if (!ImageLoader.isSupported()
                || ImageLoader.getVersion() <= 1) {
            return null;
        }
        // Uses 22 dp on large screens and 20 dp otherwise, converted to pixels before the size
        // query.
        int iconHeight = DisplayUtils.isLargeScreen(BBKCalculatorApplication.getInstance()) ? 22 : 20;
        return ImageLoader.getIconSize(iconType, dpToPx(iconHeight), 400);
    }

    // Callers pass the icon-font glyph first and the fallback drawable second.
    public static void applyIconStyle(ImageView iv, int iconType, int resId) {

        // Uses 17 or 16 dp with colour mode 2, filling colour slots 0 and 2 with the two icon
        // style colours from resources.
        ImageLoader.getInstance().applyIcon(iv,
                new ImageLoader.ImageLoaderOptions().setIconRes(resId).setWeight(
                        400).setFillEnabled(true).setSize(
                        dpToPx(
                                DisplayUtils.isLargeScreen(BBKCalculatorApplication.getInstance())? 17:16)).setColorMode(
                        2).setColorEnabled(
                        true).setColor(
                        0, BBKCalculatorApplication.getInstance().getColor(R.color.icon_style_colorn)).setColor(
                        2, BBKCalculatorApplication.getInstance().getColor(R.color.icon_style_colorp)).setIconType(iconType));
    }

    /**
     * Same weight and fill as applyIconStyle, but with style 4, the larger 22 or 20 dp size, and a
     * single caller colour in slot 0.
     */
    public static void applyIconStyleWithColor(ImageView iv, int iconType, int resId, int color) {
        ImageLoader.getInstance().applyIcon(iv,
                new ImageLoader.ImageLoaderOptions().setIconRes(resId).setWeight(
                        400).setStyle(
                        4).setFillEnabled(true).setSize(
                        dpToPx(
                                DisplayUtils.isLargeScreen(BBKCalculatorApplication.getInstance())? 22:20)).setColor(
                        0, color).setIconType(iconType));
    }

    /**
     * Uses scaledDensity, so the result also grows with the user's font scale; adding 0.5 before
     * the cast rounds to the nearest pixel, e.g. 17 dp at 2.625 gives 44.625 + 0.5 = 45.125, which
     * becomes 45.
     */
    public static int dpToPx(float dp) {
        return (int) ((dp * BBKCalculatorApplication.getInstance().getResources()
                .getDisplayMetrics().scaledDensity) + 0.5f);
    }
}
