/*
 * Holds two integer constants, stringSelectAll and stringDeselectAll, and defines no behavior.
 */
package com.torviria.widget.selection;

public abstract class SelectionStringRes {

  public static final int stringSelectAll = 2131755332;

  public static final int stringDeselectAll = 2131755333;
}
