// Stands in for the maker's resource mapping library (com.torviria.resmap.ResMapManager), which picks
// resources by ROM version. Without the maker's ROM the app's own resources are used as they are.
package com.torviria.resmap;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torviria.resmap.bridge.ContextBridge;

public abstract class ResMapManager {
    /**
     * The context whose resources fit the ROM version: the given one, as a bridge (the index bar
     * and search widgets ask the bridge for an isolated-resource view of it).
     */
    public static ContextBridge byRomVer(Context context) {
        return context instanceof ContextBridge ? (ContextBridge) context : new ContextBridge(context);
    }

    public static TypedArray obtainTypedArray(Context context, AttributeSet attrs, int[] styleable,
                                              int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
