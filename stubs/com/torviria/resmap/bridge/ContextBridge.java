// Stands in for the maker's UI resource-mapping library (com.torviria.resmap.bridge.ContextBridge):
// the context widgets read their resources through. The app's own resources serve here.
package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextBridge extends ContextWrapper {
    private final int isolateXml;

    public ContextBridge(Context base) {
        this(base, 0);
    }

    public ContextBridge(Context base, int isolateXml) {
        super(base);
        this.isolateXml = isolateXml;
    }

    /**
     * A bridge that reads through the given isolated-resource map (an xml resource); the app's
     * resources are not isolated, so lookups stay the same.
     */
    public ContextBridge loadIsolateResourceXml(int xmlResId) {
        return new ContextBridge(getBaseContext(), xmlResId);
    }
}
