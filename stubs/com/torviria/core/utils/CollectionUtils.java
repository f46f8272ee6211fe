// Stands in for the maker's UI core utilities (com.torviria.core.utils): collection checks.
package com.torviria.core.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
