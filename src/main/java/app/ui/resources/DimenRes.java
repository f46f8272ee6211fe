/*
 * Holds two integer dimension resource id constants, a primary and a secondary.
 */
package app.ui.resources;

public abstract class DimenRes {
    public static final int dimenPrimary = 2131166265;
    public static final int dimenSecondary = 2131166266;
}
