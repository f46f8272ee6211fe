/*
 * Holds one string resource id, assigned once when the class loads.
 */
package app.scroll.indent;

public abstract class StringResIds {
    public static final int RES_ID;

    static {
        RES_ID = 2131951618;
    }
}
