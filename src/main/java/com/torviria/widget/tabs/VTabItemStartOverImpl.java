/*
 * A tab item view that draws a selection indicator under its label and animates the switch between
 * selected and unselected states. setSelected drives a progress value between 0 and 1 with value
 * animators. On each update the text color is blended, the label is scaled and resized, and, on
 * selection, the optional ambient light and border effect drawables are repositioned. onDraw reads
 * the same progress to draw either a straight line or a rounded bar, whose length comes from the
 * widths measured in updateTextMetrics. The text view is looked up in onFinishInflate, so code
 * that uses textView expects inflation to be done.
 */
package com.torviria.widget.tabs;

import effect.EffectDrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.LayoutDirectionUtils;
import com.torviria.core.utils.FontUtils;
import com.torviria.core.utils.RomUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.ThemeUtils;
import com.torviria.resmap.ResMapManager;

public class VTabItemStartOverImpl extends FrameLayout implements ITabItem {
    private ValueAnimator borderHideAnimator;
    /**
     * Easing curves for the border glow. Hide is used while the shadow radius shrinks to zero, and
     * show while it grows from zero to effectSize; see initBorderAnimators.
     */
    private final Interpolator borderHideInterpolator = interpolator.PathInterpolators.create(0.01f, 0.01f, 0.25f, 1f);
    private final Interpolator borderShowInterpolator = interpolator.PathInterpolators.create(0.25f, 0.35f, 0.25f, 1f);
    private ValueAnimator borderShowAnimator;
    private EffectDrawable ambientDrawable;
    private int ambientLightId;
    private float ambientRadius;
    /**
     * Gradient radii passed to the ambient light. updateRadii points this at radiiLarge in night
     * mode and at radiiSmall otherwise.
     */
    private float[] radii;
    private int[] innerBorderColors;
    private EffectDrawable borderDrawable;
    private float[] borderBounds;
    private boolean animationEnabled;
    private boolean useSystemColors;
    private TextView textView;
    // 指示器状态
    private int indicatorColor;
    private int indicatorHeight = 0;
    private int indicatorOffsetY;
    /**
     * With animType 0, onDraw draws only for area 100, or for 200 when the theme enables the area
     * indicator. getBaseY puts the bar under the text for 100 or a round theme, and at this view's
     * bottom otherwise.
     */
    protected int tabLayoutArea = 100;
    // 字体配置
    private float selectedTextSize;
    private float normalTextSize;
    private int normalColor;
    private int selectedColor;
    private int currentColor;
    // 动画配置
    private float selectProgress = 0f;
    private ValueAnimator selectAnimator;
    private ValueAnimator unselectAnimator;
    private int selectDuration = 350;
    /**
     * Widths in pixels from updateTextMetrics. animatedWidth is interpolated between normalWidth
     * and selectedWidth by selectProgress and becomes the text view's layout width.
     */
    float animatedWidth;
    float selectedWidth;
    float normalWidth;
    private int animationDuration = 350;
    private float scale;
    /**
     * Length of the border hide animation, which starts after a delay of animationDuration.
     */
    private int borderDuration = 400;
    public final Interpolator selectInterpolator = interpolator.PathInterpolators.create(0.36f, 0.3f, 0.1f, 1f);
    /**
     * effectSize is the peak radius the border animators reach and is also added to the measured
     * height. shadowRadius holds the live value they write.
     */
    private float effectSize = 0, cornerRadius, shadowRadius = 0f;  // 阴影大小和模糊半径
    private final float maxShadowRadius = 10f;   // 最大阴影模糊半径
    private final float shadowScale = 0.1f;
    private int animType = 0;
    private int lineWidth = 0;
    /**
     * Stays true unless setCollapsingTabLayout turns it off. When off, onMeasure uses a fixed
     * collapsed height.
     */
    private boolean collapsing = true;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext is already available
     * here. init may still turn this off for system colors or a non-round theme.
     */
    private boolean lightEffectEnabled = com.torviria.core.utils.LightEffectUtils.isLightEffectEnabled(getContext());
    private boolean shadowEnabled = com.torviria.core.utils.LightEffectUtils.isShadowEnabled();
    /**
     * Set once in the constructor: false under a round theme, otherwise the ROM check. With
     * animType 1 it makes the bar start at x 0 and span the measured width.
     */
    private final boolean matchWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int uiMode;
    /**
     * Both entries are set to indicatorColor, so the two-stop gradient has a single color.
     */
    private final int[] ambientColors = new int[2];
    private Context themedContext;

