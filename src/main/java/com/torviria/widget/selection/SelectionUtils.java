/*
 * Static helpers that answer selection styling queries. The color getters return SelectionColorRes
 * constants and ignore the context, stroke width is read from SelectionDimenRes according to
 * device size, and two factories build state tables.
 */
package com.torviria.widget.selection;

import android.content.Context;

import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.RomUtils;

public abstract class SelectionUtils {

  /**
   * Returns 0 for every context; getMinHeight behaves the same way.
   */
  public static int getMinWidth(Context context) {
    return 0;
  }

  public static int getNormalColor(Context context) {
      return SelectionColorRes.normalColor;
  }

  public static int getCheckedColor(Context context) {
      return SelectionColorRes.checkedColor;
  }

  public static int getDisabledColor(Context context) {
      return SelectionColorRes.disabledColor;
  }

  public static int getMinHeight(Context context) {
    return 0;
  }

  public static int getStrokeWidth(Context context) {
    // Picks sizeSmall when DeviceUtils.isSmallSize() is true and sizeLarge otherwise, then
    // resolves the chosen id to pixels through ResUtils.
    return DeviceUtils.isSmallSize()
            ? ResUtils.getDimensionPixelSize(context, SelectionDimenRes.sizeSmall)
            : ResUtils.getDimensionPixelSize(context, SelectionDimenRes.sizeLarge);
  }

  public static int getHoveredColor(Context context) {
      return SelectionColorRes.hoveredColor;
  }

  public static int getPressedColor(Context context) {
      return SelectionColorRes.pressedColor;
  }

  public static int getFocusedColor(Context context) {
      return SelectionColorRes.focusedColor;
  }


  // ROM versions below 14 use the legacy table unless the latest compat mode is requested
  public static SelectionStateTable createStateTable(Context context, int type) {
     // For example, ROM 13.0 with any type other than COMPAT_LATEST gives Legacy, while ROM 13.0
     // with COMPAT_LATEST, or ROM 14.0 with any type, gives Modern.
     return !(RomUtils.getRomVersion(context) >= 14.0f) && type != VCheckBox.COMPAT_LATEST
              ? new LegacySelectionStateTable()
              : new ModernSelectionStateTable();
  }

  /**
   * Returns false for every context; shouldUseStateTable likewise returns false for every table.
   */
  public static boolean isFeatureEnabled(Context context) {
    return false;
  }

  public static boolean shouldUseStateTable(Context context, SelectionStateTable stateTable) {
    return false;
  }

  /**
   * Ignores both arguments and builds a new instance on each call, although every instance returns
   * the same static arrays.
   */
  public static SelectionStateTable createDefaultStateTable(Context context, int type) {
    return new DefaultSelectionStateTable();
  }
}
