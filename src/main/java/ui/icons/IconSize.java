/*
 * Maps three icon size constants to resource IDs from ResourceIdsA, which getResId returns
 * unchanged.
 */
package ui.icons;

import app.ids.group.ResourceIdsA;

/** Icon size constants. */
public enum IconSize {
    ICON_G2(ResourceIdsA.firstId),

    ICON_G5(ResourceIdsA.secondId),

    ICON_G6(ResourceIdsA.thirdId);

    private final int resId;

    IconSize(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
