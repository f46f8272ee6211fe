// Stands in for the maker's UI core utilities (com.torviria.core.utils): object names.
package com.torviria.core.utils;

public class VObjectUtils {
    public static String getSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
