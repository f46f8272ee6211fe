// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): colour (and card radius) resources.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabAttrRes {
    public static final int backgroundColor = R.color.vtab_background_color;
    public static final int cardBackgroundColor = R.color.vtab_card_background_color;
    public static final int dividerColor = R.color.vtab_divider_color;
    public static final int iconColor = R.color.vtab_icon_color;
    public static final int indicator_color = R.color.vtab_indicator_color;
    public static final int normalTextColor = R.color.vtab_normal_text_color;
    public static final int normal_text_color = R.color.vtab_normal_text_color;
    public static final int selectedTextColor = R.color.vtab_selected_text_color;
    public static final int selected_text_color = R.color.vtab_selected_text_color;
    public static final int verticalIndicatorColor = R.color.vtab_vertical_indicator_color;
    public static final int verticalNormalTextColor = R.color.vtab_vertical_normal_text_color;
    public static final int verticalSelectedTextColor = R.color.vtab_vertical_selected_text_color;
    public static final int verticalTabBackgroundColor = R.color.vtab_vertical_background_color;
    public static final int tabCardRadius = R.dimen.vtab_card_radius;
}
