/*
 * Shows a scrollable empty-state page with an icon, a main text, an assist text, up to two center
 * buttons or one bottom button, and fades that content in and out. Content comes from XML
 * attributes or from the nested Builder, whose setters only store fields; create(), or the first
 * onAttachedToWindow, loads dimensions, rebuilds the child views in updateViews and subscribes to
 * system colors. show and dismiss drive a pair of alpha animators and the icon drawable, whose
 * built state is tracked by a static flag shared by every instance. Window-mode callbacks from the
 * responsive manager and onLayout together decide whether the center block is centered by a layout
 * rule or placed by an explicit top margin.
 */
package com.torviria.widget.blank;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.responsive.ResponsiveCallback;
import app.responsive.ResponsiveState;
import app.responsive.ResponsiveStateManager;

import androidx.core.widget.NestedScrollView;

import com.torviria.core.utils.CollectionUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.FontLevelUtils;
import com.torviria.core.utils.FontWeightUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.MultiWindowUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomUtils;
import com.torviria.core.utils.StyleModeUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VersionUtils;
import com.torviria.core.utils.ViewMarginUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends NestedScrollView so tall content can scroll, with fillViewport letting the inflated
 * child stretch to this view's height when content is short. Implements ResponsiveCallback so the
 * responsive manager can push window state into onBindResponsive and onResponsiveLayout.
 */
public class VBlankView extends NestedScrollView implements ResponsiveCallback {

    /**
     * Static, so one flag is shared by every VBlankView in the process. initIconDrawable rebuilds
     * the icon when this is false or the instance has no icon yet, and invalidateIcon or
     * onDetachedFromWindow in any instance clears it.
     */
    protected static boolean sIconDrawableInitialized = false;
    /**
     * Read once at the end of the constructor; it later selects the small-screen variants of the
     * center button width, the text top margin and the new-style second button margin.
     */
    private boolean isSmallScreen = false;
    protected CharSequence blankText;
    protected TextView blankTextView;
    protected CharSequence blankAssistText;
    protected TextView blankAssistTextView;
    /**
     * Icon resource id; 0 means none, and together with an empty iconLottieJson it makes
     * initIconDrawable fall back to iconDrawable.
     */
    protected int blankIconResource;
    /**
     * Used only when neither blankIconResource nor iconLottieJson is set; iconNightMode is passed
     * with it to BlankIconDrawable.fromDrawable.
     */
    protected Drawable iconDrawable;
    protected boolean iconNightMode;
    protected String iconLottieJson;
    protected ImageView blankIconView;
    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself, so its width
     * equals this view's width when center buttons are balanced.
     */
    protected View inflatedView;
    protected RelativeLayout blankContentLayout;
    protected RelativeLayout blankCenterLayout;
    protected CharSequence firstButtonText;
    protected CharSequence secondButtonText;
    protected CharSequence bottomButtonText;
    protected int iconMargin;
    protected int centerButtonMargin;
    protected int secondButtonMargin;
    protected int centerButtonWidth;
    protected int centerButtonHeight;
    protected int centerButtonMinHeight;
    protected int bottomButtonMargin;
    protected int bottomButtonPadding;
    protected float blankTextSize;
    protected float blankAssistTextSize;
    /**
     * Orientation given to centerButtonLayout; 1 equals LinearLayout.VERTICAL and stacks the
     * buttons, while any other value puts them side by side and triggers width balancing.
     */
    protected int orientation = LinearLayout.VERTICAL;
    /**
     * When true and not in picture mode, onLayout places the center block by an explicit top
     * margin so its middle lines up with the middle of the physical screen instead of this view.
     */
    protected boolean pageCenterVertical = false;
    protected float blankTextMarginTop;
    protected View.OnClickListener firstButtonClickListener;
    protected View.OnClickListener secondButtonClickListener;
    protected View.OnClickListener bottomButtonClickListener;
    protected LinearLayout centerButtonLayout;
    protected BlankButton firstCenterButton;
    protected BlankButton secondCenterButton;
    protected RelativeLayout bottomButtonLayout;
    protected BlankButton bottomButton;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    /**
     * Wrapper created lazily by initIconDrawable and set to null by invalidateIcon whenever an
     * icon source changes, so the next show builds a fresh one.
     */
    protected BlankIconDrawable blankIcon;
    /**
     * Bound to this view at the end of each updateViews and given configuration changes; it
     * supplies the ResponsiveState read by updatePictureMode.
     */
    protected ResponsiveStateManager responsiveHelper = new ResponsiveStateManager();
    protected ResponsiveState responsiveState;
    /**
     * Derived from the window mode in updatePictureMode; when true the center block is centered by
     * rule even if pageCenterVertical is set.
     */
    protected boolean pictureMode = false;
    /**
     * When true, show registers an end callback that restarts the icon animation, so it repeats
     * until the flag is cleared or dismiss stops the icon.
     */
    protected boolean iconLoop = false;
    /**
     * First Activity found by unwrapping romContext, handed to the responsive manager as its
     * subject; null when the view is built outside an Activity.
     */
    protected Activity hostActivity;
    /**
     * Passed to every BlankButton.setButtonStyle call; the Builder only lets it change while
     * adaptToSystemColor is true.
     */
    protected boolean buttonAutoFit = true;
    /**
     * VBlankView适配新页面样式
     */
    protected boolean useNewStyle = false;
    /**
     * 是否适配系统色
     */
    protected boolean adaptToSystemColor = true;
    /**
     * 展示动画进行中时仍强制显示
     */
    protected boolean forceShow = false;
    /**
     * 展示动画进行中
     */
    protected boolean isShowAnimating = false;
    /**
     * 消失动画进行中
     */
    protected boolean isHideAnimating = false;
    /**
     * 是不是第一次响应式布局
     */
    protected boolean firstResponsive = true;
    //自适应自由窗口
    protected boolean adaptFreeForm = false;
    //文本颜色
    protected int blankTextColor = -1;
    //辅助文本颜色
    protected int assistTextColor = -1;
    //是否初始化
    protected boolean initialized = false;
    /**
     * Chooses between a themed background and a transparent one (color 0) in all three color
     * callbacks.
     */
    protected boolean backgroundFollowSystemColor = true;
    protected boolean enableFlag = false;
    /**
     * Extra offset added to each explicit top margin computed in onLayout; applied as this view's
     * own top margin only when pageCenterVertical is false.
     */
    protected int topSpace = 0;
    //是否需求回弹
    protected boolean needSpring = false;
    //是否需要dismiss的动画
    protected boolean needDismissAnim = false;
    //按钮是否使用默认色
    protected boolean useDefaultButtonColor = true;
    private static boolean sUseDefaultButtonColor = true;//全局控制按钮是否使用默认色 true就是默认色 false就是自定义颜色
    protected int maxFontLevel = -1; //文字支持的最大字体等级
    /**
     * Context from ResMapManager.byRomVer; every dimension, color and button in this class is
     * resolved through it rather than through getContext().
     */
    protected Context romContext;
    protected int centerButtonColor;
    protected int bottomButtonColor;
    /**
     * Optional recoloring data copied into the icon wrapper when it is built; values set later
     * take effect only once the icon is rebuilt.
     */
    protected HashMap svgPathMap;
    private List svgPaths;
    protected HashMap lottieKeyPathMap;
    private List lottieKeyPaths;
    /**
     * Space reserved below the center block for the bottom button: its height plus its margin, set
     * in updateViews only when that button is built, otherwise 0. Used as the center block's
     * bottom margin and as the threshold in onLayout for leaving rule-based centering.
     */
    protected int centerBottomMargin = 0;
    /**
     * Pixel text sizes from the Builder; -1 means the sizes derived in loadDimensions are used
     * instead.
     */
    protected int blankTextFixedSize = -1;
    protected int assistTextFixedSize = -1;
    protected boolean forceLargeText;//强制使用大号文字尺寸
    /**
     * Reused buffer for the accessibility description of blankContentLayout; its length is reset
     * before each rebuild.
     */
    protected StringBuilder contentDescriptionBuilder = new StringBuilder();
    /**
     * Last main and assist texts under the keys blank_text and blank_assist_text, so each text
     * setter can rebuild the combined description without reading the other TextView.
     */
    protected Map textStateMap = new HashMap();

