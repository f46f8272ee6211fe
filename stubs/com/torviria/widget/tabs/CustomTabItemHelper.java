// Stands in for the maker's UI library helper of custom tab items
// (com.torviria.widget.tabs.CustomTabItemHelper): tab items with their own indicator.
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.LayoutInflater;

import com.torviria.widget.tabs.internal.BaseTabLayout;

public abstract class CustomTabItemHelper {
    /** Custom items draw their own indicator, so the layout's own indicator is turned off. */
    public static void attach(Context context, BaseTabLayout layout) {
        layout.setSelectedTabIndicatorHeight(0);
    }

    /** A new tab item view for the tab (the tab item layout). */
    public static ITabItem createTabItem(Context context, BaseTabLayout.TabItem tab) {
        return (ITabItem) LayoutInflater.from(context).inflate(TabViewIds.tabItemStartOver, tab.view, false);
    }

    /** Brings the items' selected state in line with the layout's selection. */
    public static void refresh(BaseTabLayout layout) {
        layout.updateTabsState();
    }
}
