/*
 * Holds one style resource id, the VDivider_OriginCharacter style.
 */
package ui.search;

import com.android.bbkcalculator.R;

public abstract class StyleIds {
    public static final int resId= R.style.VDivider_OriginCharacter;
}
