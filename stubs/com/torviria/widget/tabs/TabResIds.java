// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): integer heights (dp), weights and item dimensions.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabResIds {
    public static final int height = R.integer.vtab_height;
    public static final int heightWide = R.integer.vtab_height_wide;
    public static final int collapsingHeight = R.integer.vtab_collapsing_height;
    public static final int collapsingHeightWide = R.integer.vtab_collapsing_height_wide;
    public static final int bottomHeight = R.integer.vtab_bottom_height;
    public static final int bottomHeightWide = R.integer.vtab_bottom_height_wide;
    public static final int padHeight = R.integer.vtab_pad_height;
    public static final int textWeightDefault = R.integer.vtab_text_weight_default;
    public static final int textWeightLarge = R.integer.vtab_text_weight_large;
    public static final int light_offset_x = R.dimen.vtab_light_offset_x;
    public static final int light_offset_y = R.dimen.vtab_light_offset_y;
    public static final int min_height = R.dimen.vtab_item_min_height;
    public static final int padding_bottom = R.dimen.vtab_item_padding_bottom;
}
