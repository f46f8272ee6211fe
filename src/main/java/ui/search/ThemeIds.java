/*
 * Holds the resource id of the AppCompat DayNight theme.
 */
package ui.search;

import com.android.bbkcalculator.R;

public abstract class ThemeIds {
    public static  final int  resId= R.style.Theme_AppCompat_DayNight;
}
