/*
 * Declares attribute ID arrays and the index constants used to read them: an array such as
 * ATTRS_WIDGET is passed to obtainStyledAttributes, and each STYLE_INDEX_ value is the position of
 * its attribute in that array, so the returned TypedArray is read at that position.
 * PressFeedbackHelper reads all its settings this way through the named ATTRS_WIDGET indices.
 * Every field is assigned in the static initializer rather than at its declaration, so none is a
 * compile-time constant and none can label a switch case.
 */
package ui.compat;

/** Style indices and attribute arrays. */
public abstract class StyleableAttrs {
    /**
     * Eighteen attribute IDs at positions 0 to 17; position 3 has no named index in this class.
     */
    public static final int[] ATTRS_WIDGET;
    // Indices into ATTRS_WIDGET
    public static final int STYLE_INDEX_PRESS_ALPHA;
    public static final int STYLE_INDEX_FEEDBACK_TYPE;
    public static final int STYLE_INDEX_PADDING;
    public static final int STYLE_INDEX_PRESS_DURATION;
    public static final int STYLE_INDEX_RELEASE_DURATION;
    public static final int STYLE_INDEX_FEEDBACK_ENABLED;
    public static final int STYLE_INDEX_ANIMATE_ON_TOUCH;
    public static final int STYLE_INDEX_PRESS_INTERPOLATOR;
    public static final int STYLE_INDEX_RELEASE_INTERPOLATOR;
    public static final int STYLE_INDEX_PRESS_SCALE_X;
    public static final int STYLE_INDEX_PRESS_SCALE_Y;
    public static final int STYLE_INDEX_TARGET_COLOR;
    public static final int STYLE_INDEX_STROKE_ANIMATION_ENABLED;
    public static final int STYLE_INDEX_STROKE_COLOR;
    public static final int STYLE_INDEX_STROKE_ENABLED;
    public static final int STYLE_INDEX_STROKE_WIDTH_TARGET;
    public static final int STYLE_INDEX_STROKE_WIDTH;
    /**
     * Twelve attribute IDs with no named indices in this class.
     */
    public static final int[] ATTRS_ITEM;
    /**
     * Sixty-nine attribute IDs, so its last position is 68.
     */
    public static final int[] ATTRS_ANDROID_VIEW;
    // Further attribute indices, named by their value
    public static final int STYLE_INDEX_0;
    public static final int STYLE_INDEX_1;
    public static final int STYLE_INDEX_2;
    public static final int STYLE_INDEX_3;
    public static final int STYLE_INDEX_4;
    public static final int STYLE_INDEX_6;
    public static final int STYLE_INDEX_7;
    public static final int STYLE_INDEX_8;
    public static final int STYLE_INDEX_9;
    public static final int STYLE_INDEX_10;
    public static final int STYLE_INDEX_11;
    public static final int STYLE_INDEX_12;
    public static final int STYLE_INDEX_13;
    public static final int STYLE_INDEX_14;
    public static final int STYLE_INDEX_15;
    public static final int STYLE_INDEX_16;
    public static final int STYLE_INDEX_17;
    public static final int STYLE_INDEX_18;
    public static final int STYLE_INDEX_21;
    public static final int STYLE_INDEX_23;
    public static final int STYLE_INDEX_24;
    public static final int STYLE_INDEX_25;
    public static final int STYLE_INDEX_26;
    public static final int STYLE_INDEX_27;
    public static final int STYLE_INDEX_28;
    public static final int STYLE_INDEX_29;
    public static final int STYLE_INDEX_30;
    public static final int STYLE_INDEX_31;
    public static final int STYLE_INDEX_32;
    public static final int STYLE_INDEX_33;
    public static final int STYLE_INDEX_35;
    public static final int STYLE_INDEX_36;
    public static final int STYLE_INDEX_38;
    public static final int STYLE_INDEX_39;
    public static final int STYLE_INDEX_40;
    public static final int STYLE_INDEX_41;
    public static final int STYLE_INDEX_42;
    public static final int STYLE_INDEX_43;
    public static final int STYLE_INDEX_44;
    public static final int STYLE_INDEX_45;
    public static final int STYLE_INDEX_46;
    public static final int STYLE_INDEX_47;
    public static final int STYLE_INDEX_48;
    public static final int STYLE_INDEX_49;
    public static final int STYLE_INDEX_50;
    public static final int STYLE_INDEX_51;
    public static final int STYLE_INDEX_52;
    public static final int STYLE_INDEX_53;
    public static final int STYLE_INDEX_54;
    public static final int STYLE_INDEX_55;
    public static final int STYLE_INDEX_56;
    public static final int STYLE_INDEX_57;
    public static final int STYLE_INDEX_58;
    public static final int STYLE_INDEX_59;
    public static final int STYLE_INDEX_60;
    public static final int STYLE_INDEX_61;
    public static final int STYLE_INDEX_62;
    public static final int STYLE_INDEX_63;
    public static final int STYLE_INDEX_64;
    public static final int STYLE_INDEX_65;
    public static final int STYLE_INDEX_66;
    public static final int STYLE_INDEX_67;
    public static final int STYLE_INDEX_68;
    /**
     * Twelve attribute IDs; the first also appears in ATTRS_ANDROID_VIEW, at position 17.
     */
    public static final int[] ATTRS_EXTRA;

