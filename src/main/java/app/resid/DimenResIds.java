/*
 * Holds four dimension resource ids, assigned in a static initializer, named small through
 * extra-large.
 */
package app.resid;

public abstract class DimenResIds {
    public static final int DIMEN_SIZE_SMALL;

    public static final int DIMEN_SIZE_MEDIUM;

    public static final int DIMEN_SIZE_LARGE;

    public static final int DIMEN_SIZE_XLARGE;

    static {
        DIMEN_SIZE_SMALL = 2131099930;
        DIMEN_SIZE_MEDIUM = 2131099931;
        DIMEN_SIZE_LARGE = 2131099932;
        DIMEN_SIZE_XLARGE = 2131099933;
    }
}
