/*
 * Fixed id of the default style attribute passed when the toast text view is built.
 */
package com.torviria.widget.components.indexbar;

public abstract class AttrRes {
    public static final int defStyleAttr = 2130969749;
}
