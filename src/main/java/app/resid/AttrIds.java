/*
 * Holds a three-entry styleable attribute array with named indices 0, 1 and 2 for reading its
 * entries.
 */
package app.resid;

public abstract class AttrIds {
    public static final int[] STYLEABLE_ATTRS;

    public static final int INDEX_FIRST = 0;

    public static final int INDEX_SECOND = 1;

    public static final int INDEX_THIRD = 2;

    static {
        STYLEABLE_ATTRS = new int[]{
                16842948,
                2130968982,
                2130968983,
        };
    }
}
