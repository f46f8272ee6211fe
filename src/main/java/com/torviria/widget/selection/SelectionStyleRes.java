/*
 * Holds two integer constants, styleDefault and styleCompact, and defines no behavior.
 */
package com.torviria.widget.selection;

public abstract class SelectionStyleRes {
  public static final int styleDefault = 2131821085;

  public static final int styleCompact = 2131821106;
}
