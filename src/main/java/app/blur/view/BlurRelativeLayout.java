/*
 * RelativeLayout whose blur is requested each time it attaches, when setBlurEnabled is called, and
 * when the UI mode changes. Attachment snapshots child backgrounds and then calls blurBackground.
 * The requestBlur callback stores the result, applies alpha and grouping on success, and runs
 * updateChildren to retint and tag children. addView runs the same child pass, so views added
 * later match the current blurResult. onMeasure computes a full-width divider strip at the top or
 * bottom edge, and dispatchDraw paints it over the children using a paint whose alpha is the
 * divider color's alpha scaled by dividerAlpha.
 */
package app.blur.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.resources.ColorRes;
import app.ui.resources.DimenRes;
import app.ui.resources.Styleables;
import app.ui.resources.ViewTags;

import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.WindowBlur;
import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RelativeLayout that asks WindowBlur.requestBlur to blur its background, clears child tints on success and draws a
 * one-line divider over its children.
 */
public abstract class BlurRelativeLayout extends RelativeLayout {
  /**
   * Iterated in notifyListeners and emptied on detach; the copy-on-write list lets iteration run
   * while the list is modified.
   */
  private List listeners = new CopyOnWriteArrayList();
  private int strokeWidthRes;
  private int textColorRes;
  private boolean clearChildBackground;
  private int dividerLeft;
  private int dividerRight;
  private int uiMode;
  private int dividerColor;
  private int dividerBottom;
  private int customDividerColor;
  private int dividerHeight;
  private boolean blurEnabled;
  private boolean dividerAtBottom;
  private int dividerTop;
  private boolean blurResult;
  private int material;
  private int materialNightMode;
  private Paint dividerPaint;
  private float dividerAlpha;
  /**
   * Maps each direct child to the background it had at attach time; cleared on both attach and
   * detach.
   */
  private Map childBackgrounds;
  private int blurSource;
  private Context context;
  private boolean nightMode;
  private float blurAlpha;
  private int materialGroupId;
  private boolean showDivider;
  private BlurParams blurParams;

  public BlurRelativeLayout(Context context, AttributeSet attributeSet, int i) {
    this(context, attributeSet, i, 0);
  }

  /**
   * Defaults: material 2, blur source 1, divider at the bottom with alpha 0, so the divider stays
   * invisible until a divider alpha above 0 is set. Blur starts enabled only if both the
   * system-level and the view-level WindowBlur flags are true.
   */
  public BlurRelativeLayout(Context context, AttributeSet attributeSet, int i, int i2) {
    super(context, attributeSet, i, i2);
    material = 2;
    materialNightMode = 0;
    clearChildBackground = false;
    dividerAtBottom = true;
    dividerAlpha = 0.0f;
    blurSource = 1;
    childBackgrounds = new HashMap();
    this.context = context;
    materialGroupId = -1;
    blurEnabled = WindowBlur.isSystemBlurEnabled(getContext()) && WindowBlur.isBlurEnabled();
    uiMode = context.getResources().getConfiguration().uiMode;
    nightMode = ThemeResources.isNightMode(context);
    ViewTools.setClickListener(
        this,
        new OnClickListener() {
          @Override
          public void onClick(View view) {}
        });
    // materialGroupId comes from the first entry of shadowAttrs and stays -1 when the attribute is
    // absent; the TypedArray is recycled right after the read.
    TypedArray obtainStyledAttributes =
        context.obtainStyledAttributes(attributeSet, Styleables.shadowAttrs, i, 0);
    materialGroupId =
        obtainStyledAttributes.getInteger(Styleables.defaultIndex, -1);
    obtainStyledAttributes.recycle();
    blurParams = new BlurParams();
    initPaint();
  }

