/*
 * Builds a tab strip on top of BaseTabLayout whose tabs are either plain TextViews or richer item
 * views, chosen by moveType and the layout type read from XML. The constructor reads styled
 * attributes and ROM-style checks to fix text sizes, heights, offsets and the font scale level. It
 * then runs either initDefaultMode or initLegacyMode, each of which installs the shared
 * TabSelectedListener that animates text color and scale on selection. When moveType is 0, later
 * setters go to the base class; otherwise they are fanned out to every view in tabItems. Theme
 * colors flow in through updateSystemColors, and configuration or window-inset changes recompute
 * padding and height through updateLayoutSize.
 */
package com.torviria.widget.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VComponentVersion;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VMathUtils;
import com.torviria.core.utils.VObjectUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VScreenUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.tabs.internal.BaseTabLayout;
import app.animation2.EaseOutInterpolator;
import blur.BlurStateListener;
import app.compat.base.DrawableLoader;
import interpolator.PathInterpolators;
import resources.TabStrings;
import app.responsive.ResponsiveUtils;
import app.responsive.ResponsiveState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the state lives in BaseTabLayout (normalTextSize, selectedTextSize, the text colors,
 * tabLayoutType). The methods here keep those fields in step with the views: a size or color
 * change must be stored before the next style or animation pass reads it.
 */
public class VTabLayout extends BaseTabLayout implements ITabLayout {

    /**
     * Set by the insets listener when the cutout safe inset is non-zero on the left or right. It
     * is read only by the landscape branch of updateLayoutSize for layout type 12.
     */
    private boolean hasDisplayCutout;
    /**
     * Left safe inset from the previous insets pass. It is compared with the new value to decide
     * whether the layout must be recomputed.
     */
    private int cutoutLeft;
    /**
     * Right counterpart of cutoutLeft, compared and updated in the same way on every insets pass.
     */
    private int cutoutRight;
    /**
     * Right navigation-bar inset, recorded only on passes that see a cutout. In updateLayoutSize
     * it acts as a lower bound for the landscape padding of layout type 12.
     */
    private int navigationBarRight;


    /**
     * Receives a scroll duration value from setScrollDurationChangeListener.
     */
    public interface ScrollDurationListener {
        void onScrollDurationChanged(long duration);
    }

    /**
     * Reports getScrollDuration() to the listener once, at the time of the call. A null listener
     * is ignored, and the listener is not kept for later reports.
     */
    public void setScrollDurationChangeListener(ScrollDurationListener listener) {
        if (listener != null) {
            //将当前滚动时长传给对方
            listener.onScrollDurationChanged(getScrollDuration());
        }
    }

    /**
     * Assigned by whichever init mode runs. In addTab it is registered for TextView tabs (moveType
     * 0) and drives the select and unselect animations.
     */
    private BaseTabLayout.TabSelectedListener tabSelectedListener;
    /**
     * Color resource for the background fill: the card color when cardColorActive is true,
     * otherwise the plain background color. setBlurEnable's listener reapplies it when blur turns
     * off.
     */
    private int backgroundColorResId;
    /**
     * Drawable resource, expected to be a LayerDrawable, that is loaded when the current
     * background is not already a LayerDrawable.
     */
    private int backgroundType;
    private int dividerColorResId;//资源ID，用于设置TabLayout的divider颜色

    private boolean followSystemBackgroundColor; //是否允许动态获取系统背景颜色
    /**
     * 0 means each tab is a TextView styled by this class and the base class. In addTab any other
     * value builds item views that are tracked in tabItems and receive settings one by one.
     */
    private int moveType = 0;//类型，移动方式
    /**
     * Stored so that tabs added later are given the same animation type through setAnimType.
     */
    private int animationType = 0;//动画类型
    /**
     * Raw list of ITabItem views. It is filled only on the non-zero moveType paths, cast back to
     * List<ITabItem> wherever it is iterated, pruned by setMoveType and cleared by removeAllTabs.
     */
    private final List tabItems = new ArrayList<>();
    /**
     * Milliseconds used by animateTabColor and animateTabTextSize. It starts at 250 and
     * setAnimationDuration replaces it.
     */
    private int animationDuration = 250; //文字切换动画时长
    /**
     * Static, so it is shared by every instance. It sets the short size animation played by the
     * first tab in addTab when the caller asks for an entry animation.
     */
    private static int initialAnimDuration = 25; // 初始动画时长

    /**
     * Eases the remapped factor inside lerpCollapsingValue.
     */
    public static final TimeInterpolator sInterpolator = new EaseOutInterpolator();

    // 插值器
    private final Interpolator animInterpolator = PathInterpolators.create(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Default level 7 is replaced in the constructor: new-style ROMs use 3 or 4, and layout type
     * 11 on new style uses 4 or 5. The lower value is used in each pair when the lite style is
     * active.
     */
    private int fontScaleLevel = 7; //字体大小缩放等级
    /**
     * -1 until the textWeight attribute is read. It may be switched to the large weight resource
     * in initDefaultMode.
     */
    private int textWeight = -1;
    /**
     * Passed as the font scale level for right-to-left text of layout type 11 on ROM 14 or later.
     */
    private int selectedTextWeight = 6;

    /**
     * -1 means unset, in which case the base class height is left alone. getHeightForOrientation
     * can return -1.
     */
    private int defaultHeight = -1;
    /**
     * When the attribute is absent it falls back to defaultHeight as it stands after all overrides
     * in initDefaultMode.
     */
    private int landscapeHeight = -1;//横屏下的高度

    /**
     * Field initializers run after the super constructor returns, so getContext() is already valid
     * here. The XML blurEnable attribute can override this value.
     */
    private boolean blurEnabled = VBlurUtils.isBlurSupported(getContext()) && VBlurUtils.isBlurEnabledByDefault();

    /**
     * When false, updateBackgroundColor does nothing. When true while needShowBackground is false,
     * the fill is cleared to transparent.
     */
    private boolean backgroundDrawableEnabled = false;//是否启用背景
    /**
     * When true, a night-mode change in onConfigurationChanged skips reloading blur and text
     * colors, but still reports the change through onNightModeChanged.
     */
    private boolean colorChangeLocked = false;//指示颜色是否被锁定，如果被锁定则不允许对颜色进行修改
    /**
     * True only when cardStyle is on and the ROM is new enough. setCardStyle also accepts an
     * explicit card-style support check.
     */
    private boolean cardColorActive = false;
    private boolean cardStyle = false;//是否启用卡片类型
    /**
     * Cleared by the blur listener while blur is active. setCardStyle ignores changes while it is
     * false, and updateDividerColor makes the fill transparent.
     */
    private boolean needShowBackground = true;
    /**
     * Stroke width in pixels, truncated to int when applied. A new value takes effect only on the
     * next updateDividerColor call.
     */
    private float dividerHeight = 0;//指定分割线高度


    // 滑动标志
    private boolean scrollEnabled = true;
    /**
     * Chooses between theme-supplied text colors and the stored normal and selected colors in
     * updateTabItemColors.
     */
    private boolean tabFollowSystemColor = true; //父tab是否允许动态获取系统主题色

    /**
     * Snapshot of the responsive window state, refreshed on every configuration change. Window
     * mode 4 installs the insets listener, and mode 8 removes it.
     */
    private ResponsiveState windowInsetsState = ResponsiveUtils.getResponsiveState(hostContext);
    /**
     * Reflective handle cached statically after the first lookup and reused for every later
     * TextView in every instance.
     */
    private static Method disableFLayoutMethod;

    /**
     * Lower end of the indicator height range interpolated in setCoordinatorOffsetChanged.
     */
    private float minIndicatorHeight;
    /**
     * Upper end of that range, also used as the fixed indicator height for new-style type 10
     * layouts.
     */
    private float maxIndicatorHeight;
    /**
     * Pixel offset of the indicator. It is reapplied at the end of every addTab call.
     */
    private int indicatorOffsetY;
    /**
     * Holds only the UI_MODE_NIGHT bits, so onConfigurationChanged reacts to day/night flips and
     * not to other uiMode changes.
     */
    private int nightMode;
    /**
     * Holds only the SCREENLAYOUT_LONG bits, compared by hasScreenLayoutChanged.
     */
    private int screenLayoutSize;

    /**
     * Order matters here: every read from the TypedArray must happen before initDefaultMode or
     * initLegacyMode, because both recycle it. The sp sizes must be settled before
     * setFontScaleLevel turns them back into pixels.
     */
    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Created first, because the touch overrides forward events to it for layout type 12.
        tabInteractionHelper = new TabInteractionHelper(this, hostContext);

        // The tablet branch records only the night-mode bits here, and the other branch also
        // captures orientation and layout size.
        if (isTabletMode) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        } else {
            VComponentVersion.setVersion(this, "6.0.1.4");
            Configuration config = hostContext.getResources().getConfiguration();
            screenOrientation = config.orientation;
            screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
            nightMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }

        //从属性集中获取属性值
        TypedArray tintTypedArray = ResMapManager.obtainTypedArray(hostContext, attrs, TabAttrs.styleable, 0, defStyleRes);
        // Defaults to 10. Type 11 and type 12 switch many branches below; type 12 routes touches
        // through tabInteractionHelper and sets layout padding instead of tab padding.
        tabLayoutType = tintTypedArray.getInt(TabAttrs.layoutType, 10);
        tabLayoutArea = tintTypedArray.getInt(TabAttrs.layoutArea, 100);

