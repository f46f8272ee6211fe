// Stands in for the maker's UI library blank-view view id holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankIds {
    public static final int blankAssistText = R.id.vblank_blank_assist_text;
    public static final int blankBottomButtonLayout = R.id.vblank_blank_bottom_button_layout;
    public static final int blankCenterButtonLayout = R.id.vblank_blank_center_button_layout;
    public static final int blankCenterLayout = R.id.vblank_blank_center_layout;
    public static final int blankContentLayout = R.id.vblank_blank_content_layout;
    public static final int blankIcon = R.id.vblank_blank_icon;
    public static final int blankRoot = R.id.vblank_blank_root;
    public static final int blankText = R.id.vblank_blank_text;
}
