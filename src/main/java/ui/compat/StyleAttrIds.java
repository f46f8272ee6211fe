package ui.compat;

/**
 * Holds two fixed attribute IDs that PressFeedbackHelper uses as its default interpolator
 * resources.
 */
public abstract class StyleAttrIds {
    public static final int ATTR_ID_FIRST;
    public static final int ATTR_ID_SECOND;

    static {
        ATTR_ID_FIRST = 2130772003;
        ATTR_ID_SECOND = 2130772004;
    }
}
