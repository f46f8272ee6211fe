/*
 * Holds two integer color resource id constants, a primary and a secondary.
 */
package app.ui.resources;

public abstract class ColorRes {
    public static final int colorPrimary = 2131099986;
    public static final int colorSecondary = 2131099987;
}
