/*
 * Applies the button-style tab look. configureTabLayout fixes mode, gravity, zero start and end
 * padding and a height chosen by style and device. createItemButtonStyle attaches a
 * VTabItemButtonStyleImpl to a tab item, applyTabButtonCorners rounds each button by its position,
 * and updateTabMargins spaces neighbours apart. The two corner radii are static fields shared by
 * every tab layout. createItemButtonStyle sets both of them, and applyTabButtonCorners later
 * overwrites the outer one from the theme corner style. The inner radius therefore stays 0 until
 * createItemButtonStyle has run once.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torviria.core.utils.DisplayUtils;
import com.torviria.core.utils.LocaleUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.StyleUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.tabs.internal.BaseTabLayout;

public abstract class TabLayoutConfigurator {
    /**
     * Static and shared by all tab layouts; each item creation and each corner pass writes over
     * the outer value.
     */
    static int outerCornerRadius;
    static int innerCornerRadius;

    public static void configureTabLayout(Context context, VTabLayout tabLayout) {
        tabLayout.setTabMode(1);
        int defaultHeightRes = TabResIds.defaultHeight;
        // New style uses its own height resource, split again for tablets; other styles keep
        // defaultHeight.
        if (StyleUtils.isNewStyle(context)) {
            defaultHeightRes = StyleUtils.isTablet() ? TabResIds.defaultHeightNewStyleTablet : TabResIds.defaultHeightNewStyle;
        }
        tabLayout.setDefaultHeight(ResUtils.getDimensionPixelOffset(context, defaultHeightRes));
        tabLayout.setTabPaddingStart(0);
        tabLayout.setTabPaddingEnd(0);
        tabLayout.setTabGravity(1);
    }

    /**
     * Loads both radii from resources on every call, so the most recently created item decides the
     * shared values.
     */
    public static TabItemView createItemButtonStyle(Context context, BaseTabLayout.TabItem item) {
        VTabItemButtonStyleImpl tabItemButtonStyleView = new VTabItemButtonStyleImpl(context);
        item.view.setGravity(1);
        item.setItemView(tabItemButtonStyleView);
        outerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.cornerRadius);
        innerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.innerCornerRadius);
        return tabItemButtonStyleView;
    }

    /**
     * Maps the theme corner style to the outer radius. Style 1 and any value outside 0 to 3 use
     * the plain cornerRadius, the same value createItemButtonStyle loads.
     */
    private static void updateIconStyle(Context context) {
        int style = VThemeIconUtils.getCornerStyle();
        switch (style) {
            case 0:
                outerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.cornerRadiusLevel0);
                return;
            case 1:
            default:
                outerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.cornerRadius);
                return;
            case 2:
                outerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.cornerRadiusLevel2);
                return;
            case 3:
                outerCornerRadius = ResUtils.getDimensionPixelSize(context, TabDimenRes.cornerRadiusLevel3);
                return;
        }
    }

    /**
     * Precondition: tabItemView must be a VTabItemButtonStyleImpl, or the cast throws
     * ClassCastException. Example with three tabs: position 0 gets outer on corners 1 and 2 and
     * inner on 3 and 4; position 1 gets inner on all four; position 2 gets inner on 1 and 2 and
     * outer on 3 and 4. A lone tab gets outer on all four.
     */
    public static void applyTabButtonCorners(Context context, BaseTabLayout.TabItem item, TabItemView tabItemView) {
        updateIconStyle(context);
        VButton button = (VTabItemButtonStyleImpl) tabItemView;
        if (item.parent.getTabCount() == 1) {
            button.setCornerRadius(1, outerCornerRadius);
            button.setCornerRadius(2, outerCornerRadius);
            button.setCornerRadius(3, outerCornerRadius);
            button.setCornerRadius(4, outerCornerRadius);
        } else if (item.getPosition() == 0) {
            button.setCornerRadius(1, outerCornerRadius);
            button.setCornerRadius(2, outerCornerRadius);
            button.setCornerRadius(3, innerCornerRadius);
            button.setCornerRadius(4, innerCornerRadius);
        } else if (item.getPosition() == item.parent.getTabCount() - 1) {
            button.setCornerRadius(1, innerCornerRadius);
            button.setCornerRadius(2, innerCornerRadius);
            button.setCornerRadius(3, outerCornerRadius);
            button.setCornerRadius(4, outerCornerRadius);
        } else {
            button.setCornerRadius(1, innerCornerRadius);
            button.setCornerRadius(2, innerCornerRadius);
            button.setCornerRadius(3, innerCornerRadius);
            button.setCornerRadius(4, innerCornerRadius);
        }
    }

    /**
     * Only inner edges get 1 dp and the outer edges of the first and last items stay at 0, so each
     * neighbouring pair ends up 2 dp apart. Example with three tabs, left to right: the first gets
     * end 1 dp, the middle gets 1 dp on both sides, and the last gets start 1 dp. When isRtl is
     * true, the start and end values are swapped for the first and last items only.
     */
    public static void updateTabMargins(VTabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        boolean isRtl = LocaleUtils.isRtl();
        for (int i = 0; i < tabCount; i++) {
            BaseTabLayout.TabItem item = tabLayout.getTabItemAt(i);
            // Item views must carry LinearLayout.LayoutParams, or the cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) item.view.getLayoutParams();
            if (tabCount == 1) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
                item.view.setLayoutParams(layoutParams);
            } else if (i == 0) {
                layoutParams.setMarginStart(isRtl ? DisplayUtils.dpToPx(1.0f) : 0);
                layoutParams.setMarginEnd(isRtl ? 0 : DisplayUtils.dpToPx(1.0f));
            } else if (i == tabCount - 1) {
                layoutParams.setMarginStart(isRtl ? 0 : DisplayUtils.dpToPx(1.0f));
                layoutParams.setMarginEnd(isRtl ? DisplayUtils.dpToPx(1.0f) : 0);
            } else {
                layoutParams.setMarginStart(DisplayUtils.dpToPx(1.0f));
                layoutParams.setMarginEnd(DisplayUtils.dpToPx(1.0f));
            }
        }
    }
}
