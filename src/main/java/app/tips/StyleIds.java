/*
 * Holds integer constants named for title and message styles.
 */
package app.tips;

public abstract class StyleIds {
    public static final int styleTitle = 2131821142;
    public static final int styleMessage = 2131821143;
}
