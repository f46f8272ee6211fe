/*
 * Mutable bag of blur and material settings that BlurRelativeLayout creates and passes to
 * WindowBlur.requestBlur. Every field has a getter, but only five have setters: blur alpha,
 * content type, corner radii, material type and grade. The setters return this for chaining. Many
 * fields start at -1, which the getters return until the field is set. Fields without an explicit
 * initializer read as 0, false or null.
 */
package app.blur.view;

import android.graphics.RectF;

import com.torviria.core.utils.SwitchLog;
import com.torviria.core.utils.DebugLog;

public class BlurParams {
  /**
   * Fields initialized to -1 report -1 from their getters until assigned.
   */
  private float dimAlpha = -1;
  private float radius = -1;
  private int sourceType = -1;
  /**
   * No initializer, so getColorType returns 0 until assigned.
   */
  private int colorType;
  private int overlayColor = -1;
  private float overlayAlpha = -1;
  private float blurAlphaValue = -1f;
  private int materialType = -1;
  private int blurMode = -1;
  private int contentType = -1;
  /**
   * Null until setCornerRadii is called, so getCornerRadii can return null.
   */
  private CornerRadii cornerRadii;
  private int radiusLevel = -1;
  private boolean clipEnabled = false;
  private int densityLevel = -1;
  private int shadowColor = -1;
  private boolean cacheEnabled = false;
  private boolean autoRefresh = false;
  private int foregroundColor;
  private int strokeColor;
  private int grade = -1;
  private int cornerRadius;
  private int tintColor;
  private boolean materialEnabled;
  private int backgroundColor;
  private float saturationLevel;
  private float shadowRadius;
  private float shadowAlpha;
  private int maskType;
  private boolean filterEnabled = false;
  /**
   * Null by default, and getBounds returns it as is.
   */
  private RectF bounds;
  private float elevation;
  private float blurRadius;

  public BlurParams() {}

  /**
   * Setters return this so calls can be chained; logging runs only when the DebugLog.enabled flag is set.
   */
  public BlurParams setBlurAlpha(float f) {
    blurAlphaValue = f;
    if (DebugLog.enabled) {
      DebugLog.debug("VBlurUtils", "setBlurAlpha:" + f);
    }
    return this;
  }

  /**
   * Logs through DebugLog.error rather than debug, still only when DebugLog.enabled is set.
   */
  public BlurParams setContentType(int i) {
    contentType = i;
    if (DebugLog.enabled) {
      DebugLog.error("VBlurUtils", "setContentType：" + i);
    }
    return this;
  }

  /**
   * Stores the reference given, so later edits to the CornerRadii object's public fields show
   * through getCornerRadii.
   */
  public BlurParams setCornerRadii(CornerRadii radii) {
    cornerRadii = radii;
    return this;
  }

  /**
   * Only the call is logged, not the type value.
   */
  public BlurParams setMaterialType(int type) {
    materialType = type;
    if (DebugLog.enabled) {
      DebugLog.debug("VBlurUtils", "setMaterialType");
    }
    return this;
  }

  public BlurParams setGrade(int i) {
    grade = i;
    return this;
  }

  public float getRadius() {
    return radius;
  }

  public boolean isMaterialEnabled() {
    return materialEnabled;
  }

  public boolean isCacheEnabled() {
    return cacheEnabled;
  }

  public boolean isAutoRefresh() {
    return autoRefresh;
  }

  public int getGrade() {
    return grade;
  }

  public boolean isClipEnabled() {
    return clipEnabled;
  }

  public boolean isFilterEnabled() {
    return filterEnabled;
  }

  public int getTintColor() {
    return tintColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public SwitchLog getSwitchLog() {
    return null;
  }

  public int getOverlayColor() {
    return overlayColor;
  }

  public float getBlurAlpha() {
    return blurAlphaValue;
  }

  public int getSourceType() {
    return sourceType;
  }

  public int getCornerRadius() {
    return cornerRadius;
  }

  public float getSaturationLevel() {
    return saturationLevel;
  }

  public float getShadowRadius() {
    return shadowRadius;
  }

  public float getShadowAlpha() {
    return shadowAlpha;
  }

  public int getStrokeColor() {
    return strokeColor;
  }

  public int getForegroundColor() {
    return foregroundColor;
  }

  public int getColorType() {
    return colorType;
  }

  public int getRadiusLevel() {
    return radiusLevel;
  }

  public int getDensityLevel() {
    return densityLevel;
  }

  public float getBlurRadius() {
    return blurRadius;
  }

  public float getOverlayAlpha() {
    return overlayAlpha;
  }

  public int getMaskType() {
    return maskType;
  }

  public CornerRadii getCornerRadii() {
    return cornerRadii;
  }

  public int getContentType() {
    return contentType;
  }

  public int getBlurMode() {
    return blurMode;
  }

  public int getMaterialType() {
    return materialType;
  }

  public float getElevation() {
    return elevation;
  }

  public RectF getBounds() {
    return bounds;
  }

  public float getDimAlpha() {
    return dimAlpha;
  }

  public int getShadowColor() {
    return shadowColor;
  }
}
