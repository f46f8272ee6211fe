/*
 * Holds fixed int arrays of attribute resource ids for styled attribute lookups. themeAttrs refers
 * to R.attr fields, while the other arrays hold literal ids.
 */
package app.ui;

import com.android.bbkcalculator.R;

/**
 * Helper class to provide resource identifiers for styleable attributes.
 */
public abstract class StyleableAttrIds {
    /**
     * The position of each entry sets the index its value takes in any lookup that uses this
     * array, so reordering changes which index reads which attribute.
     */
    public static final int[] themeAttrs = new int[] {
            R.attr.keyHasAltFunction,
            R.attr.keyCanLongPress,
            R.attr.keyAltFunctionId,
            R.attr.keyAltText,
            R.attr.keyToneType
    };

    /**
     * These literal ids are fixed in source and do not follow changes to the generated R class,
     * unlike the R.attr references in themeAttrs.
     */
    public static final int[] colorAttrs = new int[] {
            2130968677,
            2130969420,
            2130969421,
            2130969422,
            2130969423,
            2130969424,
            2130969425,
            2130969426,
            2130969427
    };

    public static final int[] shapeAttrs = new int[] {
            2130969020
    };

    public static final int[] textAttrs = new int[] {
            2130969317,
            2130969325,
            2130969607
    };

    public static final int[] rangeAttrs = new int[] {
            2130969428,
            2130969429,
            2130969430,
            2130969431,
            2130969432,
            2130969433,
            2130969434,
            2130969435,
            2130969436,
            2130969437,
            2130969438,
            2130969439,
            2130969440,
            2130969441,
            2130969442,
            2130969443,
            2130969444,
            2130969445,
            2130969446
    };

    public static final int[] iconAttrs = new int[] {
            2130969544
    };
}
