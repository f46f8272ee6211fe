/*
 * One fixed integer resource id named for the toast background.
 */
package com.torviria.widget.components.indexbar;

public abstract class ThemeRes {
    public static final int toastBackgroundRes = 2131951616;
}
