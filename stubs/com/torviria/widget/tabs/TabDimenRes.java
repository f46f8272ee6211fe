// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): dimension resources.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabDimenRes {
    public static final int ambient_radius = R.dimen.vtab_ambient_radius;
    public static final int collapsed_height = R.dimen.vtab_collapsed_height;
    public static final int dividerHeight = R.dimen.vtab_divider_height;
    public static final int dividerHeightPad = R.dimen.vtab_divider_height_pad;
    public static final int iconCollapsedWidth = R.dimen.vtab_icon_collapsed_width;
    public static final int iconCollapsedWidthTablet = R.dimen.vtab_icon_collapsed_width_tablet;
    public static final int iconContainerMargin = R.dimen.vtab_icon_container_margin;
    public static final int iconHeightNewStyle = R.dimen.vtab_icon_height_new_style;
    public static final int iconPadding = R.dimen.vtab_icon_padding;
    public static final int iconPaddingTablet = R.dimen.vtab_icon_padding_tablet;
    public static final int iconWidth = R.dimen.vtab_icon_width;
    public static final int iconWidthTablet = R.dimen.vtab_icon_width_tablet;
    public static final int indicatorHeightMax = R.dimen.vtab_indicator_height_max;
    public static final int indicatorHeightMin = R.dimen.vtab_indicator_height_min;
    public static final int indicatorOffsetY = R.dimen.vtab_indicator_offset_y;
    public static final int indicator_height = R.dimen.vtab_indicator_height_max;
    public static final int indicator_max_width = R.dimen.vtab_indicator_max_width;
    public static final int indicator_offset_y = R.dimen.vtab_indicator_offset_y;
    public static final int landscapeTabPadding = R.dimen.vtab_landscape_tab_padding;
    public static final int normalTextSize = R.dimen.vtab_normal_text_size;
    public static final int normalTextSizeSp = R.dimen.vtab_normal_text_size_sp;
    public static final int selectedTextSize = R.dimen.vtab_selected_text_size;
    public static final int selectedTextSizeSp = R.dimen.vtab_selected_text_size_sp;
    public static final int tabDimen = R.dimen.vtab_tab_dimen;
    public static final int tabMargin = R.dimen.vtab_tab_margin;
    public static final int tabMaxWidth = R.dimen.vtab_tab_max_width;
    public static final int tabMinWidth = R.dimen.vtab_tab_min_width;
    public static final int tabPadding = R.dimen.vtab_tab_padding;
    public static final int tabTextSize = R.dimen.vtab_tab_text_size;
    public static final int textSizeMax = R.dimen.vtab_text_size_max;
    public static final int textSizeMid = R.dimen.vtab_text_size_mid;
    public static final int textSizeMin = R.dimen.vtab_text_size_min;
    public static final int text_size_normal = R.dimen.vtab_normal_text_size;
    public static final int text_size_selected = R.dimen.vtab_selected_text_size;
    public static final int verticalTabPadding = R.dimen.vtab_vertical_tab_padding;
}
