/*
 * Interface that exposes six boolean state tables and one int color-token table, each as rows of
 * arrays, and has no behavior of its own.
 */
package com.torviria.widget.selection;

public interface SelectionStateTable {
  /** 选择框的状态表格 */
  boolean[][] getActivatedStates();

  /** 选择框的状态表格 */
  boolean[][] getDisabledStates();

  /** 选择框的状态表格 */
  boolean[][] getFocusedStates();

  /** 选择框的状态表格 */
  boolean[][] getHoveredStates();

  /** 选择框的状态表格 */
  boolean[][] getPressedStates();

  /** 选择框的状态表格 */
  boolean[][] getSelectedStates();

  int[][] getColorTokens();
}
