/*
 * Holds one integer view id constant as a static final field.
 */
package R;

public abstract class ThemeIds {
    public static final int viewId = 2131297076;
}
