/*
 * Holds colour resource ids for the fast scroller popup's label: one background colour and three
 * text colour choices, each resolved through the resources.
 */
package app.scroll.indent;

import com.android.bbkcalculator.R;

/**
 * Colours of the fast scroller's popup label.
 */
public abstract class PopupColors {
    public static final int background = R.color.fast_scroll_popup_background;
    public static final int text = R.color.fast_scroll_popup_text;
    public static final int textVariant = R.color.fast_scroll_popup_text_variant;
    public static final int textSystem = R.color.fast_scroll_popup_text_system;
}
