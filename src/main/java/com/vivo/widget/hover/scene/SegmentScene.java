/*
 * Extends Scene with a private raw list that is empty at construction.
 */
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

import java.util.ArrayList;
import java.util.List;

public class SegmentScene extends Scene {
    private final List segments = new ArrayList();
}
