/*
 * Static getters that forward to constants in AttrResIds, ColorResIds, ShapeResIds and
 * ButtonResIds, so callers reach these resource IDs through one class. Each getter returns its
 * field unchanged, except getStateColorId, which chooses among three color IDs.
 */
package ui.compat;

public abstract class ResourceIds {
    public static int getTenthAttrId() {
        return AttrResIds.tenthId;
    }

    public static int getFirstButtonResId() {
        return ButtonResIds.RES_ID_ONE;
    }

    public static int getEleventhAttrId() {
        return AttrResIds.eleventhId;
    }

    public static int getEighthShapeId() {
        return ShapeResIds.eighthId;
    }

    public static int getFourthColorId() {
        return ColorResIds.fourthId;
    }

    public static int getFifthColorId() {
        return ColorResIds.fifthId;
    }

    public static int getSeventhAttrId() {
        return AttrResIds.seventhId;
    }

    public static int getThirdColorId() {
        return ColorResIds.thirdId;
    }

    public static int getFirstColorId() {
        return ColorResIds.firstId;
    }

    public static int getSecondColorId() {
        return ColorResIds.secondId;
    }

    public static int getSixthColorId() {
        return ColorResIds.sixthId;
    }

    public static int getNinthColorId() {
        return ColorResIds.ninthId;
    }

    /**
     * Returns the same field as getEleventhAttrId.
     */
    public static int getEleventhAttrIdAlias() {
        return AttrResIds.eleventhId;
    }

    public static int getEighthColorId() {
        return ColorResIds.eighthId;
    }

    public static int getTenthColorId() {
        return ColorResIds.tenthId;
    }

    public static int getEleventhColorId() {
        return ColorResIds.eleventhId;
    }

    public static int getTwelfthColorId() {
        return ColorResIds.twelfthId;
    }

    public static int getSeventhColorId() {
        return ColorResIds.seventhId;
    }

    public static int getThirteenthColorId() {
        return ColorResIds.thirteenthId;
    }

    public static int getThirdAttrId() {
        return AttrResIds.thirdId;
    }

    public static int getFourthAttrId() {
        return AttrResIds.fourthId;
    }

    public static int getFirstAttrId() {
        return AttrResIds.firstId;
    }

    public static int getSecondAttrId() {
        return AttrResIds.secondId;
    }

    public static int getSecondButtonResId() {
        return ButtonResIds.RES_ID_TWO;
    }

    public static int getSixthAttrId() {
        return AttrResIds.sixthId;
    }

    public static int getFifthAttrId() {
        return AttrResIds.fifthId;
    }

    /**
     * A true flag wins whatever the mode. Otherwise mode 1 picks sixteenthId and every other mode,
     * including 0 and negatives, picks fifteenthId; e.g. (false, 2) returns fifteenthId while
     * (true, 1) returns fourteenthId.
     */
    public static int getStateColorId(boolean flag, int mode) {
        if (flag) {
            return ColorResIds.fourteenthId;
        }
        return mode == 1 ? ColorResIds.sixteenthId : ColorResIds.fifteenthId;
    }

    public static int getEighthAttrId() {
        return AttrResIds.eighthId;
    }

    public static int getNinthAttrId() {
        return AttrResIds.ninthId;
    }

    public static int getFifthShapeId() {
        return ShapeResIds.fifthId;
    }
}
