/*
 * Holds one fixed integer resource ID assigned in a static initializer.
 */
package ui.compat;

public abstract class TextResIds {
    public static final int RES_ID_MAIN;

    static {
        RES_ID_MAIN = 2131951618;
    }
}
