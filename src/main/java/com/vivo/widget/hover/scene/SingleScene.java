/*
 * Extends Scene with a private bounds rectangle allocated once per instance.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.Scene;

public class SingleScene extends Scene {
    private final Rect bounds = new Rect();
}
