// Stands in for the maker's UI library tab item interface (com.torviria.widget.tabs.ITabItem): a tab
// view that draws its own indicator; its members are those of the project's TabItemView
// (setIndicatorOffset(normal, selected) takes the label's two text sizes).
package com.torviria.widget.tabs;

public interface ITabItem extends TabItemView {
}
