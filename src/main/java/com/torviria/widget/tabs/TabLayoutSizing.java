/*
 * Gives sizing callbacks whose defaults report a height of 0 and ignore the scroll-duration
 * listener.
 */
package com.torviria.widget.tabs;

public interface TabLayoutSizing {
    default int getTabLayoutHeight() {
        return 0;
    }

    default void setScrollDurationChangeListener(ScrollDurationListener l) {
    }

    public interface ScrollDurationListener {
    }
}
