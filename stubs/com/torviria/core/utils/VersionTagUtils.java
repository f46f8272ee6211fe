// Stands in for the maker's UI core utilities (com.torviria.core.utils): component version tags on views.
package com.torviria.core.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class VersionTagUtils {
    private static final Map<View, String> VERSIONS = new WeakHashMap<>();

    public static void setVersion(View view, String version) {
        synchronized (VERSIONS) {
            VERSIONS.put(view, version);
        }
    }

    public static void setVersionTag(View view, String version) {
        setVersion(view, version);
    }
}
