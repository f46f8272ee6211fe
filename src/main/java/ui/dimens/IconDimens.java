package ui.dimens;

/**
 * Holds raw integer resource ids for icon dimensions; the values must match the generated resource
 * table.
 */
public abstract class IconDimens {

    /** Small icon size. */
    public static final int SMALL_SIZE = 2131165452;

    /** Medium icon size. */
    public static final int MEDIUM_SIZE = 2131165453;

    /** Large icon size. */
    public static final int LARGE_SIZE = 2131165454;
}
