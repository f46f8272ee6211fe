// Stands in for the maker's UI library tab resources (com.torviria.widget.tabs): attribute indices of VTabLayout.
package com.torviria.widget.tabs;

import com.android.bbkcalculator.R;

public abstract class TabAttrs {
    public static final int[] styleable = R.styleable.VTabLayout;
    public static final int layoutType = R.styleable.VTabLayout_vtabLayoutType;
    public static final int layoutArea = R.styleable.VTabLayout_vtabLayoutArea;
    public static final int moveType = R.styleable.VTabLayout_vtabMoveType;
    public static final int indicatorOffsetY = R.styleable.VTabLayout_vtabIndicatorOffsetY;
    public static final int normalTextSize = R.styleable.VTabLayout_vtabNormalTextSize;
    public static final int selectedTextSize = R.styleable.VTabLayout_vtabSelectedTextSize;
    public static final int blurEnable = R.styleable.VTabLayout_vtabBlurEnable;
    public static final int backgroundEnable = R.styleable.VTabLayout_vtabBackgroundEnable;
    public static final int textWeight = R.styleable.VTabLayout_vtabTextWeight;
    public static final int tabMinHeight = R.styleable.VTabLayout_vtabMinHeight;
    public static final int cardStyle = R.styleable.VTabLayout_vtabCardStyle;
    public static final int defaultHeight = R.styleable.VTabLayout_vtabDefaultHeight;
    public static final int customTabItem = R.styleable.VTabLayout_vtabCustomTabItem;
    public static final int landscapeHeight = R.styleable.VTabLayout_vtabLandscapeHeight;
}
