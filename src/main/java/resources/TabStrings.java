package resources;

import com.android.bbkcalculator.R;

/**
 * Strings of the tab bar.
 */
public abstract class TabStrings {
    /** Content description of the selected tab. */
    public static final int itemSelected = R.string.vtab_item_selected;
}
