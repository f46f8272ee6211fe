package app.scroll.indent;

import com.android.bbkcalculator.R;

/**
 * Text size of the fast scroller's popup label.
 */
public abstract class PopupDimens {
    /**
     * A resource id, not a size; resolve it to pixels before setting the text size.
     */
    public static final int textSize = R.dimen.fast_scroll_popup_text_size;
}
