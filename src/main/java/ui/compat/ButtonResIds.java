/*
 * Holds two fixed integer resource IDs, assigned once in a static initializer.
 */
package ui.compat;

public abstract class ButtonResIds {
    public static final int RES_ID_ONE;
    public static final int RES_ID_TWO;

    static {
        RES_ID_ONE = 2131361824;
        RES_ID_TWO = 2131361825;
    }
}
