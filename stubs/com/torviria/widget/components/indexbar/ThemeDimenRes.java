// Stands in for the maker's UI library index-bar size holder (com.torviria.widget.components
// .indexbar.ThemeDimenRes): sizes the index bar scales by its density, defined in the app's
// resources (res/values/picker.xml, in px per dp).
package com.torviria.widget.components.indexbar;

import com.android.bbkcalculator.R;

public abstract class ThemeDimenRes {
    public static final int defaultHeight = R.dimen.vindexbar_item_height;
    public static final int rotatedHeight = R.dimen.vindexbar_item_height_landscape;
    public static final int nightHeight = R.dimen.vindexbar_item_height_simple;
    public static final int iconWidth = R.dimen.vindexbar_icon_width;
    public static final int iconHeight = R.dimen.vindexbar_icon_height;
    public static final int toastHeight = R.dimen.vindexbar_toast_height;
    public static final int toastTextSize = R.dimen.vindexbar_toast_text_size;
}
