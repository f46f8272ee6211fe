/*
 * Defines what a tab layout needs from a tab item view: its icon and text views, text, colors,
 * indicator geometry and visibility, animation type and layout area. The night-mode, system-color,
 * light-effect and animation-duration setters have empty default bodies, so implementers may leave
 * them out.
 */
package com.torviria.widget.tabs;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

public interface TabItemView {
    ImageView getIconView();

    TextView getTextView();

    void setAnimType(int i);

    default void setAnimationDuration(int d) {
    }

    void setColors(ColorStateList colorStateList);

    default void setFollowNightSystemColor(boolean isNightMode) {
    }

    default void setFollowSystemColor(boolean isFollow) {
    }

    void setIndicatorColor(int i);

    void setIndicatorHeight(int i);

    void setIndicatorOffset(float f, float f2);

    void setIndicatorOffsetY(int i);

    void setIndicatorVisible(boolean z);

    default void setLightEffectEnable(boolean z) {
    }

    void setTabLayoutArea(int i);

    void setText(CharSequence charSequence);
}
