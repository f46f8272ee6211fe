// Stands in for the maker's UI core utilities (com.torviria.core.utils): component version marks.
package com.torviria.core.utils;

import android.util.Log;
import android.view.View;

public class VersionMark {
    /** Records which component version draws the view (logged for debugging). */
    public static void mark(View view, String version) {
        if (DebugLog.enabled) {
            Log.d("UiCore", view.getClass().getSimpleName() + " version " + version);
        }
    }
}
