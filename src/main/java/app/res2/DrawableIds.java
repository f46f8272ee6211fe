/*
 * Holds integer constants named for start and end drawables.
 */
package app.res2;

public abstract class DrawableIds {
    public static final int drawableStart = 2131231633;
    public static final int drawableEnd = 2131231634;
}
