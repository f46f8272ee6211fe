/*
 * Holds the dimension resource ids for the fast scroller popup's minimum width and height and its
 * end margin, resolved through the resources.
 */
package app.scroll.indent;

import com.android.bbkcalculator.R;

/**
 * Sizes of the fast scroller's popup text.
 */
public abstract class DimenResIds {
    public static final int MIN_WIDTH = R.dimen.fast_scroll_popup_min_width;
    public static final int MIN_HEIGHT = R.dimen.fast_scroll_popup_min_height;
    public static final int MARGIN_END = R.dimen.fast_scroll_popup_margin_end;
}
