/*
 * Wraps one private SharedPreferences file of the application with static typed getters and
 * setters. Each put method logs the key and value, and every write, including remove, uses
 * commit(), which blocks the calling thread until the write is on disk. The percent-tips flag is
 * also cached in a static Boolean. It is loaded from preferences on the first read and updated by
 * every set.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.android.bbkcalculator.BBKCalculatorApplication;

public abstract class SpUtils {
    /**
     * Null means the flag has not been loaded yet; after loading, reads use the cache only, so
     * "has_shown_percent_tips" must be changed through setPercentTipsShown for the cache to stay
     * in step.
     */
    private static Boolean sPercentTipsShown;
    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    /**
     * A missing key gives false; a key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static boolean getBooleanWithDefault(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * Looked up on every call; Android hands back the same SharedPreferences instance for a given
     * file name within a process.
     */
    private static SharedPreferences getPrefs() {
        Context context = BBKCalculatorApplication.getInstance().getApplicationContext();
        return context.getSharedPreferences("com.android.bbkcalculator_file", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        LogUtils.logDebug("SpUtils", "putBoolean  key=" + key + ", value=" + value);
        Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        LogUtils.logDebug("SpUtils", "putInt  key=" + key + ", value=" + value);
        Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        LogUtils.logDebug("SpUtils", "putInt  key=" + key + ", value=" + value);
        Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        LogUtils.logDebug("SpUtils", "putString  key=" + key + ", value=" + value);
        Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removing a missing key has no effect; afterwards contains returns false and the getters
     * return their defaults.
     */
    public static void remove(String key) {
        Editor editor = getPrefs().edit();
        editor.remove(key);
        editor.commit();
    }
    public static boolean hasShownPercentTips() {
        if (sPercentTipsShown  == null) {
            sPercentTipsShown  = getBooleanWithDefault("has_shown_percent_tips", false);
        }
        return sPercentTipsShown ;
    }

    /**
     * The cache is updated before the write, so hasShownPercentTips reflects the new value at
     * once.
     */
    public static void setPercentTipsShown(boolean shown) {
        sPercentTipsShown = shown;
        putBoolean("has_shown_percent_tips", shown);
    }
}