    public VTabItemStartOverImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabItemStartOverImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resources are read through this mapped context, while the night-mode bits come from the
        // view's own configuration.
        themedContext = ResMapManager.byRomVer(context);
        matchWidth = ThemeUtils.isRoundTheme(themedContext)
                ? false
                : RomUtils.isNewRom();
        // Only the night bits are kept, so onConfigurationChanged can compare them directly.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        updateRadii(uiMode);
        init(context);
        // FrameLayout skips onDraw by default; without this the indicator would not be painted.
        setWillNotDraw(false);
        if (matchWidth) {
            setMinimumHeight(ResUtils.roundToInt(ResUtils.getDimension(themedContext, TabResIds.min_height)));
        }
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    public ImageView getIconView() {
        return null;
    }

    @Override
    public void setText(CharSequence text) {
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // A repeated call with the current state returns at once, so running animators are not
        // restarted.
        if (selected == isSelected()) {
            return;
        }
        // updateTextMetrics reads isSelected(), which still reports the old state because
        // super.setSelected runs last. The setTextWeight call after it then applies the weight for
        // the new state.
        if (ThemeUtils.getRomVersion(themedContext) > 15 && animType == 0 && !ThemeUtils.isFixedFontWeight()) {
            updateTextMetrics();
            setTextWeight(selected);
        }
        if (ThemeUtils.getRomVersion(themedContext) > 15 && animType == 1) {
            // animType 1 scrolls the selected label as a marquee and ends unselected labels with
            // an ellipsis.
            textView.setEllipsize(selected ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        }
        textView.setSelected(selected);
        float targetProgress = 0f;
        if (animationEnabled) {
            if (selected) {
                if (canDrawLightEffect()) {
                    // The border animators are built on the first selection that allows light
                    // effects, with their range taken from effectSize at that moment.
                    initBorderAnimators();
                }
                // Created once and reused; the listeners below stay attached for later selections.
                if (this.selectAnimator == null) {
                    this.selectAnimator = new ValueAnimator();
                    this.selectAnimator.setInterpolator(selectInterpolator);
                    this.selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Only this select path repositions the effect drawables; the unselect
                            // animator updates the text alone.
                            selectProgress = (Float) animation.getAnimatedValue("progress");
                            updateTextState();
                            updateIndicator();
                        }
                    });
                    // The light and border run only for the length of the select animation. Both
                    // end and cancel stop them, so an interrupted selection does not leave them
                    // running.
                    this.selectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (ambientDrawable != null) {
                                ambientDrawable.startLight(ambientLightId);
                            }
                            if (borderDrawable != null) {
                                borderDrawable.startBorder();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (ambientDrawable != null) {
                                ambientDrawable.stopLight(ambientLightId);
                            }
                            if (borderDrawable != null) {
                                borderDrawable.stopBorder();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            if (ambientDrawable != null) {
                                ambientDrawable.stopLight(ambientLightId);
                            }
                            if (borderDrawable != null) {
                                borderDrawable.stopBorder();
                            }
                        }
                    });
                }
                // Cancelling the opposite animator keeps two animators from writing selectProgress
                // at the same time.
                if (unselectAnimator != null && unselectAnimator.isRunning()) {
                    unselectAnimator.cancel();
                }
                // Progress restarts at 0 rather than at the current value, so interrupting an
                // unselect first snaps the label to its normal look.
                PropertyValuesHolder selectedColorHolder = PropertyValuesHolder.ofFloat("progress", 0f, 1f);
                selectAnimator.setValues(selectedColorHolder);
                selectAnimator.setDuration(selectDuration);
                selectAnimator.start();
                if (canDrawLightEffect()) {
                    if (this.borderShowAnimator != null) {
                        this.borderShowAnimator.setDuration(animationDuration);
                        this.borderShowAnimator.start();
                    }
                    if (this.borderHideAnimator != null) {
                        // Hide waits for show to finish. With the default durations, shadowRadius
                        // grows from 0 to effectSize over 0–350 ms and shrinks back over 350–750
                        // ms.
                        this.borderHideAnimator.setStartDelay(animationDuration);
                        this.borderHideAnimator.setDuration(borderDuration);
                        this.borderHideAnimator.start();
                    }
                }
            } else {
                if (this.unselectAnimator == null) {
                    this.unselectAnimator = new ValueAnimator();
                    this.unselectAnimator.setInterpolator(selectInterpolator);
                    this.unselectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            selectProgress = (Float) animation.getAnimatedValue("progress");
                            updateTextState();
                        }
                    });
                }
                if (selectAnimator != null && selectAnimator.isRunning()) {
                    selectAnimator.cancel();
                }
                // Resetting shadowRadius to zero means the paint shadow layer set in drawIndicator
                // adds no glow after deselection.
                if (borderShowAnimator != null && borderShowAnimator.isRunning()) {
                    borderShowAnimator.cancel();
                    shadowRadius = 0;
                }
                if (borderHideAnimator != null) {
                    borderHideAnimator.cancel();
                    shadowRadius = 0;
                }

                // targetProgress is 0, so this animates from 1 down to 0; onDraw fades the bar's
                // alpha along with it.
                PropertyValuesHolder normalColorHolder = PropertyValuesHolder.ofFloat("progress", 1f, targetProgress);
                unselectAnimator.setValues(normalColorHolder);
                unselectAnimator.setDuration(selectDuration);
                unselectAnimator.start();
            }
        } else {
            // Without animation, both animators are stopped and the end state is applied at once.
            cancelAnimators(selectAnimator, unselectAnimator);
            selectProgress = selected ? 1f : targetProgress;
            updateTextState();
        }
        // Called last, so isSelected() still reports the old state while the steps above run.
        super.setSelected(selected);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the ambient light depends on night mode. The radii are swapped and pushed to the
        // drawable only when the night bits actually change.
        if (ambientDrawable != null) {
            int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (uiMode != newUiMode) {
                updateRadii(newUiMode);
                uiMode = newUiMode;
                ambientDrawable.setLightColors(ambientLightId, ambientColors, radii, stops);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example for animType 0 while selected: with selectedWidth 96 and progress 0.5, the line
        // runs from textView.getLeft() to x 48 at full alpha.
        float baseY = getBaseY();
        if (animType == 0) {
            if (tabLayoutArea == 100 || (tabLayoutArea == 200 && ThemeUtils.isAreaIndicatorEnabled(themedContext))) {
                float startX = textView.getLeft();
                float stopX;
                if (isSelected()) {
                    stopX = selectProgress * selectedWidth;
                    paint.setAlpha(255);
                } else {
                    // When unselected, the length is the text's content width capped at the scaled
                    // selected width. Alpha fades with progress; for example, 0.4 gives 102.
                    stopX = Math.min(textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(), scale * selectedWidth);
                    paint.setAlpha((int) (selectProgress * 255));
                }
                if (ThemeUtils.isRoundTheme(themedContext)) {
                    drawIndicator(canvas, startX, stopX, baseY);
                } else {
                    canvas.drawLine(startX, baseY, stopX, baseY, paint);
                }
            }
        } else if (animType == 1) {
            if (lineWidth > 0) {
                // A positive lineWidth replaces the measured text width as the bar length.
                normalWidth = lineWidth;
            }

            float startX;
            if (matchWidth) {
                startX = 0;
            } else {
                // Centers the bar under the text. A text view 120 px wide with normalWidth 80
                // gives startX 20, and a selected bar grows from 20 toward 100 as progress rises.
                startX = (textView.getWidth() - normalWidth) / 2f;
            }
            float stopX = startX + (isSelected() ? selectProgress * normalWidth : normalWidth);
            paint.setAlpha(isSelected() ? 255 : (int) (selectProgress * 255));
            if (ThemeUtils.isRoundTheme(themedContext)) {
                drawIndicator(canvas, startX, stopX, baseY);
            } else {
                canvas.drawLine(startX, baseY, stopX, baseY, paint);
            }
        }
        // The indicator is painted before the superclass drawing; children are drawn afterward in
        // dispatchDraw.
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 获取文字view
        textView = findViewById(TabIdRes.tab_text);
        // Colors first come from the text view's state list, then theme attributes overwrite them.
        // normalColor is always replaced by normal_text_color, and system colors replace all three
        // when enabled.
        normalColor = textView.getTextColors().getColorForState(ENABLED_STATE_SET, textView.getCurrentTextColor());
        currentColor = normalColor;
        selectedColor = textView.getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, textView.getCurrentTextColor());
        if (ThemeUtils.isRoundTheme(themedContext)) {
            selectedColor = ResUtils.getColor(themedContext, TabAttrRes.selected_text_color);
            this.setClipChildren(false);
        }
        normalColor = ResUtils.getColor(themedContext, TabAttrRes.normal_text_color);
        if (useSystemColors) {
            selectedColor = ResUtils.getColor(themedContext, com.torviria.core.utils.SystemResUtils.getIdentifier(themedContext, "text_menu_color", "color", "vivo"));
            normalColor = ResUtils.getColor(themedContext, com.torviria.core.utils.SystemResUtils.getIdentifier(themedContext, "vigour_tmbsel_text_color_light", "color", "vivo"));
            currentColor = normalColor;
            indicatorColor = ResUtils.getColor(themedContext, com.torviria.core.utils.SystemResUtils.getIdentifier(themedContext, "title_btn_text_defualt_normal_light", "color", "vivo"));
        }
        FontUtils.initFont(textView);
        // Each text change remeasures the normal and selected widths, so the indicator length
        // follows the label.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTextMetrics();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clipping is turned off later through post rather than during inflation, when getParent
        // can return the container.
        post(new Runnable() {
            @Override
            public void run() {
                disableClipping();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView != null) {
            // Height grows with the label's vertical scale plus the indicator offset, indicator
            // height and effect size. For example, 100 px at scale 1.1 with offset 4, height 6 and
            // effect 8 gives 110 + 4 + 6 + 8 = 128.
            int totalHeight = (int) (getMeasuredHeight() * textView.getScaleY()) + indicatorOffsetY + indicatorHeight + (int) effectSize;
            if (!collapsing) {
                // Non-collapsing layouts ignore that sum and use a fixed dimension.
                totalHeight = ResUtils.getDimensionPixelSize(getContext(), TabDimenRes.collapsed_height);
            }
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
        if (matchWidth) {
            // With matchWidth the widths depend on getMeasuredWidth, so they are refreshed after
            // each measure.
            updateTextMetrics();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // updateTextState sets pivotX only once the text view has width, so a size change
        // reapplies the pivots.
        updateTextState();
    }

    @Override
    public void setAnimType(int animType) {
        this.animType = animType;
        // animType 1 uses three quarters of the light radius and offsets; a 40 px radius becomes
        // 30 px. ambientRadius, offsetX and offsetY are assigned only here.
        float ratio = animType == 0 ? 1f : 0.75f;
        this.ambientRadius = ResUtils.getDimensionPixelSize(themedContext, TabDimenRes.ambient_radius) * ratio;
        this.offsetX = ResUtils.getDimension(themedContext, TabResIds.light_offset_x) * ratio;
        this.offsetY = ResUtils.getDimension(themedContext, TabResIds.light_offset_y) * ratio;
    }

    @Override
    public void setAnimationDuration(int duration) {
        // The selection animators and border show follow this value; borderDuration keeps its own
        // length.
        this.animationDuration = duration;
        this.selectDuration = duration;
        if (selectAnimator != null) {
            selectAnimator.setDuration(duration);
        }
        if (unselectAnimator != null) {
            unselectAnimator.setDuration(duration);
        }
    }

    protected void setCollapsingTabLayout(boolean collapsing) {
        this.collapsing = collapsing;
        if (!collapsing) {
            // Non-collapsing mode adds bottom padding only under the new ROM with a round theme,
            // otherwise zero. It then reapplies the indicator height to the paint stroke.
            indicatorHeight = ResUtils.getDimensionPixelSize(themedContext, TabDimenRes.indicator_height);
            boolean isPowerBelow12 = RomUtils.isNewRom() && ThemeUtils.isRoundTheme(themedContext);
            int paddingBottom = isPowerBelow12 ? ResUtils.roundToInt(ResUtils.getDimension(themedContext, TabResIds.padding_bottom)) : 0;
            this.setPadding(0, 0, 0, paddingBottom);
            setIndicatorHeight(indicatorHeight = ResUtils.getDimensionPixelSize(themedContext, TabDimenRes.indicator_height));
            updateTextState();
        }
    }

    @Override
    public void setColors(ColorStateList colors) {
        // Reads the enabled and enabled-selected colors, falling back to the current text color
        // when the list has no entry for a state.
        int colorForState = colors.getColorForState(ENABLED_STATE_SET, textView.getCurrentTextColor());
        normalColor = colorForState;
        currentColor = normalColor;
        selectedColor = colors.getColorForState(ENABLED_SELECTED_STATE_SET, textView.getCurrentTextColor());
        updateTextState();
    }

    public void setIcon(Drawable icon) {
    }

    @Override
    public void setIndicatorColor(int color) {
        // Keeps the ambient light and the paint, and so the drawn bar, in the same color.
        this.indicatorColor = color;
        updateAmbientLight();
        paint.setColor(indicatorColor);
        invalidate();
    }

    @Override
    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        // The stroke width matters for the straight line drawn with drawLine; the rounded bar uses
        // indicatorHeight directly.
        paint.setStrokeWidth(height);
        invalidate();
    }

    @Override
    public void setIndicatorOffset(float normalSize, float selectedSize) {
        // Stores the normal and selected text sizes, then recomputes the widths and the current
        // scale from them.
        this.normalTextSize = normalSize;
        this.selectedTextSize = selectedSize;
        updateTextMetrics();
        updateTextState();
    }

    @Override
    public void setIndicatorOffsetY(int offsetY) {
        this.indicatorOffsetY = offsetY;
        invalidate();
    }

    @Override
    public void setIndicatorVisible(boolean z) {
        // This flag gates only the animated path in setSelected; when it is false, selection
        // changes apply instantly.
        this.animationEnabled = z;
    }

    protected void setInnerBorderEffectColors(int... colors) {
        // Colors passed to the border drawable in updateIndicator; the array is stored as given.
        this.innerBorderColors = colors;
    }

    @Override
    public void setLightEffectEnable(boolean enable) {
        // Read by canDrawLightEffect on the next selection.
        this.lightEffectEnabled = enable;
    }

    protected void setTabLayoutAmbientDrawable(EffectDrawable ambientDrawable) {
        // The effect drawables and the light id are used only when the drawables are non-null;
        // until then, selection shows the plain bar.
        this.ambientDrawable = ambientDrawable;
    }

    protected void setTabLayoutAmbientLightId(int ambientLightId) {
        this.ambientLightId = ambientLightId;
    }

    protected void setTabLayoutBorderDrawable(EffectDrawable borderDrawable) {
        this.borderDrawable = borderDrawable;
    }

    @Override
    public void setTabLayoutArea(int tabLayoutArea) {
        this.tabLayoutArea = tabLayoutArea;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    private float offsetX = 0;
    private float offsetY = 0;

    protected final float[] radiiLarge = {0.5f, 0.3f};
    protected final float[] radiiSmall = {0.3f, 0.2f};
    /**
     * Stop positions matching the two ambientColors entries.
     */
    private final float[] stops = new float[]{0f, 1f};

    /**
     * Last indicator geometry computed by updateIndicator and handed to the ambient light bounds.
     */
    private float indicatorCenterX;
    private float indicatorWidth;
    private float indicatorCenterY;

    private float getBaseY() {
        // Vertical center of the bar. Round themes use the text bottom plus the offset. Area 100
        // adds half the height plus one pixel, so bottom 60, offset 4 and height 6 give 68. Other
        // areas center the bar half its height above the view's bottom.
        float baseY;
        if (tabLayoutArea == 100 || ThemeUtils.isRoundTheme(themedContext)) {
            if (ThemeUtils.isRoundTheme(themedContext)) {
                baseY = textView.getBottom() + indicatorOffsetY;
            } else {
                baseY = textView.getBottom() + indicatorOffsetY + (indicatorHeight / 2f) + 1;
            }
        } else {
            baseY = getBottom() - indicatorHeight / 2f;
        }
        return baseY;
    }

    /**
     * Builds the show and hide animators only once. Only the hide listener invalidates on each
     * frame.
     */
    private void initBorderAnimators() {
        if (borderShowAnimator == null) {
            borderShowAnimator = ValueAnimator.ofFloat(0f, effectSize);
            borderShowAnimator.setInterpolator(borderShowInterpolator);
            borderShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    shadowRadius = (Float) valueAnimator.getAnimatedValue();
                }
            });
        }

        if (borderHideAnimator == null) {
            borderHideAnimator = ValueAnimator.ofFloat(effectSize, 0f);
            borderHideAnimator.setInterpolator(borderHideInterpolator);
            borderHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    shadowRadius = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
        }
    }

    /**
     * Round themes inset the bar by 10% on each side and, for animType 0, cap it at
     * indicator_max_width and center it. A range of 0..100 becomes 10..90, and with a 60 px cap it
     * becomes 20..80.
     */
    private void drawIndicator(Canvas canvas, float startX, float stopX, float baseY) {
        if (ThemeUtils.isRoundTheme(themedContext)) {
            float startX_ = startX;
            float stopX_ = stopX;
            float inset = (stopX - startX) * 0.1f;
            stopX = stopX_ - inset;
            startX = startX_ + inset;
            if (animType == 0) {
                int selectWith = ResUtils.getDimensionPixelSize(themedContext, TabDimenRes.indicator_max_width);
                if (stopX - startX > selectWith) {
                    startX += (stopX - startX - selectWith) / 2f;
                    stopX = startX + selectWith;
                }
            }
            // Nothing is drawn when the inset range is empty or inverted.
            if (stopX <= startX) {
                return;
            }
            // With shadowEnabled, the glow comes from the ambient drawable behind the bar. Without
            // it, the paint's shadow layer uses the animated shadowRadius.
            if (ambientDrawable != null && isSelected() && shadowEnabled) {
                ambientDrawable.draw(canvas);
            }
            if (!shadowEnabled) {
                paint.setShadowLayer(shadowRadius, 0f, 0f, indicatorColor);
            }
            canvas.drawRoundRect(startX, baseY - indicatorHeight / 2f, stopX, baseY + indicatorHeight / 2f, cornerRadius, cornerRadius, paint);
            if (borderDrawable != null && isSelected() && shadowEnabled) {
                // The border drawable draws from its own origin, so the canvas is moved to the
                // bar's top-left corner. In RTL it is mirrored horizontally around getWidth() -
                // startX.
                int saveCount = canvas.save();
                if (isLayoutRtl()) {
                    canvas.translate(getWidth() - startX, baseY - indicatorHeight / 2f);
                    canvas.scale(-1f, 1f);
                } else {
                    canvas.translate(startX, baseY - indicatorHeight / 2f);
                }
                borderDrawable.draw(canvas);
                // 恢复canvas到保存时的状态
                canvas.restoreToCount(saveCount);
            }
        } else {
            canvas.drawRoundRect(startX, baseY - indicatorHeight / 2f, stopX, baseY + indicatorHeight / 2f, cornerRadius, cornerRadius, paint);
        }
    }

    private void updateRadii(int uiMode) {
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            radii = radiiLarge;
        } else {
            radii = radiiSmall;
        }
    }

    /**
     * 混合两种颜色
     */
    private int blendColors(float fraction, int startColor, int endColor) {
        // 确保插值因子在0-1之间
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }

        // 计算各颜色分量
        float a = (startColor >> 24) & 0xFF;
        // Each ARGB channel is extracted as 0..255 and interpolated separately. For example,
        // fraction 0.5 between alpha 255 and 0 gives 127.5, which rounds to 128.
        float r = (startColor >> 16) & 0xFF;
        float g = (startColor >> 8) & 0xFF;
        float b = startColor & 0xFF;

        float endA = (endColor >> 24) & 0xFF;
        float endR = (endColor >> 16) & 0xFF;
        float endG = (endColor >> 8) & 0xFF;
        float endB = endColor & 0xFF;

        // 插值计算
        int minA = Math.round(a + (endA - a) * fraction);
        int minR = Math.round(r + (endR - r) * fraction);
        int minG = Math.round(g + (endG - g) * fraction);
        int minB = Math.round(b + (endB - b) * fraction);

        // 组合成最终颜色
        return (minA << 24) | (minR << 16) | (minG << 8) | minB;
    }

    // 更新文字状态
    private void updateTextState() {
        int minInterpolatedColor;
        // The text color is a straight per-channel blend from normalColor to selectedColor by the
        // current progress.
        minInterpolatedColor = blendColors(selectProgress, normalColor, selectedColor);
        currentColor = minInterpolatedColor;
        textView.setTextColor(currentColor);

        if (animType == 0) {
            // 更新缩放比例
            float NormalTextSize = normalTextSize;
            // Scale runs from 1 up to selected/normal size. Sizes 40 and 48 give 0.2, so progress
            // 0.5 yields a scale of 1.1.
            float scaleValue = (selectedTextSize - NormalTextSize) / NormalTextSize;
            scale = ((scaleValue * selectProgress) + 1);
            textView.setGravity(LayoutDirectionUtils.isRtl(textView)
                    ? Gravity.END
                    : Gravity.START);
            textView.setLayoutDirection(LayoutDirectionUtils.isRtl(textView) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            if (textView.getWidth() > 0 && textView.getText() != null && textView.getText().length() > 0) {
                // Scaling pivots on the start edge and the baseline, so the label grows away from
                // its start and keeps its baseline. pivotX is left alone until the text view has
                // width and text.
                textView.setPivotX(LayoutDirectionUtils.isRtl(textView) ? textView.getWidth() : 0);
            }
            int baseLine = textView.getBaseline();
            if (baseLine > 0) {
                textView.setPivotY(baseLine);
            }
            textView.setScaleX(scale);
            textView.setScaleY(scale);
            // Layout width follows progress; widths 80 and 96 at progress 0.25 give 84.
            animatedWidth = normalWidth + selectProgress * (selectedWidth - normalWidth);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = (int) animatedWidth;
            textView.setLayoutParams(layoutParams);
        }

        // Requested on every update because onMeasure folds the new text scale into this view's
        // height.
        requestLayout();
    }

    /**
     * Skips a null array and null entries, and cancels only animators that are started or running.
     */
    private void cancelAnimators(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            if (animator != null) {
                if (animator.isStarted() || animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
    }

    /**
     * Applies the same inset and cap as drawIndicator but returns the range instead of drawing. An
     * inverted range is widened to 0.5 px, so 50..40 becomes 50..50.5.
     */
    private float[] computeIndicatorBounds(float startX, float stopX) {
        float[] bounds = new float[]{startX, stopX};
        float totalWidth = bounds[1] - bounds[0];
        if (ThemeUtils.isRoundTheme(themedContext)) {
            float inset = totalWidth * 0.1f;
            bounds[0] = bounds[0] + inset;
            bounds[1] = bounds[1] - inset;
            if (animType == 0) {
                int selectWith = ResUtils.getDimensionPixelSize(themedContext, TabDimenRes.indicator_max_width);
                if (bounds[1] - bounds[0] > selectWith) {
                    bounds[0] = bounds[0] + (((bounds[1] - bounds[0]) - selectWith) / 2f);
                    bounds[1] = bounds[0] + selectWith;
                }
            }
        }
        if (bounds[1] < bounds[0]) {
            bounds[1] = bounds[0] + 0.5f;
        }

        return bounds;
    }

    // 初始化方法（提取通用配置）
    private void init(Context context) {
        useSystemColors = com.torviria.core.utils.SystemResUtils.useSystemColors(context);
        themedContext = ResMapManager.byRomVer(context);
        // System colors turn the light effect off, as does a non-round theme below.
        if (useSystemColors) {
            lightEffectEnabled = false;
        }
        // 初始化字体大小（单位：像素）
        normalTextSize = getResources().getDimensionPixelOffset(TabDimenRes.text_size_normal);
        selectedTextSize = getResources().getDimensionPixelOffset(TabDimenRes.text_size_selected);
        cornerRadius = ResUtils.getDimensionPixelSize(themedContext, IndicatorRes.cornerRadiusRes());
        // 初始化动画参数
        effectSize = ResUtils.getDimensionPixelSize(themedContext, IndicatorRes.effectSizeRes());
        if (ThemeUtils.isRoundTheme(context)) {
            // collapsing still has its initial true value here, so round themes reserve bottom
            // padding equal to effectSize.
            if (collapsing) {
                setPadding(0, 0, 0, (int)effectSize);
            }
        } else {
            lightEffectEnabled = false;
        }
        // The indicator height, color and vertical offset come from theme resources, and the paint
        // stroke and color are set to match.
        indicatorHeight = ResUtils.getDimensionPixelSize(themedContext, IndicatorRes.heightRes());
        paint.setStrokeWidth(indicatorHeight);
        indicatorColor = app.compat.base.DrawableLoader.getColorCompat(themedContext, TabAttrRes.indicator_color);
        paint.setColor(indicatorColor);
        indicatorOffsetY = getResources().getDimensionPixelOffset(TabDimenRes.indicator_offset_y);
    }

    private void setTextWeight(boolean select) {
        // FontUtils receives weight 70 for the selected state and 60 for the normal state.
        FontUtils.setFontWeight(textView, select ? 70 : 60);
    }


    private boolean canDrawLightEffect() {
        // Light effects need a visible bar, a non-zero effect size and the effect enabled; any
        // zero or false skips the border animators.
        return indicatorHeight > 0 && effectSize > 0 && lightEffectEnabled;
    }


    private void disableClipping() {
        // 禁用自身及父布局裁剪
        super.setClipToPadding(false);
        super.setClipChildren(false);
        // Only this view and its direct parent stop clipping; ancestors further up keep their
        // settings.
        ViewParent parentView = getParent();
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).setClipToPadding(false);
            ((ViewGroup) parentView).setClipChildren(false);
        }
    }


    private void updateAmbientLight() {
        if (ambientDrawable == null) {
            return;
        }
        ambientColors[0] = ambientColors[1] = indicatorColor;
        ambientDrawable
                .setLightColors(ambientLightId, ambientColors, radii, stops);
    }

    private void updateIndicator() {
        updateAmbientLight();
        // The ambient colors are refreshed even before the text view exists; the geometry below
        // needs the text view.
        if (textView == null) {
            return;
        }
        float startX = textView.getLeft();
        // Uses the same start and end as the selected animType 0 line in onDraw, passed through
        // computeIndicatorBounds.
        float stopX = selectProgress * selectedWidth;
        float[] bounds = computeIndicatorBounds(startX, stopX);
        indicatorWidth = bounds[1] - bounds[0];

        if (ambientDrawable != null) {
            float baseY = getBaseY();
            // The light center is the bar's midpoint shifted by offsetX and offsetY; bounds 20..80
            // with offsetX 4 give x 54.
            indicatorCenterX = bounds[0] + indicatorWidth / 2 + offsetX;
            indicatorCenterY = baseY + offsetY;
            ambientDrawable
                    .setLightColors(ambientLightId, ambientColors, radii, stops)
                    .setLightBounds(ambientLightId, indicatorWidth, ambientRadius, indicatorCenterX, indicatorCenterY);
        }

        if (borderDrawable != null) {
            // The border is sized to the bar width, truncated to int, and to indicatorHeight.
            borderBounds = com.torviria.core.utils.LightEffectUtils.computeBorderBounds(indicatorWidth, indicatorHeight);
            borderDrawable.setBorderColors(innerBorderColors, borderBounds )
                    .setCornerRadii(cornerRadius, cornerRadius)
                    .setSize((int) (indicatorWidth), indicatorHeight);
        }
    }

    // 提取文字metrics更新逻辑
    private void updateTextMetrics() {
        VTabLayout.disableFLayout2(themedContext, textView);
        // 计算选中/非选中文字宽度差
        if (animType == 0) {
            // animType 0 measures the label at both sizes using the normal weight, then restores
            // the weight for the current state, so both widths share one weight.
            if (ThemeUtils.getRomVersion(themedContext) > 15 && !ThemeUtils.isFixedFontWeight()) {
                setTextWeight(false);
            }

            textView.getPaint().setTextSize(selectedTextSize);
            int maxWidth = textView.getMaxWidth();
            // Both widths are capped at the text view's max width.
            selectedWidth = Math.min(textView.getPaint().measureText(textView.getText().toString()), maxWidth);

            // The text paint is left at normalTextSize after this measurement.
            textView.getPaint().setTextSize(normalTextSize);
            normalWidth = Math.min(textView.getPaint().measureText(textView.getText().toString()), maxWidth);
            if (ThemeUtils.getRomVersion(themedContext) > 15 && !ThemeUtils.isFixedFontWeight()) {
                setTextWeight(isSelected());
            }

            // 设置初始最小宽度
            textView.setMinWidth((int) (isSelected() ? selectedWidth : normalWidth));
        } else if (animType == 1) {
            if (matchWidth) {
                // With matchWidth, the bar spans the whole measured tab, while min width still
                // fits the text at the paint's current size.
                normalWidth = getMeasuredWidth();
                selectedWidth = normalWidth;
                textView.setMinWidth((int) textView.getPaint().measureText(textView.getText().toString()));
            } else {
                textView.getPaint().setTextSize(normalTextSize);
                // Without matchWidth, both widths equal the label measured at the normal size, so
                // the bar keeps its length when selected.
                normalWidth = textView.getPaint().measureText(textView.getText().toString());
                selectedWidth = normalWidth;
                textView.setMinWidth((int) normalWidth);
            }
        }
        requestLayout();
    }
}