    static {
        // Every array here is in ascending order, which obtainStyledAttributes expects; adding an
        // ID means inserting it in order and shifting each later index. One ID can sit at
        // different positions in different arrays, e.g. 2130969014 is position 6 here and 23 in
        // ATTRS_ANDROID_VIEW, so an index is valid only with its own array.
        ATTRS_WIDGET = new int[]{2130968641, 2130968645, 2130968842, 2130968843, 2130969007, 2130969008, 2130969014, 2130969051,
                2130969154, 2130969155, 2130969495, 2130969496, 2130969549, 2130969608, 2130969609, 2130969612,
                2130969613, 2130969617};
        // Each value must equal its attribute's position in ATTRS_WIDGET; e.g. 4 selects the fifth
        // ID, 2130969007, read as the press duration.
        STYLE_INDEX_PRESS_ALPHA = 0;
        STYLE_INDEX_FEEDBACK_TYPE = 1;
        STYLE_INDEX_PADDING = 2;
        STYLE_INDEX_PRESS_DURATION = 4;
        STYLE_INDEX_RELEASE_DURATION = 5;
        STYLE_INDEX_FEEDBACK_ENABLED = 6;
        STYLE_INDEX_ANIMATE_ON_TOUCH = 7;
        STYLE_INDEX_PRESS_INTERPOLATOR = 8;
        STYLE_INDEX_RELEASE_INTERPOLATOR = 9;
        STYLE_INDEX_PRESS_SCALE_X = 10;
        STYLE_INDEX_PRESS_SCALE_Y = 11;
        STYLE_INDEX_TARGET_COLOR = 12;
        STYLE_INDEX_STROKE_ANIMATION_ENABLED = 13;
        STYLE_INDEX_STROKE_COLOR = 14;
        STYLE_INDEX_STROKE_ENABLED = 15;
        STYLE_INDEX_STROKE_WIDTH_TARGET = 16;
        // 17 is the last slot of the 18-entry array.
        STYLE_INDEX_STROKE_WIDTH = 17;
        ATTRS_ITEM = new int[]{2130969545, 2130969546, 2130969547, 2130969548, 2130969550, 2130969551, 2130969552, 2130969553,
                2130969554, 2130969555, 2130969556, 2130969557};
        ATTRS_ANDROID_VIEW = new int[]{16842766, 16842901, 16842904, 16842923, 16842927, 16842964, 16842967, 16842969, 16842970,
                16842971, 16843039, 16843072, 16843087, 16843091, 16843101, 16843103, 16843293, 16843379, 16843551,
                16843883, 16844165, 2130968992, 2130969013, 2130969014, 2130969049, 2130969050, 2130969074, 2130969075,
                2130969088, 2130969128, 2130969134, 2130969160, 2130969164, 2130969165, 2130969477, 2130969495,
                2130969496, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598,
                2130969609, 2130969616, 2130969617, 2130969618, 2130969784, 2130969785, 2130969786, 2130969797,
                2130969804, 2130969816, 2130969817, 2130969818, 2130969821, 2130969827, 2130969829, 2130969830,
                2130969837, 2130969838, 2130969844, 2130969845, 2130969854, 2130969855, 2130969899, 2130969910,
                2130970028};
        // The values skip wherever no constant exists, e.g. from 4 to 6.
        STYLE_INDEX_0 = 0;
        STYLE_INDEX_1 = 1;
        STYLE_INDEX_2 = 2;
        STYLE_INDEX_3 = 3;
        STYLE_INDEX_4 = 4;
        STYLE_INDEX_6 = 6;
        STYLE_INDEX_7 = 7;
        STYLE_INDEX_8 = 8;
        STYLE_INDEX_9 = 9;
        STYLE_INDEX_10 = 10;
        STYLE_INDEX_11 = 11;
        STYLE_INDEX_12 = 12;
        STYLE_INDEX_13 = 13;
        STYLE_INDEX_14 = 14;
        STYLE_INDEX_15 = 15;
        STYLE_INDEX_16 = 16;
        STYLE_INDEX_17 = 17;
        STYLE_INDEX_18 = 18;
        STYLE_INDEX_21 = 21;
        STYLE_INDEX_23 = 23;
        STYLE_INDEX_24 = 24;
        STYLE_INDEX_25 = 25;
        STYLE_INDEX_26 = 26;
        STYLE_INDEX_27 = 27;
        STYLE_INDEX_28 = 28;
        STYLE_INDEX_29 = 29;
        STYLE_INDEX_30 = 30;
        STYLE_INDEX_31 = 31;
        STYLE_INDEX_32 = 32;
        STYLE_INDEX_33 = 33;
        STYLE_INDEX_35 = 35;
        STYLE_INDEX_36 = 36;
        STYLE_INDEX_38 = 38;
        STYLE_INDEX_39 = 39;
        STYLE_INDEX_40 = 40;
        STYLE_INDEX_41 = 41;
        STYLE_INDEX_42 = 42;
        STYLE_INDEX_43 = 43;
        STYLE_INDEX_44 = 44;
        STYLE_INDEX_45 = 45;
        STYLE_INDEX_46 = 46;
        STYLE_INDEX_47 = 47;
        STYLE_INDEX_48 = 48;
        STYLE_INDEX_49 = 49;
        STYLE_INDEX_50 = 50;
        STYLE_INDEX_51 = 51;
        STYLE_INDEX_52 = 52;
        STYLE_INDEX_53 = 53;
        STYLE_INDEX_54 = 54;
        STYLE_INDEX_55 = 55;
        STYLE_INDEX_56 = 56;
        STYLE_INDEX_57 = 57;
        STYLE_INDEX_58 = 58;
        STYLE_INDEX_59 = 59;
        STYLE_INDEX_60 = 60;
        STYLE_INDEX_61 = 61;
        STYLE_INDEX_62 = 62;
        STYLE_INDEX_63 = 63;
        STYLE_INDEX_64 = 64;
        STYLE_INDEX_65 = 65;
        STYLE_INDEX_66 = 66;
        STYLE_INDEX_67 = 67;
        STYLE_INDEX_68 = 68;
        ATTRS_EXTRA = new int[]{16843379, 2130969798, 2130969799, 2130969800, 2130969801, 2130969803, 2130969847, 2130969848,
                2130969849, 2130969850, 2130969851, 2130969852};
    }
}
