// Stands in for the maker's UI library blank-view theme holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankStyles {
    public static final int blankTheme = R.style.VBlank_BlankTheme;
    public static final int blankThemeLargeScreen = R.style.VBlank_BlankThemeLargeScreen;
    public static final int blankThemeNewStyle = R.style.VBlank_BlankThemeNewStyle;
    public static final int blankThemeSmallScreen = R.style.VBlank_BlankThemeSmallScreen;
}
