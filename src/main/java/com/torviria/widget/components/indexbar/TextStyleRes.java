/*
 * Fixed resource ids; the toast thumb uses toastThemeRes as its popup window animation style.
 */
package com.torviria.widget.components.indexbar;

public abstract class TextStyleRes {
    public static final int toastStyleRes = 2131821236;
    public static final int toastThemeRes = 2131821242;
}
