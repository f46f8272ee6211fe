// Stands in for the maker's UI library index-bar colour holder (com.torviria.widget.components
// .indexbar.ThemeColorRes): the colours the index bar and its toast read, defined in the app's
// resources (res/values/picker.xml).
package com.torviria.widget.components.indexbar;

import com.android.bbkcalculator.R;

public abstract class ThemeColorRes {
    public static final int activeColorDark = R.color.vindexbar_active_dark;
    public static final int activeColorLight = R.color.vindexbar_active_light;
    public static final int activeColorRom14 = R.color.vindexbar_active_rom14;
    public static final int defaultBackground = R.color.vindexbar_default_background;
    public static final int highlightBackground = R.color.vindexbar_highlight_background;
    public static final int highlightText = R.color.vindexbar_highlight_text;
    public static final int hoverColorDefault = R.color.vindexbar_hover_default;
    public static final int isolatedText = R.color.vindexbar_isolated_text;
    public static final int textColorPrimary = R.color.vindexbar_text_primary;
    public static final int textColorSecondary = R.color.vindexbar_text_secondary;
    public static final int toastBackground = R.color.vindexbar_toast_background;
}
