// Stands in for the maker's UI core utilities (com.torviria.core.utils): system theme colours and icon shape.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;

/**
 * System colours come from the platform's dynamic palette (Material You, API 31+): a palette name
 * such as "system_accent1" plus a tone level such as 600 names a framework colour. Without the
 * maker's ROM there is no ROM theme colour, so ROM-only paths fall back to the view's defaults.
 * Widgets reach it under several names for the same thing; all lead here.
 */
public class VThemeIconUtils {
    public static final String ACCENT_COLORS = "system_accent1";
    public static final String BASE_COLORS = "system_neutral1";
    public static final int INDICATOR_DAY = 600;
    public static final int INDICATOR_NIGHT = 200;
    public static final int SELECTED_TEXT_DAY = 900;
    public static final int SELECTED_TEXT_NIGHT = 50;
    public static final int NORMAL_TEXT_DAY = 500;
    public static final int NORMAL_TEXT_NIGHT = 400;
    public static final int BACKGROUND_DAY = 10;
    public static final int CARD_BACKGROUND_DAY = 50;
    /** Palette and tone of the primary theme colour (day). */
    public static final String PRIMARY_PALETTE = ACCENT_COLORS;
    public static final int PRIMARY_LEVEL = 600;
    /** Palette and tone of the secondary theme colour. */
    public static final String SECONDARY_PALETTE = "system_accent2";
    public static final int SECONDARY_LEVEL = 600;

    /** Callbacks through which a view receives the system colour for the current ROM and mode. */
    public interface ISystemColorRom14 {
        void setMyDynamicColor();

        void setMyDynamicColorNightMode();

        /** ROM 14 system colours (day); views without a ROM-14 look leave it out. */
        default void setSystemColorByDayModeRom14(int[] colors) {
        }

        default void setSystemColorNightModeRom14(int[] colors) {
        }

        default void setSystemColorRom13AndLess(float alpha) {
        }

        void setViewDefaultColor();
    }

    /** Whether the platform offers a dynamic colour palette. */
    public static boolean hasDynamicColor() {
        return Build.VERSION.SDK_INT >= 31;
    }

    private static boolean isNight(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Hands the system colour to the callback: the dynamic palette when asked to follow it and the
     * platform has one (day or night variant), otherwise the view's default colours.
     */
    public static void deliverSystemColor(Context context, boolean follow, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        if (follow && hasDynamicColor() && context != null) {
            if (isNight(context)) {
                callback.setMyDynamicColorNightMode();
            } else {
                callback.setMyDynamicColor();
            }
        } else {
            callback.setViewDefaultColor();
        }
    }

    public static void setSystemColor(Context context, boolean follow, ISystemColorRom14 callback) {
        deliverSystemColor(context, follow, callback);
    }

    /** Colour of a palette at a tone level, e.g. ("system_accent1", 600); 0 if there is none. */
    public static int getPaletteColor(Context context, String palette, int level) {
        if (context == null || !hasDynamicColor()) {
            return 0;
        }
        int id = context.getResources().getIdentifier(palette + "_" + level, "color", "android");
        return id == 0 ? 0 : context.getColor(id);
    }

    public static int getThemeColor(Context context, String palette, int level) {
        return getPaletteColor(context, palette, level);
    }

    /** A colour array carries a night colour at index 3. */
    public static boolean hasNightColor(int[] colors) {
        return colors != null && colors.length > 3;
    }

    /** ROM theme colour of ROM 13 and older; -1 when there is none. */
    public static int getSystemThemeColor() {
        return -1;
    }

    /**
     * The system theme's colour set: index 0 the colour level (600), 1 the primary and 2 the
     * secondary theme colour, from the platform palette when there is one (API 31+), otherwise
     * a plain blue and teal.
     */
    public static int[] getSystemColors() {
        android.content.res.Resources res = android.content.res.Resources.getSystem();
        int primary = 0xFF1A73E8;
        int secondary = 0xFF12A4AF;
        if (hasDynamicColor()) {
            int id1 = res.getIdentifier(PRIMARY_PALETTE + "_" + PRIMARY_LEVEL, "color", "android");
            int id2 = res.getIdentifier(SECONDARY_PALETTE + "_" + SECONDARY_LEVEL, "color", "android");
            if (id1 != 0) {
                primary = res.getColor(id1, null);
            }
            if (id2 != 0) {
                secondary = res.getColor(id2, null);
            }
        }
        return new int[]{PRIMARY_LEVEL, primary, secondary};
    }

    /** Night variant of a colour: the same hue, lightened for a dark background. */
    public static int getNightColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * 1.2f + 0.1f);
        hsv[1] = hsv[1] * 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Light theme = not night mode. */
    public static boolean isLightTheme(Context context) {
        return context == null || !isNight(context);
    }

