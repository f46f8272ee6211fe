/*
 * Holds integer constants named for base, highlight and border colors.
 */
package app.res2;

public abstract class ColorIds {
    public static final int colorBase = 2131100432;
    public static final int colorHighlight = 2131100434;
    public static final int colorBorder = 2131100436;
}
