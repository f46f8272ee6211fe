/*
 * Holds theme attribute ids for the search view's primary, secondary and tertiary image colours.
 */
package ui.search;

import com.android.bbkcalculator.R;

public abstract class AttrIds {
    public static final int resIdPrimary= R.attr.vSearchViewImageColorPrimary;
    public static final int resIdSecondary= R.attr.vSearchViewImageColorSecondary;
    public static final int resIdTertiary= R.attr.vSearchViewImageColorTertiary;
}
