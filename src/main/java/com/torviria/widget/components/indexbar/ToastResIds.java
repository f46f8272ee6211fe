/*
 * Fixed integer resource ids named for the toast's padding, text and corner radius.
 */
package com.torviria.widget.components.indexbar;

public abstract class ToastResIds {
    public static final int toastPaddingRes = 2131755334;
    public static final int toastTextRes = 2131755335;
    public static final int toastRadiusRes = 2131755336;
}
