/*
 * Supplies a fixed SelectionStateTable. Each getter returns a shared static array with a single
 * row: the color table holds four tokens and each state table holds two booleans.
 */
package com.torviria.widget.selection;

public class DefaultSelectionStateTable implements SelectionStateTable {
  /**
   * The getters return these same arrays, not copies, so writing an element changes it for every
   * DefaultSelectionStateTable and for every direct reader of the field.
   */
  public static final int[][] colorTokens = {
    {
      SelectionAttrRes.firstColorToken,
      SelectionAttrRes.secondColorToken,
      SelectionAttrRes.thirdColorToken,
      SelectionAttrRes.fourthColorToken
    }
  };

  public static final boolean[][] selectedStates = {
    {false, true},
  };

  public static final boolean[][] disabledStates = {
    {true, true},
  };

  public static final boolean[][] activatedStates = {
    {true, false},
  };

  public static final boolean[][] pressedStates = {
    {true, false},
  };

  public static final boolean[][] hoveredStates = {
    {false, true},
  };

  public static final boolean[][] focusedStates = {
    {true, true},
  };

  @Override
  public boolean[][] getActivatedStates() {
    return activatedStates;
  }

  @Override
  public boolean[][] getDisabledStates() {
    return disabledStates;
  }

  @Override
  public boolean[][] getFocusedStates() {
    return focusedStates;
  }

  @Override
  public boolean[][] getHoveredStates() {
    return hoveredStates;
  }

  @Override
  public boolean[][] getPressedStates() {
    return pressedStates;
  }

  @Override
  public boolean[][] getSelectedStates() {
    return selectedStates;
  }

  @Override
  public int[][] getColorTokens() {
    return colorTokens;
  }
}
