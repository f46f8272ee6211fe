// Stands in for the maker's UI core utilities (com.torviria.core.utils): system properties.
package com.torviria.core.utils;

public class SystemProps {
    /** A system property, or the default when it is unset or can't be read. */
    public static String get(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            return v == null ? defaultValue : (String) v;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        }
    }
}
