/*
 * Holds three tab style resource ids; tabStyleNormal is the fallback VTabLayoutWithIcon reads when
 * the XML gives no style.
 */
package com.torviria.widget.tabs;

public abstract class TabStyleRes {
    public static final int tabStyleDefault = 2131821119;
    public static final int tabStyleSelected = 2131821225;
    public static final int tabStyleNormal = 2131821230;
}
