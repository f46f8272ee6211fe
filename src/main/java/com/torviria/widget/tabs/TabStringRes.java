/*
 * Holds the resource id used for the tab content description.
 */
package com.torviria.widget.tabs;

public abstract class TabStringRes {
    public static final int tabContentDescription = 2131755339;
}
