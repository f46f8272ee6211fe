// Stands in for the maker's UI core utilities (com.torviria.core.utils): component version tags on views.
package com.torviria.core.utils;

import android.view.View;

public class VersionUtils {
    public static void setComponentVersion(View view, String version) {
        VersionTagUtils.setVersion(view, version);
    }
}
