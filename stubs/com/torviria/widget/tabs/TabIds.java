// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): layer id of the background drawable.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabIds {
    public static final int background = R.id.vtab_background;
}
