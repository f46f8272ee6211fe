// Stands in for the maker's UI library blank-view size holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankDimens {
    public static final int assistTextSize = R.dimen.vblank_assist_text_size;
    public static final int assistTextSizeLarge = R.dimen.vblank_assist_text_size_large;
    public static final int blankTextMarginTop = R.dimen.vblank_blank_text_margin_top;
    public static final int blankTextMarginTopLandscape = R.dimen.vblank_blank_text_margin_top_landscape;
    public static final int blankTextMarginTopLarge = R.dimen.vblank_blank_text_margin_top_large;
    public static final int blankTextMarginTopSmallScreen = R.dimen.vblank_blank_text_margin_top_small_screen;
    public static final int blankTextSize = R.dimen.vblank_blank_text_size;
    public static final int blankTextSizeLarge = R.dimen.vblank_blank_text_size_large;
    public static final int bottomButtonHeight = R.dimen.vblank_bottom_button_height;
    public static final int bottomButtonMargin = R.dimen.vblank_bottom_button_margin;
    public static final int bottomButtonMarginLandscapeLarge = R.dimen.vblank_bottom_button_margin_landscape_large;
    public static final int bottomButtonMarginLandscapeMultiWindow = R.dimen.vblank_bottom_button_margin_landscape_multi_window;
    public static final int bottomButtonMarginPortraitLarge = R.dimen.vblank_bottom_button_margin_portrait_large;
    public static final int bottomButtonMarginPortraitMultiWindow = R.dimen.vblank_bottom_button_margin_portrait_multi_window;
    public static final int bottomButtonPadding = R.dimen.vblank_bottom_button_padding;
    public static final int bottomButtonPaddingLarge = R.dimen.vblank_bottom_button_padding_large;
    public static final int bottomButtonTextSize = R.dimen.vblank_bottom_button_text_size;
    public static final int bottomButtonWidth = R.dimen.vblank_bottom_button_width;
    public static final int centerButtonHeight = R.dimen.vblank_center_button_height;
    public static final int centerButtonHeightLarge = R.dimen.vblank_center_button_height_large;
    public static final int centerButtonHorizontalWidth = R.dimen.vblank_center_button_horizontal_width;
    public static final int centerButtonHorizontalWidthNewStyle = R.dimen.vblank_center_button_horizontal_width_new_style;
    public static final int centerButtonMinHeight = R.dimen.vblank_center_button_min_height;
    public static final int centerButtonMinHeightLarge = R.dimen.vblank_center_button_min_height_large;
    public static final int centerButtonSidePadding = R.dimen.vblank_center_button_side_padding;
    public static final int centerButtonSidePaddingNewStyle = R.dimen.vblank_center_button_side_padding_new_style;
    public static final int centerButtonSpacing = R.dimen.vblank_center_button_spacing;
    public static final int centerButtonSpacingNewStyle = R.dimen.vblank_center_button_spacing_new_style;
    public static final int centerButtonTextSize = R.dimen.vblank_center_button_text_size;
    public static final int centerButtonWidth = R.dimen.vblank_center_button_width;
    public static final int centerButtonWidthLarge = R.dimen.vblank_center_button_width_large;
    public static final int centerButtonWidthSmallScreen = R.dimen.vblank_center_button_width_small_screen;
    public static final int iconMargin = R.dimen.vblank_icon_margin;
    public static final int iconMarginLarge = R.dimen.vblank_icon_margin_large;
    public static final int operationButtonMargin = R.dimen.vblank_operation_button_margin;
    public static final int operationButtonMarginLandscape = R.dimen.vblank_operation_button_margin_landscape;
    public static final int operationButtonMarginLarge = R.dimen.vblank_operation_button_margin_large;
    public static final int secondButtonMargin = R.dimen.vblank_second_button_margin;
    public static final int secondButtonMarginNewStyle = R.dimen.vblank_second_button_margin_new_style;
    public static final int secondButtonMarginNewStyleSmallScreen = R.dimen.vblank_second_button_margin_new_style_small_screen;
}
