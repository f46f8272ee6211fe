/*
 * Attribute-id arrays and read indices; BlurRelativeLayout passes shadowAttrs and borderAttrs to
 * obtainStyledAttributes.
 */
package app.ui.resources;

public abstract class Styleables {
  public static final int[] blurAttrs = {2130969897, 2130970032};
  public static final int[] materialAttrs = {2130969834, 2130969900};
  public static final int[] shadowAttrs = {2130968681};
  public static final int[] borderAttrs = {2130969272};

  /**
   * Both indices are 0, meaning the first entry of the array that was passed in.
   */
  public static final int defaultIndex = 0;
	public static final int noneIndex = 0;
}
