// Stands in for the maker's UI library list attribute holder (com.torviria.widget.recyclerview
// .RecyclerAttrRes): VRecyclerView's attributes, declared in the app's resources (declare-styleable
// VRecyclerView in res/values/picker.xml).
package com.torviria.widget.recyclerview;

import com.android.bbkcalculator.R;

public abstract class RecyclerAttrRes {
    public static final int[] styleable = R.styleable.VRecyclerView;
    public static final int fastScrollerEnable = R.styleable.VRecyclerView_vFastScrollerEnable;
    public static final int fastScrollerPaddingLeft = R.styleable.VRecyclerView_vFastScrollerPaddingLeft;
    public static final int fastScrollerPaddingTop = R.styleable.VRecyclerView_vFastScrollerPaddingTop;
    public static final int fastScrollerPaddingRight = R.styleable.VRecyclerView_vFastScrollerPaddingRight;
    public static final int fastScrollerPaddingBottom = R.styleable.VRecyclerView_vFastScrollerPaddingBottom;
    public static final int scrollClickable = R.styleable.VRecyclerView_vScrollClickable;
}