    /**
     * Icon corner level of the system theme. Without a ROM theme the given default stands; when
     * not following the system the default stands as well.
     */
    public static int getThemeIconLevel(Context context, int defaultLevel, boolean follow) {
        return defaultLevel;
    }

    /** Readable-scheme palette names and tone levels, as the widgets pass them. */
    public static final String SYSTEM_COLOR_TYPE = "system_neutral2";

    public static final String THEME_COLOR_TYPE = "system_accent1";

    public static final String COLOR_ACCENT = "system_accent1";

    public static final String colorScheme = "system_accent1";

    public static final String dynamicStyle = "system_accent1";

    public static final int ASSIST_TEXT_COLOR = 500;

    public static final int ASSIST_TEXT_COLOR_NIGHT = 400;

    public static final int BACKGROUND_COLOR = 10;

    public static final int DAY_COLOR_LEVEL = 600;

    public static final int NIGHT_COLOR_LEVEL = 200;

    public static final int SHADE_DAY = 600;

    public static final int SHADE_NIGHT = 200;

    public static final int textColorKey = 900;

    public static final int thumbColorKey = 100;

    public static final int thumbNightColorKey = 700;

    public static final int dayThumbBgKey = 600;

    public static final int dayThumbTextKey = 0;

    public static final int nightThumbBgKey = 200;

    public static final int nightThumbTextKey = 900;

    /** There is no ROM theme colour without the maker's ROM. */
    public static boolean isThemeColorEnabled = false;

    public static void applySystemColor(Context context, boolean follow, ISystemColorRom14 callback) {
        deliverSystemColor(context, follow, callback);
    }

    public static int getSystemColor(Context context, String palette, int level) {
        return getPaletteColor(context, palette, level);
    }

    public static int getDynamicColor(Context context, String palette, int level) {
        return getPaletteColor(context, palette, level);
    }

    /** The ROM theme colour; -1 when there is none. */
    public static int getThemeColor(Context context) {
        return getSystemThemeColor();
    }

    public static int adjustNightColor(int color) {
        return getNightColor(color);
    }

    public static int getNightModeColor(int color) {
        return getNightColor(color);
    }

    public static boolean isNightMode(Context context) {
        return !isLightTheme(context);
    }

    /** Dark text goes on a light thumb colour (index 2 of the system colours). */
    public static boolean needsDarkText(int[] colors) {
        if (colors == null || colors.length < 3) {
            return false;
        }
        int c = colors[2];
        double luminance = (0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff)) / 255;
        return luminance > 0.6;
    }

    /** The thumb colour of ROM 13 and older themes; -1 when there is none. */
    public static int getSystemThumbColor() {
        return getSystemThemeColor();
    }

    /** Corner level of the system theme; without a ROM theme the middle level (1 = 13 dp). */
    public static int getSystemRadius() {
        return 1;
    }

    public static int getThemeRadius(Context context, int defaultRadius, boolean follow) {
        return getThemeIconLevel(context, defaultRadius, follow);
    }

    public static boolean isFollowColorByDefault() {
        return hasDynamicColor();
    }

    public static boolean isFollowRadiusByDefault() {
        return false;
    }

    // Palette of the "off" colours and the tone levels it reads.
    /** Palette of the neutral ("off") colours. */
    public static final String OFF_PALETTE = "system_neutral2";
    /** Tone of the off colour (day). */
    public static final int OFF_LEVEL_DAY = 400;
    /** Tone of the off colour (night). */
    public static final int OFF_LEVEL_NIGHT = 500;
    /** Tone of the on colour (night). */
    public static final int ON_LEVEL_NIGHT = 200;
    /** Tone of the off thumb. */
    public static final int OFF_THUMB_LEVEL = 50;

    /**
     * The ROM theme's colour for a themed key (e.g. "torviria.britenor.bg_beginColor"); without the
     * maker's ROM theme there is none, so the given colour stands.
     */
    public static int getThemedKeyColor(String key, int defaultColor) {
        return defaultColor;
    }

    /** As getThemedKeyColor(String, int), for the theme of the given context. */
    public static int getThemedKeyColor(Context context, String key, int defaultColor) {
        return getThemedKeyColor(key, defaultColor);
    }

    /** Whether the ROM's system-colour mode is on (there is a ROM theme colour). */
    public static boolean isSystemColorModeOn() {
        return isThemeColorEnabled && getSystemThemeColor() != -1;
    }

    /** Tone levels of the theme palette for text on a light (TEXT_LEVEL_DAY) and a dark (TEXT_LEVEL_NIGHT) background. */
    public static final int TEXT_LEVEL_DAY = 600;

    public static final int TEXT_LEVEL_NIGHT = 200;
}
