/*
 * Holds one dimension resource ID as a constant set in a static initializer.
 */
package app.res;

public abstract class ResourceIds {
    public static final int dimenResId;

    static {
        dimenResId = 2131231344;
    }
}
