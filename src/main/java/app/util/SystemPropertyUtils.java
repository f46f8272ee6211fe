/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * which is looked up once when the class initializes. The get and getInt methods are resolved on
 * first use and cached in static fields. Every failure is logged and becomes an empty string or
 * the caller's default, so no exception escapes. getOrDefault builds on get and returns the
 * default when the value is empty.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class SystemPropertyUtils {

    /**
     * Null when the lookup failed; every read then falls straight back without trying reflection
     * again.
     */
    private static final Class propertiesClass = loadPropertiesClass();
    private static Method getMethod;
    private static Method getIntMethod;

    /**
     * Returns "" when the class or method is missing or the invoke throws, so callers cannot tell
     * an unset property from a failure.
     */
    public static String get(String key) {
        String ret = "";
        try {
            if (getMethod == null && propertiesClass != null) {
                getMethod = propertiesClass.getMethod("get", String.class);
            }
            if (getMethod != null) {
                ret = (String)getMethod.invoke(null, key);
            }
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/SystemPropertyUtils", " get only key " + e);
        }
        return ret;
    }


    /**
     * get never throws, so the default is returned exactly when get yields null or "".
     */
    public static String getOrDefault(String key, String def) {
        try {
            String ret = get(key);
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/SystemPropertyUtils", " get " + e);
        }

        return def;
    }

    /**
     * def is both handed to the platform's getInt and returned when the reflective call fails or
     * the class is missing.
     */
    public static int getInt(String key, int def) {
        try {
            if (getIntMethod == null && propertiesClass != null) {
                getIntMethod = propertiesClass.getMethod("getInt", String.class, Integer.TYPE);
            }
            if (getIntMethod != null) {
                 return (int) getIntMethod.invoke(null, key, def);
            }
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/SystemPropertyUtils", "getInt: " + e);
        }
        return def;
    }

    private static Class loadPropertiesClass() {
        Class propertiesClass = null;
        try {
            propertiesClass = Class.forName("android.os.SystemProperties");
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/SystemPropertyUtils", "getSystemPropertiesClass: " + e);
        }
        return propertiesClass;
    }
}
