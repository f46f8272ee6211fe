// Stands in for the maker's UI library index-bar styleable holder (com.torviria.widget.components
// .indexbar.ThumbStyleable): the attribute set of the index bar and the index of each attribute,
// declared in the app's resources (declare-styleable VIndexBar in res/values/picker.xml).
package com.torviria.widget.components.indexbar;

import com.android.bbkcalculator.R;

public abstract class ThumbStyleable {
    public static final int[] attrs = R.styleable.VIndexBar;
    public static final int textColor = R.styleable.VIndexBar_vIndexBarTextColor;
    public static final int textSize = R.styleable.VIndexBar_vIndexBarTextSize;
    public static final int activeColor = R.styleable.VIndexBar_vIndexBarActiveColor;
    public static final int activeWidth = R.styleable.VIndexBar_vIndexBarActiveWidth;
    public static final int activeHeight = R.styleable.VIndexBar_vIndexBarActiveHeight;
    public static final int activeRadius = R.styleable.VIndexBar_vIndexBarActiveRadius;
    public static final int autoSwitchHeight = R.styleable.VIndexBar_vIndexBarAutoSwitchHeight;
    public static final int followColor = R.styleable.VIndexBar_vIndexBarFollowColor;
    public static final int followRadius = R.styleable.VIndexBar_vIndexBarFollowRadius;
}
