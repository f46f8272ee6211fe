/*
 * Holds one drawable resource id, assigned once when the class loads.
 */
package app.scroll.indent;

public abstract class DrawableResIds {
    public static final int RES_ID;

    static {
        RES_ID = 2131231440;
    }
}
