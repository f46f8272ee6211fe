// Stands in for the maker's UI library blank-view colour holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankColors {
    public static final int blankBackground = R.color.vblank_blank_background;
    public static final int blankTextColor = R.color.vblank_blank_text_color;
    public static final int blankTextColorNight = R.color.vblank_blank_text_color_night;
}