    public VBlankView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Order matters: romContext is resolved before findActivity and attribute reading use it, and
     * useNewStyle is set before inflation because createThemedContext picks the theme from it.
     * Attribute values only fill fields; nothing is built until updateViews, and the view starts
     * GONE until a show animation makes it visible.
     */
    public VBlankView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.romContext = ResMapManager.byRomVer(context);
        VersionUtils.setComponentVersion(this, "6.0.1.12");
        this.hostActivity = findActivity(this.romContext);
        // Static and overwritten by each construction; Builder.reset copies it into the instance's
        // useDefaultButtonColor.
        sUseDefaultButtonColor = StyleModeUtils.isDefaultButtonColor();
        if (attributeSet != null) {
            TypedArray obtainTypedArray = ResMapManager.obtainTypedArray(this.romContext, attributeSet, BlankStyleable.blankView, defStyleAttr, 0);
            this.blankIconResource = obtainTypedArray.getResourceId(BlankStyleable.iconResource, 0);
            this.iconLottieJson = obtainTypedArray.getString(BlankStyleable.iconLottieJson);
            this.blankText = obtainTypedArray.getString(BlankStyleable.blankText);
            this.blankAssistText = obtainTypedArray.getString(BlankStyleable.assistText);
            this.firstButtonText = obtainTypedArray.getString(BlankStyleable.firstButtonText);
            this.secondButtonText = obtainTypedArray.getString(BlankStyleable.secondButtonText);
            // Falls back to 1, matching the VERTICAL default of the field, when the attribute is
            // absent.
            this.orientation = obtainTypedArray.getInteger(BlankStyleable.buttonOrientation, 1);
            this.pageCenterVertical = obtainTypedArray.getBoolean(BlankStyleable.pageCenterVertical, false);
            this.centerButtonColor = obtainTypedArray.getColor(BlankStyleable.centerButtonColor, 0);
            this.bottomButtonColor = obtainTypedArray.getColor(BlankStyleable.bottomButtonColor, 0);
            this.adaptFreeForm = obtainTypedArray.getBoolean(BlankStyleable.adaptFreeForm, false);
            this.forceLargeText = obtainTypedArray.getBoolean(BlankStyleable.forceLargeText, false);
            this.adaptToSystemColor = obtainTypedArray.getBoolean(BlankStyleable.adaptSystemColor, true);
            obtainTypedArray.recycle();
        }
        // Lets the child fill the viewport when content is shorter, so the center block can be
        // placed within the full height of this view.
        setFillViewport(true);
        {
            this.useNewStyle = RomUtils.isNewStyle();
            // With attachToRoot true, inflate adds the themed layout as a child of this view and
            // returns this view, so the lookups below search the new children.
            this.inflatedView = LayoutInflater.from(createThemedContext(context)).inflate(BlankLayouts.blankView, this, true);
            this.rootClickTarget = this.inflatedView.findViewById(BlankIds.blankRoot);
            this.blankCenterLayout = (RelativeLayout) this.inflatedView.findViewById(BlankIds.blankCenterLayout);
            this.blankContentLayout = (RelativeLayout) this.inflatedView.findViewById(BlankIds.blankContentLayout);
            this.blankIconView = (ImageView) this.inflatedView.findViewById(BlankIds.blankIcon);
            this.blankTextView = (TextView) this.inflatedView.findViewById(BlankIds.blankText);
            this.blankAssistTextView = (TextView) this.inflatedView.findViewById(BlankIds.blankAssistText);
            this.centerButtonLayout = (LinearLayout) this.inflatedView.findViewById(BlankIds.blankCenterButtonLayout);
            this.bottomButtonLayout = (RelativeLayout) this.inflatedView.findViewById(BlankIds.blankBottomButtonLayout);
        }
        // Fade-in from 0 to 1 over 250 ms; the interpolator's control points (0.33, 0) and (0.67,
        // 1) give a symmetric ease-in-out curve.
        this.showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.showAnimator.setDuration(250L);
        this.showAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        this.showAnimator.addUpdateListener(this.showUpdateListener);
        this.showAnimator.addListener(this.showAnimatorListener);
        // Mirror of the show animator, running from 1 to 0 with the same timing; only dismiss
        // starts it, and only when needDismissAnim is set.
        this.hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.hideAnimator.setDuration(250L);
        this.hideAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        this.hideAnimator.addUpdateListener(this.hideUpdateListener);
        this.hideAnimator.addListener(this.hideAnimatorListener);
        // Hidden until show or postShow; the show animator's start callback makes the view
        // visible.
        setVisibility(View.GONE);
        LogUtils.logDebug("VBaseBlankView", "vblank_6.0.1.12");
        // Captured after inflation, which is why createThemedContext asks DeviceUtils directly
        // instead of reading this field.
        this.isSmallScreen = DeviceUtils.isSmallScreen(this.romContext);
    }

    /**
     * True only once a responsive state has arrived and its window mode is 256; before the first
     * callback it is false.
     */
    private boolean isFreeFormMode() {
        ResponsiveState state = this.responsiveState;
        return state != null && state.getWindowMode() == 256;
    }

    /**
     * Resolves main and assist text sizes and the main text's top margin. Called with a null
     * attribute set from loadMarginDimensions, so values come from the themed style or else the
     * fallback dimension resources. In the old style the large style mode replaces both sizes, and
     * forceLargeText enlarges the main text only.
     */
    private void loadDimensions(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = createThemedContext(context).obtainStyledAttributes(attributeSet, BlankStyleable.blankView);
        this.blankTextSize = obtainStyledAttributes.getDimension(BlankStyleable.blankTextSize, context.getResources().getDimension(BlankDimens.blankTextSize));
        if (!this.useNewStyle && (StyleModeUtils.isLargeStyle() || this.forceLargeText)) {
            this.blankTextSize = (float) this.romContext.getResources().getDimensionPixelSize(BlankDimens.blankTextSizeLarge);
        }
        this.blankAssistTextSize = obtainStyledAttributes.getDimension(BlankStyleable.assistTextSize, context.getResources().getDimension(BlankDimens.assistTextSize));
        if (!this.useNewStyle && StyleModeUtils.isLargeStyle()) {
            this.blankAssistTextSize = (float) this.romContext.getResources().getDimensionPixelSize(BlankDimens.assistTextSizeLarge);
        }
        int landscape = 0;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (this.romContext.getResources().getConfiguration().orientation == 2) {
            landscape = 1;
        }
        this.blankTextMarginTop = obtainStyledAttributes.getDimension(BlankStyleable.blankTextMarginTop, context.getResources().getDimension(BlankDimens.blankTextMarginTop));
        // Large style wins over landscape, so a large-style device in landscape still gets the
        // large margin; unlike the text sizes, this override also applies in the new style.
        if (StyleModeUtils.isLargeStyle()) {
            this.blankTextMarginTop = (float) this.romContext.getResources().getDimensionPixelSize(BlankDimens.blankTextMarginTopLarge);
        } else if (landscape != 0) {
            this.blankTextMarginTop = (float) this.romContext.getResources().getDimensionPixelSize(BlankDimens.blankTextMarginTopLandscape);
        }
        obtainStyledAttributes.recycle();
    }

    private final View rootClickTarget;
    private View.OnClickListener rootViewClickListener;

    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity; returns
     * null when the chain ends at a context that is neither, such as an application context.
     */
    public Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The old style always gets blankTheme. The new style uses the small-screen or large-screen
     * theme when DeviceUtils reports one, small checked first, else the new-style default. Used
     * for both inflation and dimension loading so both read the same theme.
     */
    protected ContextThemeWrapper createThemedContext(Context context) {
        int themeId = BlankStyles.blankTheme;
        if (this.useNewStyle) {
            themeId = BlankStyles.blankThemeNewStyle;
            if (DeviceUtils.isSmallScreen(context)) {
                themeId = BlankStyles.blankThemeSmallScreen;
            } else if (DeviceUtils.isLargeScreen(context)) {
                themeId = BlankStyles.blankThemeLargeScreen;
            }
        }
        return new ContextThemeWrapper(context, themeId);
    }

    /**
     * Day-mode system-color callback: only the assist text color and the background change; the
     * main text keeps the color set in updateViews.
     */
    private void applyDynamicColor() {
        int assistColor = VThemeIconUtils.getThemeColor(this.romContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.ASSIST_TEXT_COLOR);
        TextView textView = this.blankAssistTextView;
        if (textView != null) {
            textView.setTextColor(assistColor);
        }
        if (this.backgroundFollowSystemColor) {
            setBackgroundColor(VThemeIconUtils.getThemeColor(this.romContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.BACKGROUND_COLOR));
        } else {
            setBackgroundColor(0);
        }
    }

    /**
     * Night variant: the assist color comes from the night slot, while the background uses the
     * fixed blankBackground color resource rather than a theme color.
     */
    private void applyDynamicColorNightMode() {
        int assistColor = VThemeIconUtils.getThemeColor(this.romContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.ASSIST_TEXT_COLOR_NIGHT);
        TextView textView = this.blankAssistTextView;
        if (textView != null) {
            textView.setTextColor(assistColor);
        }
        if (this.backgroundFollowSystemColor) {
            setBackgroundColor(ResourceUtils.getColor(this.romContext, BlankColors.blankBackground));
        } else {
            setBackgroundColor(0);
        }
    }

    /**
     * Callback for when system colors do not apply: text colors are left as they are and only the
     * background is reset.
     */
    private void applyDefaultColor() {
        if (this.backgroundFollowSystemColor) {
            setBackgroundColor(ResourceUtils.getColor(this.romContext, BlankColors.blankBackground));
        } else {
            setBackgroundColor(0);
        }
    }

    /**
     * Makes the texts and any built buttons fully transparent without changing their visibility or
     * the icon, so the show animator can fade them in from 0. Buttons are null until updateViews
     * creates them, hence the checks.
     */
    private void hideContent() {
        this.blankTextView.setAlpha(0.0f);
        this.blankAssistTextView.setAlpha(0.0f);
        BlankButton firstButton = this.firstCenterButton;
        if (firstButton != null) {
            firstButton.getButtonView().setAlpha(0.0f);
        }
        BlankButton secondButton = this.secondCenterButton;
        if (secondButton != null) {
            secondButton.getButtonView().setAlpha(0.0f);
        }
        BlankButton bottomBlankButton = this.bottomButton;
        if (bottomBlankButton != null) {
            bottomBlankButton.getButtonView().setAlpha(0.0f);
        }
    }

    /**
     * End state of a finished or canceled fade-in: everything hideContent cleared becomes opaque
     * again.
     */
    private void showContent() {
        this.blankTextView.setAlpha(1.0f);
        this.blankAssistTextView.setAlpha(1.0f);
        BlankButton firstButton = this.firstCenterButton;
        if (firstButton != null) {
            firstButton.getButtonView().setAlpha(1.0f);
        }
        BlankButton secondButton = this.secondCenterButton;
        if (secondButton != null) {
            secondButton.getButtonView().setAlpha(1.0f);
        }
        BlankButton bottomBlankButton = this.bottomButton;
        if (bottomBlankButton != null) {
            bottomBlankButton.getButtonView().setAlpha(1.0f);
        }
    }

    /**
     * Maintains isShowAnimating, which show and postShow check to skip starting a second run.
     */
    private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            VBlankView.this.isShowAnimating = false;
            VBlankView.this.showContent();
            if (VBlankView.this.getVisibility() != 0) {
                VBlankView.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // The icon is not faded by the update listener, so it is made opaque at once, and the
            // view becomes visible before the first frame so texts and buttons fade in rather than
            // pop in.
            VBlankView.this.isShowAnimating = true;
            if (VBlankView.this.blankIconView != null) {
                VBlankView.this.blankIconView.setAlpha(1.0f);
            }
            VBlankView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancel reaches the same end state as a completed run, so content is never left
            // half faded.
            VBlankView.this.isShowAnimating = false;
            VBlankView.this.showContent();
            if (VBlankView.this.getVisibility() != 0) {
                VBlankView.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animated value is used directly as alpha for the texts and buttons; the icon is
            // left at full alpha.
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            VBlankView.this.blankTextView.setAlpha(floatValue);
            VBlankView.this.blankAssistTextView.setAlpha(floatValue);
            BlankButton firstButton = VBlankView.this.firstCenterButton;
            if (firstButton != null) {
                firstButton.getButtonView().setAlpha(floatValue);
            }
            BlankButton secondButton = VBlankView.this.secondCenterButton;
            if (secondButton != null) {
                secondButton.getButtonView().setAlpha(floatValue);
            }
            BlankButton bottomBlankButton = VBlankView.this.bottomButton;
            if (bottomBlankButton != null) {
                bottomBlankButton.getButtonView().setAlpha(floatValue);
            }
        }
    };

    /**
     * Fades the texts, the icon and both center buttons with the animated value as it runs from 1
     * to 0.
     */
    private ValueAnimator.AnimatorUpdateListener hideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            VBlankView.this.blankTextView.setAlpha(floatValue);
            VBlankView.this.blankAssistTextView.setAlpha(floatValue);
            if (VBlankView.this.blankIconView != null) {
                VBlankView.this.blankIconView.setAlpha(floatValue);
            }
            BlankButton firstButton = VBlankView.this.firstCenterButton;
            if (firstButton != null) {
                firstButton.getButtonView().setAlpha(floatValue);
            }
            BlankButton secondButton = VBlankView.this.secondCenterButton;
            if (secondButton != null) {
                secondButton.getButtonView().setAlpha(floatValue);
            }
        }
    };

    /**
     * At end or cancel the content alpha is zeroed and the view set GONE, so a later show starts
     * from the same hidden state.
     */
    private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            VBlankView.this.isHideAnimating = false;
            VBlankView.this.hideContent();
            VBlankView.this.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            VBlankView.this.isHideAnimating = true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            VBlankView.this.isHideAnimating = false;
            VBlankView.this.hideContent();
            VBlankView.this.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * RomUtils.setNightMode runs on every API level; setForceDarkAllowed exists only from API 29,
     * hence the version check.
     */
    private void disableForceDark() {
        RomUtils.setNightMode(this, 0);
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    /**
     * Recomputes the bottom margin for the current style, orientation and multi-window state and
     * applies it to the bottom button container, only when a bottom button text is set.
     */
    protected void updateBottomButtonMargin(ResponsiveState state) {
        if (!TextUtils.isEmpty(this.bottomButtonText)) {
            getBottomButtonMargin();
            ViewMarginUtils.setMarginBottom(this.bottomButtonLayout, this.bottomButtonMargin);
        }
    }

    /**
     * Compares window height to the real display height; a 1300 px window on a 2400 px display
     * gives 0.54, which counts as over half.
     */
    private boolean isHeightOverHalf(ResponsiveState state) {
        return ((float) state.windowHeight) / ((float) getFullScreenHeight()) > 0.5f;
    }


    /**
     * First delivery of responsive state: old-style pages also refresh the bottom button margin,
     * new-style pages only update picture mode.
     */
    @Override
    public void onBindResponsive(ResponsiveState state) {
        this.responsiveState = state;
        updatePictureMode(state);
        if (!this.useNewStyle) {
            updateBottomButtonMargin(state);
        }
    }

    /**
     * Later layout changes: besides picture mode, old-style pages recompute the text and center
     * button margins, which depend on orientation and screen size.
     */
    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState state, boolean changed) {
        this.responsiveState = state;
        updatePictureMode(state);
        if (!this.useNewStyle) {
            updateResponsiveMargins(state);
            updateBottomButtonMargin(state);
        }
    }

    /**
     * Maps the window mode to pictureMode: modes 256 and 2 count, mode 4 counts only when the
     * window is taller than half the display, all others do not. Layout params change only when
     * the flag flips and pageCenterVertical is set. firstResponsive is cleared on every call, so
     * the free-form margin path is skipped on the first call only.
     */
    public void updatePictureMode(ResponsiveState state) {
        if (state == null) {
            return;
        }
        int windowMode = state.getWindowMode();
        boolean inPictureMode = true;
        if (!(windowMode == 256 || windowMode == 2)) {
            if (windowMode == 4) {
                inPictureMode = isHeightOverHalf(state);
            } else {
                inPictureMode = false;
            }
        }
        if (this.pictureMode != inPictureMode) {
            this.pictureMode = inPictureMode;
            if (this.pageCenterVertical) {
                LogUtils.log(" updatePictureMode :" + state.toString() + "_vblank_6.0.1.12");
                ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                    // Both margins start at the bottom reserve; the branches below then choose
                    // rule-based or margin-based vertical placement.
                    centerParams.topMargin = this.centerBottomMargin;
                    centerParams.bottomMargin = this.centerBottomMargin;
                    if (this.pictureMode) {
                        // Outside free-form adaptation, picture mode centers vertically by rule;
                        // addRule(15) is RelativeLayout.CENTER_VERTICAL.
                        if (!this.adaptFreeForm || !isFreeFormMode()) {
                            centerParams.addRule(15);
                        } else {
                            // Nothing is applied here on the first call; later calls compute the
                            // margin from the current window location and center block height.
                            if (!this.firstResponsive) {
                                int topMargin = 0;
                                if (this.responsiveState.getWindowMode() == 256) {
                                    topMargin = getFreeFormTopMargin();
                                }
                                // A negative result, including the -1 returned when no free-form
                                // data is found, falls back to rule-based centering.
                                if (topMargin < 0) {
                                    if (centerParams.topMargin != topMargin) {
                                        centerParams.addRule(15);
                                    }
                                } else if (centerParams.topMargin != topMargin) {
                                    centerParams.topMargin = topMargin;
                                    centerParams.bottomMargin = this.centerBottomMargin;
                                    centerParams.removeRule(15);
                                    this.blankCenterLayout.setLayoutParams(centerParams);
                                }
                            }
                        }
                    } else {
                        // Leaving picture mode with pageCenterVertical set hands placement to
                        // onLayout: the rule is removed and the top margin reset so its computed
                        // margin takes effect.
                        centerParams.topMargin = 0;
                        centerParams.removeRule(15);
                    }
                    this.blankCenterLayout.setLayoutParams(centerParams);
                }
            }
        }
        this.firstResponsive = false;
    }

    /**
     * Re-reads the orientation-dependent margins and reapplies them; the second button's top
     * margin is set only when buttons are stacked (orientation 1) and the second button has text.
     */
    protected void updateResponsiveMargins(ResponsiveState state) {
        getOperationButtonMargin();
        getBlankTextMarginTop();
        ViewMarginUtils.setMarginTop(this.blankTextView, (int) this.blankTextMarginTop);
        ViewMarginUtils.setMarginTop(this.centerButtonLayout, this.centerButtonMargin);
        if (this.orientation == 1 && !TextUtils.isEmpty(this.secondButtonText)) {
            BlankButton secondButton = this.secondCenterButton;
            if (secondButton != null) {
                ViewMarginUtils.setMarginTop(secondButton.getButtonView(), this.secondButtonMargin);
            }
        }
    }

    /**
     * True when either the default locale or this view's layout direction is right-to-left (value
     * 1); decides which side of a side-by-side second button gets the spacing.
     */
    protected boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1 || getLayoutDirection() == 1;
    }

    //自由窗口下内容居中所需的顶部间距
    protected int getFreeFormTopMargin() {
        // Works in the scaled coordinates of the free-form window and divides by the scale at the
        // end. Example: display 2400 px, scale 0.5, window y 100, center block 800 px tall gives
        // (600 - 50 - 200) / 0.5 = 700. Returns -1 when no free-form bundle is available.
        BaseBundle freeModeBundle = getFreeModeBundle();
        if (freeModeBundle == null) {
            return -1;
        }
        float floatValue = ((Float) freeModeBundle.get("vivo_freeform_scale")).floatValue();
        int screenHeight = (int) (((float) this.romContext.getResources().getDisplayMetrics().heightPixels) * floatValue);
        int[] location = new int[2];
        getLocationInWindow(location);
        return (int) (((((float) (screenHeight / 2)) - (((float) location[1]) * floatValue)) - ((float) (((int) (((float) this.blankCenterLayout.getHeight()) * floatValue)) / 2))) / floatValue);
    }

    /**
     * New style only: registers callbacks through VThemeIconUtils.setSystemColor that pick among
     * the day, night and default color methods above. Called again on configuration changes and
     * when the background preference changes, so colors follow.
     */
    protected void observeSystemColor() {
        if (getContext() != null && this.useNewStyle) {
            VThemeIconUtils.setSystemColor(getContext(), this.adaptToSystemColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    VBlankView.this.applyDynamicColor();
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    VBlankView.this.applyDynamicColorNightMode();
                }

                @Override
                public void setViewDefaultColor() {
                    VBlankView.this.applyDefaultColor();
                }
            });
        }
    }


    /**
     * Removes loop callbacks from the old icon and drops it; clearing the static flag makes the
     * next initIconDrawable rebuild, in this and in any other instance that calls it.
     */
    private void invalidateIcon() {
        if (this.blankIcon != null) {
            this.blankIcon.clearAnimationCallbacks();
        }
        this.blankIcon = null;
        sIconDrawableInitialized = false;
    }

    /**
     * Builds the icon when the static flag is clear or this instance has none. A non-zero resource
     * or non-empty animation JSON goes to fromResource, otherwise iconDrawable goes to
     * fromDrawable. Stored SVG and animation key-path data is copied in before the drawable is set
     * on the ImageView.
     */
    protected void initIconDrawable() {
        if (LogUtils.isDebug) {
            LogUtils.logDebug("VBaseBlankView", "initIconDrawable-mInitIconDrawable:" + sIconDrawableInitialized + ",mBlankIconResource:" + this.blankIconResource + ",mIconLottieJson:" + this.iconLottieJson);
        }
        if (!sIconDrawableInitialized || this.blankIcon == null) {
            if (this.blankIconResource == 0 && TextUtils.isEmpty(this.iconLottieJson)) {
                this.blankIcon = BlankIconDrawable.fromDrawable(this.romContext, this.iconDrawable, this.iconNightMode);
            } else {
                this.blankIcon = BlankIconDrawable.fromResource(this.romContext, this.blankIconResource, this.iconLottieJson);
            }
            List paths = this.svgPaths;
            if (paths != null) {
                this.blankIcon.setSvgPaths(paths);
            }
            HashMap pathMap = this.svgPathMap;
            if (pathMap != null) {
                this.blankIcon.setSvgPathMap(pathMap);
            }
            HashMap keyPathMap = this.lottieKeyPathMap;
            if (keyPathMap != null) {
                this.blankIcon.setLottieKeyPathMap(keyPathMap);
            }
            List keyPaths = this.lottieKeyPaths;
            if (keyPaths != null) {
                this.blankIcon.setLottieKeyPaths(keyPaths);
            }
            this.blankIconView.setImageDrawable(this.blankIcon.getDrawable());
            sIconDrawableInitialized = true;
        }
    }

    /**
     * Runs setup once per instance: spring effect, dark-mode opt-out, font weights, dimensions,
     * view rebuild and color subscription. updateViews must follow loadMarginDimensions because it
     * reads those sizes. Builder.create does not set initialized, so a first attach after create
     * repeats this setup.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.initialized) {
            setSpringEffect(true);
            disableForceDark();
            adaptFontSize();
            loadMarginDimensions();
            updateViews();
            observeSystemColor();
            this.initialized = true;
        }
    }

    /**
     * Forwards the new configuration to the responsive manager and re-registers color callbacks so
     * colors are applied for it.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.responsiveHelper.onConfigurationChanged(configuration);
        observeSystemColor();
    }

    /**
     * Clears the shared icon flag and the loop callbacks, so the next show through
     * initIconDrawable builds a fresh icon.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sIconDrawableInitialized = false;
        BlankIconDrawable blankIconDrawable = this.blankIcon;
        if (blankIconDrawable != null) {
            blankIconDrawable.clearAnimationCallbacks();
        }
    }

    /**
     * Any visibility other than VISIBLE (0) stops the icon animation and cancels a running
     * fade-in; the icon's system-color setting is refreshed on every change.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != 0) {
            BlankIconDrawable blankIconDrawable = this.blankIcon;
            if (blankIconDrawable != null) {
                blankIconDrawable.stop();
            }
            ValueAnimator valueAnimator = this.showAnimator;
            if (valueAnimator != null && valueAnimator.isRunning()) {
                this.showAnimator.cancel();
            }
        }
        BlankIconDrawable icon = this.blankIcon;
        if (icon != null) {
            icon.setAdaptToSystemColor(this.adaptToSystemColor);
        }
    }

    /**
     * Rebuilds the content from the current fields: clears old buttons, fills or hides the two
     * texts, builds either center buttons or a bottom button, then places the center block. Button
     * references are reset first, so getters return null for buttons this run does not build.
     */
    protected void updateViews() {
        this.centerButtonLayout.removeAllViews();
        this.bottomButtonLayout.removeAllViews();
        this.centerButtonLayout.setVisibility(View.GONE);
        this.bottomButtonLayout.setVisibility(View.GONE);
        this.firstCenterButton = null;
        this.secondCenterButton = null;
        this.bottomButton = null;
        // Reset so that only a bottom button built in this run reserves space.
        this.centerBottomMargin = 0;
        if (!this.useNewStyle) {
            ViewMarginUtils.setMarginStart(this.blankIconView, this.iconMargin);
            ViewMarginUtils.setMarginEnd(this.blankIconView, this.iconMargin);
        }
        CharSequence text = this.blankText;
        // The description is rebuilt as the main text, then a newline and the assist text, for
        // whichever of them are non-empty.
        this.contentDescriptionBuilder.setLength(0);
        if (!TextUtils.isEmpty(text)) {
            int fixedSize = this.blankTextFixedSize;
            // -1 means no fixed size, so the style-derived size from loadDimensions is used; both
            // values are raw pixels.
            if (fixedSize != -1) {
                this.blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fixedSize);
            } else {
                this.blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.blankTextSize);
            }
            int fontLevel = this.maxFontLevel;
            if (fontLevel != -1) {
                FontLevelUtils.limitFontLevel(this.romContext, this.blankTextView, fontLevel);
            }
            this.blankTextView.setText(text);
            this.textStateMap.put("blank_text", text);
            this.contentDescriptionBuilder.append(text);
            this.blankTextView.setVisibility(View.VISIBLE);
            // A custom color wins; otherwise the old style picks the day or night text color
            // resource, and the new style keeps the themed color.
            int textColor = this.blankTextColor;
            if (textColor != -1) {
                this.blankTextView.setTextColor(textColor);
            } else if (!this.useNewStyle) {
                this.blankTextView.setTextColor(this.romContext.getResources().getColor(DeviceUtils.isNightMode(this.romContext) ? BlankColors.blankTextColorNight : BlankColors.blankTextColor));
            }
            if (!this.useNewStyle) {
                ViewMarginUtils.setMarginTop(this.blankTextView, (int) this.blankTextMarginTop);
            }
        } else {
            this.blankTextView.setVisibility(View.GONE);
        }
        CharSequence assistText = this.blankAssistText;
        if (!TextUtils.isEmpty(assistText)) {
            this.blankAssistTextView.setText(assistText);
            this.textStateMap.put("blank_assist_text", assistText);
            this.contentDescriptionBuilder.append("\n").append(assistText);
            int fixedSize = this.assistTextFixedSize;
            if (fixedSize != -1) {
                this.blankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fixedSize);
            } else {
                this.blankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.blankAssistTextSize);
            }
            int fontLevel = this.maxFontLevel;
            if (fontLevel != -1) {
                FontLevelUtils.limitFontLevel(this.romContext, this.blankAssistTextView, fontLevel);
            }
            int textColor = this.assistTextColor;
            if (textColor != -1) {
                this.blankAssistTextView.setTextColor(textColor);
            } else if (!this.useNewStyle) {
                this.blankAssistTextView.setTextColor(this.romContext.getResources().getColor(DeviceUtils.isNightMode(this.romContext) ? BlankColors.blankTextColorNight : BlankColors.blankTextColor));
            }
            this.blankAssistTextView.setVisibility(View.VISIBLE);
        } else {
            this.blankAssistTextView.setVisibility(View.GONE);
        }
        // Left unchanged when both texts are empty, so an earlier description stays on the layout.
        if (this.contentDescriptionBuilder.length() > 0) {
            this.blankContentLayout.setContentDescription(this.contentDescriptionBuilder.toString());
        }
        // Center buttons take precedence: the bottom button is built only when both center texts
        // are empty, and never in the new style.
        if (TextUtils.isEmpty(this.firstButtonText) && TextUtils.isEmpty(this.secondButtonText)) {
            if (!TextUtils.isEmpty(this.bottomButtonText) && !this.useNewStyle) {
                // Example: a 48 px button with a 24 px margin reserves 72 px, used for both
                // margins of the center block and as the threshold in onLayout.
                this.centerBottomMargin = this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonHeight) + this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonMargin);
                this.bottomButtonLayout.setVisibility(View.VISIBLE);
                ViewMarginUtils.setMarginBottom(this.bottomButtonLayout, this.bottomButtonMargin);
                ViewMarginUtils.setMarginTop(this.bottomButtonLayout, this.bottomButtonPadding);
                this.bottomButton = BlankButton.create(this.romContext, 4);
                this.bottomButton.setButtonStyle(this.bottomButtonColor, this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonTextSize), this.buttonAutoFit);
                this.bottomButton.setMinHeight(this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonHeight));
                this.bottomButton.setMaxWidth(this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonWidth));
                this.bottomButton.setButtonWidth(this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonWidth));
                this.bottomButton.setText(this.bottomButtonText);
                this.bottomButton.getButtonView().setOnClickListener(this.bottomButtonClickListener);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.romContext.getResources().getDimensionPixelSize(BlankDimens.bottomButtonWidth), -2);
                // addRule(12) is RelativeLayout.ALIGN_PARENT_BOTTOM, pinning the button to the
                // bottom of its container; width is the fixed bottom button width and height wraps
                // content.
                layoutParams.addRule(12);
                this.bottomButtonLayout.addView(this.bottomButton.getButtonView(), layoutParams);
            }
        } else {
            this.centerButtonLayout.setVisibility(View.VISIBLE);
            if (!this.useNewStyle) {
                ViewMarginUtils.setMarginTop(this.centerButtonLayout, this.centerButtonMargin);
            }
            this.centerButtonLayout.setOrientation(this.orientation);
            // Style code for the second button; the first button computes the same choice inline
            // from useNewStyle and the large style mode.
            int buttonStyle = 3;
            if (!TextUtils.isEmpty(this.firstButtonText)) {
                this.firstCenterButton = BlankButton.create(this.romContext, !this.useNewStyle ? StyleModeUtils.isLargeStyle() ? 5 : 3 : 0);
                this.firstCenterButton.setUseDefaultColor(this.useDefaultButtonColor);
                this.firstCenterButton.setButtonStyle(this.centerButtonColor, this.romContext.getResources().getDimensionPixelSize(BlankDimens.centerButtonTextSize), this.buttonAutoFit);
                if (!this.useNewStyle) {
                    this.firstCenterButton.setMinHeight(this.centerButtonMinHeight);
                    this.firstCenterButton.setMaxWidth(this.centerButtonHeight);
                }
                this.firstCenterButton.setText(this.firstButtonText);
                this.firstCenterButton.getButtonView().setOnClickListener(this.firstButtonClickListener);
                // Stacked buttons fill the row width (-1 is MATCH_PARENT) and wrap their height;
                // side by side they fill the row height, wrap their width and start from the
                // horizontal button width.
                FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(-1, -2);
                if (this.orientation == 1) {
                    this.firstCenterButton.setButtonWidth(this.centerButtonWidth);
                } else {
                    firstParams.height = -1;
                    firstParams.width = -2;
                    this.firstCenterButton.setButtonWidth(this.romContext.getResources().getDimensionPixelSize(!this.useNewStyle ? BlankDimens.centerButtonHorizontalWidth : BlankDimens.centerButtonHorizontalWidthNewStyle));
                    this.centerButtonLayout.setMinimumHeight(this.centerButtonMinHeight);
                }
                this.firstCenterButton.getButtonView().setLayoutParams(firstParams);
                this.centerButtonLayout.addView(this.firstCenterButton.getButtonView());
            }
            if (!TextUtils.isEmpty(this.secondButtonText)) {
                Context context = this.romContext;
                if (!this.useNewStyle) {
                    if (StyleModeUtils.isLargeStyle()) {
                        buttonStyle = 5;
                    }
                } else {
                    buttonStyle = 0;
                }
                this.secondCenterButton = BlankButton.create(context, buttonStyle);
                this.secondCenterButton.setUseDefaultColor(this.useDefaultButtonColor);
                this.secondCenterButton.setButtonStyle(this.centerButtonColor, this.romContext.getResources().getDimensionPixelSize(BlankDimens.centerButtonTextSize), this.buttonAutoFit);
                if (!this.useNewStyle) {
                    this.secondCenterButton.setMinHeight(this.centerButtonMinHeight);
                    this.secondCenterButton.setMaxWidth(this.centerButtonHeight);
                }
                this.secondCenterButton.setText(this.secondButtonText);
                this.secondCenterButton.getButtonView().setOnClickListener(this.secondButtonClickListener);
                // Two parameter objects carry identical values; which one is attached depends only
                // on the app's target SDK further down.
                final ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
                final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                final int buttonSpacing = this.romContext.getResources().getDimensionPixelSize(!this.useNewStyle ? BlankDimens.centerButtonSpacing : BlankDimens.centerButtonSpacingNewStyle);
                final int sidePadding = this.romContext.getResources().getDimensionPixelSize(!this.useNewStyle ? BlankDimens.centerButtonSidePadding : BlankDimens.centerButtonSidePaddingNewStyle);
                // Stacked, the spacing is a top margin and the width is forced only on wide
                // screens; side by side, the spacing goes on the leading side, right in RTL and
                // left otherwise.
                if (this.orientation == 1) {
                    linearLayoutParams.topMargin = this.secondButtonMargin;
                    marginLayoutParams.topMargin = this.secondButtonMargin;
                    if (DeviceUtils.isWideScreen(this.romContext)) {
                        this.secondCenterButton.setButtonWidth(this.centerButtonWidth);
                    }
                } else {
                    linearLayoutParams.height = -1;
                    linearLayoutParams.width = -2;
                    marginLayoutParams.height = -1;
                    marginLayoutParams.width = -2;
                    this.centerButtonLayout.setMinimumHeight(this.centerButtonMinHeight);
                    if (isRtl()) {
                        linearLayoutParams.rightMargin = buttonSpacing;
                        marginLayoutParams.rightMargin = buttonSpacing;
                    } else {
                        linearLayoutParams.leftMargin = buttonSpacing;
                        marginLayoutParams.leftMargin = buttonSpacing;
                    }
                    if (!this.useNewStyle) {
                        this.secondCenterButton.setButtonWidth(this.romContext.getResources().getDimensionPixelSize(BlankDimens.centerButtonHorizontalWidth));
                    }
                    // Balancing needs both views measured, so it runs from a global layout
                    // listener on the second button that removes itself once it has acted.
                    if (this.firstCenterButton != null) {
                        //横向排列时两个按钮等宽，超出可用宽度则平分
                        this.secondCenterButton.getButtonView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Both widths 0 means not measured yet, so the listener stays for
                                // the next pass; it is removed without change when the first width
                                // is 0, or when both are equal and fit.
                                BlankButton firstButton = VBlankView.this.firstCenterButton;
                                if (firstButton != null && VBlankView.this.secondCenterButton != null) {
                                    View firstView = firstButton.getButtonView();
                                    View secondView = VBlankView.this.secondCenterButton.getButtonView();
                                    int width = firstView.getWidth();
                                    int secondWidth = secondView.getWidth();
                                    if (width > 0 || secondWidth > 0) {
                                        // Example: side padding 20, spacing 10 and widths 200 and
                                        // 300 occupy 550 px; in a 600 px view they fit but differ,
                                        // so balancing goes on.
                                        int totalOccupiedWidth = (sidePadding * 2) + buttonSpacing + width + secondWidth;
                                        LogUtils.logDebug("VBaseBlankView", "=== blank_operate Layout Info ===\nmCenterOperate width    : " + width + "\nmCenterOperate1 width   : " + secondWidth + "\nmBlankCenterLayout width: " + VBlankView.this.inflatedView.getWidth() + "\nparent getWidth()       : " + VBlankView.this.getWidth() + "\ntotalOccupiedWidth      : " + totalOccupiedWidth + "_vblank_6.0.1.12");
                                        if (width <= 0 || (secondWidth == width && totalOccupiedWidth <= VBlankView.this.inflatedView.getWidth())) {
                                            secondView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            return;
                                        }
                                        // Continuing the example: (600 - 40 - 10) / 2 = 275 is
                                        // below 300, so both become 275. In a 1000 px view half is
                                        // 475, wider than both, so both take the wider 300.
                                        int halfWidth = ((VBlankView.this.inflatedView.getWidth() - (sidePadding * 2)) - buttonSpacing) / 2;
                                        if (halfWidth <= width || halfWidth <= secondWidth) {
                                            VBlankView.this.firstCenterButton.setButtonWidth(halfWidth);
                                            VBlankView.this.secondCenterButton.setButtonWidth(halfWidth);
                                            ViewGroup.LayoutParams firstParams = firstView.getLayoutParams();
                                            firstParams.width = halfWidth;
                                            firstView.setLayoutParams(firstParams);
                                            ViewGroup.LayoutParams secondParams = secondView.getLayoutParams();
                                            secondParams.width = halfWidth;
                                            secondView.setLayoutParams(secondParams);
                                        } else {
                                            int max = Math.max(width, secondWidth);
                                            ViewGroup.LayoutParams secondParams = secondView.getLayoutParams();
                                            secondParams.width = max;
                                            secondView.setLayoutParams(secondParams);
                                            ViewGroup.LayoutParams firstParams = firstView.getLayoutParams();
                                            firstParams.width = max;
                                            firstView.setLayoutParams(firstParams);
                                        }
                                        secondView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            }
                        });
                    }
                }
                // A target SDK above 23 attaches the MarginLayoutParams; otherwise the
                // LinearLayout params are used.
                if (getContext().getApplicationInfo().targetSdkVersion > 23) {
                    this.secondCenterButton.getButtonView().setLayoutParams(marginLayoutParams);
                } else {
                    this.secondCenterButton.getButtonView().setLayoutParams(linearLayoutParams);
                }
                this.centerButtonLayout.addView(this.secondCenterButton.getButtonView());
            }
        }
        // Both margins reserve the bottom button space; the block is centered by rule unless
        // pageCenterVertical applies outside picture mode, where onLayout supplies the top margin
        // instead.
        ViewGroup.LayoutParams centerLayoutParams = this.blankCenterLayout.getLayoutParams();
        if (centerLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) centerLayoutParams;
            centerParams.bottomMargin = this.centerBottomMargin;
            centerParams.topMargin = this.centerBottomMargin;
            if (!this.pageCenterVertical || this.pictureMode) {
                centerParams.topMargin = this.centerBottomMargin;
                centerParams.addRule(15);
            } else {
                centerParams.topMargin = 0;
                centerParams.removeRule(15);
            }
            this.blankCenterLayout.setLayoutParams(centerParams);
        }
        // Bound last so responsive callbacks, which adjust margins and the center layout, work on
        // the rebuilt views.
        this.responsiveHelper.bindListener(this);
    }

    /**
     * Loads the style-dependent sizes updateViews needs: the large style mode picks larger icon
     * margin, button sizes and padding, and small screens a narrower center button width. Ends
     * with loadDimensions for the text sizes and text top margin.
     */
    protected void loadMarginDimensions() {
        this.iconMargin = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.iconMarginLarge : BlankDimens.iconMargin);
        getOperationButtonMargin();
        this.centerButtonHeight = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.centerButtonHeightLarge : BlankDimens.centerButtonHeight);
        this.centerButtonWidth = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.centerButtonWidthLarge : this.isSmallScreen ? BlankDimens.centerButtonWidthSmallScreen : BlankDimens.centerButtonWidth);
        this.centerButtonMinHeight = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.centerButtonMinHeightLarge : BlankDimens.centerButtonMinHeight);
        this.bottomButtonPadding = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.bottomButtonPaddingLarge : BlankDimens.bottomButtonPadding);
        getBottomButtonMargin();
        loadDimensions(this.romContext, null);
    }

    /**
     * centerButtonMargin prefers the large value, then landscape, then default; secondButtonMargin
     * depends on the style and, in the new style, on small screens.
     */
    protected void getOperationButtonMargin() {
        int dimenId;
        int landscape = this.romContext.getResources().getConfiguration().orientation == 2 ? 1 : 0;
        this.centerButtonMargin = this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.operationButtonMarginLarge : landscape != 0 ? BlankDimens.operationButtonMarginLandscape : BlankDimens.operationButtonMargin);
        if (this.useNewStyle) {
            dimenId = this.isSmallScreen ? BlankDimens.secondButtonMarginNewStyleSmallScreen : BlankDimens.secondButtonMarginNewStyle;
        } else {
            dimenId = BlankDimens.secondButtonMargin;
        }
        this.secondButtonMargin = this.romContext.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Defaults to bottomButtonMargin; only in the large style mode and only when getContext() is
     * itself an Activity does it pick one of four variants by orientation and multi-window state.
     */
    protected void getBottomButtonMargin() {
        boolean inMultiWindow;
        int dimenId = BlankDimens.bottomButtonMargin;
        if (StyleModeUtils.isLargeStyle() && (getContext() instanceof Activity)) {
            int screenOrientation = getContext().getResources().getConfiguration().orientation;
            if (MultiWindowUtils.isInMultiWindow((Activity) getContext())) {
                inMultiWindow = true;
            } else {
                inMultiWindow = false;
            }
            if (screenOrientation == 2) {
                if (inMultiWindow) {
                    dimenId = BlankDimens.bottomButtonMarginLandscapeMultiWindow;
                } else {
                    dimenId = BlankDimens.bottomButtonMarginLandscapeLarge;
                }
            } else if (inMultiWindow) {
                dimenId = BlankDimens.bottomButtonMarginPortraitMultiWindow;
            } else {
                dimenId = BlankDimens.bottomButtonMarginPortraitLarge;
            }
        }
        this.bottomButtonMargin = this.romContext.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Same priority as loadDimensions, large then landscape then default, but a small screen
     * overrides all of them; used by the responsive margin update.
     */
    protected void getBlankTextMarginTop() {
        int landscape = 0;
        if (this.romContext.getResources().getConfiguration().orientation == 2) {
            landscape = 1;
        }
        this.blankTextMarginTop = (float) this.romContext.getResources().getDimensionPixelSize(StyleModeUtils.isLargeStyle() ? BlankDimens.blankTextMarginTopLarge : landscape != 0 ? BlankDimens.blankTextMarginTopLandscape : BlankDimens.blankTextMarginTop);
        if (this.isSmallScreen) {
            this.blankTextMarginTop = (float) this.romContext.getResources().getDimensionPixelSize(BlankDimens.blankTextMarginTopSmallScreen);
        }
    }

    /**
     * Old style sets weight level 60 on both texts in large mode and the default weight otherwise;
     * new style sets weight 500 on the main text only when DeviceUtils reports a ROM version of at
     * least 6.0.
     */
    protected void adaptFontSize() {
        if (!this.useNewStyle) {
            if (StyleModeUtils.isLargeStyle()) {
                FontWeightUtils.setWeightLevel(this.blankTextView, 60);
                FontWeightUtils.setWeightLevel(this.blankAssistTextView, 60);
            } else {
                FontWeightUtils.setDefaultWeight(this.blankTextView);
                FontWeightUtils.setDefaultWeight(this.blankAssistTextView);
            }
        } else if (DeviceUtils.getRomVersion(this.romContext) >= 6.0f) {
            FontWeightUtils.setWeight(this.blankTextView, 500);
        }
    }

    /**
     * Defers the show sequence to a later pass of the message loop through post. Unlike show, it
     * ignores forceShow and sets up no icon looping.
     */
    public void postShow() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!VBlankView.this.isShowAnimating) {
                    VBlankView.this.initIconDrawable();
                    VBlankView.this.hideContent();
                    if (VBlankView.this.getVisibility() == 0) {
                        VBlankView.this.setVisibility(View.GONE);
                    }
                    VBlankView.this.scrollTo(0, 0);
                    if (VBlankView.this.blankIcon != null) {
                        VBlankView.this.blankIcon.start();
                    }
                    VBlankView.this.showAnimator.start();
                }
            }
        });
    }

    /**
     * Restarts the show sequence: builds the icon if needed, zeroes content alpha, forces GONE,
     * scrolls to the top, starts the icon and then the fade-in, whose start callback makes the
     * view visible. Skipped while a fade-in runs unless forceShow is set.
     */
    public void show() {
        if (!this.isShowAnimating || this.forceShow) {
            initIconDrawable();
            hideContent();
            // Going GONE first triggers onVisibilityChanged, which stops the current icon
            // animation before this run starts it again.
            if (getVisibility() == 0) {
                setVisibility(View.GONE);
            }
            scrollTo(0, 0);
            BlankIconDrawable blankIconDrawable = this.blankIcon;
            if (blankIconDrawable != null) {
                // Each call with iconLoop set adds a callback that restarts the icon when it ends;
                // without looping, earlier callbacks are cleared so a previous loop stops.
                if (this.iconLoop) {
                    blankIconDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            VBlankView vBlankView = VBlankView.this;
                            if (vBlankView.iconLoop) {
                                vBlankView.blankIcon.start();
                            }
                        }
                    });
                } else {
                    blankIconDrawable.clearAnimationCallbacks();
                }
                this.blankIcon.start();
            }
            this.showAnimator.start();
        }
    }

    /**
     * Stops the icon, cancels an unfinished fade-in, then either starts the fade-out or, without
     * needDismissAnim, hides the view at once.
     */
    public void dismiss() {
        BlankIconDrawable blankIconDrawable = this.blankIcon;
        if (blankIconDrawable != null) {
            blankIconDrawable.stop();
        }
        ValueAnimator valueAnimator = this.showAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.showAnimator.cancel();
        }
        if (this.needDismissAnim) {
            ValueAnimator hideValueAnimator = this.hideAnimator;
            if (hideValueAnimator != null) {
                if (hideValueAnimator.isRunning()) {
                    this.hideAnimator.cancel();
                }
                this.hideAnimator.start();
            }
        } else if (getVisibility() == 0) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a public setSpringEffect taking a primitive boolean on the runtime class; this
     * method's own parameter is the boxed Boolean, so it is not that overload. Any lookup or
     * invoke failure is ignored, and nothing happens unless needSpring is true.
     */
    protected void setSpringEffect(Boolean enabled) {
        if (this.needSpring) {
            Class<?> cls = getClass();
            try {
                Method method = cls.getMethod("setSpringEffect", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(this, enabled);
            } catch (Exception e) {
            }
        }
    }

    public void setBlankViewListener(BlankViewListener blankViewListener) {
    }

    /**
     * Updates an already built bottom button at once; otherwise the listener is picked up when
     * updateViews builds it.
     */
    public void setBottomButtonClickListener(View.OnClickListener onClickListener) {
        this.bottomButtonClickListener = onClickListener;
        BlankButton bottomBlankButton = this.bottomButton;
        if (bottomBlankButton != null && bottomBlankButton.getButtonView() != null) {
            this.bottomButton.getButtonView().setOnClickListener(this.bottomButtonClickListener);
        }
    }

    /**
     * Read again by the next updateViews, updatePictureMode and onLayout.
     */
    public void setPageCenterVertical(boolean pageCenterVertical) {
        this.pageCenterVertical = pageCenterVertical;
    }

    public void setSvgPathMap(HashMap<String, Integer> hashMap) {
        this.svgPathMap = hashMap;
    }

    public void setSvgPaths(List<String> list) {
        this.svgPaths = list;
    }

    public void setLottieKeyPathMap(HashMap<String[], Integer> hashMap) {
        this.lottieKeyPathMap = hashMap;
    }

    public void setLottieKeyPaths(List<String[]> list) {
        this.lottieKeyPaths = list;
    }

    /**
     * Re-registers color callbacks so the background switches at once in the new style.
     */
    public void setBackgroundFollowSystemColor(boolean followSystemColor) {
        this.backgroundFollowSystemColor = followSystemColor;
        observeSystemColor();
    }

    /**
     * The margin on this view is applied only when pageCenterVertical is false; the value is
     * stored either way and added to the top margins computed in onLayout.
     */
    public void setTopSpace(int space) {
        if (!this.pageCenterVertical) {
            ViewMarginUtils.setMarginTop(this, space);
        }
        this.topSpace = space;
    }

    /**
     * Only sets the flag; setSpringEffect reads it during the first onAttachedToWindow, and
     * onTouchEvent on each touch.
     */
    public void setNestedScrollEnable(boolean enable) {
        setNeedSpring(enable);
    }

    public void setNeedSpring(boolean needSpring) {
        this.needSpring = needSpring;
    }

    /**
     * Updates the text and description at once without rebuilding or changing visibility; the
     * description becomes the main text, then a space and the last assist text if one is stored.
     */
    public void setBlankText(CharSequence charSequence) {
        this.blankText = charSequence;
        this.blankTextView.setText(this.blankText);
        this.contentDescriptionBuilder.setLength(0);
        StringBuilder sb = this.contentDescriptionBuilder;
        sb.append(this.blankText);
        sb.append(this.textStateMap.get("blank_assist_text") != null ? " " + this.textStateMap.get("blank_assist_text") : "");
        this.textStateMap.put("blank_text", this.blankText);
        if (this.blankContentLayout != null && this.contentDescriptionBuilder.length() > 0) {
            this.blankContentLayout.setContentDescription(this.contentDescriptionBuilder.toString());
        }
    }

    /**
     * A non-empty value is shown and the description rebuilt as a space, the main text, a newline
     * and the assist text. An empty value only hides the view, leaving the description and stored
     * assist text as they were.
     */
    public void setBlankAssistText(CharSequence charSequence) {
        this.blankAssistText = charSequence;
        if (!TextUtils.isEmpty(charSequence)) {
            this.blankAssistTextView.setText(this.blankAssistText);
            this.blankAssistTextView.setVisibility(View.VISIBLE);
            this.contentDescriptionBuilder.setLength(0);
            this.contentDescriptionBuilder.append(this.textStateMap.get("blank_text") != null ? " " + this.textStateMap.get("blank_text") : "").append("\n").append(charSequence);
            this.textStateMap.put("blank_assist_text", charSequence);
            if (this.blankContentLayout != null && this.contentDescriptionBuilder.length() > 0) {
                this.blankContentLayout.setContentDescription(this.contentDescriptionBuilder.toString());
                return;
            }
            return;
        }
        this.blankAssistTextView.setVisibility(View.GONE);
    }

    /**
     * Read by dismiss at the time it is called.
     */
    public void setNeedDismissAnim(boolean needDismissAnim) {
        this.needDismissAnim = needDismissAnim;
    }

    public void setMaxFontLevel(int level) {
        this.maxFontLevel = level;
    }

    /**
     * rootClickTarget is the view with id blankRoot found during construction; the listener is
     * also kept in a field.
     */
    public void setRootViewOnClickListener(View.OnClickListener onClickListener) {
        this.rootViewClickListener = onClickListener;
        View view = this.rootClickTarget;
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public interface BlankViewListener {

    }

    /**
     * After normal layout, repositions the center block through its top margin. Each branch writes
     * params only when the margin differs, because setLayoutParams requests another layout and an
     * unconditional write would make every pass schedule the next.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int centeredTop;
        super.onLayout(changed, left, top, right, bottom);
        LogUtils.logDebug("VBaseBlankView", "onLayout-mPageCenterVertical:" + this.pageCenterVertical + " centerBottom is " + this.centerBottomMargin);
        if (!this.pageCenterVertical || this.pictureMode) {
            // With no bottom reserve, rule-based centering stays; only picture mode with free-form
            // adaptation pins the block at the free-form margin plus topSpace.
            if (this.centerBottomMargin <= 0) {
                if (this.pictureMode && this.adaptFreeForm && isFreeFormMode()) {
                    int freeFormTopMargin = getFreeFormTopMargin() + this.topSpace;
                    ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                        if (centerParams.topMargin != freeFormTopMargin) {
                            centerParams.topMargin = freeFormTopMargin;
                            centerParams.bottomMargin = this.centerBottomMargin;
                            centerParams.removeRule(15);
                            this.blankCenterLayout.setLayoutParams(centerParams);
                        }
                    }
                }
            } else {
                // With a bottom reserve, the block is centered by rule when the leftover height
                // holds the reserve twice, else pushed up. Example: height 1000, topSpace 0,
                // content 700, reserve 200: leftover 300 is under 400, so the top margin becomes
                // max(300 - 200, 0) = 100.
                int height = this.blankCenterLayout.getHeight();
                int layoutHeight = bottom - top;
                int remainingHeight = (layoutHeight - this.topSpace) - height;
                if (remainingHeight >= this.centerBottomMargin * 2) {
                    ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                        // A top margin of -1 marks that rule-based centering is already applied,
                        // so later passes skip the write.
                        if (centerParams.topMargin != -1) {
                            centerParams.topMargin = -1;
                            centerParams.bottomMargin = this.centerBottomMargin;
                            centerParams.addRule(15);
                            this.blankCenterLayout.setLayoutParams(centerParams);
                        }
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                        int max = Math.max(remainingHeight - this.centerBottomMargin, 0) + this.topSpace;
                        if (centerParams.topMargin != max) {
                            centerParams.topMargin = max;
                            centerParams.bottomMargin = this.centerBottomMargin;
                            centerParams.removeRule(15);
                            this.blankCenterLayout.setLayoutParams(centerParams);
                        }
                    }
                }
            }
        } else {
            // pageCenterVertical outside picture mode aims the block's middle at the physical
            // screen's middle. availableHeight is what is left after the bottom reserve and
            // topSpace; if content does not fit, the block sits at topSpace.
            int contentHeight = this.blankCenterLayout.getHeight();
            int layoutHeight = bottom - top;
            int heightWithoutBottom = layoutHeight - this.centerBottomMargin;
            int topOffset = this.topSpace;
            int availableHeight = heightWithoutBottom - topOffset;
            if (availableHeight > contentHeight) {
                int windowCenter = getFullScreenHeight() / 2;
                int[] layoutLocation = new int[2];
                getLocationOnScreen(layoutLocation);
                // A negative screen y leaves the params as they are for this pass.
                if (layoutLocation[1] < 0) {
                    LogUtils.logDebug("VBaseBlankView", "onLayout layoutLocation[1] is " + layoutLocation[1]);
                    return;
                }
                // Screen centering applies only when this view spans the screen's middle row.
                // Example: screen 2400 px, view at y 200 and 2000 px tall, content 600 px:
                // centerMarginTop = 1200 - 200 - 300 = 700.
                if (layoutLocation[1] < windowCenter && layoutHeight + layoutLocation[1] > windowCenter) {
                    int[] contentLocation = new int[2];
                    this.blankCenterLayout.getLocationOnScreen(contentLocation);
                    int halfContentHeight = contentHeight / 2;
                    int pageCenterY = windowCenter - halfContentHeight;
                    int centerMarginTop = (windowCenter - layoutLocation[1]) - halfContentHeight;
                    if (LogUtils.isDebug) {
                        LogUtils.logDebug("VBaseBlankView", "windowCenter : " + windowCenter + " layoutHeight : " + layoutHeight + " contentHeight : " + contentHeight + " layoutScreenY : " + layoutLocation[1] + " | contentScreenY : " + contentLocation[1] + " pageCenterY : " + pageCenterY + " centerMarginTop : " + centerMarginTop + "_vblank_6.0.1.12");
                    }
                    // A margin that would put the block above the view or past the available space
                    // falls back to centering within this view's own height.
                    if (centerMarginTop <= 0 || centerMarginTop >= availableHeight - contentHeight) {
                        ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                            // Half the free height, unless that half would reach into the bottom
                            // reserve; then the block ends right at the reserve. Example: height
                            // 1000, content 600 gives 200; with a reserve of 250 it gives 400 -
                            // 250 = 150.
                            int freeSpace = layoutHeight - contentHeight;
                            int halfFreeSpace = freeSpace / 2;
                            int bottomMargin = this.centerBottomMargin;
                            if (halfFreeSpace <= bottomMargin) {
                                centeredTop = freeSpace - bottomMargin;
                            } else {
                                centeredTop = halfFreeSpace;
                            }
                            int newTopMargin = centeredTop + topOffset;
                            if (centerParams.topMargin != newTopMargin) {
                                centerParams.topMargin = newTopMargin;
                                centerParams.bottomMargin = bottomMargin;
                                centerParams.removeRule(15);
                                this.blankCenterLayout.setLayoutParams(centerParams);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                        int currentTopMargin = centerParams.topMargin;
                        int newTopMargin = centerMarginTop + this.topSpace;
                        if (currentTopMargin != newTopMargin) {
                            centerParams.topMargin = newTopMargin;
                            centerParams.bottomMargin = this.centerBottomMargin;
                            centerParams.removeRule(15);
                            this.blankCenterLayout.setLayoutParams(centerParams);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // The view does not cross the screen's middle, so the same within-view centering
                // as the fallback above is used.
                ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                    int freeSpace = layoutHeight - contentHeight;
                    int halfFreeSpace = freeSpace / 2;
                    int bottomMargin = this.centerBottomMargin;
                    if (halfFreeSpace <= bottomMargin) {
                        freeSpace -= bottomMargin;
                    } else {
                        freeSpace = halfFreeSpace;
                    }
                    int newTopMargin = freeSpace + this.topSpace;
                    if (centerParams.topMargin != newTopMargin) {
                        centerParams.topMargin = newTopMargin;
                        centerParams.bottomMargin = bottomMargin;
                        centerParams.removeRule(15);
                        this.blankCenterLayout.setLayoutParams(centerParams);
                        return;
                    }
                    return;
                }
                return;
            }
            ViewGroup.LayoutParams layoutParams = this.blankCenterLayout.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) layoutParams;
                if (centerParams.topMargin != topOffset) {
                    centerParams.topMargin = topOffset;
                    centerParams.bottomMargin = this.centerBottomMargin;
                    centerParams.removeRule(15);
                    this.blankCenterLayout.setLayoutParams(centerParams);
                }
            }
        }
    }

    //通过反射读取自由窗口任务信息
    protected Bundle getFreeModeBundle() {
        // Gets the window manager service from WindowManagerGlobal by reflection and asks it for
        // its free-form task list, using the Bundle in the first entry. Returns null when the list
        // is empty or any reflective step throws, which callers treat as no free-form data.
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method declaredMethod = cls.getDeclaredMethod("getWindowManagerService");
            declaredMethod.setAccessible(true);
            Object windowManagerService = declaredMethod.invoke(cls);
            Method tasksMethod = windowManagerService.getClass().getDeclaredMethod("getVivoFreeformTasks");
            tasksMethod.setAccessible(true);
            List list = (List) tasksMethod.invoke(windowManagerService);
            if (!CollectionUtils.isEmpty(list)) {
                return (Bundle) list.get(0);
            }
            return null;
        } catch (Exception e) {
            LogUtils.logDebug("VBaseBlankView", "getFreeModeBundle error");
            return null;
        }
    }

    /**
     * Uses the display's real size, which includes system bars, so centering is against the
     * physical screen rather than the app window.
     */
    protected int getFullScreenHeight() {
        Display defaultDisplay = ((WindowManager) this.romContext.getSystemService("window")).getDefaultDisplay();
        Rect rect = new Rect();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        rect.set(0, 0, point.x, point.y);
        return rect.height();
    }

    /**
     * True when the single child plus vertical padding is taller than this view, meaning there is
     * something to scroll.
     */
    public boolean isContentOverflow() {
        View childAt = getChildAt(0);
        return childAt != null && getHeight() < childAt.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Touches are handled by the scroll view only when spring is enabled or content overflows;
     * otherwise returning false leaves the event unconsumed so it propagates to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.needSpring || isContentOverflow()) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Lets show restart even while a fade-in is still running.
     */
    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    /**
     * Null when no Activity was found during construction.
     */
    @Override
    public Activity getResponsiveSubject() {
        return this.hostActivity;
    }

    public View getIconView() {
        return this.blankIconView;
    }

    public TextView getBlankTextView() {
        return this.blankTextView;
    }

    public TextView getBlankAssistTextView() {
        return this.blankAssistTextView;
    }

    public View getCenterButtonLayout() {
        return this.centerButtonLayout;
    }

    /**
     * Null until updateViews builds this button, and after a rebuild that left it out.
     */
    public View getFirstCenterButtonView() {
        BlankButton firstButton = this.firstCenterButton;
        if (firstButton == null || firstButton.getButtonView() == null) {
            return null;
        }
        return this.firstCenterButton.getButtonView();
    }

    public View getSecondCenterButtonView() {
        BlankButton secondButton = this.secondCenterButton;
        if (secondButton == null || secondButton.getButtonView() == null) {
            return null;
        }
        return this.secondCenterButton.getButtonView();
    }

    public View getBottomButtonView() {
        BlankButton bottomBlankButton = this.bottomButton;
        if (bottomBlankButton == null || bottomBlankButton.getButtonView() == null) {
            return null;
        }
        return this.bottomButton.getButtonView();
    }

    public View getBlankCenterLayout() {
        return this.blankCenterLayout;
    }

    /**
     * Read when updateViews builds center buttons; buttons already built keep their color.
     */
    public void setUseDefaultButtonColor(boolean useDefaultButtonColor) {
        this.useDefaultButtonColor = useDefaultButtonColor;
    }

    /**
     * Configuration front end for an existing view: each setter writes fields directly and returns
     * the builder, and nothing changes on screen until create() reruns dimension loading,
     * updateViews and color registration. Setters do nothing when the view is null.
     */
    public static class Builder {
        private VBlankView blankView;

        public Builder(VBlankView vBlankView) {
            this.blankView = vBlankView;
        }

        /**
         * Same setup chain as the first attach, without the spring, dark-mode and font weight
         * steps.
         */
        public VBlankView create() {
            this.blankView.loadMarginDimensions();
            this.blankView.updateViews();
            this.blankView.observeSystemColor();
            return this.blankView;
        }

        /**
         * Restores every configurable field to its default. Icon source setters invalidate the
         * icon only when the value changes, while setIconDrawable(null) always invalidates it.
         */
        public Builder reset() {
            setIconLottieJson("");
            setIconResource(0);
            setBlankText2("");
            setAssistText("");
            setCenterButtons("", "", null, null);
            setOrientation(1);
            setPageCenterVertical2(false);
            setCenterButtonColor(0);
            setBottomButton("", null);
            setBottomButtonColor(0);
            setButtonAutoFit(true);
            setIconDrawable(null);
            setBlankTextColor(-1);
            setAssistTextColor(-1);
            setBlankTextSize(-1);
            setAssistTextSize(-1);
            setIconLoop(false);
            // Uses the static value captured by the most recent VBlankView construction.
            setUseDefaultButtonColor2(VBlankView.sUseDefaultButtonColor);
            setMaxFontLevel2(-1);
            setBackgroundFollowSystemColor2(true);
            return this;
        }

        public Builder setBlankText2(CharSequence text) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.blankText = text;
            }
            return this;
        }

        public Builder setAssistText(CharSequence text) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.blankAssistText = text;
            }
            return this;
        }

        public Builder setCenterButtons(CharSequence firstText, CharSequence secondText, View.OnClickListener firstListener, View.OnClickListener secondListener) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.firstButtonText = firstText;
                this.blankView.secondButtonText = secondText;
                this.blankView.firstButtonClickListener = firstListener;
                this.blankView.secondButtonClickListener = secondListener;
            }
            return this;
        }

        public Builder setOrientation(int orientation) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.orientation = orientation;
            }
            return this;
        }

        public Builder setPageCenterVertical2(boolean pageCenterVertical) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.pageCenterVertical = pageCenterVertical;
            }
            return this;
        }

        public Builder setBackgroundFollowSystemColor2(boolean followSystemColor) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.backgroundFollowSystemColor = followSystemColor;
            }
            return this;
        }

        public Builder setCenterButtonColor(int color) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.centerButtonColor = color;
            }
            return this;
        }

        public Builder setBottomButton(CharSequence text, View.OnClickListener onClickListener) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.bottomButtonText = text;
                this.blankView.bottomButtonClickListener = onClickListener;
            }
            return this;
        }

        public Builder setUseDefaultButtonColor2(boolean useDefaultButtonColor) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.useDefaultButtonColor = useDefaultButtonColor;
            }
            return this;
        }

        public Builder setBottomButtonColor(int color) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.bottomButtonColor = color;
            }
            return this;
        }

        /**
         * Ignored while adaptToSystemColor is false; setAdaptToSystemColor sets both flags
         * together.
         */
        public Builder setButtonAutoFit(boolean autoFit) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null && vBlankView.adaptToSystemColor) {
                this.blankView.buttonAutoFit = autoFit;
            }
            return this;
        }

        public Builder setAdaptToSystemColor(boolean adapt) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.adaptToSystemColor = adapt;
                this.blankView.buttonAutoFit = adapt;
            }
            return this;
        }

        /**
         * Always invalidates, even for the same drawable, so the next show rebuilds the icon.
         */
        public Builder setIconDrawable(Drawable drawable) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.iconDrawable = drawable;
                vBlankView.invalidateIcon();
            }
            return this;
        }

        /**
         * Invalidating only on change keeps a built icon when the same resource is set again.
         */
        public Builder setIconResource(int resId) {
            VBlankView vBlankView = this.blankView;
            if (!(vBlankView == null || vBlankView.blankIconResource == resId)) {
                this.blankView.blankIconResource = resId;
                this.blankView.invalidateIcon();
            }
            return this;
        }

        /**
         * Compared with equals called on the argument, so the argument must be non-null.
         */
        public Builder setIconLottieJson(String json) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null && !json.equals(vBlankView.iconLottieJson)) {
                this.blankView.iconLottieJson = json;
                this.blankView.invalidateIcon();
            }
            return this;
        }

        public Builder setIconLoop(boolean loop) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.iconLoop = loop;
            }
            return this;
        }

        public Builder setBlankTextColor(int color) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.blankTextColor = color;
            }
            return this;
        }

        /**
         * Pixel size; -1 restores the style-derived size.
         */
        public Builder setBlankTextSize(int size) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.blankTextFixedSize = size;
            }
            return this;
        }

        public Builder setAssistTextColor(int color) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.assistTextColor = color;
            }
            return this;
        }

        public Builder setAssistTextSize(int size) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.assistTextFixedSize = size;
            }
            return this;
        }

        /**
         * -1 turns off the font level limit applied in updateViews.
         */
        public Builder setMaxFontLevel2(int level) {
            VBlankView vBlankView = this.blankView;
            if (vBlankView != null) {
                vBlankView.maxFontLevel = level;
            }
            return this;
        }
    }
}
