/*
 * Holds drawable resource ids for tab icons and backgrounds as constants: two are fixed integers
 * and two come from the generated R class.
 */
package com.torviria.widget.tabs;

public abstract class TabDrawableRes {
    public static final int tabIconDrawableStart = 2131231545;
    public static final int tabIconDrawableEnd = 2131231546;
    public static final int background = com.android.bbkcalculator.R.drawable.vtab_background;
    public static final int backgroundLegacy = com.android.bbkcalculator.R.drawable.vtab_background_legacy;
}
