/*
 * Attribute id arrays for obtaining styled attributes, plus integer positions into those arrays.
 * The position constants are plain ints, so each one is meaningful only against the array it was
 * written for.
 */
package app.overscroll;

/**
 * 可样式化属性常量类
 * 定义各种样式属性的索引
 */
public abstract class StyleableAttrs {
    /**
     * These are single- and two-entry arrays, so positions 0 and 1 are their only valid indices.
     */
    public static final int[] attrsPrimary = new int[]{2130968640};
    public static final int[] attrsSecondary = new int[]{2130969373, 2130969376};
    public static final int[] attrsTertiary = new int[]{16842904, 2130968862};
    /**
     * Entries are in ascending order. Adding or removing one shifts every later position, so any
     * index constant aimed at this array would then select a different attribute. For example,
     * attrMinHeight is 7 and selects attrsAll[7], the value 2130968711.
     */
    public static final int[] attrsAll = new int[]{16842994, 2130968586, 2130968587, 2130968588, 2130968634, 2130968635, 2130968688, 2130968711, 2130968736, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968905, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968960, 2130968961, 2130968962, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130969094, 2130969290, 2130969291, 2130969350, 2130969351, 2130969352, 2130969571, 2130969572, 2130969736, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928};
    public static final int attrTheme = 61;
    public static final int attrStyle = 60;
    public static final int attrLayout = 59;
    public static final int attrColor = 86;
    public static final int attrMargin = 18;
    /**
     * At 117, attrPadding is the largest position here, so attrsAll must keep at least 118
     * entries.
     */
    public static final int attrPadding = 117;
    public static final int attrBackground = 22;
    public static final int attrElevation = 27;
    public static final int attrAlpha = 96;
    public static final int attrSpacing = 106;
    public static final int attrOffset = 107;
    public static final int attrRatio = 108;
    public static final int attrMinHeight = 7;
    public static final int attrMaxHeight = 9;
    public static final int attrShape = 95;
    public static final int attrDuration = 52;
    public static final int attrAnimation = 51;
    public static final int attrStroke = 33;
    public static final int attrTextColor = 110;
    public static final int attrTextSize = 109;
    public static final int attrIconSize = 113;
    public static final int attrIconTint = 114;
    /**
     * attrRadius, attrDefault and attrFlagA all equal 0, and attrAlternate is 1, so several names
     * select the first entries of whichever array they are used with.
     */
    public static final int attrRadius = 0;
    public static final int attrGravity = 36;
    public static final int attrDefault = 0;
    public static final int attrAlternate = 1;
    public static final int attrFlagA = 0;
}