  /**
   * Walks the direct children of view. When z is true, each child is tagged with
   * clearBackgroundTag and has its own blur cleared. Each child's background tint becomes
   * transparent (z true) or is reset to null (z false), except children whose BlurLayoutParams has
   * blurMode 1. Every child gets the current blurAlpha tag. Deeper levels are visited only when
   * clearChildBackground is set; for example, a blurred layout holding a FrameLayout with a
   * TextView retints only the FrameLayout unless that flag is on.
   */
  private void updateChildren(View view, boolean z) {
    if (!(view instanceof ViewGroup)) {
      return;
    }
    ViewGroup viewGroup = (ViewGroup) view;
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View childAt = viewGroup.getChildAt(i);
      if (z) {
        ViewTools.setTag(childAt, ViewTags.clearBackgroundTag, Boolean.TRUE);
        WindowBlur.clearBlur(childAt);
      }
      ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
      if ((layoutParams instanceof BlurLayoutParams)
          && ((BlurLayoutParams) layoutParams).blurMode == 1) {
        DebugLog.debug("VBlurRelativeLayoutBase", "child: " + childAt + " ignore blur");
      } else {
        ViewTools.setBackgroundTint(childAt, z ? ColorStateList.valueOf(0) : null);
      }
      ViewTools.setTag(childAt, ViewTags.alphaTag, blurAlpha);
      if (clearChildBackground && (childAt instanceof ViewGroup)) {
        updateChildren(viewGroup.getChildAt(i), z);
      }
    }
  }

  /**
   * On a ROM version of 15 or above, the secondary color and dimension ids are used. The chosen
   * color id is then passed through ThemeResources.getThemeResId with the night-mode flag before
   * the color and the pixel height are read.
   */
  private void initPaint() {
    textColorRes = ColorRes.colorPrimary;
    strokeWidthRes = DimenRes.dimenPrimary;
    if (DeviceInfo.getRomVersion(context) >= 15.0f) {
      textColorRes = ColorRes.colorSecondary;
      strokeWidthRes = DimenRes.dimenSecondary;
    }
    textColorRes =
        ThemeResources.getThemeResId(context, textColorRes, nightMode, "vigour_tmbsel_text_color_light", "color", "vivo");
    dividerColor = ResourceValues.getColor(context, textColorRes);
    dividerHeight = ResourceValues.getDimensionPixelSize(context, strokeWidthRes);
    // Flag 1 is Paint.ANTI_ALIAS_FLAG. The stroke width does not affect the FILL rect drawn in
    // dispatchDraw; the strip's thickness comes from the dividerTop and dividerBottom values set
    // in onMeasure.
    Paint paint = new Paint(1);
    dividerPaint = paint;
    paint.setStrokeWidth(dividerHeight);
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setColor(dividerColor);
    // Starts fully transparent to match the initial dividerAlpha of 0.
    dividerPaint.setAlpha(0);
  }

  /**
   * The alpha f is not forwarded; each listener is only checked for null.
   */
  private void notifyListeners(float f) {
    for (Object listener : listeners) {
      java.util.Objects.requireNonNull(listener);
    }
  }

  @Override
  public void addView(View view, int i, ViewGroup.LayoutParams layoutParams) {
    updateChildren(view, blurResult);
    super.addView(view, i, layoutParams);
    updateChildren(this, blurResult);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The divider is drawn after the children so it sits on top of them.
    super.dispatchDraw(canvas);
    RomCompat.setDrawMode(canvas, 0);
    if (showDivider) {
      canvas.drawRect(dividerLeft, dividerTop, dividerRight,
          dividerBottom, dividerPaint);
    }
  }

  /**
   * The night-mode flag is read fresh on each call rather than taken from the nightMode field.
   * material, blurSource, materialNightMode and materialGroupId set through setters take effect
   * only here.
   */
  public void blurBackground() {
    DebugLog.debug("VBlurRelativeLayoutBase",
        "BlurRelativeLayout-blurBackground-blurEnabled:"
            + blurEnabled
            + ",global blur enabled:"
            + WindowBlur.isSystemBlurEnabled(getContext())
            + ",view blur enabled:"
            + WindowBlur.isBlurEnabled());
    WindowBlur.requestBlur(
        this,
        material,
        blurParams,
        false,
        blurEnabled,
        ThemeResources.isNightMode(context),
        false,
        materialNightMode,
        blurSource,
        result -> {
          // updateChildren runs for both outcomes, so a failed request resets child tints to null
          // while a successful one makes them transparent.
          blurResult = result;
          DebugLog.debug("VBlurRelativeLayoutBase", "blurBackground-result:" + result);
          if (result) {
            WindowBlur.setBlurAlpha(this, blurAlpha);
            if (materialGroupId != -1) {
              // Merging is turned off before the group id is applied, and only when a group id
              // other than -1 was set.
              WindowBlur.setBlurMerge(this, false);
              WindowBlur.setBlurGroup(this, materialGroupId);
            }
          }
          if (result) {
            setBackground(new ColorDrawable(Color.TRANSPARENT));
          }
          updateChildren(this, result);

        });
  }

  @Override
  public BlurLayoutParams generateLayoutParams(AttributeSet attributeSet) {
    return new BlurLayoutParams(getContext(), attributeSet);
  }

  public float getBlurAlpha() {
    return blurAlpha;
  }

  public BlurParams getBlurParams() {
    return blurParams;
  }

  public boolean getBlurResult() {
    return blurResult;
  }

  /**
   * When z is true, the divider alpha follows f, clamped to 0..1. Only direct children are
   * retagged here, with no recursion. For example, f 0.5 with a divider color alpha of 255 gives a
   * paint alpha of 127.
   */
  public void applyBlurAlpha(float f, boolean z) {
    blurAlpha = f;
    if (z) {
      setDividerAlpha(f);
    }
    notifyListeners(f);
    for (int i = 0; i < getChildCount(); i++) {
      ViewTools.setTag(getChildAt(i), ViewTags.alphaTag, blurAlpha);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    childBackgrounds.clear();
    for (int i = 0; i < getChildCount(); i++) {
      View childAt = getChildAt(i);
      childBackgrounds.put(childAt, childAt.getBackground());
    }
    blurBackground();
  }

  @Override
  protected void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    DebugLog.debug("VBlurRelativeLayoutBase", "onConfigurationChanged");
    int i = configuration.uiMode;
    // Acts only when uiMode differs from the stored value. The paint alpha is recomputed from the
    // alpha of customDividerColor, or of the freshly read dividerColor when the custom color is 0,
    // times dividerAlpha. The blur is then cleared and requested again.
    if (i != uiMode) {
      uiMode = i;
      dividerColor = ResourceValues.getColor(context, textColorRes);
      int i2 = customDividerColor;
      int alpha = Color.alpha(i2 != 0 ? i2 : dividerColor);
      dividerPaint.setAlpha(
          (int) (alpha * dividerAlpha));
      WindowBlur.clearBlur(this);
      blurBackground();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    childBackgrounds.clear();
    listeners.clear();
  }

  @Override
  protected void onMeasure(int i, int i2) {
    super.onMeasure(i, i2);
    dividerLeft = 0;
    dividerRight = getMeasuredWidth();
    if (dividerAtBottom) {
      dividerTop = getMeasuredHeight() - dividerHeight;
      dividerBottom = getMeasuredHeight();
      return;
    }
    dividerTop = 0;
    dividerBottom = dividerHeight;
  }

  public void setBlurAlpha(float f) {
    applyBlurAlpha(f, true);
  }

  /**
   * Requests the blur again immediately with the new flag.
   */
  public void setBlurEnabled(boolean z) {
    DebugLog.debug("VBlurRelativeLayoutBase", "setBlurEnabled:" + z);
    blurEnabled = z;
    blurBackground();
  }

  public void setBlurSource(int i) {
    blurSource = i;
  }

  /**
   * The paint takes the custom color, and its alpha is the color's own alpha times dividerAlpha;
   * for example, 0x80FF0000 with dividerAlpha 0.5 gives 128 × 0.5 = 64. A value of 0 here makes
   * the other alpha calculations fall back to dividerColor.
   */
  public void setCustomDividerColor(int i) {
    customDividerColor = i;
    dividerPaint.setColor(customDividerColor);
    dividerPaint.setAlpha(
        (int) (Color.alpha(customDividerColor) * dividerAlpha));
    invalidate();
  }

  public void setDividerAlpha(float f) {
    // Input is clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0. An unchanged value
    // returns early without invalidating.
    float min = Math.min(1.0f, Math.max(f, 0.0f));
    if (DebugLog.enabled) {
      DebugLog.debug(
          "VBlurRelativeLayoutBase",
          "setDividerAlpha-alpha: "
              + min
              + ",mDividerAlpha:"
              + dividerAlpha);
    }
    if (min == dividerAlpha) {
      return;
    }
    dividerAlpha = min;
    int i = customDividerColor;
    if (i == 0) {
      i = dividerColor;
    }
    // The alpha is truncated to an int; 0.25 × 255 = 63.75 becomes 63.
    dividerPaint.setAlpha((int) (min * Color.alpha(i)));
    invalidate();
  }

  /**
   * The strip's position is recomputed in onMeasure; this method only invalidates.
   */
  public void setDividerBottom(boolean z) {
    dividerAtBottom = z;
    invalidate();
  }

  /**
   * requestLayout makes onMeasure recompute the strip edges for the new height.
   */
  public void setDividerHeight(int i) {
    dividerHeight = i;
    requestLayout();
    invalidate();
  }

  public void setMaterial(int i) {
    material = i;
  }

  public void setMaterialGroupId(int i) {
    materialGroupId = i;
  }

  public void setMaterialNightMode(int i) {
    materialNightMode = i;
  }

  /**
   * Controls whether updateChildren descends below the direct children.
   */
  public void setNeedClearAllChildBackground(boolean z) {
    clearChildBackground = z;
  }

  /**
   * blurMode is read from the first entry of borderAttrs and defaults to 0; a value of 1 excludes
   * the child from tinting in updateChildren. The size-only constructor leaves blurMode at 0.
   */
  public static class BlurLayoutParams extends LayoutParams {
    int blurMode;
    public BlurLayoutParams(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      TypedArray obtainStyledAttributes =
          context.obtainStyledAttributes(attributeSet, Styleables.borderAttrs);
      blurMode = obtainStyledAttributes.getInt(Styleables.noneIndex, 0);
      obtainStyledAttributes.recycle();
    }

    public BlurLayoutParams(int i, int i2) {
      super(i, i2);
    }
  }
}
