/*
 * Color resource ids for themed dialog views; colorSurface tints the choice-row background on
 * newer ROMs.
 */
package app.overscroll;

/**
 * 颜色资源常量类
 */
public abstract class ColorRes {
    public static final int colorPrimary = 2131099909;
    public static final int colorSurface = 2131099916;
    public static final int colorOutline = 2131099918;
    public static final int colorDivider = 2131100049;
}
