// Stands in for the maker's UI core utilities (com.torviria.core.utils): component version tag.
package com.torviria.core.utils;

import android.view.View;

public class VComponentVersion {
    /** Records the widget library version on the view (as a tag, for diagnostics). */
    public static void setVersion(View view, String version) {
        if (view != null) {
            view.setTag(com.android.bbkcalculator.R.id.vtag_component_version, version);
        }
    }
}
