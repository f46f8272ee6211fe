/*
 * Holds resource ids for the three icon views and the tab item, plus two tab layouts. Four are
 * fixed integers and two come from the generated R class.
 */
package com.torviria.widget.tabs;

public abstract class TabViewIds {
    public static final int firstIconId = 2131493003;
    public static final int secondIconId = 2131493004;
    public static final int thirdIconId = 2131493005;
    public static final int tabItemId = 2131493007;
    public static final int tabText = com.android.bbkcalculator.R.layout.vtab_text;
    public static final int tabItemStartOver = com.android.bbkcalculator.R.layout.vtab_item_start_over;
}
