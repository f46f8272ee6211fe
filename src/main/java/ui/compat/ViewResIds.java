/*
 * Copies three IDs from the app's generated R.id class; set in a static block, they are not
 * compile-time constants.
 */
package ui.compat;

import com.android.bbkcalculator.R;

/** View resource IDs. */
public abstract class ViewResIds {
    public static final int RES_ID_FIRST;
    public static final int RES_ID_SECOND;
    public static final int RES_ID_THIRD;

    static {
        RES_ID_FIRST = R.id.shortcut;
        RES_ID_SECOND = R.id.layout_type;
        RES_ID_THIRD = R.id.layout_primary;
    }
}
