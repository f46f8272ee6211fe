/*
 * Caps the device font scale at a ceiling picked by level from ScreenClass.getFontScales,
 * returning the smaller of the application configuration's fontScale and that ceiling.
 */
package ui.compat;

import android.content.Context;

public abstract class FontScaleUtils {
    public static float getLimitedFontScale(Context context, int limitType) {
        float fontScale = getFontScaleByLevel(limitType);
        if (context.getApplicationContext().getResources().getConfiguration().fontScale > fontScale) {
            return fontScale;
        }
        return context.getApplicationContext().getResources().getConfiguration().fontScale;
    }

    public static float getFontScaleByLevel(int level) {
        float[] fontScaleTable = getFontScaleTable();
        if (fontScaleTable.length == 0) {
            return 1.0F;
        }
        if (level <= 0) {
            return fontScaleTable[0];
        }
        // Levels are 1-based and clamped: with 3 entries, level 2 reads index 1, level 5 reads
        // index 2 and level 0 reads index 0; an empty table gives 1.0.
        if (fontScaleTable.length >= level) {
            return fontScaleTable[level - 1];
        }
        return fontScaleTable[fontScaleTable.length - 1];
    }

    public static float[] getFontScaleTable() {
        return com.torviria.core.utils.ScreenClass.getFontScales();
    }
}
