/*
 * A list heading row that draws a title at the start, plus an optional summary, loading spinner,
 * arrow, or widget (icon, arrow, chevron or text) at the end. Nearly every method first checks
 * isNewImplEnabled; when it is false, the call goes to the ListItemStateHelper built in the
 * constructor and nothing else runs. Otherwise the constructor reads sizes and styled attributes,
 * and initChildViews creates the title and arrow. onMeasure splits the free width between title
 * and summary and drives the row height through setMinimumHeight. onLayout then places the
 * children end-first, because each later child is positioned against the edges of earlier ones.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.resources.AccessHighTextManager;
import imageloader.ImageLoader;
import ui.icons.ComponentIconSize;
import ui.icons.IconSize;

import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.DrawableColorUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.OverlayController;
import com.torviria.core.utils.PixelUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.RomUtils;
import com.torviria.core.utils.TextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewUtils;

import java.util.HashMap;

/**
 * Fills and positions the mTitleView, mSummaryView, mArrowView, mCustomWidgetView and mProgressBar
 * fields that come from BaseListItemView, using its padding and margin fields.
 */
public class VListHeading extends BaseListItemView {

    /**
     * Text widget made by createWidgetView for type 19; it is also installed as mCustomWidgetView
     * through setWidgetView.
     */
    private View customWidgetView;
    /**
     * iconView, arrowView and chevronView each hold the last view createWidgetView built for types
     * 16, 17 and 18. A later call replaces the reference; it does not reuse the old view.
     */
    private ImageView iconView;
    private ImageView arrowView;
    private ImageView chevronView;

    /**
     * Drawable ids kept so onConfigurationChanged can reload the matching image from resources.
     */
    private int iconResId;
    private int arrowResId;
    private int chevronResId;
    /**
     * When true, isHeadingWidgetType treats every widget type as a heading type, and setWidgetType
     * applies the content-heading title color.
     */
    private boolean contentHeading = false;
    /**
     * Captured once in the constructor from RomUtils.isNewRomStyle and never refreshed. It only
     * affects the chevron color chosen in createWidgetView.
     */
    private boolean nightMode = false;
    /**
     * Raw map reused for every chevron: it is cleared and refilled with one "ARROW_DOWN_NORMAL"
     * entry before DrawableColorUtils.applyColorMap reads it.
     */
    private HashMap colorMap = new HashMap<>();;

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Full constructor; the shorter ones pass 0 for defStyleAttr and defStyleRes. The styled
     * attributes are read with defStyleRes fixed at 0, whatever value is passed here.
     */
    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With the new implementation off, the helper becomes both mStateHelper and
        // mLegacyDelegate, and the constructor returns before any field below is set.
        if (!isNewImplEnabled(context)) {
            mStateHelper = new ListItemStateHelper(context, attrs, defStyleAttr, defStyleRes,VListHeading.this);
            mLegacyDelegate = mStateHelper;
            return;
        }

        nightMode = RomUtils.isNewRomStyle(mContext);

