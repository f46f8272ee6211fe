/*
 * Collects the resource ids a responsive view needs to read its grid attributes from a layout: the
 * attribute array to pass when obtaining styled attributes, and each attribute's index into the
 * typed array that comes back.
 */
package app.responsive;

import com.android.bbkcalculator.R;

/**
 * The grid attributes a responsive view reads (declare-styleable VGridDelegate) and the index of
 * each.
 */
public abstract class GridStyleable {
    public static final int[] STYLEABLE = R.styleable.VGridDelegate;
    /**
     * Each index below is a position in the typed array obtained with STYLEABLE, so it only has
     * meaning for a typed array read with that same array.
     */
    public static final int GRID_INDENT = R.styleable.VGridDelegate_vGridIndent;
    public static final int CARD_STYLE = R.styleable.VGridDelegate_vGridCardStyle;
    public static final int CUSTOM_DEFAULT_INDENT = R.styleable.VGridDelegate_vGridCustomDefaultIndent;
    public static final int INDENT_TYPE = R.styleable.VGridDelegate_vGridIndentType;
    public static final int INDENT_STYLE = R.styleable.VGridDelegate_vGridIndentStyle;
    public static final int SPLIT_SCREEN = R.styleable.VGridDelegate_vGridSplitScreen;
    public static final int OFFSET = R.styleable.VGridDelegate_vGridOffset;
    public static final int LEFT_SPLIT_SCREEN = R.styleable.VGridDelegate_vGridLeftSplitScreen;
    public static final int FOLD_PAGE_MARGIN = R.styleable.VGridDelegate_vGridFoldPageMargin;
    public static final int USE_FULL_COLUMN = R.styleable.VGridDelegate_vGridUseFullColumn;
    public static final int USE_DISPLAY_CUTOUT = R.styleable.VGridDelegate_vGridUseDisplayCutout;
}
