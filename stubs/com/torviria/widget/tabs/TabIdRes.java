// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): view ids of the tab bar with icons.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabIdRes {
    public static final int tabLayout = R.id.vtab_layout;
    public static final int iconContainer = R.id.vtab_icon_container;
    public static final int firstIcon = R.id.vtab_first_icon;
    public static final int secondIcon = R.id.vtab_second_icon;
    public static final int thirdIcon = R.id.vtab_third_icon;
    public static final int tab_text = R.id.vtab_text;
}
