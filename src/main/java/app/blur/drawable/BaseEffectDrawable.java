/*
 * Drawable that hands drawing, alpha, color filter, bounds and opacity on to an optional wrapped
 * effect drawable, and holds a weak reference to a view. The static create method picks the
 * concrete MaterialDrawable from an int material type. Each Drawable override checks
 * effectDrawable for null and does nothing, or returns a default, while it is unset. The
 * MaterialDrawable methods applyAlpha, applyColorFilter, updateBounds, renderTo and
 * getEffectiveOpacity route back through those same overrides, so subclasses get the delegation by
 * setting effectDrawable.
 */
package app.blur.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import effect.WrappedDrawable;

import support.BlurConfig;
import support.Logger;

public class BaseEffectDrawable extends Drawable implements MaterialDrawable {

  /**
   * Weak reference, so holding this drawable does not keep the view alive; ifViewNotNull reads it.
   */
  protected WeakReference<View> viewRef;
  /**
   * Target of all drawing calls; while null, draw paints nothing and getOpacity reports 0.
   */
  protected WrappedDrawable effectDrawable;

  public BaseEffectDrawable() {}

  /**
   * Type 0 yields DiffuseLightEffect.fromView(v), type 1 yields GradientSpec.fromView(v), and any
   * other value, for example -1, yields a plain BaseEffectDrawable.
   */
  public static MaterialDrawable create(int materialType, View v) {
    if (materialType == 0) {
      return DiffuseLightEffect.fromView(v);
    }
    if (materialType == 1) {
      return GradientSpec.fromView(v);
    }
    return new BaseEffectDrawable();
  }

  /**
   * The consumer runs only when viewRef is set, BlurConfig reports enabled, and the referenced
   * view has not been collected; otherwise it is skipped silently.
   */
  protected void ifViewNotNull(Consumer<View> consumer) {
    if (viewRef == null || !BlurConfig.getInstance().isEnabled()) {
      Logger.d("BaseEffectDrawable", "ifViewNotNUll: mViewRef is null");
      return;
    }
    View view = viewRef.get();
    if (view == null) return;
    consumer.accept(view);
  }

  @Override
  public GradientSpec createFilter(boolean enable) {
    return null;
  }

  @Override
  public void applyColorFilter(ColorFilter colorFilter) {
    setColorFilter(colorFilter);
  }

  @Override
  public DiffuseLightEffect createColor(int colorRes) {
    return null;
  }

  @Override
  public DiffuseLightEffect createRadialShader(
      int colorRes, float densityLevel, float shadowAlpha, float ambientLight, float alphaFactor) {
    return null;
  }

  @Override
  public GradientSpec createEmpty() {
    return null;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    if (effectDrawable != null) {
      effectDrawable.draw(canvas);
    }
  }

  @Override
  public GradientSpec createStops(int[] i, float[] fArr) {
    return null;
  }

  /**
   * 0 is PixelFormat.UNKNOWN, returned when there is no wrapped drawable to ask.
   */
  @Override
  public int getOpacity() {
    if (effectDrawable != null) {
      return effectDrawable.getOpacity();
    }
    return 0;
  }

  @Override
  public DiffuseLightEffect createDefault() {
    return null;
  }

  /**
   * Calls onBoundsChange directly rather than setBounds, so the rect reaches the wrapped drawable
   * while this drawable's own getBounds stays unchanged.
   */
  @Override
  public void updateBounds(Rect rect) {
    onBoundsChange(rect);
  }

  @Override
  public GradientSpec createSize(float f, float f2) {
    return null;
  }

  @Override
  public GradientSpec createCircle(float f) {
    return null;
  }

  @Override
  public DiffuseLightEffect createTinted(int i) {
    return null;
  }

  @Override
  public GradientSpec createNone() {
    return null;
  }

  @Override
  public DiffuseLightEffect createRoundRect(
      int i, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
    return null;
  }

  @Override
  public DiffuseLightEffect createSweepShader(int i, int[] iArr, float[] fArr, float[] fArr2) {
    return null;
  }

  @Override
  public void applyAlpha(int i) {
    setAlpha(i);
  }

  @Override
  public DiffuseLightEffect createOffset(int dx, int dy) {
    return null;
  }

  @Override
  public DiffuseLightEffect createAlphaShader(int i, float f) {
    return null;
  }

  @Override
  public void setAlpha(int alpha) {
    if (effectDrawable != null) {
      effectDrawable.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    if (effectDrawable != null) {
      effectDrawable.setColorFilter(colorFilter);
    }
  }

  @Override
  protected void onBoundsChange(@NonNull Rect bounds) {
    // Super runs first so the base Drawable state is updated before the wrapped drawable is
    // resized to the same rect.
    super.onBoundsChange(bounds);
    if (effectDrawable != null) {
      effectDrawable.setBounds(bounds);
    }
  }

  @Override
  public int getEffectiveOpacity() {
    return getOpacity();
  }

  @Override
  public GradientSpec createScale(int i, int i2) {
    return null;
  }

  @Override
  public GradientSpec createRect(int i, int i2, int i3, int i4) {
    return null;
  }

  @Override
  public void renderTo(Canvas canvas) {
    draw(canvas);
  }

  @Override
  public DiffuseLightEffect createShader(boolean flag, int i) {
    return null;
  }

  @Override
  public GradientSpec createIdentity() {
    return null;
  }
}
