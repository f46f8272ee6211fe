/*
 * Exposes four dimension ids from TabDimenRes and the card radius attribute id from TabAttrRes
 * through static getters that return the stored values unchanged.
 */
package com.torviria.widget.tabs;

public abstract class TabResourceProvider {
    public static int getTabDimenRes() {
        return TabDimenRes.tabDimen;
    }

    public static int getTabPaddingRes() {
        return TabDimenRes.tabPadding;
    }

    public static int getTabMarginRes() {
        return TabDimenRes.tabMargin;
    }

    public static int getTabTextRes() {
        return TabDimenRes.tabTextSize;
    }

    public static int getTabCardRadiusRes() {
        return TabAttrRes.tabCardRadius;
    }
}