        // Two-step selection of the level, with the second step overriding the first. Example: new
        // style, not lite, type 11 gives 4 and then 5; an old-style ROM keeps 7.
        fontScaleLevel = (VRomVersionUtils.isNewStyle(hostContext) ? (VRomVersionUtils.isLiteStyle() ? 3 : 4) : fontScaleLevel);
        fontScaleLevel = ((VRomVersionUtils.isNewStyle(hostContext) && tabLayoutType == 11) ? (VRomVersionUtils.isLiteStyle() ? 4 : 5) : fontScaleLevel);

        // 初始化字体相关属性
        loadDimensions();

        // On new-style ROMs the touch area value is forced to 100, whatever the attribute says.
        tabLayoutArea = VRomVersionUtils.isNewStyle(hostContext) ? 100 : tabLayoutArea;

        // Must be known before any addTab call, because it decides which kind of tab view is
        // built.
        moveType = tintTypedArray.getInt(TabAttrs.moveType, 0);
        //指示条距离底部的偏移量
        indicatorOffsetY = tintTypedArray.getDimensionPixelSize(TabAttrs.indicatorOffsetY, VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.indicatorOffsetY));
        // New-style ROMs replace the offset taken from the attribute with a dimension named by
        // TabResourceProvider.
        indicatorOffsetY = (VRomVersionUtils.isNewStyle(hostContext)) ? (VResUtils.getDimensionPixelSize(hostContext, com.torviria.widget.tabs.TabResourceProvider.getTabTextRes())) : indicatorOffsetY;

        // Only when an indicator height is already set: type 10 on new style replaces it with the
        // maximum height. The assignment inside the argument updates the field as well as the
        // indicator.
        if (indicatorHeight > 0 && tabLayoutType == 10 && VRomVersionUtils.isNewStyle(hostContext)) {
            setIndicatorHeight(indicatorHeight = VResUtils.getDimensionPixelSize(context, TabDimenRes.indicatorHeightMax));
        }

        // Pixel sizes from XML, falling back to dimension resources. setFontScaleLevel later
        // recomputes both from the sp values unless the layout type is 12.
        normalTextSize = tintTypedArray.getDimensionPixelSize(TabAttrs.normalTextSize, VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.normalTextSize));
        selectedTextSize = tintTypedArray.getDimensionPixelSize(TabAttrs.selectedTextSize, VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.selectedTextSize));
        blurEnabled = tintTypedArray.getBoolean(TabAttrs.blurEnable, blurEnabled); //设置开启模糊背景
        backgroundDrawableEnabled = tintTypedArray.getBoolean(TabAttrs.backgroundEnable, true); //设置开启自定义背景
        // Converted to sp so that setFontScaleLevel can rescale them. initDefaultMode may replace
        // these with resource values for type 10.
        normalTextSizeSp = VResUtils.px2Sp(hostContext, (int) normalTextSize);
        selectedTextSizeSp = VResUtils.px2Sp(hostContext, (int) selectedTextSize);
        // Stays -1 when the attribute is absent. initDefaultMode may still swap it for the large
        // weight.
        textWeight = tintTypedArray.getInt(TabAttrs.textWeight, -1);

        // Resolves the divider color through a global-theme lookup. The result is read only by
        // setDividerAlpha.
        dividerColorResId = VGlobalThemeUtils.getGlobalIdentifier(hostContext, com.torviria.widget.tabs.TabAttrRes.dividerColor, isGlobalTheme, "vigour_tmbsel_text_color_light", "color", "vivo");
        // Pads use their own divider height resource.
        dividerHeight = VDeviceUtils.isPad() ? VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.dividerHeightPad) : VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.dividerHeight);

        // -1 when absent. The same pair (tabHorizontalPadding, tabMinHeight) is restored by
        // updateLayoutSize when leaving landscape.
        tabMinHeight = tintTypedArray.getDimensionPixelSize(TabAttrs.tabMinHeight, -1);
        setTabPadding(tabHorizontalPadding, tabMinHeight);

        // 根据不同模式进行初始化操作
        if (isTabletMode && !VRomVersionUtils.isNewStyle(hostContext)) {
            // The legacy mode runs only on tablets that are not new style; every other case uses
            // initDefaultMode.
            initLegacyMode(tintTypedArray);
        } else {
            initDefaultMode(tintTypedArray);
        }

        // Turns the sp sizes into pixel sizes at the chosen level. For layout type 12 it returns
        // at once, so the pixel sizes read from XML stay.
        setFontScaleLevel(fontScaleLevel);
        initLayout();
        initStyle();
        initState();
        // The insets listener is installed only for layout type 12, and only on new-style or
        // foldable devices or in window mode 4.
        if (VRomVersionUtils.isNewStyle(getContext()) || VDeviceUtils.isFoldable()
                || (windowInsetsState != null && windowInsetsState.windowMode == 4)) {
            if(tabLayoutType==12){
                setWindowInsetListener(this);
            }
        }
        finishInit();

    }

    /**
     * Animates the text color through the "textColor" property, which maps to
     * TextView.setTextColor(int). ArgbEvaluator is needed because a plain int evaluator would
     * blend the packed integers and give unrelated colors midway. When both colors are equal, or
     * the view is not a TextView, nothing runs.
     */
    private void animateTextColor(View itemView, boolean isSelected, long duration) {
        if (normalTextColor == selectedTextColor) {
            return;
        }
        if (itemView instanceof TextView) {
            TextView textView = (TextView) itemView;
            ValueAnimator textColorAnimator = ObjectAnimator.ofInt(textView, "textColor",
                    isSelected ? new int[]{normalTextColor, selectedTextColor} : new int[]{selectedTextColor, normalTextColor});
            textColorAnimator.setEvaluator(new ArgbEvaluator());
            textColorAnimator.setDuration(duration);
            textColorAnimator.setInterpolator(animInterpolator);
            textColorAnimator.start();
        }
    }

    /**
     * 使用默认动画时长执行字号动画
     *
     * @param itemView The target view
     * @param selected Whether the item is selected
     */
    private void animateTextSizeWithDuration(View itemView, boolean selected, long duration) {
        animateTextSize(itemView, selected, duration, -1);
    }

    /**
     * The animator does not change the font size. It drives a selection fraction from 0 to 1
     * (selecting) or 1 to 0, and applyTextScale turns each fraction into a scale factor and a
     * minimum width. The text keeps normalTextSize as its real size.
     */
    private void animateTextSize(View itemView, boolean selected, long duration, int position) {
        if (itemView instanceof TextView) {
            // Static flag on the base class, so setting it is visible to every instance.
            BaseTabLayout.textSizeAnimationStarted = true;
            TextView textView = (TextView) itemView;
            if (normalTextSize != selectedTextSize) {
                prepareTextViewStyle(textView, selected);
                float startTextSize = selected ? 0.0f : 1.0f;
                float endTextSize = selected ? 1.0f : 0.0f;
                // 使用scaleX，scaleY做缩放效果
                float[] normalAndSelectTextSize = getTextWidths(textView, normalTextSize, selectedTextSize);

                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(startTextSize, endTextSize);
                scaleAnimator.setDuration(duration);
                scaleAnimator.setInterpolator(animInterpolator);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        applyTextScale(textView, normalAndSelectTextSize[1], normalAndSelectTextSize[0], (Float) animation.getAnimatedValue());
                    }
                });
                // Ellipsizing is reapplied on cancel as well as on end, so an interrupted switch
                // still leaves the text truncated to fit.
                scaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (textView.getParent() instanceof BaseTabLayout.TabItem) {
                            setTextViewEllipsize((BaseTabLayout.TabItem) textView.getParent());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (textView.getParent() instanceof BaseTabLayout.TabItem) {
                            setTextViewEllipsize((BaseTabLayout.TabItem) textView.getParent());
                        }
                    }
                });
                scaleAnimator.start();
            } else {
                // Equal sizes mean there is no scale animation, only a direct style update. On
                // ROMs above 15 with type 10 and not lite, the weight is set to 60.
                if (VRomVersionUtils.getRomVersion(hostContext) > 15 && tabLayoutType == 10 && !VRomVersionUtils.isLiteStyle()) {
                    VTextWeightUtils.setTextWeightCompat(textView, 60);
                }
                // Collapsing layouts first reset the scale to 1. With equal sizes, applyTextScale
                // computes (n - n) / n * 0 + 1 = 1 and resets the pivot and minimum width to
                // match.
                if (isCollapsingTabLayout) {
                    textView.setScaleX(1);
                    textView.setScaleY(1);
                    float[] normalAndSelectTextSize = getTextWidths(textView, normalTextSize, normalTextSize);
                    applyTextScale(textView, normalAndSelectTextSize[1], normalAndSelectTextSize[0], 0.0f);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                if (textView.getParent() instanceof BaseTabLayout.TabItem) {
                    setTextViewEllipsize((BaseTabLayout.TabItem) textView.getParent());
                }
            }
        }
    }

    /**
     * Turns off a TextView-specific layout switch by reflection on ROM 14 or later.
     * getDeclaredMethod looks only at the exact runtime class, not its superclasses. Any failure
     * is logged and ignored, so the tab is still added.
     */
    static void disableFLayout2(Context context, TextView textView) {
        if (VRomVersionUtils.getRomVersion(context) < 14) {
            return;
        }
        try {
            if (disableFLayoutMethod == null) {
                disableFLayoutMethod = textView.getClass().getDeclaredMethod("setEnableFLayout", boolean.class);
                disableFLayoutMethod.setAccessible(true);
            }
            disableFLayoutMethod.invoke(textView, false);
        } catch (Exception e) {
            VLogUtils.error("vtablayout_6.0.1.4", "disableFLayout() error:" + e.getMessage());
        }
    }

    /**
     * Reads the three text size dimensions, truncates them to int, scales them by fontScaleLevel
     * and then passes them through adjustFontSize. The constructor calls it after the level is
     * chosen. The min and max indicator heights read here feed setCoordinatorOffsetChanged.
     */
    private void loadDimensions() {
        int iMax = (int) VResUtils.getDimension(hostContext, TabDimenRes.textSizeMax);
        int iMid = (int) VResUtils.getDimension(hostContext, TabDimenRes.textSizeMid);
        int iMin = (int) VResUtils.getDimension(hostContext, TabDimenRes.textSizeMin);

        textSizeMax = VFontSizeUtils.getScaledSize(hostContext, iMax, fontScaleLevel);
        textSizeMid = VFontSizeUtils.getScaledSize(hostContext, iMid, fontScaleLevel);
        textSizeMin = VFontSizeUtils.getScaledSize(hostContext, iMin, fontScaleLevel);

        minIndicatorHeight = VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.indicatorHeightMin);
        maxIndicatorHeight = VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.indicatorHeightMax);

        textSizeMax = VResUtils.adjustFontSize(hostContext, textSizeMax);
        textSizeMid = VResUtils.adjustFontSize(hostContext, textSizeMid);
        textSizeMin = VResUtils.adjustFontSize(hostContext, textSizeMin);
    }


    /**
     * 初始化默认样式
     *
     * @param a 属性表
     */
    private void initDefaultMode(TypedArray a) {
        // Becomes 1 on ROM 14 or later. That gate decides whether type 10 uses the resource text
        // sizes and the large weight below.
        int fontScaleEnabled = 0;
        backgroundType = TabDrawableRes.background;

        // Card style is read only when the attribute is present. Card colors also need ROM 15 or
        // later, otherwise the plain background color is used.
        if (a.hasValue(TabAttrs.cardStyle)) {
            cardStyle = a.getBoolean(TabAttrs.cardStyle, false);
            cardColorActive = cardStyle && VRomVersionUtils.getRomVersion(hostContext) >= 15;
        }
        backgroundColorResId = cardColorActive ? TabAttrRes.cardBackgroundColor : TabAttrRes.backgroundColor;

        // With a global theme, the background fill is set immediately from a named theme color.
        if (isGlobalTheme) {
            updateBackgroundColor(VResUtils.getColor(hostContext, VGlobalThemeUtils.getIdentifier(hostContext, "vivo_window_statusbar_bg_color", "color", "vivo")));
        }

        fontScaleEnabled = (VRomVersionUtils.getRomVersion(hostContext) >= 14) ? 1 : fontScaleEnabled;
        // For type 10 on ROM 14 or later, the sp sizes come from dimensions, and new style
        // switches to the mid and min sizes. setFontScaleLevel in the constructor turns these into
        // pixels.
        if (fontScaleEnabled != 0 && tabLayoutType == 10) {
            selectedTextSizeSp = VResUtils.getDimension(hostContext, TabDimenRes.selectedTextSizeSp);
            normalTextSizeSp = VResUtils.getDimension(hostContext, TabDimenRes.normalTextSizeSp);
            selectedTextSizeSp = VRomVersionUtils.isNewStyle(hostContext) ? VResUtils.getDimension(hostContext, TabDimenRes.textSizeMid) : selectedTextSizeSp;
            normalTextSizeSp = VRomVersionUtils.isNewStyle(hostContext) ? VResUtils.getDimension(hostContext, TabDimenRes.textSizeMin) : normalTextSizeSp;
        }
        // Only when the weight attribute points at the default weight resource does the weight
        // switch to the large weight integer.
        if (fontScaleEnabled != 0 && tabLayoutType == 10 && a.getResourceId(TabAttrs.textWeight, 0) == TabResIds.textWeightDefault) {
            textWeight = getResources().getInteger(TabResIds.textWeightLarge);
        }

        // The height is resolved in three steps, each of which may override the last: the XML
        // value, then the pad height for type 10, then new-style values. On new style, type 10
        // picks a regular or collapsing height (wide-screen variants when wide), type 11 under a
        // global theme picks the bottom height, and anything else keeps the earlier value.
        defaultHeight = a.getInt(TabAttrs.defaultHeight, -1);
        defaultHeight = VDeviceUtils.isPad() && tabLayoutType == 10 ? VResUtils.getInteger(hostContext, TabResIds.padHeight) : defaultHeight;
        defaultHeight = (VRomVersionUtils.isNewStyle(hostContext)) ?
                (tabLayoutType == 10 ? (!isCollapsingTabLayout ? VResUtils.getInteger(hostContext, VDisplayUtils.isWideScreen() ? TabResIds.heightWide : TabResIds.height) : VResUtils.getInteger(hostContext, VDisplayUtils.isWideScreen() ? TabResIds.collapsingHeightWide : TabResIds.collapsingHeight))
                        : ((tabLayoutType == 11 && isGlobalTheme) ? VResUtils.getInteger(hostContext, VDisplayUtils.isWideScreen() ? TabResIds.bottomHeightWide : TabResIds.bottomHeight) : defaultHeight)) : defaultHeight;

        boolean enableCustomTabItem = a.getBoolean(TabAttrs.customTabItem, false);
        // Read after the height overrides, so without the attribute landscape uses the same height
        // as portrait.
        landscapeHeight = a.getInt(TabAttrs.landscapeHeight, defaultHeight);
        // The TypedArray is recycled here. No reads may follow, here or in the constructor after
        // this call.
        a.recycle();

        // -1 means no height was resolved, so the base class height stays.
        if (defaultHeight != -1) {
            setDefaultHeight(defaultHeight);
        }

        // Custom item views need the XML flag, type 11, and ROM 15 or later or new style. The
        // helper is attached once, before any tab is added.
        useCustomTabItems = (enableCustomTabItem && tabLayoutType == 11 && (VRomVersionUtils.getRomVersion(hostContext) >= 15 || VRomVersionUtils.isNewStyle(hostContext)));
        if (useCustomTabItems) {
            CustomTabItemHelper.attach(hostContext, this);
        }

        // The skip flag suppresses exactly one transition, because it is reset to false as soon as
        // it is seen. When animations are off or selection is locked, the final style is applied
        // at once. Content descriptions switch between the selected string and the tab's own text.
        tabSelectedListener = new BaseTabLayout.TabSelectedListener() {
            @Override
            public void onTabReselected(TabItem tab) {

            }

            @Override
            public void onTabSelected(TabItem tab) {
                if (!tab.isSelectAnimSkipped()) {
                    if (isTabAnimEnabled() && !selectionLocked) {
                        animateTabColor(tab.getCustomView(), true);
                        animateTabTextSize(tab.getCustomView(), true);
                    } else {
                        if (tab.getCustomView() instanceof TextView) {
                            updateTextViewStyle((TextView) tab.getCustomView(), true);
                        }
                    }
                } else {
                    tab.setSelectAnimSkipped(false);
                }
                tab.view.setContentDescription(VResUtils.getString(hostContext, TabStrings.itemSelected));
            }

            @Override
            public void onTabUnselected(TabItem tab) {
                if (!tab.isSelectAnimSkipped()) {
                    if (isTabAnimEnabled() && !selectionLocked) {
                        animateTabColor(tab.getCustomView(), false);
                        animateTabTextSize(tab.getCustomView(), false);
                    } else {
                        if (tab.getCustomView() instanceof TextView) {
                            updateTextViewStyle((TextView) tab.getCustomView(), false);
                        }
                    }
                } else {
                    tab.setSelectAnimSkipped(false);
                }
                tab.view.setContentDescription(tab.getText());
            }
        };
        // Also registers the blur listener that restores the background color when blur turns off.
        setBlurEnable(blurEnabled); // 设置模糊效果

        // 设置分割线颜色
        updateDividerColor(1.0f, VResUtils.getColor(hostContext, backgroundColorResId));
        VDisplayUtils.setViewMode(this, 0);
    }

    /**
     * Mirrors initDefaultMode with the legacy background and the same selection listener. It
     * recycles the TypedArray early and ends by capturing orientation and layout size, which the
     * tablet branch of the constructor did not record.
     */
    private void initLegacyMode(TypedArray a) {
        backgroundType = TabDrawableRes.backgroundLegacy;
        defaultHeight = a.getInt(TabAttrs.defaultHeight, -1);
        a.recycle();
        defaultHeight = (VRomVersionUtils.isNewStyle(hostContext) && tabLayoutType == 10) ? VResUtils.getInteger(hostContext, VDisplayUtils.isWideScreen() ? TabResIds.collapsingHeightWide : TabResIds.collapsingHeight) : defaultHeight;

        if (defaultHeight != -1) {
            setDefaultHeight(defaultHeight);
        }

        tabSelectedListener = new BaseTabLayout.TabSelectedListener() {
            @Override
            public void onTabReselected(TabItem tab) {

            }

            @Override
            public void onTabSelected(TabItem tab) {
                if (!tab.isSelectAnimSkipped()) {
                    if (isTabAnimEnabled() && !selectionLocked) {
                        animateTabColor(tab.getCustomView(), true);
                        animateTabTextSize(tab.getCustomView(), true);
                    } else {
                        if (tab.getCustomView() instanceof TextView) {
                            updateTextViewStyle((TextView) tab.getCustomView(), true);
                        }
                    }
                } else {
                    tab.setSelectAnimSkipped(false);
                }
                tab.view.setContentDescription(VResUtils.getString(hostContext, TabStrings.itemSelected));
            }

            @Override
            public void onTabUnselected(TabItem tab) {
                if (!tab.isSelectAnimSkipped()) {
                    if (isTabAnimEnabled() && !selectionLocked) {
                        animateTabColor(tab.getCustomView(), false);
                        animateTabTextSize(tab.getCustomView(), false);
                    } else {
                        if (tab.getCustomView() instanceof TextView) {
                            updateTextViewStyle((TextView) tab.getCustomView(), false);
                        }
                    }
                } else {
                    tab.setSelectAnimSkipped(false);
                }
                tab.view.setContentDescription(tab.getText());
            }
        };

        Configuration config = hostContext.getResources().getConfiguration();
        screenOrientation = config.orientation;
        screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
    }

    /**
     * Compares the SCREENLAYOUT_LONG bits and stores the new value when they differ, so a second
     * call with the same configuration returns false. In onConfigurationChanged it sits after the
     * orientation check in a short-circuit OR, so it is not evaluated when the orientation
     * changed.
     */
    private boolean hasScreenLayoutChanged(Configuration config) {
        int currentLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        if(currentLayoutSize != screenLayoutSize) {
            screenLayoutSize = currentLayoutSize;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads a system setting in which 1 means freeform. Any exception while reading leaves the
     * result false.
     */
    public static boolean isFreeformWindow(Context context) {
        boolean freeFormState = false;
        try {
            freeFormState = Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform",
                    0) == 1;
        } catch (Exception e) {
        }

        return freeFormState;
    }

    /**
     * The listener keeps three Rects and reuses them on every pass. Below API 30 it returns the
     * insets untouched, because the typed getInsets calls need API 30.
     */
    private void setWindowInsetListener(View mainView){
        // 刘海区与导航栏插入监听
        mainView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener(){

            private Rect cutoutInsetRect = new Rect();
            private Rect statusBarInsetRect = new Rect();
            private Rect navigationBarInsetRect = new Rect();
            @Override
            public WindowInsets onApplyWindowInsets(final View view, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= 30) {
                    final StringBuffer sb = new StringBuffer().append(
                            "view = " + VObjectUtils.getSimpleName(view) + "-" + VResUtils.getIdName(view)
                                    + "@" + view.hashCode() + ";");

                    DisplayCutout cutout = insets.getDisplayCutout();
                    // No cutout empties the rect, which makes every side 0 and clears
                    // hasDisplayCutout below.
                    if (cutout == null) {
                        cutoutInsetRect.setEmpty();
                    } else {
                        cutoutInsetRect.set(cutout.getSafeInsetLeft(), cutout
                                .getSafeInsetTop(), cutout.getSafeInsetRight(),
                                cutout.getSafeInsetBottom());
                    }

                    sb.append("cutoutInsetRect  = " + cutoutInsetRect + ";");

                    Insets sbInsets = insets
                            .getInsets(WindowInsets.Type.statusBars());
                    statusBarInsetRect.set(sbInsets.left, sbInsets.top,
                            sbInsets.right, sbInsets.bottom);
                    sb.append("statusBarInsetRect  = " + statusBarInsetRect
                            + ";");

                    Insets nbInsets = insets
                            .getInsets(WindowInsets.Type.navigationBars());
                    navigationBarInsetRect.set(nbInsets.left, nbInsets.top,
                            nbInsets.right, nbInsets.bottom);
                    sb.append("navigationBarInsetRect  = "
                            + navigationBarInsetRect + ";");

                    // Only the left and right sides count as a cutout for this horizontal layout;
                    // a top-only cutout leaves the flag false.
                    if (cutoutInsetRect.left==0 && cutoutInsetRect.right==0) {
                        hasDisplayCutout = false;
                    } else {
                        hasDisplayCutout = true;
                        navigationBarRight = navigationBarInsetRect.right;
                    }

                    // Recomputes the layout while a cutout is present and once more when it
                    // disappears. Example: the left inset goes from 80 to 0, and 80 != 0 triggers
                    // one update; the next pass sees 0 and 0 with no change and skips.
                    if((cutoutInsetRect.left!=0 || cutoutInsetRect.right!=0) ||
                            ((cutoutLeft!=cutoutInsetRect.left) || (cutoutRight!=cutoutInsetRect.right))) {
                        updateLayoutSize();
                    }
                    cutoutLeft = cutoutInsetRect.left;
                    cutoutRight = cutoutInsetRect.right;


                    VLogUtils.debug("vtablayout_6.0.1.4", " onApplyWindowInsets: sb = " + sb);
                    // Passes the insets to the view's own handling, and returns its result so
                    // default inset processing still happens. The text buffer only feeds the debug
                    // log.
                    return view.onApplyWindowInsets(insets);
                }

                return insets;
            }
        });
    }

    @Override
    protected void resetTabLayout() {
        super.resetTabLayout();
    }

    @Override
    protected void updateTextViewStyle(TextView textView, boolean isSelected){
        if(textView==null){
            VLogUtils.error("vtablayout_6.0.1.4", "textView: is null");
            return;
        }
        if (tabLayoutType == 12) {
            if (VRomVersionUtils.isLiteStyle()) {
                VTextWeightUtils.setTextWeight(textView, isSelected ? 600 : 500);
            } else {
                if (isSelected) {
                    VTextWeightUtils.setSemiBold(textView);
                } else {
                    VTextWeightUtils.setMedium(textView);
                }
            }
        } else {
            if (normalTextSize == selectedTextSize) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                float[] normalAndSelectTextSize = getTextWidths(textView, normalTextSize, selectedTextSize);
                applyTextScale(textView, normalAndSelectTextSize[1], normalAndSelectTextSize[0], isSelected ? 1.0f : 0.0f);
                textView.setTextColor(getTabTextColors());
            }
        }
    }

    /**
     * 添加tab
     *
     */
    public void addTab(CharSequence text, boolean addSelectTabAnim) {
        // The animation flag is set before anything else. The selection that addTabItem may
        // trigger for the first tab therefore sees the caller's choice.
        setTabAnimEnabled(addSelectTabAnim);
        tabAdded = true;

        // Inflating with the tab view as parent but with attach set to false keeps the layout
        // params from the tab's XML without adding the view twice.
        if (moveType == 0) {
            BaseTabLayout.TabItem addTab = newTab();

            TextView tabView = (TextView) LayoutInflater.from(hostContext)
                    .inflate(TabViewIds.tabText, addTab.view, false);
            // 禁用fLayout
            if (!isTabletMode) {
                disableFLayout2(hostContext, tabView);
            }

            tabView.setText(text);
            setTextWeightAndFontScaleLevel(tabView); // 设置文本字重和样式

            tabView.setLayoutDirection(getLayoutDirection());
            // The tab count is read before the new tab is added, so a count of 0 marks this as the
            // first tab, which is styled as selected and added as the selected tab.
            boolean isFirstTab = getTabCount() == 0;
            updateTextViewStyle(tabView, isFirstTab);

            // 首个Tab的进入动画
            if (isFirstTab && addSelectTabAnim) {
                animateTextSizeWithDuration(tabView, true, initialAnimDuration);
            }

            addTabItem(addTab.setCustomView(tabView), isFirstTab);
            tabsChanged = true;
            addTabSelectedListener(tabSelectedListener);
        } else {
            // Item-view path: either a helper-made custom item or an inflated start-over item,
            // both recorded in tabItems so that later setters reach them.
            BaseTabLayout.TabItem addTab = newTab();

            if (useCustomTabItems) {
                ITabItem tabItem = CustomTabItemHelper.createTabItem(hostContext, addTab);
                tabItem.setText(text);
                tabItem.setIndicatorOffset(normalTextSize, selectedTextSize);
                // 设置热区
                tabItem.setTabLayoutArea(tabLayoutArea);
                addTabItem(addTab.setCustomView((View) tabItem), getTabCount() == 0);

                tabItems.add(tabItem);

                // Refreshed after the tab is attached and listed, so the helper sees the full set
                // of items.
                CustomTabItemHelper.refresh(this);
            } else {
                VTabItemStartOverImpl tabView = (VTabItemStartOverImpl) LayoutInflater.from(hostContext).inflate(TabViewIds.tabItemStartOver, addTab.view, false);
                tabView.setLayoutDirection(getLayoutDirection());

                // Ambient light, border, inner border and indicator color are copied from the
                // layout's current fields at add time.
                tabView.setTabLayoutAmbientLightId(tabAmbientLightId);
                tabView.setTabLayoutAmbientDrawable(tabAmbientDrawable);

                tabView.setTabLayoutBorderDrawable(tabBorderDrawable);
                // 设置内描边颜色
                tabView.setInnerBorderEffectColors(innerBorderEffectColors);

                tabView.setText(text);
                // This call is made only when isCollapsingTabLayout is false, so it always passes
                // false.
                if (!isCollapsingTabLayout && VRomVersionUtils.isNewStyle(hostContext) && tabLayoutType == 10) {
                    tabView.setCollapsingTabLayout(isCollapsingTabLayout);
                }
                tabView.setIndicatorColor(tabIndicatorColor);
                // 设置文本字重和样式
                setTextWeightAndFontScaleLevel(tabView.getTextView());
                tabView.setIndicatorOffset(normalTextSize, selectedTextSize);
                // 设置动画类型
                tabView.setAnimType(animationType);
                // 设置热区
                tabView.setTabLayoutArea(tabLayoutArea);
                addTabItem(addTab.setCustomView(tabView), getTabCount() == 0);


                tabItems.add(tabView); // 添加TabItem到集合中
            }
        }

        // 初始化指示条Offset
        setIndicatorOffsetY(indicatorOffsetY);
    }

    public void animateTabColor(View itemView, boolean isSelected) {
        animateTextColor(itemView, isSelected, animationDuration);
    }

    public void animateTabTextSize(View itemView, boolean isSelected) {
        animateTextSizeWithDuration(itemView, isSelected, animationDuration);
    }

    /**
     * Returns end for any factor of 0 or more, and moves toward start as the factor goes negative.
     * Example: start 2, end 6, factor -0.5 gives 6 + 4 × -0.5 = 4; factor -1 gives 2.
     */
    public float lerpWithFactor(float start, float end, double factor) {
        return end + (float) ((end - start) * (factor > 0 ? 0 : factor));
    }

    /**
     * Either value may be -1 when no height was resolved.
     */
    public int getHeightForOrientation(int screenOrientation) {
        return (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
                landscapeHeight : defaultHeight;
    }

    protected boolean isCardColorActive(){
        return this.cardColorActive;
    }

    /**
     * Moves to the last tab and then requests accessibility focus 10 ms later, after the scroll
     * has been posted. With no tabs, or no view on the last tab, it does nothing.
     */
    void requestEndFocus2() {
        int tabCount = getTabCount();
        int index = tabCount-1;
        if (index < 0) {
            return;
        }
        BaseTabLayout.TabItem tab = getTabAt(index);
        BaseTabLayout.TabItemView tabView = tab != null ? tab.view : null;
        if (tabView == null) {
            return;
        }
        scrollToTabPosition(index);
        tabView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }, 10);
        VLogUtils.debug("vtablayout_6.0.1.4", "requestEndFocus()");
    }

    /**
     * 选中指定位置的tab
     *
     * @param position   位置
     * @param updateText 为false时其他tab恢复未选中样式
     */
    public void selectTab(final int position, boolean updateText) {
        int tabCount = getTabCount();
        // Positions outside 0 to count-1 are ignored without error.
        if (position >= 0 && position < tabCount) {
            final BaseTabLayout.TabItem tab = getTabAt(position);
            if (tab != null) {
                // Only this branch selects the tab through the base class. For position 0 it also
                // snaps the selected color and size after the next layout, with duration 0, so
                // there is no visible animation.
                if (updateText || position == 0) {
                    selectTabItem(tab);
                    setTabAnimEnabled(true);
                    if (position == 0) {
                        // The listener removes itself, so it runs once. Checking tab identity
                        // skips the work when the tabs were replaced before the layout pass.
                        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // 标签项已变化时不再处理
                                if (tab != getTabAt(position)) {
                                    return;
                                }
                                animateTextColor(tab.getCustomView(), true, 0);
                                animateTextSizeWithDuration(tab.getCustomView(), true, 0); // 0表示无动画效果
                            }
                        });
                    }
                } else {
                    // Without updateText and for a non-zero position, the tab is not selected
                    // through the base class. After layout, the strip scrolls to it without
                    // animation and its text is scaled to the selected look at once.
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 标签项已变化时不再处理
                            if (tab != getTabAt(position)) {
                                return;
                            }
                            setScrollPosition(position, 0, false, false);
                            if (tab.getCustomView()!= null) {
                                animateTextSize(tab.getCustomView(), true, 0, position);
                            }
                            setTabAnimEnabled(true);
                        }
                    });
                }
            }
            // Runs right away, before the deferred layout callback, so the other TextView tabs
            // show the unselected style first.
            if (!updateText) deselectOtherTabs(position);
        }
    }

    /**
     * Only TextView custom views are restyled; item views are left as they are.
     */
    private void deselectOtherTabs(int selectedPosition){
        for (int i = 0; i < getTabCount(); i++) {
            if(i!=selectedPosition){
                BaseTabLayout.TabItem tab = getTabAt(i);
                TextView tv = (tab.getCustomView() instanceof TextView) ? (TextView) tab.getCustomView() : null;
                if (tv != null) updateTextViewStyle(tv, false);
            }
        }
    }

    /**
     * 动态设置分割线颜色，宽度
     *
     */
    private void updateDividerColor(float dividerAlpha, int baseColor) {
        // An existing LayerDrawable background is reused, so earlier fill and stroke changes stay.
        // Otherwise a fresh one is loaded from backgroundType, whose background layer must be a
        // GradientDrawable.
        LayerDrawable backgroundDrawable;
        Drawable drawable = getBackground();
        if (drawable instanceof LayerDrawable) {
            backgroundDrawable = (LayerDrawable) drawable;
        } else {
            backgroundDrawable = (LayerDrawable) VResUtils.getDrawable(hostContext, backgroundType);
        }
        GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(TabIds.background);
        // While blur hides the background, the fill is made transparent and the tint is cleared,
        // so only the stroke remains visible.
        if (backgroundDrawableEnabled && !needShowBackground) {
            gradientDrawable.setColor(Color.TRANSPARENT);
            setBackgroundTintList(null);
        }
        // The width is truncated (1.5 becomes 1 px), and the color is the base color with
        // dividerAlpha applied.
        gradientDrawable.setStroke((int) dividerHeight, VViewUtils.applyAlphaToColor(baseColor, dividerAlpha));
        setBackground(backgroundDrawable);
        if (VLogUtils.isDebug) {
            VLogUtils.debug("vtablayout_6.0.1.4","setDividerAlpha:" + dividerAlpha + " mNeedShowBackground:" + needShowBackground +
                    " dividerColor:" + Integer.toHexString(VViewUtils.applyAlphaToColor(baseColor, dividerAlpha)) + " mDividerHeight:" + dividerHeight);
        }
    }

    private void updateTabItemColors(int selectedColor, int unselectedColor) {
        // Argument order differs between the two calls: createColorStateList takes the unselected
        // color first.
        if (tabFollowSystemColor) {
            setTabItemColors(BaseTabLayout.createColorStateList(unselectedColor, selectedColor));
            return;
        }
        setTabItemColors(BaseTabLayout.createColorStateList(normalTextColor, selectedTextColor));
    }

    /**
     * Scale = (selected - normal) / normal × fraction + 1. Example: normal 40, selected 48,
     * fraction 0.5 gives 8 / 40 × 0.5 + 1 = 1.1. A NaN result leaves the view unchanged.
     */
    private void applyTextScale(TextView textView, float minWidth, float maxWidth, float sizeSelectPercent) {
        // 计算文字缩放比例
        float scale = (selectedTextSize - normalTextSize) / normalTextSize * sizeSelectPercent + 1;
        if (Float.isNaN(scale)) {
            return;
        }
        // 计算文字宽度
        float width = minWidth + sizeSelectPercent * (maxWidth - minWidth);

        // The x pivot sits on the start edge (0 for LTR, the width for RTL), so the text grows
        // away from its start edge.
        textView.setPivotX(isRtlLayout(textView) ? width : 0);
        final int baseline = textView.getBaseline();
        // Scaling around the baseline keeps it fixed. Before layout the baseline is not yet
        // positive, so the pivot is set in a pre-draw pass; returning false cancels that drawing
        // pass.
        if (baseline > 0) {
            textView.setPivotY(baseline);
        } else {
            VViewUtils.addOnPreDrawListener(textView, new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int baseline = textView.getBaseline();
                    if (baseline > 0) {
                        textView.setPivotY(baseline);
                    }
                    return false;
                }
            });
        }
        textView.setScaleX(scale);
        textView.setScaleY(scale);

        // 限制最大宽度
        if ((width > maxTabWidth) && isTabWidthLimited) {
            width = maxTabWidth;
        }
        textView.setMinWidth((int) width);
        if (VLogUtils.isDebug) {
            VLogUtils.debug("vtablayout_6.0.1.4", "setTextSizeSelectPercent width:" + width);
        }
    }

    /**
     * 调整背景的主体颜色
     *
     */
    private void updateBackgroundColor(int mainColor) {
        if (VLogUtils.isDebug) {
            VLogUtils.debug("vtablayout_6.0.1.4", "updateBackgroundDrawableColor: #" + Integer.toHexString(mainColor));
        }
        if (!backgroundDrawableEnabled) return;
        LayerDrawable backgroundDrawable;
        Drawable drawable = getBackground();
        if (drawable instanceof LayerDrawable) {
            backgroundDrawable = (LayerDrawable) drawable;
        } else {
            backgroundDrawable = (LayerDrawable) VResUtils.getDrawable(hostContext, backgroundType);
        }
        GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(TabIds.background);
        gradientDrawable.setColor(mainColor);
        setBackground(backgroundDrawable);
    }

    private void updateFilletIcon() {
        // Stores the theme icon level for the current fillet-follow setting.
        themeIcon = VThemeIconUtils.getThemeIconLevel(getContext(), 101, followSystemFillet);
    }

    /**
     * The base indicator always gets the color; listed items get it only when moveType is exactly
     * 1.
     */
    private void applyIndicatorColor(int color) {
        setSelectedTabIndicatorColor(color);
        if(moveType==1){
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setIndicatorColor(color);
            }
        }
    }

    /**
     * Hands VThemeIconUtils a callback object; the utility decides from followSystemColor and the
     * ROM which of the methods below to run.
     */
    private void updateSystemColors() {
        VThemeIconUtils.setSystemColor(hostContext, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                // Type 12 in day mode sets the normal and selected text colors to the same theme
                // color. That makes animateTextColor skip its animation. The tab background is
                // tinted from that color with alpha argument 13.
                if(tabLayoutType == 12){
                    selectedIndicatorColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.BACKGROUND_DAY);
                    applyIndicatorColor(selectedIndicatorColor);

                    selectedTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.SELECTED_TEXT_DAY);
                    normalTextColor = selectedTextColor;
                    setTabBackgroundColor(VResUtils.getColorWithAlpha(selectedTextColor, 13));
                    setTabItemColors(createColorStateList(normalTextColor, selectedTextColor));
                }else{
                    // Other types take the indicator color from the accent colors and the text
                    // colors through updateTabItemColors. When following the system background,
                    // the fill is set from the card or the plain background theme color, depending
                    // on cardColorActive.
                    int indicatorColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.ACCENT_COLORS, VThemeIconUtils.INDICATOR_DAY);

                    applyIndicatorColor(indicatorColor);

                    int selectTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.SELECTED_TEXT_DAY);
                    int unSelectTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.NORMAL_TEXT_DAY);
                    updateTabItemColors(selectTextColor, unSelectTextColor);

                    if(followSystemBackgroundColor){
                        int systemBackColor1 = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.BACKGROUND_DAY);
                        int systemBackColor2 = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.CARD_BACKGROUND_DAY);
                        int backgroundColor = cardColorActive ? systemBackColor2 : systemBackColor1;
                        updateBackgroundColor(backgroundColor);
                    }
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                // Night variant for type 12: the indicator uses the day selected-text theme color,
                // the text uses the night color, and the background alpha argument is 38.
                if(tabLayoutType == 12){
                    selectedIndicatorColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.SELECTED_TEXT_DAY);
                    applyIndicatorColor(selectedIndicatorColor);

                    selectedTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.SELECTED_TEXT_NIGHT);
                    normalTextColor = selectedTextColor;
                    setTabBackgroundColor(VResUtils.getColorWithAlpha(selectedTextColor, 38));

                    setTabItemColors(createColorStateList(normalTextColor, selectedTextColor));
                }else{
                    // Night variant for other types: indicator and text come from night theme
                    // colors, and the background is not touched.
                    int indicatorColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.ACCENT_COLORS, VThemeIconUtils.INDICATOR_NIGHT);
                    applyIndicatorColor(indicatorColor);
                    int selectTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.SELECTED_TEXT_NIGHT);
                    int unSelectTextColor = VThemeIconUtils.getThemeColor(hostContext, VThemeIconUtils.BASE_COLORS, VThemeIconUtils.NORMAL_TEXT_NIGHT);
                    updateTabItemColors(selectTextColor, unSelectTextColor);
                }
            }

            @Override//日间模式修改主题后更新指示条颜色
            public void setSystemColorByDayModeRom14(int[] systemColorRoms) {
                if(tabLayoutType == 12){
                    setViewDefaultColor();
                }else{
                    // Element 2 of the array is used as the indicator base color.
                    int indicatorColor = systemColorRoms[2];//指示条颜色基准色
                    applyIndicatorColor(indicatorColor);
                }
            }

            //夜间模式修改主题后更新指示条颜色
            @Override
            public void setSystemColorNightModeRom14(int[] systemColorRoms) {
                if(tabLayoutType == 12){
                    setViewDefaultColor();
                }else{
                    // The night variant converts the same element through getNightColor before
                    // applying it.
                    int indicatorColor = systemColorRoms[2];
                    indicatorColor = VThemeIconUtils.getNightColor(indicatorColor);
                    applyIndicatorColor(indicatorColor);
                }
            }

            //13以下系统更新指示条颜色
            @Override
            public void setSystemColorRom13AndLess(float dayAlpha) {
                if(tabLayoutType == 12){
                    setViewDefaultColor();
                }else{
                    int modeColor = VThemeIconUtils.getSystemThemeColor();
                    // -1 means no system theme color, and the current indicator color is kept.
                    if (modeColor != -1) {
                        applyIndicatorColor(modeColor);
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                 // Type 12 takes every color from fixed resources. Other types keep the
                 // indicatorColor field unless a global theme overrides it. They reapply the text
                 // colors and background only when following the system background with a non-zero
                 // background resource.
                 if(tabLayoutType == 12){
                    selectedIndicatorColor = VResUtils.getColor(hostContext, TabAttrRes.verticalIndicatorColor);
                    applyIndicatorColor(selectedIndicatorColor);

                    setTabBackgroundColor(getResources().getColor(TabAttrRes.verticalTabBackgroundColor));
                    selectedTextColor = getResources().getColor(TabAttrRes.verticalSelectedTextColor);
                    normalTextColor = getResources().getColor(TabAttrRes.verticalNormalTextColor);

                    setTabItemColors(BaseTabLayout.createColorStateList(normalTextColor, selectedTextColor));
                } else {
                    indicatorColor = isGlobalTheme ?  VResUtils.getColor(hostContext, VGlobalThemeUtils.getIdentifier(hostContext, "title_btn_text_defualt_normal_light", "color", "vivo")) : indicatorColor;
                    applyIndicatorColor(indicatorColor);

                    if (followSystemBackgroundColor && backgroundColorResId != 0) {
                        setTabItemColors(createColorStateList(normalTextColor, selectedTextColor));
                        setBackgroundColorResId(backgroundColorResId);
                    }
                }
            }
        });
    }

    /**
     * 更新tablayout的内边距和高度
     */
    private void updateLayoutSize(){
        if ((tabLayoutType == 10 || getTabMode() == 0)) {
            for (int i = 0; i < getTabCount(); i++) {
                TabItem tabItem = getTabAt(i);
                updateTabView(tabItem);
            }
            // 横屏
            if (!VDeviceUtils.isPad() && screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (tabLayoutType == 10) {
                    setDefaultHeight(landscapeHeight);
                }
                // In landscape the same dimension is used for both arguments of setTabPadding.
                int padding = VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.landscapeTabPadding);
                setTabPadding(padding, padding);
            } else {
                if (tabLayoutType == 10) {
                    setDefaultHeight(defaultHeight);
                }
                setTabPadding(tabHorizontalPadding, tabMinHeight);
            }
        } else if (tabLayoutType == 12) {
            if (!VDeviceUtils.isPad() && screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Type 12 landscape padding is 26 dp on wide screens and 24 dp otherwise. With a
                // cutout and status flag 16 or window mode 4 it becomes max(navigation bar right,
                // 10 or 11 dp plus corner padding). Example: navigation bar 126 px against 30 + 20
                // = 50 px gives 126.
                int heightPX = VPixelUtils.dp2Px(VDisplayUtils.isWideScreen() ? 26 : 24);

                if (hasDisplayCutout && windowInsetsState!=null && (windowInsetsState.statusFlags == 16 || windowInsetsState.getWindowStatus().getMode() == 4)) {
                    int rightPadding = VDisplayUtils.isWideScreen() ? VPixelUtils.dp2Px(11) : VPixelUtils.dp2PxByContext(hostContext, 10);
                    int extraRightCutout = VScreenUtils.getCornerPadding(hostContext);
                    rightPadding += extraRightCutout;
                    heightPX = Math.max(navigationBarRight, rightPadding);
                }
                setTabLayoutPadding(heightPX, heightPX);
            } else {
                int tabPaddingHeight = VResUtils.getDimensionPixelSize(hostContext, TabDimenRes.verticalTabPadding);
                setTabLayoutPadding(tabPaddingHeight, tabPaddingHeight);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Applies the enabled state to each tab view. The scroll flag then mirrors it, so enabling
        // again overrides an earlier setScroll(false).
        super.setEnabled(enabled);
        // 遍历所有的子项，将每个子项设置为可用或不可用
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            BaseTabLayout.TabItem tabItem = getTabAt(i);
            if (tabItem == null) {
                return;
            }
            tabItem.view.setEnabled(enabled);
        }
        // 设置滑动状态
        scrollEnabled = enabled;
        // 设置透明度
        boolean dayForMusicTheme = VThemeIconUtils.isLightTheme(hostContext);
        // Disabled alpha is 0.4 in a light theme and 0.3 otherwise.
        if (dayForMusicTheme) {
            setAlpha(enabled ? 1f : 0.4f);
        } else {
            setAlpha(enabled ? 1f : 0.3f);
        }
    }

    /**
     * Only collapsing layouts react. The offset drives the text sizes through lerpCollapsingValue,
     * and the indicator height and radius through lerpWithFactor. The results are pushed through
     * setTextSizeRange and the indicator setters, which restyle every tab at once.
     */
    public void setCoordinatorOffsetChanged(float trackOffset){
        if(!isCollapsingTabLayout){
            VLogUtils.debug("vtablayout_6.0.1.4", "setCoordinatorOffsetChanged vCollapsingTabLayout = false");
            return;
        }
        float interpolatedTextSizeMid = lerpCollapsingValue(textSizeMid, textSizeMax, trackOffset, false);
        float interpolatedTextSizeMin = lerpCollapsingValue(textSizeMin, textSizeMax, trackOffset, false);

        float interpolatedIndicatorHeight = lerpWithFactor(minIndicatorHeight, maxIndicatorHeight, trackOffset);
        float interpolatedRadius = lerpWithFactor(indicatorRadiusStart, indicatorRadiusEnd, trackOffset);

        setTextSizeRange(interpolatedTextSizeMin, interpolatedTextSizeMid);
        setIndicatorHeight((int) interpolatedIndicatorHeight);

        // The radius is applied only when a non-negative start radius is set.
        if(indicatorRadiusStart >= 0){
            indicatorDrawer.setSelectedIndicatorRadius(interpolatedRadius);
        }
    }

    /**
     * A positive factor is scaled, clamped to 1 and remapped through VMathUtils.interpolate with
     * the ease-out curve; zero or negative factors pass through. Example of the clamp: 20 ×
     * 0.08000004 = 1.6000008, which becomes 1. The result feeds VMathUtils.lerp over the range 0
     * to -1.
     */
    private static float lerpCollapsingValue(float start, float end, float factor, boolean clampToBounds) {
        float realFactor = factor;
        if (factor > 0) {
            float srcFactor = factor * 0.08000004f;
            if (srcFactor > 1) {
                srcFactor = 1;
            }
            realFactor = VMathUtils.interpolate(0, 0.08000004f, srcFactor, sInterpolator);
            VLogUtils.debug("vtablayout_6.0.1.4", "lerpVarOverStartEnd: [collapsingPercent,fractionMinmus,fraction] = 【"
                    + factor + ", "+ srcFactor + ", " + realFactor + "】;");
        }

        return VMathUtils.lerp(start, end, 0, -1, realFactor, clampToBounds);
    }

    /**
     * 设置普通tab的未选中和选中字号
     */
    public void setTextSizeRange(float normalTextSize, float selectedTextSize) {
        // For TextView tabs, the new sizes are stored and each tab is restyled with a zero-length
        // pass, the selected tab at full size. For item views, only the offsets are pushed, and
        // the stored sizes stay. A null tab stops the loop.
        if (moveType == 0) {
            this.normalTextSize = normalTextSize;
            this.selectedTextSize = selectedTextSize;
            int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                BaseTabLayout.TabItem tabItem = getTabAt(i);
                if (tabItem == null) {
                    return;
                }
                animateTextSizeWithDuration(tabItem.getCustomView(), i == getSelectedTabPosition(), 0L);
            }
        } else {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setIndicatorOffset(normalTextSize, selectedTextSize);
            }
        }
    }

    @Override
    protected void initTextEllipsize() {
        if (textEllipsizeInitialized) {
            return;
        }
        for (int i = 0; i < getTabCount(); i++) {
            BaseTabLayout.TabItem tabItem = getTabAt(i);
            if (tabItem != null && !tabItem.isEllipsizeIgnored()) {
                setTextViewEllipsize(tabItem);
            }
        }
        textEllipsizeInitialized = true;
    }

    /**
     * Joins every tab text with a space after each, including a trailing one. No tabs gives an
     * empty string, and a null text is appended as "null".
     */
    public String getAllTabText() {
        int tabCount = getTabCount();
        StringBuilder builder = new StringBuilder();
        if (tabCount < 0) {
            return builder.toString();
        }
        for (int i = 0; i < tabCount; i++) {
            builder.append(getTabAt(i).getText());
            builder.append(" ");
        }
        return builder.toString();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    @Override
    public int getTabLayoutType() {
        return tabLayoutType;
    }


    /**
     * 设置tab间分割线之间的透明度
     *
     * @param dividerAlpha 透明度
     */
    public void setDividerAlpha(float dividerAlpha) {
        // Recolors the divider stroke from dividerColorResId, using the stored dividerHeight as
        // the width.
        updateDividerColor(dividerAlpha, VResUtils.getColor(hostContext, dividerColorResId));
    }

    /**
     * 设置tab间分割线的高度
     *
     * @param dividerHeight 高度
     */
    public void setDividerHeight(float dividerHeight) {
        // Only stores the height; it is drawn on the next setDividerAlpha or other
        // updateDividerColor call.
        this.dividerHeight = dividerHeight;
    }

    /**
     * 调整背景色
     */
    public void setBackgroundColorResId(int backgroundColor) {
        // The id is stored in every case but applied only when neither a global theme nor blur is
        // active. The blur listener applies it later, once blur turns off.
        this.backgroundColorResId = backgroundColor;
        if (isGlobalTheme || blurEnabled) {
            if (VLogUtils.isDebug) {
                VLogUtils.debug("vtablayout_6.0.1.4", "setBackgroundColorResId mIsBlurEnable:" + blurEnabled + " mIsGlobalTheme:" + isGlobalTheme);
            }
            return;
        }
        updateBackgroundColor(VResUtils.getColor(hostContext, backgroundColor));
    }

    public void setBlurEnable(boolean blurEnabled) {
        // The blur state decides whether a background is shown: while blurred the fill is hidden.
        // When blur turns off outside a global theme, the stored background color is reapplied.
        this.blurEnabled = blurEnabled;
        VBlurUtils.setBlur(this, 2, false, blurEnabled, isGlobalTheme, false, 1, new BlurStateListener() {
            @Override
            public void onBlurStateChanged(boolean blurred) {
                needShowBackground = !blurred;
                if (!blurred && !isGlobalTheme) {
                    setBackgroundColorResId(backgroundColorResId);
                }
            }
        });
    }

    public void setCardStyle(boolean cardStyle) {
        if (VLogUtils.isDebug) {
            VLogUtils.debug("vtablayout_6.0.1.4", "setCardStyle:" + cardStyle + " mNeedShowBackground:" + needShowBackground);
        }
        // Ignored while the background is hidden, or when the style is unchanged. Card colors need
        // ROM 15 or later or explicit card-style support.
        if (needShowBackground && this.cardStyle != cardStyle) {
            this.cardStyle = cardStyle;
            cardColorActive = cardStyle && (VRomVersionUtils.getRomVersion(hostContext) >= 15 || VRomVersionUtils.isCardStyleSupported(hostContext));
            backgroundColorResId = cardColorActive ? TabAttrRes.cardBackgroundColor : TabAttrRes.backgroundColor;
            setBackgroundColorResId(backgroundColorResId);
        }
    }

    /**
     * 设置跟随主题色改变
     *
     * @param toFollow 是否允许动态获取系统主题色
     */
    public void setFollowSystemColor(boolean toFollow) {
        // No-op when unchanged. With moveType 1 each item is told first, and then the layout's own
        // colors are refreshed.
        if (this.followSystemColor == toFollow) {
            return;
        }
        this.followSystemColor = toFollow;
        if (moveType == 1) {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setFollowSystemColor(toFollow);
            }
        }
        updateSystemColors();
    }

    /**
     * 设置是否跟随系统圆角
     *
     * @param toFollow 是否允许动态获取系统圆角图标
     */
    public void setFollowSystemFillet(boolean toFollow) {
        // No-op when unchanged; otherwise it recomputes the theme icon level.
        if (this.followSystemFillet == toFollow) {
            return;
        }
        this.followSystemFillet = toFollow;
        updateFilletIcon();
    }

    /**
     * 设置跟随背景色改变
     *
     * @param toFollow 是否允许动态获取系统背景色
     */
    public void setFollowSystemBackgroundColor(boolean toFollow) {
        // No-op when unchanged. In day mode, the refresh then sets the fill from theme colors when
        // following is on.
        if (toFollow == this.followSystemBackgroundColor) {
            return;
        }
        this.followSystemBackgroundColor = toFollow;
        updateSystemColors();
    }

    /**
     * 设置夜间模式下是否跟随系统颜色
     */
    public void setFollowNightSystemColor(boolean followNightSystemColor) {
        // Has an effect only for custom item views with moveType 1; nothing is stored for other
        // tabs.
        if (moveType == 1 && useCustomTabItems) {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setFollowNightSystemColor(followNightSystemColor);
            }
        }
    }

    public void setFontScaleLevel(int level) {
        // Type 12 ignores the level entirely. Otherwise the pixel sizes are recomputed from the sp
        // fields and adjusted. Existing tabs are not restyled here; they pick up the new sizes on
        // the next style update.
        if (tabLayoutType == 12) {
            return;
        }
        fontScaleLevel = level;
        selectedTextSize = VFontSizeUtils.getScaledSize(hostContext, selectedTextSizeSp, level);
        normalTextSize = VFontSizeUtils.getScaledSize(hostContext, normalTextSizeSp, fontScaleLevel);
        selectedTextSize = VResUtils.adjustFontSize(hostContext, selectedTextSize);
        normalTextSize = VResUtils.adjustFontSize(hostContext, normalTextSize);
    }

    /**
     * 动画的时长，包括字号大小和颜色
     */
    public void setAnimationDuration(int animDuration) {
        // For TextView tabs the base duration is updated; for item views each item is updated. The
        // local field, used by animateTabColor and animateTabTextSize, is stored in both cases.
        if (moveType == 0) {
            baseAnimationDuration = animDuration;
        } else {
            for (ITabItem tabView : (List<ITabItem>) tabItems) {
                tabView.setAnimationDuration(animDuration);
            }
        }
        this.animationDuration = animDuration;
    }

    /**
     * 设置tabItem的动画类型
     *
     * @param animationType 动画类型
     */
    public void setAnimationType(int animationType) {
        // Existing items are updated, and the touch area is pushed again with the type. The stored
        // value is given to items added later.
        if (moveType != 0) {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setAnimType(animationType);
                tabItem.setTabLayoutArea(tabLayoutArea);
            }
        }
        this.animationType = animationType;
    }

    /**
     * 设置TabItem滑动指示线的主体颜色
     *
     * @param indicatorColor 属性
     */
    public void setIndicatorColor(int indicatorColor) {
        // The field is kept because setViewDefaultColor reapplies it, unless a global theme
        // overrides it.
        this.indicatorColor = indicatorColor;
        applyIndicatorColor(indicatorColor);
    }

    public void setIndicatorHeight(int indicatorHeight) {
        // Goes to the base indicator for moveType 0, otherwise to each listed item.
        if (moveType == 0) {
            setSelectedTabIndicatorHeight(indicatorHeight);
        } else {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setIndicatorHeight(indicatorHeight);
            }
        }
    }

    /**
     * 设置指示条纵向偏移
     *
     * @param indicatorOffsetY 偏移量
     */
    public void setIndicatorOffsetY(int indicatorOffsetY) {
        // The parameter shadows the field of the same name, which stays unchanged here.
        if (this.moveType == 0) {
            baseIndicatorOffsetY = indicatorOffsetY;
            requestLayout();
        } else {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setIndicatorOffsetY(indicatorOffsetY);
            }
        }
    }

    /**
     * 控制tab子项方向
     *
     * @param layoutDirection 方向
     */
    @Override
    public void setLayoutDirection(int layoutDirection) {
        // In the tablet branch of the constructor this runs before any tab exists, so the loop is
        // empty.
        super.setLayoutDirection(layoutDirection);
        for (int i = 0; i < getTabCount(); i++) {
            BaseTabLayout.TabItem tabItem = getTabAt(i);
            if (tabItem != null) {
                tabItem.setLayoutDirection(layoutDirection);
            }
        }
    }

    @Override
    public void setLightEffectEnable(boolean enable) {
        // Only new-style ROMs support the light effect; older ones ignore the call.
        if (!VRomVersionUtils.isNewStyle(hostContext)) {
            return;
        }
        if (moveType == 0) {
            super.setLightEffectEnable(enable);
        } else {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setLightEffectEnable(enable);
            }
        }
    }

    /**
     * 切换移动方式，替换各tab的视图
     */
    public void setMoveType(int moveType) {
        // Switching to 1 wraps each tab's text in a new start-over item view. Inflating with a
        // null parent drops the root layout params from the XML. Switching back restores each
        // tab's text from its item view, clears the custom view and removes the view from
        // tabItems. An unchanged value does nothing.
        if (this.moveType != moveType) {
            this.moveType = moveType;
            int tabCount  = getTabCount();
            if (this.moveType == 1) {
                setIndicatorHeight(0);
                setTabPaddingBottom(0);
                for (int i = 0; i < tabCount; i++) {
                    BaseTabLayout.TabItem tabItem = getTabAt(i);
                    if (tabItem != null) {
                        VTabItemStartOverImpl itemView = (VTabItemStartOverImpl) LayoutInflater.from(hostContext)
                                .inflate(TabViewIds.tabItemStartOver, null);

                        itemView.setLayoutDirection(getLayoutDirection());

                        itemView.setText(tabItem.getText());
                        itemView.setAnimType(animationType);
                        // 设置热区
                        itemView.setTabLayoutArea(tabLayoutArea);
                        tabItem.setCustomView(itemView);
                        this.tabItems.add(itemView);
                    }
                }
            } else {
                for (int i = 0; i < tabCount; i++) {
                    BaseTabLayout.TabItem tabItem = getTabAt(i);
                    if (tabItem != null) {
                        View view = tabItem.getCustomView();
                        if (view instanceof VTabItemStartOverImpl) {
                            CharSequence title = ((VTabItemStartOverImpl) view).getTextView().getText();
                            tabItem.setText(title);
                            tabItem.setCustomView(null);
                            this.tabItems.remove(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置是否允许滑动
     *
     */
    public void setScroll(boolean toScroll) {
        // Read only for layout types other than 12; type 12 touches go to the interaction helper.
        this.scrollEnabled = toScroll;
    }

    public void setSelectTab(int position) {
        // Uses the updateText path, so the tab is selected through the base class.
        selectTab(position, true);
    }

    public void setTabFollowSystemColor(boolean toFollow) {
        // No-op when unchanged; otherwise it reruns the theme color refresh, which reads the new
        // value.
        if (this.tabFollowSystemColor == toFollow) {
            return;
        }
        this.tabFollowSystemColor = toFollow;
        updateSystemColors();
    }


    public void setTabItemColors(ColorStateList colorStateList) {
        // After routing the list, the selected and normal ints are read back from it. The
        // enabled+selected and enabled state sets are used, with the normal-color resource as
        // fallback. animateTextColor and the equality check that can skip it read these ints.
        if (moveType == 0) {
            setTabTextColors(colorStateList);
        } else {
            for (ITabItem tabItem : (List<ITabItem>) tabItems) {
                tabItem.setColors(colorStateList);
            }
        }
        selectedTextColor = colorStateList.getColorForState(HorizontalScrollView.ENABLED_SELECTED_STATE_SET, DrawableLoader.getColorCompat(hostContext, TabAttrRes.normalTextColor));
        normalTextColor = colorStateList.getColorForState(HorizontalScrollView.ENABLED_STATE_SET, DrawableLoader.getColorCompat(hostContext, TabAttrRes.normalTextColor));
    }

    @Override
    public void setTabLayoutPaddingEnd(int verticalPaddingEnd) {
        super.setTabLayoutPaddingEnd(verticalPaddingEnd);
    }

    /**
     * Weight settings run in order and later ones win. Example, new style, not lite, type 11:
     * textWeight is set, then 60, then font scale level 5. A null view is logged and skipped.
     */
    public void setTextWeightAndFontScaleLevel(TextView textView) {
        if (textView == null) {
            VLogUtils.error("vtablayout_6.0.1.4", "textView is null");
            return;
        }
        // 设置字重
        if(VRomVersionUtils.getRomVersion(hostContext) >= 14 && tabLayoutType == 10) {
            VTextWeightUtils.setTextWeightCompat(textView, textWeight);
        } else {
            VTextWeightUtils.setTextWeight(textView, textWeight);
        }
        // Right-to-left type 11 text on ROM 14 or later gets the level held in selectedTextWeight.
        if (VRomVersionUtils.getRomVersion(hostContext) >= 14 && tabLayoutType == 11 && isRtlLayout(textView)) {
            VFontSizeUtils.applyFontScaleLevel(hostContext, textView, selectedTextWeight);
        }
        if (VRomVersionUtils.isNewStyle(hostContext) && tabLayoutType == 11) {
            if (VRomVersionUtils.isLiteStyle()) {
                VTextWeightUtils.setTextWeight(textView, 500);
            } else {
                VTextWeightUtils.setTextWeight(textView, 60);
            }

        }
        if (tabLayoutType == 12) {
            if (VRomVersionUtils.isLiteStyle()) {
                VTextWeightUtils.setTextWeight(textView, 500);
            } else {
                VTextWeightUtils.setMedium(textView);
            }
        }
        if (VRomVersionUtils.isNewStyle(hostContext)) {
            // 设置字体缩放等级
            VFontSizeUtils.applyFontScaleLevel(hostContext, textView, fontScaleLevel);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        windowInsetsState = ResponsiveUtils.getResponsiveState(hostContext);

        boolean freeformWindow = isFreeformWindow(hostContext);
        if (freeformWindow) {
            updateSystemColors();
        }

        // 日夜间模式切换
        int nightValue = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode != nightValue) {
            nightMode = nightValue;
            //如果被锁定，则不需要进行系统颜色更新
            if (!colorChangeLocked) {
                setBlurEnable(blurEnabled);

                if (tabLayoutType == 12) {
                    updateSystemColors();
                    return;
                }
                // Without a global theme, text colors are reloaded from resources. Tablets then
                // run the full theme refresh, and other devices push a new color list.
                if (!isGlobalTheme) {
                    selectedTextColor = DrawableLoader.getColorCompat(getContext(), TabAttrRes.selectedTextColor);
                    normalTextColor = DrawableLoader.getColorCompat(getContext(), TabAttrRes.normalTextColor);
                    if (isTabletMode) {
                        updateSystemColors();
                    } else {
                        setTabItemColors(BaseTabLayout.createColorStateList(normalTextColor, selectedTextColor));
                    }
                }
            }

            onNightModeChanged(nightMode);
        }

        // 屏幕方向、屏幕布局或自由窗口状态变化
        if (screenOrientation != newConfig.orientation || hasScreenLayoutChanged(newConfig) || freeformWindow) {
            // Waits for the selected tab's next layout, which runs once. Freeform windows move the
            // indicator and recompute the layout size; otherwise the strip scrolls to the selected
            // tab. The selected text is then restyled, limited to type 10 for lite style or custom
            // items.
            BaseTabLayout.TabItem item = getTabAt(getSelectedTabPosition());
            if (item != null && item.view != null) {
                final BaseTabLayout.TabItemView itemView = item.view;
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 更新指示条位置
                        if (isFreeformWindow(hostContext)) {
                            updateIndicatorPosition(getSelectedTabPosition());
                            updateLayoutSize();
                        } else {
                            setScrollPosition(getSelectedTabPosition(), 0f, false, false);
                        }
                        if (VRomVersionUtils.isLiteStyle() || useCustomTabItems) {
                            if (tabLayoutType == 10) {
                                updateTextViewStyle(itemView.getTextView(), true);
                            }
                        } else {
                            updateTextViewStyle(itemView.getTextView(), true);
                        }
                    }
                });
            }

            // The new orientation is stored before updateLayoutSize, which reads it to pick the
            // landscape or portrait values.
            if (screenOrientation != newConfig.orientation) {
                screenOrientation = newConfig.orientation;
                // 横竖屏切换更新 TabPadding
                updateLayoutSize();
            }

            // Window mode 4 installs the insets listener whatever the layout type; mode 8 removes
            // any listener.
            if (windowInsetsState!=null) {
                final int currentState = windowInsetsState.windowMode;
                if (currentState == 4) {
                    setWindowInsetListener(this);
                } else if (currentState == 8) {
                    setOnApplyWindowInsetsListener(null);
                }
            }

            updateTabsState();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For type 12 the helper sees the event first and can claim the gesture before the base
        // class.
        if (tabLayoutType == 12) {
            if (tabInteractionHelper.onInterceptTouchEvent(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Type 12 events go to the helper and are reported as consumed. Other types are consumed
        // without scrolling when scrolling is off. An exception thrown by the base handler is
        // treated as a consumed event.
        if (tabLayoutType == 12) {
            tabInteractionHelper.onTouchEvent(ev);
        } else {
            // 根据标志位控制
            if (scrollEnabled) {
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // The layout size is recomputed on attach, so the orientation recorded earlier takes
        // effect, and the tabs state is refreshed.
        super.onAttachedToWindow();
        updateLayoutSize();

        updateTabsState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible refreshes the theme colors, in case the theme changed while hidden.
        if (visibility == VISIBLE) {
            updateSystemColors();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Becoming visible at window level also recomputes the theme icon level.
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            updateSystemColors();
            updateFilletIcon();
        }
    }

    @Override
    public void removeAllTabs(){
        // Clears tabItems after the base removal, so the list stays in step with the tabs.
        super.removeAllTabs();
        tabItems.clear();
    }
}
