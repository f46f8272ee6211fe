// Stands in for the maker's UI library blank-view styleable holder (com.torviria.widget.blank): defined in the
// app's resources (res/values/picker.xml, res/layout/vblank_view.xml).
package com.torviria.widget.blank;

import com.android.bbkcalculator.R;

public abstract class BlankStyleable {
    public static final int[] blankView = R.styleable.VBlankView;
    public static final int iconResource = R.styleable.VBlankView_vBlankIconResource;
    public static final int iconLottieJson = R.styleable.VBlankView_vBlankIconLottieJson;
    public static final int blankText = R.styleable.VBlankView_vBlankBlankText;
    public static final int assistText = R.styleable.VBlankView_vBlankAssistText;
    public static final int firstButtonText = R.styleable.VBlankView_vBlankFirstButtonText;
    public static final int secondButtonText = R.styleable.VBlankView_vBlankSecondButtonText;
    public static final int buttonOrientation = R.styleable.VBlankView_vBlankButtonOrientation;
    public static final int pageCenterVertical = R.styleable.VBlankView_vBlankPageCenterVertical;
    public static final int centerButtonColor = R.styleable.VBlankView_vBlankCenterButtonColor;
    public static final int bottomButtonColor = R.styleable.VBlankView_vBlankBottomButtonColor;
    public static final int adaptFreeForm = R.styleable.VBlankView_vBlankAdaptFreeForm;
    public static final int forceLargeText = R.styleable.VBlankView_vBlankForceLargeText;
    public static final int adaptSystemColor = R.styleable.VBlankView_vBlankAdaptSystemColor;
    public static final int blankTextSize = R.styleable.VBlankView_vBlankBlankTextSize;
    public static final int assistTextSize = R.styleable.VBlankView_vBlankAssistTextSize;
    public static final int blankTextMarginTop = R.styleable.VBlankView_vBlankBlankTextMarginTop;
}
