// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): indicator dimensions.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class IndicatorRes {
    public static int cornerRadiusRes() {
        return R.dimen.vtab_indicator_corner_radius;
    }

    public static int effectSizeRes() {
        return R.dimen.vtab_indicator_effect_size;
    }

    public static int heightRes() {
        return R.dimen.vtab_indicator_height_max;
    }
}
