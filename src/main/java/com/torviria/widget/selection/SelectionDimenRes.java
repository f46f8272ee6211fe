/*
 * Holds the two fixed ids that SelectionUtils.getStrokeWidth chooses between by device size.
 */
package com.torviria.widget.selection;

public abstract class SelectionDimenRes {
  public static final int sizeSmall = 2131166268;

  public static final int sizeLarge = 2131166269;
}
