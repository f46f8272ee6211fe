/*
 * Holds two fixed color resource ids that VRecyclerView uses as highlight fallbacks.
 */
package com.torviria.widget.recyclerview;

/**
 * 颜色资源
 */
public abstract class RecyclerColorRes {
    public static final int colorHighlightLight = 2131100127;
    public static final int colorHighlightDark = 2131100128;
}
