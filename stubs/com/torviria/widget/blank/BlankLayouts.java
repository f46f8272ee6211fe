// Stands in for the maker's UI library blank-view layout holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankLayouts {
    public static final int blankView = R.layout.vblank_view;
}
