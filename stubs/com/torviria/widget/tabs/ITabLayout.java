// Stands in for the maker's UI library tab layout interface (com.torviria.widget.tabs.ITabLayout).
package com.torviria.widget.tabs;

public interface ITabLayout {
    int getTabLayoutType();
}