        // Sizes are loaded before the attributes are applied. setLoadingVisible needs loadingSize,
        // and createWidgetView needs minHeight and iconWidth for its layout params.
        minHeight = ResUtils.getDimensionPixelSize(mContext, BaseListItemView.sIsLargeScreen ? ListItemDimens.minHeightLarge : ListItemDimens.minHeight);
        iconWidth = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.iconWidth);
        loadingSize = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.loadingSize);
        summaryMaxWidth = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.summaryMaxWidth);
        extraPaddingTop = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.extraPaddingTop);
        extraPaddingBottom = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.extraPaddingBottom);

        // Sets the starting floor for the row height; onMeasure later raises or replaces it from
        // the children's heights.
        setMinimumHeight(minHeight);

        int resId;
        TypedArray array = context.obtainStyledAttributes(attrs, ListItemStyleable.listHeading, defStyleAttr, 0);

        resId = ListItemStyleable.listHeadingTitle;
        if (array.hasValue(resId)) {
            setTitle(array.getString(resId));
        }

        resId = ListItemStyleable.listHeadingLoading;
        if (array.hasValue(resId)) {
            setLoadingVisible(array.getBoolean(resId, false));
        }

        resId = ListItemStyleable.listHeadingSummary;
        if (array.hasValue(resId)) {
            setSummary(array.getString(resId));
        }

        // A widget type from XML is resolved in three steps. First, a built-in view from
        // createWidgetView. Next, for type 4, a layout resource (only if listHeadingWidgetLayout
        // is set). Otherwise, the base class handles the type.
        resId = ListItemStyleable.listHeadingWidgetType;
        if (array.hasValue(resId)) {
            // Defaults to 1 only if the stored value can't be read as an int; hasValue has already
            // confirmed an entry exists.
            int widgetType = array.getInt(resId, 1);
            View view = createWidgetView(widgetType, array);
            if (view != null) {
                // Built-in views for types 16 to 19 are all installed under type 4, which is why
                // getWidgetType cannot tell them apart; currentWidgetType keeps the real type for
                // layout.
                setWidgetView(4, view);
            } else {
                if (widgetType == 4) {
                    resId = ListItemStyleable.listHeadingWidgetLayout;
                    if (array.hasValue(resId)) {
                        setWidgetResource(widgetType, array.getResourceId(resId, 0));
                    }
                } else {
                    // Reached only for types createWidgetView doesn't build. setWidgetType calls
                    // createWidgetView again, gets null again, and hands the type to the base
                    // class.
                    setWidgetType(widgetType);
                }
            }
        }

        resId = ListItemStyleable.listHeadingContent;
        if (array.hasValue(resId)) {
            contentHeading = array.getBoolean(resId, false);
        }
        // Arrow tint used by applySystemColor's setViewDefaultColor callback until
        // setArrowBlueWidgetColor replaces it.
        defaultArrowTint = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(mContext));

        //设置标题允许无障碍
        setAccessibilityHeading(true);
        // Must stay after the widget block, because createWidgetView reads listHeadingWidgetText
        // from this same array for type 19.
        array.recycle();
    }

    /**
     * Last type passed to createWidgetView, set even for types that produce no view. layoutWidget
     * uses it to pick offsets and top margins.
     */
    private int currentWidgetType;

    /**
     * Creates the end arrow once and adds it hidden. Callers make it visible later; onMeasure and
     * onLayout skip it while it is GONE.
     */
    private void createArrowView() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.createArrowView();
            return;
        }
        // Guarded so repeated calls from initChildViews add only one arrow child.
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(ListItemIds.arrow);
            mArrowView.setVisibility(GONE);

            if (!isEnabled()) {
                setViewEnabledState(mArrowView, false);
            }
            // Drawable choice: the new ROM style wins; otherwise sUseFLayoutMeasure picks between
            // the two remaining arrows.
            int drawableId;
            if (RomUtils.isNewRomStyle(mContext)) {
                drawableId = ListItemDefaults.arrowNewStyle;
            } else {
                if (sUseFLayoutMeasure) {
                    drawableId = ListItemDefaults.arrowFLayout;
                } else {
                    drawableId = ListItemDefaults.arrow;
                }
            }

            // The && binds tighter than ||. A global theme always takes this branch; without one,
            // it is taken only on ROM versions below 13 that are not the new style. Example:
            // version 12 with the new style goes to the else branch.
            if (mUseGlobalTheme || RomUtils.getRomVersion(mContext) < 13f && !RomUtils.isNewRomStyle(mContext)) {
                mArrowDrawableResId = GlobalThemeUtils.getGlobalIdentifier(mContext, drawableId, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mArrowDrawableResId);
            } else {
                mArrowDrawableResId = drawableId;
                Drawable drawable = ResUtils.getDrawable(mContext, drawableId);
                mArrowColorResId = ListItemColors.arrowColor;
                // Here the arrow is pre-tinted only in vector icon style. createWidgetView's type
                // 17 does the opposite and tints only when not in vector icon style.
                Drawable arrowDrawable = RomUtils.isVectorIconStyle(mContext)
                        ? ViewUtils.tintDrawable(drawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN) : drawable;
                ImageLoader.getInstance().load(mArrowView, new ImageLoader.ImageLoaderOptions()
                        .setIconId(1049896).setComponentSize(ComponentIconSize.VLISTHEADING_ARROW).setIconSize(IconSize.ICON_G6).setAutoMirrored(true).setFollowTheme(true)
                        .setDrawable(arrowDrawable));
            }

            // Default params; the real size comes from onMeasure's measureChildView call.
            LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mArrowView, layoutParams);
        }
    }

    /**
     * Creates the spinner lazily, the first time setLoadingVisible(true) runs. It starts GONE, and
     * a disabled row passes the disabled state on to it.
     */
    private void createLoadingView() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.createLoadingView();
            return;
        }
        if (mProgressBar == null) {
            mProgressBar = CountryAdapter.createProgressView(mContext);
            mProgressBar.setId(ListItemIds.loading);
            mProgressBar.setVisibility(GONE);

            if (!isEnabled()) {
                setViewEnabledState(mProgressBar, false);
            }

            // Square loadingSize by loadingSize params, taken from the dimension loaded in the
            // constructor.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(loadingSize, loadingSize);
            addView(mProgressBar, params);
        }
    }

    /**
     * Creates the title once, with a text size of 14sp on pads, 12sp on large screens and 13sp
     * elsewhere. A pad takes the 14sp branch even if sIsLargeScreen is also true.
     */
    private void createTitleView() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.createTitleView();
            return;
        }
        if (mTitleView == null) {
            mTitleView = new ListTextView(mContext);
            // Uses android.R.id.title when native ids are enabled, so code that looks the title up
            // by that platform id can find it.
            if (isNativeIdEnabled(mContext)) {
                mTitleView.setId(android.R.id.title);
            } else {
                mTitleView.setId(ListItemIds.title);
            }
            mTitleView.setVisibility(GONE);

            if (DeviceUtils.isPad()) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                if (sIsLargeScreen) {
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
            }

            if (!isEnabled()) {
                setViewEnabledState(mTitleView, false);
            }

            // The color id is resolved through GlobalThemeUtils, so under a global theme
            // mTitleColorResId may point to a theme color. setViewDefaultColor reuses that id on
            // pads.
            int colorId = isFoldableDevice(mContext) ? ListItemColors.titleColorFoldable : ListItemColors.titleColor;
            mTitleColorResId = GlobalThemeUtils.getGlobalIdentifier(mContext, colorId, mUseGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(ResUtils.getColor(mContext, mTitleColorResId));
            if (DeviceUtils.isPad()) {
                TextWeightUtils.setTextWeight(mTitleView, 500);
            } else {
                TextWeightUtils.setTitleTextWeight(mTitleView);
            }
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            // Zero width: the title's real width is set only by onMeasure, through setMaxWidth and
            // measureTextView.
            layoutParams.width = 0;
            addView(mTitleView, layoutParams);

            // On foldables the title wraps to at most two lines with an end ellipsis; elsewhere
            // the line count is left as is.
            if (isFoldableDevice(mContext)) {
                mTitleView.setMaxLines(2);
                mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Builds a two-entry ColorStateList. ColorStateList returns the first entry whose states all
     * match, so an enabled, pressed view gets the color with alpha passed through setColorAlpha(…,
     * 77). The empty state set, listed last, catches every other state with the plain color.
     */
    private ColorStateList buildTextColorList(int color) {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.buildTextColorList(color);
        }
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                ResUtils.setColorAlpha(color, 77),
                color
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Returns a new, unattached view for types 16 to 19, or null for any other type so the caller
     * can fall back. The caller attaches it with setWidgetView.
     */
    private View createWidgetView(int widgetType, TypedArray array) {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.createWidgetView(widgetType, array);
        }

        View view = null;
        // One params object is shared by the case that runs. Image types fix it to iconWidth by
        // minHeight; type 19 keeps the default params.
        ViewGroup.LayoutParams params = generateDefaultLayoutParams();
        // Recorded before the switch, so an unsupported type still overwrites the type used by
        // layoutWidget.
        currentWidgetType = widgetType;
        switch (widgetType) {
            // Icon widget: under a global theme the drawable is set directly; otherwise
            // ImageLoader loads it with the drawable as its source. applyArrowTint later tints
            // only this view.
            case 16:
                iconView = new ImageView(mContext);
                iconResId = ListItemDefaults.icon;
                Drawable drawable = ResUtils.getDrawable(mContext, iconResId);
                if (mUseGlobalTheme) {
                    iconView.setImageDrawable(drawable);
                } else {
                    ImageLoader.getInstance().load(iconView, new ImageLoader.ImageLoaderOptions()
                            .setIconId(1048887).setComponentSize(ComponentIconSize.VLISTHEADING_ICON).setIconSize(IconSize.ICON_G2).setFollowTheme(true).setDrawable(drawable));
                }
                iconView.setClickable(true);
                ViewUtils.applyClickEffect(iconView);
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                params.height = minHeight;
                params.width = iconWidth;
                iconView.setLayoutParams(params);
                view = iconView;
                // The image widgets can be clicked but take no focus, and accessibility services
                // skip them; the row itself is marked as an accessibility heading in the
                // constructor.
                view.setFocusableInTouchMode(false);
                iconView.setFocusable(false);
                iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            // Arrow widget: writes mArrowColorResId, which the other arrow paths share, so the
            // last one created decides the tint onConfigurationChanged uses.
            case 17:
                arrowView = new ImageView(mContext);
                arrowResId = ListItemDefaults.widgetArrow;
                mArrowColorResId = ListItemColors.arrowColor;
                Drawable arrowDrawable = ResUtils.getDrawable(mContext, arrowResId);
                if (!RomUtils.isVectorIconStyle(mContext)) {
                    arrowDrawable = ViewUtils.tintDrawable(arrowDrawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                }
                if (mUseGlobalTheme) {
                    arrowView.setImageDrawable(arrowDrawable);
                } else {
                    ImageLoader.getInstance().load(arrowView, new ImageLoader.ImageLoaderOptions()
                            .setIconId(1049897).setComponentSize(ComponentIconSize.VLISTHEADING_ARROW).setIconSize(IconSize.ICON_G6)
                            .setDrawable(arrowDrawable));
                }
                arrowView.setClickable(true);
                arrowView.setScaleType(ImageView.ScaleType.CENTER);
                params.height = minHeight;
                params.width = iconWidth;
                arrowView.setLayoutParams(params);
                view = arrowView;
                view.setFocusableInTouchMode(false);
                arrowView.setFocusable(false);
                arrowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            // Chevron widget: the drawable depends on ROM style, and the color depends on the
            // captured nightMode flag together with high-text accessibility.
            case 18:
                chevronView = new ImageView(mContext);
                chevronView.setClickable(true);
                chevronView.setScaleType(ImageView.ScaleType.CENTER);
                chevronResId = RomUtils.isNewRomStyle(mContext) ? ListItemDefaults.chevronNewStyle : ListItemDefaults.chevron;
                boolean openHighText = AccessHighTextManager.getInstance().isHighTextEnabled(mContext);
                // Takes the high-text color only when nightMode and high text are both on; for
                // example, high text with nightMode false still uses arrowColor.
                mArrowColorResId = nightMode && openHighText ? ListItemColors.arrowHighTextColor : ListItemColors.arrowColor;
                Drawable chevronDrawable = ResUtils.getDrawable(mContext, chevronResId);
                if (!RomUtils.isVectorIconStyle(mContext)) {
                    chevronDrawable = ViewUtils.tintDrawable(chevronDrawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                } else if (nightMode) {
                    if (colorMap != null) {
                        colorMap.clear();
                        colorMap.put("ARROW_DOWN_NORMAL", mContext.getResources().getColor(mArrowColorResId));
                    }
                    chevronDrawable = DrawableColorUtils.applyColorMap(chevronDrawable, colorMap);
                }
                if (mUseGlobalTheme) {
                    chevronView.setImageDrawable(chevronDrawable);
                } else {
                    ImageLoader.getInstance().load(chevronView, new ImageLoader.ImageLoaderOptions()
                            .setIconId(1049898).setComponentSize(ComponentIconSize.VLISTHEADING_ARROW).setIconSize(IconSize.ICON_G6)
                            .setDrawable(chevronDrawable));
                }
                params.height = minHeight;
                params.width = iconWidth;
                chevronView.setLayoutParams(params);
                view = chevronView;
                view.setFocusableInTouchMode(false);
                chevronView.setFocusable(false);
                chevronView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            // Text widget created by CountryAdapter; its initial text comes from the XML attribute
            // only when an array is supplied, and setWidgetType always passes null.
            case 19:
                customWidgetView = CountryAdapter.createTextWidget(mContext);
                customWidgetView.setClickable(true);
                if (array != null) {
                    int widgetTextId = ListItemStyleable.listHeadingWidgetText;
                    if (array.hasValue(widgetTextId)) {
                        CountryAdapter.setText(customWidgetView, array.getString(widgetTextId));
                    }
                }
                customWidgetView.setLayoutParams(params);
                view = customWidgetView;
                break;
            // Unsupported types leave view null, so the caller falls back to the base class.
            default:
                break;
        }
        return view;
    }

    /**
     * Loads the margins used by the layout methods, then creates the title and arrow. onMeasure
     * and the applySystemColor callbacks dereference mTitleView, so they need this to have run
     * first.
     */
    @Override
    protected void initChildViews() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.initChildViews();
            return;
        }
        customWidgetMargin = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.customWidgetMargin);
        arrowMarginTop = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.arrowMarginTop);
        loadingMargin = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.loadingMargin);
        iconMargin = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.iconMargin);

        createTitleView();
        createArrowView();
    }

    /**
     * Tint for the icon widget when no system color applies; it starts as the theme main color and
     * is replaced by setArrowBlueWidgetColor.
     */
    private ColorStateList defaultArrowTint;

    /**
     * Heading types go to the base class. For all other types, VThemeIconUtils picks one of the
     * callbacks below according to the follow-system-color setting and ROM, and that callback sets
     * the title color or the icon tint.
     */
    @Override
    protected void applySystemColor() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.applySystemColor();
            return;
        }

        if (isHeadingWidgetType(getWidgetType())) {
            super.applySystemColor();
        } else {
            // In the callbacks, a dynamic color changes only the title text, while the
            // ROM-specific branches change only the icon tint through applyArrowTint.
            VThemeIconUtils.setSystemColor(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    mTitleView.setTextColor(VThemeIconUtils.getMyDynamicColor(mContext, VThemeIconUtils.DYNAMIC_COLOR_TITLE,VThemeIconUtils.MY_DYNAMIC_COLOR_DAY));
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    mTitleView.setTextColor(VThemeIconUtils.getMyDynamicColor(mContext, VThemeIconUtils.DYNAMIC_COLOR_TITLE,VThemeIconUtils.MY_DYNAMIC_COLOR_NIGHT));
                }

                @Override
                public void setSystemColorByDayModeRom14(int[] colors) {
                    // Day mode on ROM 14 takes entry 2 of the system palette, and night mode takes
                    // entry 1; buildTextColorList adds the pressed variant.
                    applyArrowTint(buildTextColorList(colors[2]));
                }

                @Override
                public void setSystemColorNightModeRom14(int[] colors) {
                    applyArrowTint(buildTextColorList(colors[1]));
                }

                @Override
                public void setSystemColorRom13AndLess(float brightness) {
                    applyArrowTint(buildTextColorList(VThemeIconUtils.getSystemPrimaryColor()));
                }

                // Fallback: restores defaultArrowTint and, on pads only, re-applies the title
                // color from mTitleColorResId.
                @Override
                public void setViewDefaultColor() {
                    applyArrowTint(defaultArrowTint);
                    if (DeviceUtils.isPad()) {
                        mTitleView.setTextColor(mContext.getResources().getColor(mTitleColorResId));
                    }
                }
            });
        }
    }

    /**
     * Only the type 16 icon is tinted. When no icon widget was created, the call does nothing, so
     * arrow and chevron keep their own colors.
     */
    private void applyArrowTint(ColorStateList tint) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.applyArrowTint(tint);
            return;
        }
        if (iconView != null) {
            Drawable drawable = ViewUtils.tintDrawable(iconView.getDrawable(), tint, PorterDuff.Mode.SRC_IN);
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * With the new implementation on, this override does nothing; title sizing is done in
     * onMeasure instead.
     */
    @Override
    protected void updateTitleLayout() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.updateTitleLayout();
        }
    }

    /**
     * 获取列表项文本的tv
     */
    @Override
    public TextView getTitleView() {
        // Each getter returns the helper's view when the new implementation is off, and the base
        // class field otherwise.
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.getTitleView();
        }
        return super.getTitleView();
    }

    /**
     * 获取列表项副标题的tv
     */
    @Override
    public TextView getSubtitleView() {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.getSubtitleView();
        }
        return super.getSubtitleView();
    }

    @Override
    public ImageView getArrowView() {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.getArrowView();
        }
        return super.getArrowView();
    }

    @Override
    public View getCustomWidget() {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.getCustomWidget();
        }
        return super.getCustomWidget();
    }

    @Override
    public TextView getSummaryView() {
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.getSummaryView();
        }
        return super.getSummaryView();
    }

    /**
     * The base class handles the change first, in both modes.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.onConfigurationChanged(newConfig);
            return;
        }

        // The refresh runs once for each time needsRefresh is set. The flag is cleared before the
        // mIsConfiguring check, so a change arriving while configuring consumes the flag without
        // refreshing.
        if (needsRefresh) {
            needsRefresh = false;
        } else {
            return;
        }

        if (mIsConfiguring) {
            return;
        }

        // Only visible widgets are refreshed. The icon is reset from its resource id with
        // setImageResource, which drops any tint applyArrowTint put on it.
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            iconView.setImageResource(iconResId);
        }
        // Arrow and chevron are reloaded and re-tinted with mArrowColorResId, so they pick up
        // colors for the new configuration; under a global theme they are set untinted.
        if (arrowView != null && arrowView.getVisibility() == View.VISIBLE) {
            Drawable drawable = ResUtils.getDrawable(mContext, arrowResId);
            if (!mUseGlobalTheme) {
                drawable = ViewUtils.tintDrawable(drawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                arrowView.setImageDrawable(drawable);
            } else {
                arrowView.setImageDrawable(drawable);
            }
        }

        if (chevronView != null && chevronView.getVisibility() == View.VISIBLE) {
            Drawable drawable = ResUtils.getDrawable(mContext, chevronResId);
            if (!mUseGlobalTheme) {
                drawable = ViewUtils.tintDrawable(drawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                chevronView.setImageDrawable(drawable);
            } else {
                chevronView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * setWidgetType works like the constructor's widget block, but without the attribute array, so
     * a type 19 text widget starts with no text.
     */
    @Override
    public void setWidgetType(int widgetType) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setWidgetType(widgetType);
            return;
        }

        // Types 16 to 19 are installed as type 4 through the base class directly; other types go
        // to the base setWidgetType.
        View view = createWidgetView(widgetType, null);
        if (view != null) {
            super.setWidgetView(4, view);
        } else {
            super.setWidgetType(widgetType);
        }

        // Same condition as isHeadingWidgetType. A global theme keeps its own title color. A
        // disabled row also fades the custom widget, which may be null if no widget is installed.
        if (widgetType == 2 || widgetType == 16 || contentHeading) {
            if (mTitleView != null && !mUseGlobalTheme) {
                mTitleView.setTextColor(ResUtils.getColor(mContext, ListItemColors.contentHeadingTitleColor));
                if (!isEnabled()) {
                    updateViewAlpha(mCustomWidgetView, false);
                }
            }
        }
    }

    /**
     * Creates the summary once, hidden and end-aligned. The base class is expected to call it when
     * a summary is first set.
     */
    @Override
    protected void createSummaryView() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.createSummaryView();
            return;
        }
        if (mSummaryView == null) {
            mSummaryView = new ListTextView(mContext);
            mSummaryView.setId(ListItemIds.summary);
            mSummaryView.setVisibility(GONE);

            if (!isEnabled()) {
                setViewEnabledState(mSummaryView, false);
            }

            // New ROM style uses 13sp and otherwise 12sp; the color id is resolved through
            // GlobalThemeUtils like the title's.
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, RomUtils.isNewRomStyle(mContext) ? 13 : 12);
            mSummaryColorResId = GlobalThemeUtils.getGlobalIdentifier(mContext, RomUtils.isNewRomStyle(mContext) ? ListItemColors.summaryColorNewStyle : ListItemColors.summaryColor, mUseGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(ResUtils.getColor(mContext, mSummaryColorResId));
            TextWeightUtils.setSummaryTextWeight(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // Only a starting limit: every branch of onMeasure's width split calls setMaxWidth on
            // the summary again.
            mSummaryView.setMaxWidth(summaryMaxWidth);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mSummaryView, layoutParams);

            // Like the title, the summary wraps to two lines with an end ellipsis on foldables.
            if (isFoldableDevice(mContext)) {
                mSummaryView.setMaxLines(2);
                mSummaryView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Example: with contentHeading true, type 17 also counts as a heading type, so
     * applySystemColor defers to the base class.
     */
    private boolean isHeadingWidgetType(int widgetType) {
        return (widgetType == 2 || widgetType == 16 || contentHeading);
    }

    @Override
    public void setWidgetView(int widgetType, View customWidget) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setWidgetView(widgetType, customWidget);
            return;
        }
        super.setWidgetView(widgetType, customWidget);
    }

    /**
     * Has an effect only once a type 16 icon exists. A null color falls back to the theme main
     * color; the stored tint is then re-applied through applySystemColor, which may choose a
     * system color over it.
     */
    @Override
    public void setArrowBlueWidgetColor(ColorStateList arrowColor) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setArrowBlueWidgetColor(arrowColor);
            return;
        }

        if (iconView != null) {
            // Null is replaced here, so defaultArrowTint is never null after this method.
            if (arrowColor == null) {
                arrowColor = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(mContext));
            }
            defaultArrowTint = arrowColor;
            applySystemColor();
        }
    }

    /**
     * Both text-widget setters act on whatever widget is installed, through CountryAdapter. With
     * no widget they do nothing, and the text is not saved for a widget added later.
     */
    @Override
    public void setTextWidgetStr(String textWidgetStr) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setTextWidgetStr(textWidgetStr);
            return;
        }
        View textWidgetLay = mCustomWidgetView;
        if (textWidgetLay != null) {
            CountryAdapter.setText(textWidgetLay, textWidgetStr);
        }
    }

    @Override
    public void setTextWidgetColor(ColorStateList color) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setTextWidgetColor(color);
            return;
        }
        View textWidgetLay = mCustomWidgetView;
        if (textWidgetLay != null) {
            CountryAdapter.setTextColor(textWidgetLay, color);
        }
    }

    @Override
    public void setTitleColorResId(int titleColorResId) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setTitleColorResId(titleColorResId);
            return;
        }
        super.setTitleColorResId(titleColorResId);
    }

    @Override
    public void setSubTitleColorResId(int subTitleColorResId) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setSubTitleColorResId(subTitleColorResId);
            return;
        }
        super.setSubTitleColorResId(subTitleColorResId);
    }

    @Override
    public void setSummaryColorResId(int summaryColorResId) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setSummaryColorResId(summaryColorResId);
            return;
        }
        super.setSummaryColorResId(summaryColorResId);
    }

    /**
     * setSummary and setTitle are declared here so the helper can take them when the new
     * implementation is off; otherwise they defer to the base class.
     */
    public void setSummary(CharSequence summary) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setSummary(summary);
            return;
        }
        super.setSummary(summary);
    }

    public void setTitle(CharSequence title) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setTitle(title);
            return;
        }
        super.setTitle(title);
    }

    /**
     * Shows or hides the spinner. Hiding never creates it, so hiding before the first show does
     * nothing.
     */
    public void setLoadingVisible(boolean isVisible) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setLoadingVisible(isVisible);
            return;
        }
        if (isVisible) {
            createLoadingView();
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only style 500 is handled: a supported card style drops the side margins to 0, and an
     * unsupported one uses defaultCardMargin. Other values change nothing in this mode.
     */
    @Override
    public void setCardStyle(int cardStyle) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setCardStyle(cardStyle);
            return;
        }
        if (cardStyle == 500) {
            if (BaseListItemView.isCardStyleSupported(mContext)) {
                setMarginStartAndEnd(0);
            } else {
                setMarginStartAndEnd(defaultCardMargin);
            }
        }
    }

    /**
     * 是否是内容部分而非目录标题
     *
     * @param isContentHeading 内容部分为true,否则为false
     */
    public void setIsContentHeading(boolean isContentHeading) {
        // Unlike the other setters, this one has no isNewImplEnabled check. Passing false only
        // clears the flag; the title keeps the content-heading color already applied.
        contentHeading = isContentHeading;
        if (mTitleView != null) {
            if (!mUseGlobalTheme) {
                mTitleView.setTextColor(ResUtils.getColor(mContext, ListItemColors.contentHeadingTitleColor));
                if (!isEnabled()) {
                    updateViewAlpha(mCustomWidgetView, false);
                }
            }
        }
    }


    /**
     * Filled in by initChildViews; layoutWidget, layoutSummary, layoutTitle and layoutLoading use
     * them as top margins for layoutChildCentered.
     */
    private int customWidgetMargin;
    private int arrowMarginTop;
    private int loadingMargin;
    private int iconMargin;

    /**
     * Filled in by the constructor, before the styled attributes are applied.
     */
    private int minHeight;
    private int iconWidth;
    private int loadingSize;
    private int summaryMaxWidth;
    private int extraPaddingTop;
    private int extraPaddingBottom;

    /**
     * Measures the children, splits the width left after fixed parts between title and summary,
     * then sets the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement supplies getMeasuredWidth, which is used below as the full row
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The height spec is -2, which is not a valid MeasureSpec. Its mode bits match neither
            // AT_MOST nor EXACTLY, so getDefaultSize returns getSuggestedMinimumHeight. The row
            // height therefore comes from setMinimumHeight and the background.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), -2));
            return;
        }

        int listContentWidth = getMeasuredWidth();

        // measureChildren
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            measureChildView(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == VISIBLE) {
            measureChildView(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }

        // The custom widget is held to at most half the inner width. Example: row 1080,
        // mItemPadding 48 and zero margins give (1080 − 48) × 0.5 = 516 AT_MOST.
        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
            int customWidgetWidthSpec = MeasureSpec.makeMeasureSpec((int) ((getMeasuredWidth() - mItemPadding - mMarginStart - mMarginEnd) * 0.5f),
                    MeasureSpec.AT_MOST);
            measureChildView(mCustomWidgetView, customWidgetWidthSpec, heightMeasureSpec);
        }

        if (mProgressBar != null && mProgressBar.getVisibility() != GONE) {
            measureChildView(mProgressBar, widthMeasureSpec, heightMeasureSpec);
        }

        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            measureChildView(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }

        // Natural one-line widths from measureTextWidth. A GONE title or summary counts as 0,
        // which keeps the split below well defined.
        int leftTextWidth = 0;
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            leftTextWidth = (int) measureTextWidth(mTitleView);
        }
        int summaryWidth = 0;
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            summaryWidth = (int) measureTextWidth(mSummaryView);
        }
        if (sDebug) {
            OverlayController.debug("vlistitem_6.0.1.1", " leftTextWidth:" + leftTextWidth + " summaryWidth:" + summaryWidth + " text:" + mTitleView.getText());
        }

        // Width not available to text: the margins, the widget width, the spinner (plus
        // mDividerPadding unless sUseFLayoutMeasure), a divider gap before the summary unless the
        // widget type is 1, and one mItemPadding.
        int usedWidth = mMarginStart + mMarginEnd + getWidgetWidth();
        if (mProgressBar != null && mProgressBar.getVisibility() == VISIBLE) {
            usedWidth += sUseFLayoutMeasure ? mProgressBar.getMeasuredWidth() : mDividerPadding + mProgressBar.getMeasuredWidth();
        }
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            usedWidth += mWidgetType == 1 ? 0 : mDividerPadding;
        }
        // mItemPadding is added at most once: when a spinner or widget is present, or failing
        // that, a summary.
        if ((mProgressBar != null && mProgressBar.getVisibility() != GONE)
                || (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE)) {
            usedWidth += mItemPadding;
        } else {
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                usedWidth += mItemPadding;
            }
        }
        int availableWidth = listContentWidth - usedWidth;
        if (sDebug) {
            OverlayController.debug("vlistitem_6.0.1.1", "usedWidth:" + usedWidth + " listContentWidth:" + listContentWidth + " availableWidth:" + availableWidth + " text:" + mTitleView.getText());
        }

        // 0.35 caps the smaller text when one text alone fills the row; 0.5 is the even split used
        // otherwise.
        float spanSizeWeigh1 = 0.35f;
        float spanSizeWeigh2 = 0.5f;
        int maxLength;
        int maxWidth;
        // This branch runs when the texts together overflow and at least one of them alone is as
        // wide as availableWidth. Example: available 600, title 1500 and summary 200 land here;
        // title 350 and summary 320 land in the else branch.
        if (leftTextWidth + summaryWidth > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            maxLength = Math.round(availableWidth * spanSizeWeigh1);
            // Both are too long, so each gets half: available 600 gives 300 each.
            if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                maxWidth = Math.round(availableWidth * spanSizeWeigh2);
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    OverlayController.debug("vlistitem_6.0.1.1", "divide equally:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else if (leftTextWidth >= availableWidth) {
                // The summary is shorter than availableWidth here, so maxWidth is positive and the
                // division is safe. line and mod estimate how many rows the title needs beside the
                // full summary.
                maxWidth = availableWidth - summaryWidth;
                int line = leftTextWidth / maxWidth;
                int mod = leftTextWidth % maxWidth;
                if (line > 2 || line == 2 && mod != 0) {
                    if (summaryWidth > maxLength) {
                        maxWidth = availableWidth - maxLength;
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(maxLength);
                            measureTextView(mSummaryView, maxLength);
                        }
                    } else {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(summaryWidth);
                            measureTextView(mSummaryView, summaryWidth);
                        }
                    }
                } else {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (sDebug) {
                    OverlayController.debug("vlistitem_6.0.1.1", "leftTextWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                // Mirror case: the summary overflows, and the title, which is shorter than
                // availableWidth, keeps a positive divisor. The title is capped at maxLength only
                // when the summary would otherwise need more than two rows.
                maxWidth = availableWidth - leftTextWidth;
                int line = summaryWidth / maxWidth;
                int mod = summaryWidth % maxWidth;
                if (line > 2 || line == 2 && mod != 0) {
                    if (leftTextWidth > maxLength) {
                        maxWidth = availableWidth - maxLength;
                        mTitleView.setMaxWidth(maxLength);
                        measureTextView(mTitleView, maxLength);
                    } else {
                        mTitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mTitleView, leftTextWidth);
                    }
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                }

                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    OverlayController.debug("vlistitem_6.0.1.1", "summaryWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        } else {
            // Neither text alone fills the row; the longer one keeps whatever the shorter leaves.
            // Example: available 600, title 350, summary 320 gives maxLength 300, so the summary
            // is capped to 300 and the title gets 300.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            maxLength = Math.round(availableWidth * spanSizeWeigh2);

            if (isTitleLayoutLonger) {
                if (summaryWidth > maxLength) {
                    maxWidth = availableWidth - maxLength;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                } else {
                    maxWidth = availableWidth - summaryWidth;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (sDebug) {
                    OverlayController.debug("vlistitem_6.0.1.1", "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                // The summary is longer, so the title is capped at half when it exceeds it, and
                // the summary takes the rest.
                if (leftTextWidth > maxLength) {
                    maxWidth = availableWidth - maxLength;
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);
                } else {
                    maxWidth = availableWidth - leftTextWidth;
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                }

                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    OverlayController.debug("vlistitem_6.0.1.1", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText() + " titleWidth:" + mTitleView.getMeasuredWidth());
                }
            }
        }

        // Card paddings raise the floor to minHeight plus both card paddings.
        if (mCardTopPadding != 0 || mCardBottomPadding != 0) {
            setMinimumHeight(minHeight + mCardTopPadding + mCardBottomPadding);
            if (sDebug) {
                OverlayController.info("vlistitem_6.0.1.1", "increasePaddingTop: " + PixelUtils.px2Dp(mCardTopPadding) + "mItemIncreasePaddingBottom: " + PixelUtils.px2Dp(mCardBottomPadding) + " getMinimumHeight:" + PixelUtils.px2Dp(getMinimumHeight()));
            }
        }

        // setMinimumHeight here replaces the previous floor, and may lower it, with the title
        // height plus view paddings, card paddings and extra paddings. mTitleView is dereferenced
        // without a null check.
        if (mTitleView.getVisibility() != GONE) {
            int titleViewHeight = mTitleView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() + mCardTopPadding + mCardBottomPadding + extraPaddingTop + extraPaddingBottom;

            OverlayController.debug("vlistitem_6.0.1.1","titleHeight="+titleViewHeight+",mTitleView.getMeasuredHeight()="+mTitleView.getMeasuredHeight());

            setMinimumHeight(titleViewHeight);
        }

        // The summary and widget can only raise the floor. Their sums leave out getPaddingTop and
        // getPaddingBottom, which the title's sum includes.
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            setMinimumHeight(Math.max(mSummaryView.getMeasuredHeight() + mCardTopPadding + mCardBottomPadding + extraPaddingTop + extraPaddingBottom, getMinimumHeight()));
        }

        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
            setMinimumHeight(Math.max(mCustomWidgetView.getMeasuredHeight() + mCardTopPadding + mCardBottomPadding + extraPaddingTop + extraPaddingBottom, getMinimumHeight()));
        }

        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), -2));
    }


    /**
     * Order matters: the summary reads the arrow and widget edges, the title reads the summary and
     * widget edges, and the spinner (without sUseFLayoutMeasure) reads the title's edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.onLayout(changed, l, t, r, b);
            return;
        }

        if (mArrowView != null && mArrowView.getVisibility() != GONE) {
            layoutArrow();
        }

        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
            layoutWidget();
        }

        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            layoutSummary();
        }

        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            layoutTitle();
        }

        if (mProgressBar != null && mProgressBar.getVisibility() != GONE) {
            layoutLoading();
        }
    }

    /**
     * Pins the arrow to the end edge, inset by paddingEnd and mMarginEnd, and centers it
     * vertically with arrowMarginTop.
     */
    private void layoutArrow() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.layoutArrow();
            return;
        }
        // In RTL, arrowRight holds the left coordinate and arrowLeft the right one; in LTR,
        // arrowLeft is the right edge. Each call still passes the smaller value first.
        if (isLayoutRtl()) {
            final int arrowRight = getPaddingEnd() + mMarginEnd;
            final int arrowLeft = arrowRight + mArrowView.getMeasuredWidth();
            layoutChildCentered(mArrowView, arrowRight, arrowLeft, getMeasuredHeight(), arrowMarginTop);
        } else {
            final int arrowLeft = getWidth() - getPaddingEnd() - mMarginEnd;
            final int arrowRight = arrowLeft - mArrowView.getMeasuredWidth();
            layoutChildCentered(mArrowView, arrowRight, arrowLeft, getMeasuredHeight(), arrowMarginTop);
        }
    }

    // Centers the child vertically between the card paddings, shifted down by topMargin.
    private int layoutChildCentered(View child, int childLeft, int childRight, int parentBottom, int topMargin) {
        // The helper variant takes no top margin.
        if (!isNewImplEnabled(mContext)) {
            return mStateHelper.layoutChildCentered(child, childLeft, childRight, parentBottom);
        }

        final int childHeight = child.getMeasuredHeight();
        final int childWidth = child.getMeasuredWidth();
        // The net shift is half of topMargin. Example: parentBottom 200, child 40, both card
        // paddings 10, topMargin 0 gives top 10 + 140 / 2 = 80. With topMargin 6 it gives 10 + 67
        // + 6 = 83, only 3 lower.
        int childTop = mCardTopPadding + (parentBottom - childHeight - mCardTopPadding - mCardBottomPadding - topMargin) / 2 + topMargin;
        final int childBottom = childTop + childHeight;
        child.layout(childLeft, childTop, childRight, childBottom);

        // Returns the measured width; the callers in this class ignore it.
        return childWidth;
    }

    /**
     * Pins the widget to the end edge. currentWidgetType, not getWidgetType, chooses the offsets,
     * because built-in widgets are all registered as type 4.
     */
    private void layoutWidget() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.layoutWidget();
            return;
        }

        int topMargin = 0;
        if (isLayoutRtl()) {
            int widgetLeft = getPaddingEnd() + mMarginEnd;
            int widgetRight = widgetLeft + mCustomWidgetView.getMeasuredWidth();
            // Types 16, 17 and 18 sit closer to the edge by 14dp or 18dp, clamped at zero.
            // Example: mMarginEnd 60px with 14dp = 42px leaves 18px; any margin smaller than the
            // offset becomes 0.
            if (currentWidgetType == 16) {
                topMargin = iconMargin;
                // The icon also uses iconMargin as its top margin, and type 19 uses
                // customWidgetMargin; the other types are centered with no margin.
                widgetLeft = getPaddingEnd() + Math.max(0, mMarginEnd - PixelUtils.dp2Px(14));
                widgetRight = widgetLeft + mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 18) {
                widgetLeft = getPaddingEnd() + Math.max(0, mMarginEnd - PixelUtils.dp2Px(18));
                widgetRight = widgetLeft + mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 17) {
                widgetLeft = getPaddingEnd() + Math.max(0, mMarginEnd - PixelUtils.dp2Px(18));
                widgetRight = widgetLeft + mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 19) {
                topMargin = customWidgetMargin;
            }
            layoutChildCentered(mCustomWidgetView, widgetLeft, widgetRight, getMeasuredHeight(), topMargin);
        } else {
            int widgetRight = getWidth() - getPaddingEnd() - mMarginEnd;
            int widgetLeft = widgetRight - mCustomWidgetView.getMeasuredWidth();
            if (currentWidgetType == 16) {
                topMargin = iconMargin;
                widgetRight = getWidth() - getPaddingEnd() - Math.max(0, mMarginEnd - PixelUtils.dp2Px(14));
                widgetLeft = widgetRight - mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 18) {
                widgetRight = getWidth() - getPaddingEnd() - Math.max(0, mMarginEnd - PixelUtils.dp2Px(18));
                widgetLeft = widgetRight - mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 17) {
                widgetRight = getWidth() - getPaddingEnd() - Math.max(0, mMarginEnd - PixelUtils.dp2Px(18));
                widgetLeft = widgetRight - mCustomWidgetView.getMeasuredWidth();
            } else if (currentWidgetType == 19) {
                topMargin = customWidgetMargin;
            }
            layoutChildCentered(mCustomWidgetView, widgetLeft, widgetRight, getMeasuredHeight(), topMargin);
        }
    }

    /**
     * Without sUseFLayoutMeasure, the spinner follows the title's end edge by mDividerPadding, so
     * layoutTitle must run first. With it, the spinner sits at the row's end edge.
     */
    private void layoutLoading() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.layoutLoading();
            return;
        }
        if (isLayoutRtl()) {
            if (!sUseFLayoutMeasure) {
                int loadingRight = mTitleView.getLeft() - mDividerPadding;
                int loadingLeft = loadingRight - mProgressBar.getMeasuredWidth();
                layoutChildCentered(mProgressBar, loadingLeft, loadingRight, getMeasuredHeight(), loadingMargin);
            } else {
                int loadingLeft = getPaddingEnd() + mMarginEnd;
                int loadingRight = loadingLeft + mProgressBar.getMeasuredWidth();
                layoutChildCentered(mProgressBar, loadingLeft, loadingRight, getMeasuredHeight(), loadingMargin);
            }
        } else {
            if (!sUseFLayoutMeasure) {
                int loadingLeft = mTitleView.getRight() + mDividerPadding;
                int loadingRight = loadingLeft + mProgressBar.getMeasuredWidth();
                layoutChildCentered(mProgressBar, loadingLeft, loadingRight, getMeasuredHeight(), loadingMargin);
            } else {
                int loadingRight = getWidth() - getPaddingEnd() - mMarginEnd;
                int loadingLeft = loadingRight - mProgressBar.getMeasuredWidth();
                layoutChildCentered(mProgressBar, loadingLeft, loadingRight, getMeasuredHeight(), loadingMargin);
            }
        }
    }

    /**
     * The summary ends mDividerPadding before the arrow, or else before the widget, or else at the
     * end edge; the arrow is preferred even when a widget is also visible.
     */
    private void layoutSummary() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.layoutSummary();
            return;
        }
        if (isLayoutRtl()) {
            int summaryLeftRef;
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                summaryLeftRef = mArrowView.getRight() + mDividerPadding;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                summaryLeftRef = mCustomWidgetView.getRight() + mDividerPadding;
            } else {
                summaryLeftRef = getPaddingEnd() + mMarginEnd;
            }
            int summaryRight = summaryLeftRef + mSummaryView.getMeasuredWidth();
            layoutChildCentered(mSummaryView, summaryLeftRef, summaryRight, getMeasuredHeight(), customWidgetMargin);
        } else {
            int summaryRightRef;
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                summaryRightRef = mArrowView.getLeft() - mDividerPadding;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                summaryRightRef = mCustomWidgetView.getLeft() - mDividerPadding;
            } else {
                summaryRightRef = getWidth() - getPaddingEnd() - mMarginEnd;
            }
            int summaryLeft = summaryRightRef - mSummaryView.getMeasuredWidth();
            layoutChildCentered(mSummaryView, summaryLeft, summaryRightRef, getMeasuredHeight(), customWidgetMargin);
        }
    }

    /**
     * The title starts at the start edge and its end is clamped so it doesn't overlap the summary
     * (with an mItemPadding gap) or the widget (with an mWidgetSpacing gap).
     */
    private void layoutTitle() {
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.layoutTitle();
            return;
        }
        // The RTL path clamps only against the summary or widget, not against the row's far edge
        // the way the LTR path does.
        if (isLayoutRtl()) {
            int titleRight = getWidth() - getPaddingStart() - mMarginStart;
            int titleLeft = titleRight - mTitleView.getMeasuredWidth();
            int summaryMax;
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                summaryMax = mSummaryView.getRight() + mItemPadding;
                if (titleLeft < summaryMax) {
                    titleLeft = summaryMax;
                }
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                summaryMax = mCustomWidgetView.getRight() + mWidgetSpacing;
                if (titleLeft < summaryMax) {
                    titleLeft = summaryMax;
                }
            }
            layoutChildCentered(mTitleView, titleLeft, titleRight, getMeasuredHeight(), customWidgetMargin);
        } else {
            int titleLeft = getPaddingStart() + mMarginStart;
            int titleRight = titleLeft + mTitleView.getMeasuredWidth();
            // Here `left` is the row's inner end edge; the title is first clamped to it, then to
            // the summary or widget.
            int left = getWidth() - getPaddingEnd() - mMarginEnd;
            if (titleRight > left) {
                titleRight = left;
            }
            int summaryMin;
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                summaryMin = mSummaryView.getLeft() - mItemPadding;
                if (titleRight > summaryMin) {
                    titleRight = summaryMin;
                }
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                summaryMin = mCustomWidgetView.getLeft() - mWidgetSpacing;
                if (titleRight > summaryMin) {
                    titleRight = summaryMin;
                }
            }
            layoutChildCentered(mTitleView, titleLeft, titleRight, getMeasuredHeight(), customWidgetMargin);
        }
    }

    /**
     * The base class handles the enabled state first; then, in new mode, the custom widget's alpha
     * follows enabled for types 2, 16, 17 and 18 only.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.setEnabled(enabled);
            return;
        }
        // getWidgetType reports the type registered with the base class, so built-in widgets
        // installed as type 4 are not faded here.
        int widgetType = getWidgetType();
        if (mCustomWidgetView != null) {
            if (widgetType == 2 || widgetType == 16 || widgetType == 17 || widgetType == 18) {
                updateViewAlpha(mCustomWidgetView, enabled);
            }
        }
    }

    /**
     * Re-applies the system colors whenever the row becomes visible, so colors stay current after
     * changes made while it was hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isNewImplEnabled(mContext)) {
            mStateHelper.onVisibilityChanged(changedView, visibility);
            return;
        }

        if (visibility == View.VISIBLE) {
            applySystemColor();
        }
    }

}
