/*
 * Chooses and caches Typeface objects for text. getSizedTypeface makes the central choice. On ROM
 * version 14 and up it picks a platform typeface fetched by reflection, or the default. On older
 * ROMs it builds variable-font instances whose 'wght' and 'wdth' settings come from weight and
 * width. isDefaultFontApplied decides whether the default font is in use by reading the symlink at
 * defaultFontPath. Built typefaces stay in maps keyed by path plus variation string, or name plus
 * weight, and are never evicted. Failures are logged and become null or Typeface.DEFAULT depending
 * on the method.
 */
package app.util;

import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;

import com.android.bbkcalculator.BBKCalculatorApplication;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import vivo.util.VLog;

public abstract class TypefaceUtils {

    public static String defaultFontName = "DroidSansFallbackBBK";
    /**
     * SDK_INT above 30 means API 31 and later use the vfonts directory.
     */
    public static String defaultFontPath =
            Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * Read once at class load, with 550 used when the property is unset; getSizedTypeface scales
     * weights against it.
     */
    public static final int defaultFontSize = SystemPropertyUtils.getInt("persist.vivo.defaultsize", 550);
    /**
     * Keyed by name plus weight, so getVivoTypeface(500, "default") stores under "default500".
     */
    private static HashMap vivoTypefaceCache = new HashMap();
    public static final ConcurrentHashMap monsterTypefaceCache = new ConcurrentHashMap();

    private static final HashMap typefaceCache = new HashMap<>();
    private static java.lang.reflect.Method getVivoTypefaceMethod;


    /**
     * Returns Typeface.DEFAULT unless the default font is applied. Otherwise i becomes the weight
     * axis, so 500 gives "'wght' 500", cached under the Roboto path plus that string.
     */
    public static Typeface getOverseaTypeface(int i) {
        if (!isDefaultFontApplied()) {
            return Typeface.DEFAULT;
        } else {
            VLog.d("TextPaintUtil", "getOverseaDefaultTypeface wght:" + i);
            return getTypefaceWithVariation("/system/fonts/Roboto-Regular.ttf", "'wght' " + i );
        }
    }

    /**
     * A null build result is not cached and is retried on the next call; an exception also returns
     * null.
     */
    public static Typeface getTypefaceWithVariation(String path, String str) {
        String pathKey = path + str;
        if (typefaceCache.containsKey(pathKey)) {
            return (Typeface) typefaceCache.get(pathKey);
        } else {
            Typeface typeface = null;
            try {
                typeface = (new android.graphics.Typeface.Builder(path)).setFontVariationSettings(str).build();
                if (typeface != null) {
                    typefaceCache.put(pathKey, typeface);
                    return typeface;
                }
            } catch (Exception e) {
                VLog.e("TextPaintUtil", "getTypeface exception: " + e.getMessage());
            }
            return typeface;
        }
    }


