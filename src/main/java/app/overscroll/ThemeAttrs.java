/*
 * Two attribute ids, also found at attrsAll[4] and attrsAll[5].
 */
package app.overscroll;

/**
 * 主题属性类
 */
public abstract class ThemeAttrs {
    public static final int firstAttr = 2130968634;
    public static final int secondAttr = 2130968635;
}
