package com.torviria.widget.components.indexbar;

import com.android.bbkcalculator.R;

public abstract class AnimRes {
    public static final int enterAnim = R.anim.vindexbar_toast_enter_interpolator;
    public static final int exitAnim = R.anim.vindexbar_toast_exit;
}