    /**
     * The font file is fixed, so the cache is keyed by the variation string alone; failures return
     * null and are not cached.
     */
    public static Typeface getMonsterTypeface(String str) {
        if (monsterTypefaceCache.containsKey(str)) {
            return (Typeface) monsterTypefaceCache.get(str);
        } else {
            Typeface typeface;
            try {
                typeface = (new android.graphics.Typeface.Builder("system/fonts/DroidSansFallbackMonster.ttf")).setFontVariationSettings(str).build();
                monsterTypefaceCache.put(str, typeface);
                return typeface;
            } catch (Exception e) {
                VLog.e("TextPaintUtil", "getTypeface exception: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * str only separates cache entries; the reflected method receives just the weight. The Method
     * is looked up once. A non-Typeface result or an exception returns Typeface.DEFAULT without
     * caching, so the next call tries again.
     */
    public static Typeface getVivoTypeface(int weight, String str) {
        String key = str + weight;
        if (vivoTypefaceCache.containsKey(key)) {
            VLog.i("TextPaintUtil", "mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + vivoTypefaceCache.size());
            return (Typeface) vivoTypefaceCache.get(key);
        } else {
            try {
                Class<?> cls = Class.forName("android.graphics.Typeface");
                if (getVivoTypefaceMethod == null) {
                    getVivoTypefaceMethod = cls.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
                }
                if (getVivoTypefaceMethod != null) {
                    getVivoTypefaceMethod.setAccessible(true);
                    Object o = getVivoTypefaceMethod.invoke(cls, weight);
                    if (o instanceof Typeface) {
                        Typeface typeface = (Typeface) o;
                        vivoTypefaceCache.put(key, typeface);
                        return typeface;
                    }
                }
            } catch (Exception e) {
                VLog.e("TextPaintUtil", "getVivoTypeface error :" + e.getMessage());
            }

            return Typeface.DEFAULT;
        }
    }

    public static Typeface getDefaultTypeface(int weight) {
        return getSizedTypeface(weight, 0, true, true);
    }


    /**
     * Weight is scaled by 10 and width by 100. Weight 50 with width 0 gives "'wght' 500"; weight
     * 50 with width 1 gives "'wght' 500,'wdth' 100". Both zero gives "", which selects the
     * non-variable font.
     */
    public static Typeface getWeightedTypeface(int weight, int width) {
        if (weight == 0 && width == 0) {
            return getFallbackTypeface("");

        } else if (width == 0) {
            return getFallbackTypeface("'wght' " + weight * 10);

        } else if (weight == 0) {
            return getFallbackTypeface("'wght' " + width * 100);

        } else {
            return getFallbackTypeface("'wght' " + weight * 10 + ",'wdth' " + width * 100);

        }
    }

    /**
     * An empty variation loads a separate font file without settings; any other string goes to the
     * variable fallback font.
     */
    public static Typeface getFallbackTypeface(String variation) {
        if (variation.isEmpty()) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", variation);
    }

    /**
     * On ROM 14 and up, width, preferVivo and scaleFontSize are ignored. An applied default font
     * gives the "default" entry, global setting cur_old_def_font_type = 1 gives "vivoqihei", and
     * anything else gives DEFAULT. Below 14, preferVivo false goes straight to getWeightedTypeface
     * without checking the font; true requires the default font to be applied.
     */
    public static Typeface getSizedTypeface(int weight, int width, boolean preferVivo, boolean scaleFontSize) {
        if (FtBuild.getRomVersion() >= 14.0f) {
            if (isDefaultFontApplied()) {
                return getVivoTypeface(weight, "default");
            }
            // Read on every call, so a settings change affects the next typeface request.
            boolean enabled = Settings.Global.getInt(BBKCalculatorApplication.getInstance().getContentResolver(), "cur_old_def_font_type", 0) == 1;
            if (enabled) {
                return getVivoTypeface(weight, "vivoqihei");
            }
            return Typeface.DEFAULT;
        } else if (!preferVivo) {
            return getWeightedTypeface(weight, width);
        } else {
            if (isDefaultFontApplied()) {
                int size = weight;
                if (scaleFontSize) {
                    // With defaultFontSize 550 and a current size of 660, the scale is 1.2, so
                    // weight 50 becomes 60 and ends as "'wght' 600"; the cast truncates fractions.
                    int currentFontSize = SystemPropertyUtils.getInt("persist.system.vivo.fontsize", defaultFontSize);
                    float scale = (currentFontSize * 1.0f) / defaultFontSize;
                    size = (int) (weight * scale);
                }
                return getWeightedTypeface(size, width);
            } else {
                return Typeface.DEFAULT;
            }
        }
    }

    /**
     * Whatever the builder returns is cached under path plus variation; only an exception skips
     * caching, and that case is retried on the next call.
     */
    public static Typeface loadTypeface(String path, String variation) {
        String key = path + variation;
        if (typefaceCache.containsKey(key)) {
            return (Typeface) typefaceCache.get(key);
        } else {
            Typeface typeface = null;
            try {
                if (!variation.isEmpty()) {
                    typeface = (new android.graphics.Typeface.Builder(path)).setFontVariationSettings(variation).build();
                } else {
                    typeface = (new android.graphics.Typeface.Builder(path)).build();
                }
                typefaceCache.put(key, typeface);
                return typeface;
            } catch (Exception e) {
                VLog.d("TextPaintUtil", "getTypeface exception: " + e.getMessage());
                return typeface;
            }
        }
    }

    /**
     * Runs a filesystem readlink on every call. If the path is missing or not a link, fontFile
     * stays "" and the check is false. In pad mode the link target must contain the Roboto path;
     * otherwise it must contain defaultFontName.
     */
    public static boolean isDefaultFontApplied() {
        String fontFile = "";
        try {
            fontFile = Os.readlink(defaultFontPath);
            VLog.d("TextPaintUtil", "Font Path: " + fontFile);
        } catch (ErrnoException e) {
            VLog.e("TextPaintUtil", "verifyDefaultFont: " + e.getMessage());
        }
        // The host may answer null where the phone would throw: then no font is applied either.
        return fontFile != null && fontFile.contains(DeviceUtils.isPadMode() ?
                "/system/fonts/Roboto-Regular.ttf" : defaultFontName);
    }

}
