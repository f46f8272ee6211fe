/*
 * Lays out one list row: an optional start icon, a title with an optional badge dot, a subtitle
 * under the title, a summary text on the end side, and end-side controls (arrow, custom widget,
 * aux widget). Apart from setNativeId and getWidgetMaxWidth, every method checks isNewImplEnabled
 * and, when it is false, hands the call to mLayoutHelper, the ListItemCompat built in the
 * constructor. Otherwise onMeasure measures the visible children, splits getAvailableWidth between
 * left text and summary in adjustTextWidths, then sets padding and minimum height in
 * adjustVerticalPadding. onLayout places end-side views before the views aligned against them.
 * Selector color inputs are kept so onConfigurationChanged can resolve them again.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.OsVersionChecker;
import com.torviria.core.utils.FontScaleUtils;
import com.torviria.core.utils.FontWeightUtils;
import com.torviria.core.utils.DrawableUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.CountryViewModel;
import com.torviria.core.utils.SwitchLog;
import com.torviria.core.utils.DisplayUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.RomUtils;
import ui.icons.ComponentIconSize;
import ui.icons.IconSize;
import imageloader.ImageLoader;
import selector.ListSelectorDrawable;

import java.util.Locale;

/**
 * Child view fields such as mTitleView, mSummaryView, mArrowView, mAuxWidgetView and
 * mCustomWidgetView, and flags such as sIsLargeScreen and mUseGlobalTheme, are not declared here
 * and come from the BaseListItemView hierarchy.
 */
public class VListContent extends BaseListItemView {
    private static final String TAG = "vlistitem_6.0.1.1";

    /**
     * Stays null until setSelectorColor or applySelectorColors creates it. onConfigurationChanged
     * and onVisibilityChanged skip all selector work while it is null. Once created, the same
     * instance is reused and only recolored.
     */
    private ListSelectorDrawable mSelectorDrawable;
    private int mPaddingVerticalLarge; // 多行文本时的上下padding
    private int mPaddingVerticalSmall; // 单行文本时的上下padding
    private int mMinHeightLarge; // 较大的最小高度
    /**
     * Used only when no subtitle row is shown, the screen is not large, and either an icon or
     * another widget type is present or height adjustment is disabled.
     */
    private int mMinHeightNormal; // 默认最小高度
    private int mMinHeightWithSubtitle; // 标题和副标题同时显示时的最小高度
    /**
     * Besides pinning the height in onMeasure, this flag also makes adjustVerticalPadding pick
     * mMinHeightNormal rather than mMinHeightLarge for rows with no icon.
     */
    private boolean mDisableHeightAdjust = false;// 内部高度控制调整是否禁用,默认不禁用
    /**
     * Holds whatever getMeasuredHeight returned when setHeightAdjustDisabled(true) ran. It stays 0
     * if that call came before the first measure.
     */
    private int mFixItemHeight = 0;// 禁用高度控制调整后的固有高度
    private boolean mDisablePaddingAdjust = false;// 内部垂直padding控制是否禁用,默认不禁用
    private boolean mDisableMinHeight = false;// 内部最小高度是否禁用控制,默认不禁用
    /**
     * This and mPressedColorResId hold the raw values given to applySelectorColors. They are
     * resolved with ResUtils.getColor each time they are applied, so a configuration change can
     * pick up new resource colors.
     */
    private int mNormalColorResId = 0;// 选中时正常颜色
    private int mPressedColorResId = 0;// 选中时按在时颜色
    /**
     * Bottom padding given to the title only while both title and subtitle are visible; see
     * updateTitleLayout.
     */
    private int mTitleBottomPadding = 0;
    /**
     * Read by setSelectorColor, resetSelector, setPressedColors and onVisibilityChanged. The XML
     * attribute can only change it in the constructor, and setSelectable changes it afterwards.
     */
    private boolean mIsSelectable = true;// 是否可以被选择操作；默认存在选中颜色效果
    /**
     * Set once in initChildViews. updateCornerRadius only restyles card corners while
     * mDefaultCornerRadius still equals this value.
     */
    private float mInitialRadius; // 初始圆角
    /**
     * Language whose font-scale limit was last applied. onConfigurationChanged compares it with
     * the new locale, so the limit is applied again only when the language actually changes.
     */
    private String mLanguage;

    /**
     * Constructor used by XML inflation; passes 0 for both the default style attribute and the
     * default style resource.
     */
    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Reads dimensions and XML attributes in a fixed order. Icon, title and subtitle are set
     * before the badge, summary and widget, and the selectable flag is read before selectorColor
     * so setSelectorColor sees it.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // On the compat path the constructor returns before any dimension or attribute is read.
        // All fields declared here keep their defaults and every later call is routed to the
        // helper. Both mLayoutHelper and mLegacyDelegate point to the same object.
        if (!isNewImplEnabled(context)) {
            mLayoutHelper = new ListItemCompat(context, attrs, defStyle, defStyleRes, this);
            mLegacyDelegate = mLayoutHelper;
            return;
        }

        // Small padding, large minimum height and subtitle minimum height have separate
        // large-screen dimensions. Large padding, normal minimum height and title bottom padding
        // are the same on every screen.
        mPaddingVerticalLarge = ResUtils.getDimensionPixelSize(context, ListItemDimens.paddingVerticalLarge);
        mPaddingVerticalSmall = ResUtils.getDimensionPixelSize(context, sIsLargeScreen ? ListItemDimens.paddingVerticalSmallLargeScreen : ListItemDimens.paddingVerticalSmall);
        mMinHeightLarge = ResUtils.getDimensionPixelSize(context, sIsLargeScreen ? ListItemDimens.minHeightLargeLargeScreen : ListItemDimens.minHeightLarge);
        mMinHeightNormal = ResUtils.getDimensionPixelSize(context, ListItemDimens.minHeightNormal);
        mMinHeightWithSubtitle = ResUtils.getDimensionPixelSize(context, sIsLargeScreen ? ListItemDimens.minHeightWithSubtitleLargeScreen : ListItemDimens.minHeightWithSubtitle);
        mTitleBottomPadding = ResUtils.getDimensionPixelSize(context, ListItemDimens.titleBottomPadding);
        mLanguage = Locale.getDefault().getLanguage();

        TypedArray a = context.obtainStyledAttributes(attrs, ListItemStyleable.listContent, defStyle, 0);
        // setIcon makes the icon view visible only when the resolved drawable is non-null, so a
        // missing resource leaves the view created but hidden.
        if (a.hasValue(ListItemStyleable.icon)) {
            int iconResId = a.getResourceId(ListItemStyleable.icon, 0);
            setIcon(ResUtils.getDrawable(mContext, iconResId));
        }
        // Only positive values are applied. setIconSize treats the number as a dp count for both
        // width and height, so a value of 24 gives a square of dp2Px(24) pixels.
        if (a.hasValue(ListItemStyleable.iconSize)) {
            int iconSizeEnum = a.getInt(ListItemStyleable.iconSize, -1);
            if (iconSizeEnum > 0) {
                setIconSize(iconSizeEnum);
            }
        }
        if (a.hasValue(ListItemStyleable.title)) {
            setTitle(a.getText(ListItemStyleable.title));
        }

        if (a.hasValue(ListItemStyleable.subtitle)) {
            setSubtitle(a.getText(ListItemStyleable.subtitle));
        }
        // Always called, defaulting to false. setBadgeVisible(false) does not create a badge view,
        // so rows without the attribute never allocate one.
        boolean showBadge = a.getBoolean(ListItemStyleable.showBadge, false);
        setBadgeVisible(showBadge);
        if (a.hasValue(ListItemStyleable.summary)) {
            setSummary(a.getText(ListItemStyleable.summary));
        }
        // Widget type 4 is applied only together with a widgetLayout resource; without one,
        // nothing is set. Every other value goes straight to setWidgetType.
        if (a.hasValue(ListItemStyleable.widgetType)) {
            int widgetType = a.getInt(ListItemStyleable.widgetType, 1);
            if (widgetType == 4) {
                if (a.hasValue(ListItemStyleable.widgetLayout)) {
                    setWidgetLayout(widgetType, a.getResourceId(ListItemStyleable.widgetLayout, 0));
                }
            } else {
                setWidgetType(widgetType);
            }
        }

        // A true value installs the default selector at once through resetSelector. A false value
        // only clears the flag and leaves the background as it is.
        if (a.hasValue(ListItemStyleable.selectable)) {
            mIsSelectable = a.getBoolean(ListItemStyleable.selectable, false);
            if (mIsSelectable) {
                resetSelector();
            }
        }
        // setSelectorColor treats -1 as "use the default color". An opaque white color, which is
        // also the int -1, therefore takes the default path.
        if (a.hasValue(ListItemStyleable.selectorColor)) {
            int col = a.getColor(ListItemStyleable.selectorColor, -1);
            setSelectorColor(col);
        }

        // A non-zero card style turns the divider off before setCardStyle runs. Style 0 leaves the
        // divider and card settings as they are.
        if (a.hasValue(ListItemStyleable.cardStyle)) {
            int cardStyle = a.getInt(ListItemStyleable.cardStyle, 0);
            if (cardStyle != 0) {
                mShowDivider = false;
                setCardStyle(cardStyle);
            }
        }
        // When true, setNativeId(true) switches the title and summary views to the platform
        // android.R.id ids.
        if (a.hasValue(ListItemStyleable.nativeId)) {
            mIsInitialized = a.getBoolean(ListItemStyleable.nativeId, false);
            if (mIsInitialized) {
                setNativeId(true);
            }
        }

        // The TypedArray must be recycled after the last read; nothing reads from it past this
        // point.
        a.recycle();
    }

    /**
     * Creates the arrow once, hidden and with the disabled state copied from this view, then adds
     * it as a child. Later calls do nothing while mArrowView exists.
     */
    private void ensureArrowView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureArrowView();
            return;
        }

        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(ListItemIds.arrow);
            mArrowView.setVisibility(View.GONE);
            // Children created after setEnabled(false) would otherwise show as enabled, so the
            // current state is copied to each newly built view. The other ensure methods do the
            // same.
            if (!isEnabled()) {
                setViewEnabledState(mArrowView, false);
            }
            // The alternate style wins over sUseFLayoutMeasure. With neither set, the plain arrow
            // drawable is used.
            int drawId = ListItemDefaults.arrow;
            if (RomUtils.isAlternateStyle(mContext)) {
                drawId = ListItemDefaults.arrowVariant;
            } else if (sUseFLayoutMeasure) {
                drawId = ListItemDefaults.arrowNewStyle;
            }
            // Without the global theme and with sUseFLayoutMeasure set, the drawable is tinted
            // with arrowTint unless tinting is disabled, then handed to ImageLoader with the
            // option values given here. Otherwise a themed resource id is looked up and set
            // directly. mArrowDrawableResId records the id used in either case.
            if (!mUseGlobalTheme && sUseFLayoutMeasure) {
                mArrowDrawableResId = drawId;
                Drawable drawable = ResUtils.getDrawable(mContext, drawId);
                if (!RomUtils.isTintDisabled(mContext)) {
                    mArrowColorResId = ListItemColors.arrowTint;
                    ColorStateList colorStateList = ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId));
                    drawable = DrawableUtils.tintDrawable(drawable, colorStateList, PorterDuff.Mode.SRC_IN);
                }
                ImageLoader.ImageLoaderOptions imageLoaderOptions = new ImageLoader.ImageLoaderOptions().setIconCode(1074472)
                        .setComponentIconSize(ComponentIconSize.VLISTITEM_ARROW)
                        .setIconSize(IconSize.ICON_G6).setTintEnabled(true).setCacheEnabled(true)
                        .setDrawable(drawable);
                ImageLoader.getInstance().load(mArrowView, imageLoaderOptions);
            } else {
                mArrowDrawableResId = CountryViewModel.getThemeResId(mContext, drawId, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mArrowDrawableResId);
            }
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mArrowView, layoutParams);
        }

    }

    /**
     * Creates the title once, hidden, and adds it as a child. The id is android.R.id.title when
     * the native-id flag or isNativeIdEnabled is true, and the private title id otherwise.
     */
    private void ensureTitleView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureTitleView();
            return;
        }
        if (mTitleView == null) {
            mTitleView = new ListItemTextView(mContext);
            if (mIsInitialized || isNativeIdEnabled(mContext)) {
                mTitleView.setId(android.R.id.title);
            } else {
                mTitleView.setId(ListItemIds.title);
            }
            mTitleView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabledState(mTitleView, false);
            }
            // Text size is 17sp on pads, 15sp on large screens and 16sp elsewhere. The color uses
            // the new-style resource on large screens or when sUseFLayoutMeasure is set.
            if (DeviceUtils.isPad()) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 17sp
            } else {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsLargeScreen ? 15 : 16);
            }
            int titleColorResId = sIsLargeScreen || sUseFLayoutMeasure ? ListItemColors.titleColorNewStyle : ListItemColors.titleColor;
            mTitleColorResId = CountryViewModel.getThemeResId(mContext, titleColorResId, mUseGlobalTheme,
                    "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(ResUtils.getColor(mContext, mTitleColorResId));
            // Caps how far the system font scale can enlarge the title, at the factor given.
            // onConfigurationChanged applies the same cap again after a language change.
            FontScaleUtils.limitFontScale(mContext, mTitleView, 4.5f);
            if (DeviceUtils.isPad()) {
                FontWeightUtils.setFontWeight(mTitleView, 400);
            } else {
                FontWeightUtils.setTitleFontWeight(mTitleView);
            }
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mTitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mTitleView, layoutParams);
        }

    }

    /**
     * Must run after adjustTextWidths in the same measure pass, because the multi-line test reads
     * the max widths that method just set. title_margin becomes the top and bottom padding, and
     * summary_margin collects the minimum height. mTitleView must already exist, which
     * initChildViews guarantees.
     */
    private void adjustVerticalPadding(int listContentWidth, int leftTextWidth, int summaryWidth, int titleWidth) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.adjustVerticalPadding(listContentWidth, leftTextWidth, summaryWidth, titleWidth);
            return;
        }

        // noIcon ends up true only when no icon is visible and mWidgetType is 1 or 2. Any other
        // widget type counts as having an icon for the height choice below.
        boolean noIcon = mIconView == null || mIconView.getVisibility() == View.GONE;
        if (noIcon && (mWidgetType == 1 || mWidgetType == 2)) {
            noIcon = true;
        } else {
            noIcon = false;
        }
        boolean hasMultiLine;
        int title_margin = 0;// 上下padding
        int summary_margin = 0;// 最小高度

        // With both title and subtitle visible, the minimum height starts at
        // mMinHeightWithSubtitle. Padding is large when the texts together overflow the row or the
        // subtitle contains a line break, and small otherwise.
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE
                && mTitleView.getVisibility() == View.VISIBLE) {
            summary_margin = mMinHeightWithSubtitle;
            if ((leftTextWidth + summaryWidth) >= listContentWidth) {
                title_margin = mPaddingVerticalLarge;
            } else {
                if (mSubtitleView.getVisibility() == View.VISIBLE) {
                    if (mSubtitleView.getText().toString().contains("\n")) {
                        title_margin = mPaddingVerticalLarge;
                    } else {
                        title_margin = mPaddingVerticalSmall;
                    }
                }
            }
        } else {// 无更多主副标题的情况
            // On large screens the large minimum height is always used. Elsewhere it is used only
            // for rows with no icon while height adjustment is enabled; all other rows get the
            // normal minimum.
            summary_margin = sIsLargeScreen ? mMinHeightLarge :
                    (noIcon && !mDisableHeightAdjust) ? mMinHeightLarge : mMinHeightNormal;
            // The text is treated as multi-line when its natural width exceeds the max width set
            // by adjustTextWidths. For example, a 520px title capped at 400px wraps and gets the
            // large padding.
            hasMultiLine = titleWidth > mTitleView.getMaxWidth() || (mSummaryView != null && summaryWidth > mSummaryView.getMaxWidth());
            if (sDebug) {
                SwitchLog.i(TAG, "titleWidth:" + titleWidth + " title max:" + mTitleView.getMaxWidth() + " summaryWidth:" + summaryWidth + " summary max:"
                        + (mSummaryView == null ? 0 : mSummaryView.getMaxWidth()) + " hasMultiLine:" + hasMultiLine);
            }
            boolean noSwitch = !(mAuxWidgetView != null && mAuxWidgetView.getVisibility() == View.VISIBLE);
            // Large padding for wrapped text. Small padding only on pads whose aux widget is not
            // visible. Zero in every other case.
            title_margin =
                    hasMultiLine ? mPaddingVerticalLarge :
                            (DeviceUtils.isPad() && noSwitch) ? mPaddingVerticalSmall : 0;
        }
        // When padding adjustment is disabled, the padding is left alone, but title_margin is
        // still counted in the height sums below.
        if (!mDisablePaddingAdjust) {
            setPaddingRelative(getPaddingStart(), title_margin, getPaddingEnd(), title_margin);
        }
        // Each visible child's height plus title_margin on both sides can raise the minimum. For
        // example, with padding 12, a 22px title gives 46, which stays under a 56px minimum, while
        // a 40px two-line summary gives 64, which becomes the new minimum.
        int measuredHeight = 0;
        if (mTitleView.getVisibility() != GONE
                && (mSubtitleView == null || mSubtitleView.getVisibility() == GONE)) {
            measuredHeight = title_margin + mTitleView.getMeasuredHeight() + title_margin;
            if (summary_margin < measuredHeight) {
                summary_margin = measuredHeight;
            }
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
            if (mTitleView.getVisibility() != GONE) {
                // Title and subtitle are stacked, so their heights add up before the padding is
                // added.
                measuredHeight = title_margin + mTitleView.getMeasuredHeight() + mSubtitleView.getMeasuredHeight() + title_margin;
                if (summary_margin < measuredHeight) {
                    summary_margin = measuredHeight;
                }
            } else {
                measuredHeight = title_margin + mSubtitleView.getMeasuredHeight() + title_margin;
                if (summary_margin < measuredHeight) {
                    summary_margin = measuredHeight;
                }
            }
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            measuredHeight = title_margin + mSummaryView.getMeasuredHeight() + title_margin;
            if (summary_margin < measuredHeight) {
                summary_margin = measuredHeight;
            }
        }
        if (mIconView != null && mIconView.getVisibility() != GONE) {
            measuredHeight = title_margin + mIconView.getMeasuredHeight() + title_margin;
            if (summary_margin < measuredHeight) {
                summary_margin = measuredHeight;
            }
        }
        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
            measuredHeight = title_margin + mCustomWidgetView.getMeasuredHeight() + title_margin;
            if (summary_margin < measuredHeight) {
                summary_margin = measuredHeight;
            }
        }
        // Card top and bottom padding sit outside the content height. If minimum-height control is
        // disabled, the last value set earlier stays in force.
        measuredHeight = summary_margin + mCardTopPadding + mCardBottomPadding;
        if (!mDisableMinHeight) {
            setMinimumHeight(measuredHeight);
        }
    }

    /**
     * Sets max widths on title, subtitle and summary and measures each again at that width. The
     * title's share subtracts getBageWidth() only on foldables. maxLength is 35% of the row, so
     * 600px gives 210px.
     */
    private void adjustTextWidths(int listContentWidth, int leftTextWidth, int summaryWidth) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.adjustTextWidths(listContentWidth, leftTextWidth, summaryWidth);
            return;
        }

        int maxLength = Math.round(0.35f * listContentWidth);
        // Foldables compare each side against half of the measured row width. Whichever side is
        // short enough keeps its natural width and the other side gets the rest; if neither is
        // short enough, both are capped near half.
        if (isFoldableDevice(mContext)) {
            int summaryWidth2 = 0;
            if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
                summaryWidth2 = mWidgetType == 1 ? mMarginEnd : mMarginMenu;
            }
            int titleMarginStart = mIconView == null || mIconView.getVisibility() == GONE ? mMarginStart : mIconSize;

            // Everything fits: each text keeps its natural width, with the title reduced by the
            // badge width.
            if (leftTextWidth + summaryWidth <= listContentWidth) {
                if (null != mTitleView) {
                    mTitleView.setMaxWidth(leftTextWidth - getBageWidth());
                    measureTextView(mTitleView, leftTextWidth - getBageWidth());
                }
                if (null != mSubtitleView) {
                    mSubtitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mSubtitleView, leftTextWidth);
                }
                if (null != mSummaryView) {
                    mSummaryView.setMaxWidth(summaryWidth);
                    measureTextView(mSummaryView, summaryWidth);
                }
            } else if (leftTextWidth + summaryWidth > listContentWidth) {
                // The summary, its end margin and the widget together take under half the row, so
                // the summary keeps its width and the left texts get listContentWidth minus the
                // summary.
                if (summaryWidth + summaryWidth2 + getWidgetWidth() < getMeasuredWidth() * 0.5f) {
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                    int leftWidth = (listContentWidth - summaryWidth);
                    if (null != mTitleView) {
                        mTitleView.setMaxWidth(leftWidth - getBageWidth());
                        measureTextView(mTitleView, leftWidth - getBageWidth());
                    }
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(leftWidth);
                        measureTextView(mSubtitleView, leftWidth);
                    }
                } else if (leftTextWidth + titleMarginStart + getIconWidth() < getMeasuredWidth() * 0.5f) {
                    if (null != mTitleView) {
                        mTitleView.setMaxWidth(leftTextWidth - getBageWidth());
                        measureTextView(mTitleView, leftTextWidth - getBageWidth());
                    }
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                    int summaryWidth3 = listContentWidth - leftTextWidth;
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(summaryWidth3);
                        measureTextView(mSummaryView, summaryWidth3);
                    }
                } else {
                    // Neither side fits in half. Each side gets half of the measured width minus
                    // mItemPadding, less the widget and end margin on the summary side and less
                    // the icon and start margin on the title side.
                    int summaryWidth4 = Math.round((getMeasuredWidth() - mItemPadding) * 0.5f) - getWidgetWidth() - summaryWidth2;
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(summaryWidth4);
                        measureTextView(mSummaryView, summaryWidth4);
                    }
                    int maxWidth = Math.round((getMeasuredWidth() - mItemPadding) * 0.5f) - getIconWidth() - titleMarginStart;
                    if (null != mTitleView) {
                        mTitleView.setMaxWidth(maxWidth - getBageWidth());
                        measureTextView(mTitleView, maxWidth - getBageWidth());
                    }
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(maxWidth);
                        measureTextView(mSubtitleView, maxWidth);
                    }
                }
            }
        } else if (leftTextWidth + summaryWidth > listContentWidth
                && (leftTextWidth >= listContentWidth || summaryWidth >= listContentWidth)) {
            // Reached only when the texts overflow together and at least one alone fills the row.
            // When both fill it, each gets half: a 600px row gives 300px apiece.
            if (leftTextWidth >= listContentWidth && summaryWidth >= listContentWidth) {// 如果标题summary同时超过单行宽，那么就平分
                int maxWidth = Math.round(listContentWidth * 0.5f);
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (null != mSubtitleView) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureTextView(mSubtitleView, maxWidth);
                }
                if (null != mSummaryView) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    SwitchLog.d(TAG,
                            "divide equally:" + maxWidth + " summaryHeight:" + (mSummaryView == null ? 0 : mSummaryView.getMeasuredHeight())
                                    + " text:" + mTitleView.getText());
                }
            } else if (leftTextWidth >= listContentWidth) {// 如果Title超过单行宽
                int leftWidth = listContentWidth - summaryWidth;
                int line = leftTextWidth / leftWidth;
                int mod = leftTextWidth % leftWidth;
                if (line > 2 || (line == 2 && mod != 0)) {// 如果标题超过2行
                    // A wide summary is held to maxLength, and the title gets the rest. With a
                    // 300px summary on a 600px row, the summary gets 210 and the title 390.
                    if (summaryWidth > maxLength) {// summary超过最大值，那么就给予最大值
                        if (null != mSummaryView) {
                            mSummaryView.setMaxWidth(maxLength);
                            measureTextView(mSummaryView, maxLength);
                        }
                        leftWidth = listContentWidth - maxLength;
                    } else {
                        if (null != mSummaryView) {
                            mSummaryView.setMaxWidth(summaryWidth);
                            measureTextView(mSummaryView, summaryWidth);
                        }
                    }
                } else {
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(leftWidth);
                measureTextView(mTitleView, leftWidth);
                if (null != mSubtitleView) {
                    mSubtitleView.setMaxWidth(leftWidth);
                    measureTextView(mSubtitleView, leftWidth);
                }

                if (sDebug) {
                    SwitchLog.d(TAG,
                            "leftTextWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:"
                                    + maxLength + " maxWidth:" + leftWidth + " summaryHeight:"
                                    + (mSummaryView == null ? 0 : mSummaryView.getMeasuredHeight()) + " text:" + mTitleView.getText());
                }
            } else {// 如果summary超过单行宽
                // Mirror of the title case. Here the left text is narrower than the row, so
                // maxWidth is positive. When the summary needs more than two lines, a left text
                // wider than maxLength is capped at maxLength and the summary takes the rest.
                int maxWidth = listContentWidth - leftTextWidth;
                int line = summaryWidth / maxWidth;
                int mod = summaryWidth % maxWidth;

                if (line > 2 || (line == 2 && mod != 0)) {// 如果sammary超过2行，那么判断标题
                    if (leftTextWidth > maxLength) {// Title超过最大值，那么就给予最大值
                        mTitleView.setMaxWidth(maxLength);
                        measureTextView(mTitleView, maxLength);
                        if (null != mSubtitleView) {
                            mSubtitleView.setMaxWidth(maxLength);
                            measureTextView(mSubtitleView, maxLength);
                        }
                        maxWidth = listContentWidth - maxLength;
                    } else {
                        mTitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mTitleView, leftTextWidth);
                        if (null != mSubtitleView) {
                            mSubtitleView.setMaxWidth(leftTextWidth);
                            measureTextView(mSubtitleView, leftTextWidth);
                        }
                    }
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                }

                if (null != mSummaryView) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    SwitchLog.d(TAG, "summaryWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth
                            + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:"
                            + (mSummaryView == null ? 0 : mSummaryView.getMeasuredHeight()) + " text:" + mTitleView.getText());
                }
            }
        } else {
            // 如果标题summary均超不过单行宽，按照标题和summary实际宽度长度做判断

            boolean isTitleLayoutLonger;// summary短，title长
            // Here neither text alone fills the row. The longer side is given the remainder, and
            // the shorter side gets its natural width, capped at half the row.
            isTitleLayoutLonger = leftTextWidth < summaryWidth ? false : true;
            int halfWidth = Math.round(listContentWidth * 0.5f);// 平分后的宽度
            int maxWidth;
            // Example: row 600, title 400, summary 350. Half is 300, so the summary is capped at
            // 300 and the title gets 300. With a 100px summary, the title would get 500.
            if (isTitleLayoutLonger) {// summary最多占一半
                if (summaryWidth >= halfWidth) {
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(halfWidth);
                        measureTextView(mSummaryView, halfWidth);
                    }
                    maxWidth = listContentWidth - halfWidth;
                } else {
                    maxWidth = listContentWidth - summaryWidth;
                    if (null != mSummaryView) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (null != mSubtitleView) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureTextView(mSubtitleView, maxWidth);
                }
                if (sDebug) {
                    SwitchLog.d(TAG, "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + halfWidth + " maxWidth:" + maxWidth + " summaryHeight:"
                            + (mSummaryView == null ? 0 : mSummaryView.getMeasuredHeight()) + " text:" + mTitleView.getText());
                }
            } else {// 标题小有富余，那么富余部分优先给summary使用
                // Example: row 600, title 100, summary 450. The title keeps 100 and the summary
                // gets 500. A title of 320 would be capped at 300, leaving the summary 300.
                if (leftTextWidth < halfWidth) {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                    maxWidth = listContentWidth - leftTextWidth;
                } else {
                    mTitleView.setMaxWidth(halfWidth);
                    measureTextView(mTitleView, halfWidth);
                    if (null != mSubtitleView) {
                        mSubtitleView.setMaxWidth(halfWidth);
                        measureTextView(mSubtitleView, halfWidth);
                    }
                    maxWidth = listContentWidth - halfWidth;
                }
                if (null != mSummaryView) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (sDebug) {
                    SwitchLog.d(TAG, "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + halfWidth + " maxWidth:" + maxWidth + " summaryHeight:"
                            + (mSummaryView == null ? 0 : mSummaryView.getMeasuredHeight()) + " text:" + mTitleView.getText());
                }
            }
        }
    }

    /**
     * Starts from the measured width and subtracts the horizontal padding, the icon and its start
     * margin, the title start gap, the widget width, the summary end margin and the title end
     * margin. The result is the space shared by the left texts and the summary.
     */
    private int getAvailableWidth() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getAvailableWidth();
        }
        // The title end margin is mItemPadding, except when no summary is visible and the widget
        // type is 1, where mMarginEnd is used.
        int titleMarginEnd = mItemPadding;
        int iconWidth = (null != mIconView && mIconView.getVisibility() == View.VISIBLE) ? (mIconView.getMeasuredWidth() + mMarginStart) : 0;

        // badgeWidth is only logged here. onMeasure accounts for the badge by adding its width to
        // the title width instead.
        int badgeWidth = (null != mBadgeView && mBadgeView.getVisibility() == View.VISIBLE) ? (mBadgeView.getMeasuredWidth() + mBadgeMargin) : 0;

        // With a visible icon, mIconSize is used as the gap after the icon; without one,
        // mMarginStart is used as the title's start offset.
        int titleMarginStart = mIconView == null || mIconView.getVisibility() == GONE ? mMarginStart : mIconSize;
        int widgetWidth = getWidgetWidth();
        int summaryMaringEnd = 0;
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            summaryMaringEnd = mWidgetType == 1 ? mMarginEnd : mMarginMenu;
        } else {
            if (mWidgetType == 1) {
                titleMarginEnd = mMarginEnd;
            }
        }
        int widthSize = iconWidth + titleMarginStart + widgetWidth + summaryMaringEnd + titleMarginEnd;
        int availableWidth = getMeasuredWidth() - widthSize - getPaddingStart() - getPaddingEnd();

        if (sDebug) {
            SwitchLog.d(TAG, "iconWidth:" + iconWidth + " titleMarginStart:" + titleMarginStart + " widgetWidth:" + widgetWidth
                    + " badgeWidth: " + badgeWidth + " summaryMarginEnd:" + summaryMaringEnd + " listContentWidth:" + getMeasuredWidth()
                    + " availableWidth:" + availableWidth + " text:" + mTitleView.getText());
        }

        return availableWidth;
    }

    /**
     * Pins the arrow to the end edge, inset by end padding and mMarginEnd. In RTL the end edge is
     * on the left, so the inset is measured from x = 0.
     */
    private void layoutArrow() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutArrow();
            return;
        }

        if (isLayoutRtl()) {
            int left = getPaddingEnd() + mMarginEnd;
            layoutChild(mArrowView, left, left + mArrowView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mMarginEnd;
            layoutChild(mArrowView, right - mArrowView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The badge needs the title's final bounds, so onLayout calls this last. It sits mBadgeMargin
     * past the title's end edge and is centered on the title using the badge's layout-param
     * height, not its measured height. Nothing happens while the title is gone.
     */
    private void layoutBadge() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutBadge();
            return;
        }

        if (isLayoutRtl()) {
            int height;
            int top;
            int left;
            ViewGroup.LayoutParams badgeLayoutParams = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                left = mTitleView.getLeft() - mBadgeMargin;
                top = mTitleView.getTop();
                top += ((mTitleView.getMeasuredHeight() - (height = badgeLayoutParams.height)) / 2);
                mBadgeView.layout(left - badgeLayoutParams.width, top, left, top + height);
            }
        } else {
            int height;
            int top;
            int left;
            ViewGroup.LayoutParams badgeLayoutParams = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                left = mTitleView.getRight() + mBadgeMargin;
                top = mTitleView.getTop();
                top += ((mTitleView.getMeasuredHeight() - (height = badgeLayoutParams.height)) / 2);
                mBadgeView.layout(left, top, left + badgeLayoutParams.width, top + height);
            }
        }
    }

    /**
     * Centers the child vertically between the card paddings. For example, bottom 200, height 40
     * and card paddings 10 and 10 give top = 10 + (200 - 40 - 20) / 2 = 80. A custom widget whose
     * height is MATCH_PARENT instead spans from top padding to bottom padding. Returns the
     * measured width.
     */
    private int layoutChild(View child, int left, int right, int bottom) {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.layoutChild(child, left, right, bottom);
        }

        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();
        int top = mCardTopPadding + (bottom - height - mCardTopPadding - mCardBottomPadding) / 2;
        if (child == mCustomWidgetView) {
            ViewGroup.LayoutParams cLayoutParams = child.getLayoutParams();
            if (cLayoutParams.height == LayoutParams.MATCH_PARENT) {
                top = getPaddingTop();
                height = bottom - getPaddingTop() - getPaddingBottom();
            }
        }
        child.layout(left, top, right, top + height);
        return width;
    }

    /**
     * Places the custom widget at the same end offset the arrow uses.
     */
    private void layoutCheckbox() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutCheckbox();
            return;
        }

        if (isLayoutRtl()) {
            int left = getPaddingEnd() + mMarginEnd;
            layoutChild(mCustomWidgetView, left, left + mCustomWidgetView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mMarginEnd;
            layoutChild(mCustomWidgetView, right - mCustomWidgetView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * Places the icon at the start edge, inset by start padding and mMarginStart. The local named
     * mMarginEnd holds the icon's left edge and hides the field of the same name.
     */
    private void layoutIcon() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutIcon();
            return;
        }

        if (this.isLayoutRtl()) {
            int type = getWidth() - getPaddingStart() - this.mMarginStart;
            this.layoutChild(this.mIconView, type - this.mIconView.getMeasuredWidth(), type,
                    this.getMeasuredHeight());
        } else {
            int mMarginEnd = getPaddingStart() + this.mMarginStart;
            this.layoutChild(this.mIconView, mMarginEnd,
                    mMarginEnd + this.mIconView.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    /**
     * When the title is visible, the title is moved so that title and subtitle together sit
     * centered between the card paddings, and the subtitle starts at the title's bottom. For
     * example, height 200, title 40 and subtitle 30 with no card padding put the title at 65–105
     * and the subtitle at 105–135. The end-side views must already be laid out, because their
     * edges limit the subtitle.
     */
    private void layoutSubtitle() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutSubtitle();
            return;
        }

        // 标题layout保证在中间，标题在上，副标题在下
        if (isLayoutRtl()) {
            int mMarginEnd = getPaddingEnd() + this.mMarginEnd;
            int title_bottom;
            int besidArrowLeft;
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                besidArrowLeft = mTitleView.getRight();
                title_bottom = mTitleView.getMeasuredHeight();
                int subtite_height = mSubtitleView.getMeasuredHeight();
                int titlePaddingTop = getMeasuredHeight() - title_bottom - subtite_height;
                titlePaddingTop = mCardTopPadding + (titlePaddingTop - mCardTopPadding - mCardBottomPadding) / 2;
                mTitleView.layout(mTitleView.getLeft(), titlePaddingTop, besidArrowLeft,
                        titlePaddingTop + mTitleView.getMeasuredHeight());
                title_bottom = mTitleView.getBottom();
            } else {
                // With no title, the subtitle takes the title's start position, after the icon
                // plus mIconSize or after padding plus mMarginStart, and is centered on its own.
                int titleMarginRight = getWidth() - getPaddingStart();
                if (mIconView != null && mIconView.getVisibility() != View.GONE) {
                    titleMarginRight = mIconView.getLeft();
                    titleMarginRight -= mIconSize;
                } else {
                    titleMarginRight -= mMarginStart;
                }
                besidArrowLeft = titleMarginRight;
                title_bottom = mSubtitleView.getMeasuredHeight();
                int subTiteT = (getMeasuredHeight() - title_bottom);
                title_bottom = mCardTopPadding + (subTiteT - mCardTopPadding - mCardBottomPadding) / 2;
            }
            // The far edge starts at the subtitle's natural width and is pulled back so it stays
            // mItemPadding clear of each visible arrow, summary and aux widget. The custom widget
            // is included only on non-foldable devices. Finally the edge is kept inside the end
            // margin.
            int titleMarginRight = besidArrowLeft - mSubtitleView.getMeasuredWidth();
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                int margin = mArrowView.getRight() + mItemPadding;
                if (titleMarginRight < margin) {
                    titleMarginRight = margin;
                }
            }
            if (!isFoldableDevice(mContext)) {
                if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                    int margin = mCustomWidgetView.getRight() + mItemPadding;
                    if (titleMarginRight < margin) {
                        titleMarginRight = margin;
                    }
                }
            }
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                int margin = mSummaryView.getRight() + mItemPadding;
                if (titleMarginRight < margin) {
                    titleMarginRight = margin;
                }
            }
            if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != GONE) {
                int margin = mAuxWidgetView.getRight() + mItemPadding;
                if (titleMarginRight < margin) {
                    titleMarginRight = margin;
                }
            }

            if (titleMarginRight < mMarginEnd) {
                titleMarginRight = mMarginEnd;
            }
            mSubtitleView.layout(titleMarginRight, title_bottom, besidArrowLeft,
                    title_bottom + mSubtitleView.getMeasuredHeight());
        } else {
            // Unlike the RTL branch, this local is used only in the final clamp against the row
            // width.
            int mMarginEnd = getPaddingEnd() + this.mMarginEnd;
            int title_bottom;
            int besidArrowLeft;
            if (mTitleView != null && mTitleView.getVisibility() != GONE) {
                besidArrowLeft = mTitleView.getLeft();
                title_bottom = mTitleView.getMeasuredHeight();
                int subtite_height = mSubtitleView.getMeasuredHeight();
                int titlePaddingTop = (getMeasuredHeight() - title_bottom - subtite_height);
                titlePaddingTop = mCardTopPadding + (titlePaddingTop - mCardTopPadding - mCardBottomPadding) / 2;
                mTitleView.layout(besidArrowLeft, titlePaddingTop, mTitleView.getRight(),
                        titlePaddingTop + mTitleView.getMeasuredHeight());
                title_bottom = mTitleView.getBottom();
            } else {
                int titleMarginLeft = getPaddingStart();
                if (mIconView != null && mIconView.getVisibility() != GONE) {
                    titleMarginLeft = mIconView.getRight();
                    titleMarginLeft += mIconSize;
                } else {
                    titleMarginLeft += mMarginStart;
                }
                besidArrowLeft = titleMarginLeft;
                title_bottom = mSubtitleView.getMeasuredHeight();
                int subTiteT = (getMeasuredHeight() - title_bottom);
                title_bottom = mCardTopPadding + (subTiteT - mCardTopPadding - mCardBottomPadding) / 2;
            }
            int titleMarginLeft = besidArrowLeft + mSubtitleView.getMeasuredWidth();

            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                int margin = mArrowView.getLeft() - mItemPadding;
                if (titleMarginLeft > margin) {
                    titleMarginLeft = margin;
                }
            }

            if (!isFoldableDevice(mContext)) {
                if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                    int margin = mCustomWidgetView.getLeft() - mItemPadding;
                    if (titleMarginLeft > margin) {
                        titleMarginLeft = margin;
                    }
                }
            }

            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                int margin = mSummaryView.getLeft() - mItemPadding;
                if (titleMarginLeft > margin) {
                    titleMarginLeft = margin;
                }
            }
            if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != GONE) {
                int margin = mAuxWidgetView.getLeft() - mItemPadding;
                if (titleMarginLeft > margin) {
                    titleMarginLeft = margin;
                }
            }

            if (titleMarginLeft > getWidth() - mMarginEnd) {
                titleMarginLeft = getWidth() - mMarginEnd;
            }

            mSubtitleView.layout(besidArrowLeft, title_bottom, titleMarginLeft,
                    title_bottom + mSubtitleView.getMeasuredHeight());
        }
    }

    /**
     * Aligns the summary's end edge mMarginMenu before the first visible of arrow, custom widget
     * or aux widget, checked in that order. With none visible, it uses end padding plus
     * mMarginEnd. Those views must be laid out first, which onLayout does.
     */
    private void layoutSummary() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutSummary();
            return;
        }

        if (isLayoutRtl()) {
            int left = getPaddingEnd();
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                left = mArrowView.getRight();
                left += mMarginMenu;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                left = mCustomWidgetView.getRight();
                left += mMarginMenu;
            } else if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != GONE) {
                left = mAuxWidgetView.getRight();
                left += mMarginMenu;
            } else {
                left += mMarginEnd;
            }
            layoutChild(mSummaryView, left, left + mSummaryView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd();
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                right = mArrowView.getLeft();
                right -= mMarginMenu;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
                right = mCustomWidgetView.getLeft();
                right -= mMarginMenu;
            } else if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != GONE) {
                right = mAuxWidgetView.getLeft();
                right -= mMarginMenu;
            } else {
                right -= mMarginEnd;
            }
            layoutChild(mSummaryView, right - mSummaryView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The aux widget is inset from the end by mMarginMenuOffset rather than mMarginEnd.
     */
    private void layoutSwitch() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutSwitch();
            return;
        }

        if (isLayoutRtl()) {
            int left = getPaddingEnd() + mMarginMenuOffset;
            layoutChild(mAuxWidgetView, left, left + mAuxWidgetView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mMarginMenuOffset;
            layoutChild(mAuxWidgetView, right - mAuxWidgetView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The title starts after the icon plus mIconSize, or at start padding plus mMarginStart, and
     * takes its measured width. That width already reflects the max width set in adjustTextWidths.
     */
    private void layoutTitle() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.layoutTitle();
            return;
        }

        if (isLayoutRtl()) {
            int right = getWidth() - getPaddingStart();
            if (mIconView != null && mIconView.getVisibility() != GONE) {
                right = mIconView.getLeft();
                right -= mIconSize;
            } else {
                right -= mMarginStart;
            }
            layoutChild(mTitleView, right - mTitleView.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            int left = getPaddingStart();
            if (mIconView != null && mIconView.getVisibility() != GONE) {
                left = mIconView.getRight();
                left += mIconSize;
            } else {
                left += mMarginStart;
            }
            layoutChild(mTitleView, left, left + mTitleView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Only VISIBLE children are measured. INVISIBLE children are skipped here but still laid out
     * by onLayout, so they keep their previous measured size.
     */
    private void measureChildViews(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.measureChildViews(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            measureChildView(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == View.VISIBLE) {
            measureChildView(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }

        if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() == View.VISIBLE) {
            measureChildView(mAuxWidgetView, widthMeasureSpec, heightMeasureSpec);
        }

        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() == View.VISIBLE) {
            measureChildView(mCustomWidgetView, widthMeasureSpec, heightMeasureSpec);
        }

        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            measureChildView(mIconView, widthMeasureSpec, heightMeasureSpec);
        }

        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            measureChildView(mBadgeView, widthMeasureSpec, heightMeasureSpec);
        }

        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            measureChildView(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            measureChildView(mSubtitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does nothing unless mIsRom14Plus is set. Non-pad devices at ROM version 15 or later, and the
     * alternate style, take the radius from VThemeIconUtils. Others map the fillet level to 4, 12,
     * 17 or 24 dp, and any unknown level falls back to 12 dp.
     */
    private void updateCornerRadius() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.updateCornerRadius();
            return;
        }

        if (mIsRom14Plus) {
            int newRadius;
            if ((!DeviceUtils.isPad() && RomUtils.getRomVersion(mContext) >= 15.0f) || RomUtils.isAlternateStyle(mContext)) {
                newRadius = VThemeIconUtils.getFilletRadius(mContext, 100, mIsRom14Plus);
            } else {
                int type = VThemeIconUtils.getFilletLevel();
                switch (type) {
                    case 0:
                        newRadius = DisplayUtils.dp2Px(4);
                        break;
                    case 2:
                        newRadius = DisplayUtils.dp2Px(17);
                        break;
                    case 3:
                        newRadius = DisplayUtils.dp2Px(24);
                        break;
                    case 1:
                    default:
                        newRadius = DisplayUtils.dp2Px(12);
                        break;
                }
            }
            if (SwitchLog.isDebug) {
                SwitchLog.d(TAG, "newRadius:" + newRadius + " mCurrentRadius:" + mCornerRadius + " mCardStyle:" + mCardStyle);
            }
            float radius = newRadius;
            // Corners are restyled only when the radius changes, the row has a card style, and no
            // caller has changed mDefaultCornerRadius. Style 1 sets all four flags, style 2 the
            // first two, and style 3 the last two.
            if (radius != mCornerRadius) {
                mCornerRadius = radius;
                if (mCardStyle != 0 && mDefaultCornerRadius == mInitialRadius) {
                    setCornerStyle(radius, mCardStyle == 2 || mCardStyle == 1,
                            mCardStyle == 2 || mCardStyle == 1,
                            mCardStyle == 3 || mCardStyle == 1,
                            mCardStyle == 3 || mCardStyle == 1);
                }
            }
        }
    }

    @Override
    protected void initChildViews() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.initChildViews();
            return;
        }

        // All three radius fields start from the same dimension, which makes the card-restyling
        // check in updateCornerRadius pass until mDefaultCornerRadius is changed elsewhere.
        mInitialRadius = mCornerRadius = mDefaultCornerRadius = ResUtils.getDimensionPixelSize(mContext, ListItemDimens.cornerRadius);
        // Title and arrow are always created on this path, so measure and layout code can use
        // mTitleView without a null check.
        ensureTitleView();
        ensureArrowView();
    }

    /**
     * With title and subtitle both visible, font padding is dropped and mTitleBottomPadding sets
     * the gap between them. Any other combination goes back to font padding with no extra padding.
     */
    @Override
    protected void updateTitleLayout() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.updateTitleLayout();
            return;
        }
        if (SwitchLog.isDebug) {
            SwitchLog.d(TAG, "updateTitlePosition " + mTitleView.getText() + ",mSubtitleView=" + mSubtitleView);
        }
        if (mTitleView != null && mSubtitleView != null) {
            boolean bothShown = mTitleView.getVisibility() == VISIBLE && mSubtitleView.getVisibility() == VISIBLE;
            if (SwitchLog.isDebug) {
                SwitchLog.d(TAG, "updateTitlePosition " + mTitleView.getText() + " allShow");
            }
            if (bothShown) {
                mTitleView.setIncludeFontPadding(false);
                mTitleView.setPadding(0, 0, 0, mTitleBottomPadding);
            } else {
                mTitleView.setIncludeFontPadding(true);
                mTitleView.setPadding(0, 0, 0, 0);
            }
        } else if (mTitleView != null) {
            mTitleView.setIncludeFontPadding(true);
            mTitleView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置内部height调整是否禁用
     */
    public void setHeightAdjustDisabled(boolean disableHeightAdjust) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setHeightAdjustDisabled(disableHeightAdjust);
            return;
        }
        // Call this after the row has been measured. Called earlier, it records 0, and onMeasure
        // then forces that recorded height.
        mDisableHeightAdjust = disableHeightAdjust;
        mFixItemHeight = disableHeightAdjust ? getMeasuredHeight() : 0;
    }

    /**
     * 设置是否禁用最小高度，默认不禁用
     */
    public void setMinHeightDisabled(boolean disable) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setMinHeightDisabled(disable);
            return;
        }
        // Takes effect on the next measure. A minimum height set earlier is not cleared, only no
        // longer updated.
        mDisableMinHeight = disable;
    }

    @Override
    public void setPressedColors(int normalColor, int pressedColor) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setPressedColors(normalColor, pressedColor);
            return;
        }

        // The current selectable flag is passed as useBound, so selector bounds follow
        // mIsSelectable.
        applySelectorColors(normalColor, pressedColor, mIsSelectable);
    }

    /**
     * Goes through setPressedColors rather than applySelectorColors, so the compat check runs
     * again and the current selectable flag is used.
     */
    @Override
    public void resetColors() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.resetColors();
            return;
        }

        // 重置为默认值
        setPressedColors(-1, -1);
    }

    public void setSelectorColor(int colorValue) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSelectorColor(colorValue);
            return;
        }

        // Makes the row clickable and installs the selector as its background. On first use, -1
        // picks the drawable's default colors. On later calls the normal color changes only
        // without the global theme and for values other than -1.
        if (mIsSelectable) {
            setClickable(true);
            if (mSelectorDrawable == null) {
                mSelectorDrawable = colorValue == -1 ? new ListSelectorDrawable(mContext) : new ListSelectorDrawable(mContext, colorValue);
            } else {
                if (!mUseGlobalTheme && colorValue != -1) {
                    mSelectorDrawable.setNormalColor(ColorStateList.valueOf(colorValue));
                }
            }
            mSelectorDrawable.setPressedColor(ColorStateList.valueOf(ResUtils.getColor(mContext, -1)));
            mSelectorDrawable.setCenterTransparent(false);
            setBackground(mSelectorDrawable);
        } else {
            if (SwitchLog.isDebug) {
                SwitchLog.d(TAG, "showListItemSelector, but mIsSelectable is false");
            }
            setBackground(null);
        }
    }

    @Override
    public ImageView getArrowView() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getArrowView();
        }

        return super.getArrowView();
    }

    @Override
    public View getCustomWidget() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getCustomWidget();
        }

        return super.getCustomWidget();
    }

    @Override
    public TextView getSubtitleView() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getSubtitleView();
        }

        return super.getSubtitleView();
    }

    @Override
    public TextView getSummaryView() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getSummaryView();
        }

        return super.getSummaryView();
    }

    /**
     * On this path the switch view is the aux widget view itself, and it may be null if no aux
     * widget was created.
     */
    @Override
    public View getSwitchView() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getSwitchView();
        }

        return mAuxWidgetView;
    }

    @Override
    public TextView getTitleView() {
        if (!isNewImplEnabled(mContext)) {
            return mLayoutHelper.getTitleView();
        }

        return mTitleView;
    }

    /**
     * Has no compat branch and reads only the measured width. For example, width 1080 with
     * mItemPadding and mMarginEnd of 48 gives (1080 - 48) × 0.5 − 48 = 468. Before the first
     * measure the result is negative.
     */
    public float getWidgetMaxWidth() {
        float availableWidth = getMeasuredWidth() - mItemPadding;
        availableWidth *= 0.5f;
        return availableWidth - mMarginEnd;
    }

    @Override
    public void applySelectorColors(int normalColor, int pressedColor, boolean useBound) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.applySelectorColors(normalColor, pressedColor, useBound);
            return;
        }

        // Values are kept unresolved so onConfigurationChanged can resolve them again.
        mNormalColorResId = normalColor;
        mPressedColorResId = pressedColor;

        int normal = ResUtils.getColor(mContext, normalColor);
        int pressed = ResUtils.getColor(mContext, mPressedColorResId);
        // The first call creates the drawable with the card style and bound flag and makes the row
        // clickable. Later calls only update the card style.
        if (mSelectorDrawable == null) {
            setClickable(true);
            mSelectorDrawable = new ListSelectorDrawable(mContext, mCardStyle, useBound);
        } else {
            mSelectorDrawable.setCardStyle(mCardStyle);
        }
        // Custom colors are applied only without the global theme and when at least one resolves
        // to a non-zero value. Otherwise the drawable keeps its own colors.
        if (!mUseGlobalTheme && (0 != normal || 0 != pressed)) {
            mSelectorDrawable.setNormalColor(ColorStateList.valueOf(normal));
            mSelectorDrawable.setPressedColor(ColorStateList.valueOf(pressed));
        }
        // Always installs the drawable as background, including when useBound is false; that case
        // only changes the drawable's selectable flag.
        mSelectorDrawable.setSelectable(useBound);
        setBackground(mSelectorDrawable);
    }

    @Override
    public void resetSelector() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.resetSelector();
            return;
        }

        // Selectable rows get the default selector through setSelectorColor(-1); others lose their
        // background.
        if (mIsSelectable) {
            setSelectorColor(-1);
        } else {
            setBackground(null);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The superclass always runs first, on both paths.
        super.onConfigurationChanged(newConfig);

        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.onConfigurationChanged(newConfig);
            return;
        }

        // Color work runs once per dirty flag and is skipped while mIsConfiguring is set. The
        // stored selector inputs are resolved again; if both resolve to 0, card rows without the
        // global theme fall back to the card normal and pressed colors.
        if (mConfigDirty) {
            mConfigDirty = false;
            if (!mIsConfiguring) {
                if (mSelectorDrawable != null) {
                    int normal = ResUtils.getColor(mContext, mNormalColorResId);
                    int pressed = ResUtils.getColor(mContext, mPressedColorResId);
                    if (!mUseGlobalTheme && (0 != normal || 0 != pressed)) {
                        mSelectorDrawable.setNormalColor(ColorStateList.valueOf(normal));
                        mSelectorDrawable.setPressedColor(ColorStateList.valueOf(pressed));
                    } else {
                        if (!mUseGlobalTheme && isCardStyleSupported(mContext) && mCardStyle != 0) {
                            mSelectorDrawable.setNormalColor(ColorStateList.valueOf(ResUtils.getColor(mContext, CountryAdapter.getNormalColorResId())));
                            mSelectorDrawable.setPressedColor(ColorStateList.valueOf(ResUtils.getColor(mContext, CountryAdapter.getPressedColorResId())));
                        }
                    }
                    mSelectorDrawable.updateColors(mContext);
                    setBackground(mSelectorDrawable);
                }
                // The divider paint color is also resolved again, so the divider follows the new
                // resources.
                if (mShowDivider) {
                    mDividerPaint.setColor(ResUtils.getColor(mContext, mDividerColorResId));
                }
            }
        }
        // The font-scale cap is applied again to the title, subtitle and summary only when the new
        // language needs it and differs from mLanguage. mLanguage is updated only in that case.
        String newLang = newConfig.locale.getLanguage();
        if (OsVersionChecker.needsFontScaleLimit(newLang) && !newLang.equals(mLanguage)) {
            mLanguage = newLang;
            if (mTitleView != null) {
                FontScaleUtils.limitFontScale(mContext, mTitleView, 4.5f);
            }

            if (mSubtitleView != null) {
                FontScaleUtils.limitFontScale(mContext, mSubtitleView, 4.5f);
            }
            if (mSummaryView != null) {
                FontScaleUtils.limitFontScale(mContext, mSummaryView, 4.5f);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.onLayout(changed, l, t, r, b);
            return;
        }

        // Order matters: icon and end-side widgets first, then the summary aligned against them,
        // then the title, then the subtitle, which moves the title and needs the end widgets'
        // edges, and finally the badge, which needs the title's final bounds.
        if (mIconView != null && mIconView.getVisibility() != GONE) {
            layoutIcon();
        }
        if (mArrowView != null && mArrowView.getVisibility() != GONE) {
            layoutArrow();
        }
        if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != GONE) {
            layoutCheckbox();
        }
        if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != GONE) {
            layoutSwitch();
        }

        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            layoutSummary();
        }
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            layoutTitle();
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
            layoutSubtitle();
        }
        if (mBadgeView != null && mBadgeView.getVisibility() != GONE) {
            layoutBadge();
        }
        updateDividerBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first so that getMeasuredWidth, used by getAvailableWidth,
        // already holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isNewImplEnabled(mContext)) {
            // A helper height of 0 falls back to the suggested minimum height.
            int height = mLayoutHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    height == 0 ? getDefaultSize(getSuggestedMinimumHeight(), LayoutParams.WRAP_CONTENT) : height);
            return;
        }
        measureChildViews(widthMeasureSpec, heightMeasureSpec);
        // The badge and its margin count toward the title's width. leftTextWidth is the wider of
        // title-plus-badge and subtitle, plus 1dp. For example, title 300, badge 24 with margin 8,
        // and subtitle 250 give 332 + dp2Px(1). The summary also gets 1dp of slack.
        int badgeWidth = (null != mBadgeView && mBadgeView.getVisibility() == View.VISIBLE) ? (mBadgeView.getMeasuredWidth() + mBadgeMargin) : 0;
        int titleWidth = 0;
        int titleBadgeWidth = 0;
        if (null != mTitleView && mTitleView.getVisibility() == View.VISIBLE) {
            titleWidth = (int) (measureTextWidth(mTitleView));
            titleBadgeWidth = titleWidth + badgeWidth;
        }
        int subTitleWidth = null == mSubtitleView || mSubtitleView.getVisibility() != View.VISIBLE ? 0 :
                (int) (measureTextWidth(mSubtitleView));
        int summaryWidth = (null != mSummaryView && mSummaryView.getVisibility() == View.VISIBLE) ? ((int) measureTextWidth(mSummaryView) + DisplayUtils.dp2Px(1)) : 0;
        int leftTextWidth = Math.max(titleBadgeWidth, subTitleWidth) + DisplayUtils.dp2Px(1);

        if (sDebug) {
            SwitchLog.d(TAG, "badgeWidth:" + badgeWidth + " titleAndBadgeWidth:" + titleBadgeWidth + " subtitleWidth:" + subTitleWidth
                    + " summaryWidth:" + summaryWidth + " leftTextWidth:" + leftTextWidth
                    + " text:" + mTitleView.getText());
        }

        int availableWidth = getAvailableWidth();

        // Widths must be set before adjustVerticalPadding, which reads the new max widths and
        // measured text heights.
        adjustTextWidths(availableWidth, leftTextWidth, summaryWidth);

        adjustVerticalPadding(availableWidth, leftTextWidth, summaryWidth, titleWidth);
        int h = 0;
        // h stays 0 unless height adjustment is disabled and the current measured height differs
        // from the recorded fixed height.
        if (mDisableHeightAdjust) {
            int currentHeight = getMeasuredHeight();
            int fixItemHeight = mFixItemHeight;
            if (currentHeight != fixItemHeight) {
                h = MeasureSpec.makeMeasureSpec(fixItemHeight, MeasureSpec.EXACTLY);
            }
            if (sDebug) {
                SwitchLog.i(TAG, "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + mDisableHeightAdjust + " fixItemHeight:" + mFixItemHeight
                        + " currentHeight:" + currentHeight + " title:" + mTitleView.getText());
            }
        }

        // The suggested minimum height includes the minimum height just set in
        // adjustVerticalPadding, so the row grows to fit its tallest content.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h == 0 ?
                getDefaultSize(getSuggestedMinimumHeight(), LayoutParams.WRAP_CONTENT) : h);

        // The divider is measured last, after the row's own size is final.
        if (mDividerView != null) {
            measureChildView(mDividerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.onVisibilityChanged(changedView, visibility);
            return;
        }

        // Each time the row becomes visible, it recomputes the corner radius, refreshes the card
        // background, and copies a selected state to the selector when selection is enabled.
        if (visibility == VISIBLE) {
            updateCornerRadius();
            refreshCardBackground();
            if (isSelected() && getBackground() != null) {
                if (mSelectorDrawable != null && mIsSelectable) {
                    mSelectorDrawable.setSelectedState(isSelected());
                }
            }
        }
    }

    /**
     * Creates the badge once, hidden, as a square whose sides are both mDefaultIconMargin.
     * layoutBadge reads those layout params for its size.
     */
    @Override
    protected void ensureBadgeView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureBadgeView();
            return;
        }

        if (mBadgeView == null) {
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(ListItemIds.badge);
            mBadgeView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mBadgeView, false);
            }
            // The background is recolored only as a GradientDrawable. Any exception, such as a
            // failed cast, is logged and the uncolored drawable is used instead.
            try {
                GradientDrawable drawable = (GradientDrawable) ResUtils.getDrawable(mContext, ListItemDefaults.badgeBackground);
                drawable.setColor(ResUtils.getColor(mContext, ListItemColors.badgeColor));
                mBadgeView.setImageDrawable(drawable);
            } catch (Exception e) {
                SwitchLog.e(TAG, "addBadgeView error:", e);
                mBadgeView.setImageDrawable(ResUtils.getDrawable(mContext, ListItemDefaults.badgeBackground));
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mDefaultIconMargin, mDefaultIconMargin);
            addView(mBadgeView, layoutParams);
        }
    }

    @Override
    protected void ensureIconView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureIconView();
            return;
        }

        // Created hidden with android.R.id.icon and default layout params. setIconSize edits those
        // params in place.
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabledState(mIconView, false);
            }
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mIconView, layoutParams);
        }
    }

    @Override
    protected void ensureSubtitleView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureSubtitleView();
            return;
        }

        if (mSubtitleView == null) {
            mSubtitleView = new ListItemTextView(mContext);
            mSubtitleView.setId(ListItemIds.subtitle);
            mSubtitleView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabledState(mSubtitleView, false);
            }

            // Subtitle text is 14sp on pads and 11sp elsewhere, with a font-scale cap and weight
            // set the same way as the title.
            if (DeviceUtils.isPad()) {
                mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }

            mSubtitleColorResId = CountryViewModel.getThemeResId(mContext, ListItemColors.subtitleColor, mUseGlobalTheme,
                    "vigour_preference_summary_ex_text_color", "color", "vivo");
            mSubtitleView.setTextColor(ResUtils.getColor(mContext, mSubtitleColorResId));
            FontScaleUtils.limitFontScale(mContext, mSubtitleView, 4.5f);
            if (DeviceUtils.isPad()) {
                FontWeightUtils.setFontWeight(mSubtitleView, 400);
            } else {
                FontWeightUtils.setSummaryFontWeight(mSubtitleView);
            }

            mSubtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mSubtitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mSubtitleView, layoutParams);
        }
    }

    @Override
    public void setBadgeVisible(boolean visible) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setBadgeVisible(visible);
            return;
        }

        // The badge view is created only to show it. Hiding when no badge exists does nothing.
        if (visible) {
            ensureBadgeView();
        }
        if (mBadgeView != null) {
            mBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCustomIconView(ImageView customImageView) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setCustomIconView(customImageView);
            return;
        }

        // ensureIconView guarantees a view to remove first. The custom view keeps its own id
        // unless it has none (-1), in which case it gets android.R.id.icon. It is forced visible
        // and given fresh default layout params. A null argument throws at getId.
        ensureIconView();
        if (null != mIconView) {
            removeView(mIconView);
            mIconView = customImageView;
            mIconView.setId(mIconView.getId() == -1 ? android.R.id.icon : mIconView.getId());
            mIconView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mIconView, layoutParams);
        }
    }

    @Override
    public void setFollowFillet(boolean followFillet) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setFollowFillet(followFillet);
            return;
        }

        // Acts only on a change. Turning the flag on recomputes the radius; turning it off leaves
        // the current radius as it is, since updateCornerRadius does nothing while the flag is
        // false.
        if (mIsRom14Plus != followFillet) {
            mIsRom14Plus = followFillet;
            updateCornerRadius();
        }
    }

    @Override
    public void setIcon(Drawable drawable) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setIcon(drawable);
            return;
        }

        ensureIconView();
        // A null drawable hides the icon but keeps the view, so a later setIcon can show it again.
        mIconView.setVisibility(drawable == null ? GONE : VISIBLE);
        mIconView.setImageDrawable(drawable);
    }

    @Override
    public void setIconSize(int sizeEnum) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setIconSize(sizeEnum);
            return;
        }

        ensureIconView();
        if (null != mIconView) {
            ViewGroup.LayoutParams layoutParams = mIconView.getLayoutParams();
            // The value is treated as a dp count and applied to both sides. FIT_CENTER scales the
            // drawable into that square without distortion.
            layoutParams.height = layoutParams.width = ResUtils.dp2Px(sizeEnum);

            mIconView.setLayoutParams(layoutParams);
            mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 是否延用原组件id
     */
    public void setNativeId(boolean isInitialized) {
        // Has no compat branch. Only the title and summary ids change; the subtitle keeps its id.
        // Views created later read mIsInitialized when choosing their id.
        mIsInitialized = isInitialized;
        if (mTitleView != null) {
            mTitleView.setId(mIsInitialized ? android.R.id.title : ListItemIds.title);
        }

        if (mSummaryView != null) {
            mSummaryView.setId(mIsInitialized ? android.R.id.summary : ListItemIds.summary);
        }
    }

    /**
     * 设置是否可以选中，默认可以。
     */
    public void setSelectable(boolean selectable) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSelectable(selectable);
            return;
        }

        // Acts only on a change, through resetColors and then applySelectorColors. Turning
        // selection off still installs the selector drawable, with its selectable flag cleared.
        if (mIsSelectable != selectable) {
            mIsSelectable = selectable;
            resetColors();
        }
    }

    @Override
    public void setSubTitleColorResId(int colorId) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSubTitleColorResId(colorId);
            return;
        }

        super.setSubTitleColorResId(colorId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSubtitle(subtitle);
            return;
        }

        // The view is created only for non-empty text. Empty text with no view does nothing;
        // otherwise the view is hidden and updateTitleLayout restores the title's single-line
        // padding.
        if (!TextUtils.isEmpty(subtitle)) {
            ensureSubtitleView();
        }
        if (null != mSubtitleView) {
            mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
            mSubtitleView.setText(subtitle);
            updateTitleLayout();
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSummary(summary);
            return;
        }

        super.setSummary(summary);
    }

    @Override
    public void setSummaryColorResId(int colorId) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setSummaryColorResId(colorId);
            return;
        }

        super.setSummaryColorResId(colorId);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setTitle(title);
            return;
        }

        super.setTitle(title);
    }

    @Override
    public void setTitleColorResId(int colorId) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setTitleColorResId(colorId);
            return;
        }

        super.setTitleColorResId(colorId);
    }

    @Override
    public void setTitleViewEllipsize(TextUtils.TruncateAt where) {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.setTitleViewEllipsize(where);
            return;
        }

        // Forces the title to one line so the chosen ellipsis position can take effect.
        if (null != mTitleView) {
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(where);
        }
    }

    @Override
    protected void ensureSummaryView() {
        if (!isNewImplEnabled(mContext)) {
            mLayoutHelper.ensureSummaryView();
            return;
        }

        // Created hidden and end-aligned so the text hugs the end-side widgets. Text is 14sp on
        // pads, 12sp on large screens and 13sp elsewhere. Its color resource depends on large
        // screen first, then the alternate style.
        if (mSummaryView == null) {
            mSummaryView = new ListItemTextView(mContext);
            mSummaryView.setId(mIsInitialized ? android.R.id.summary : ListItemIds.summary);
            mSummaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabledState(mSummaryView, false);
            }
            if (DeviceUtils.isPad()) {
                mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsLargeScreen ? 12 : 13);
            }
            int summaryColorResId;
            if (sIsLargeScreen) {
                summaryColorResId = ListItemColors.summaryColorLargeScreen;
            } else {
                if (RomUtils.isAlternateStyle(mContext)) {
                    summaryColorResId = ListItemColors.summaryColorVariant;
                } else {
                    summaryColorResId = ListItemColors.summaryColor;
                }
            }
            mSummaryColorResId = CountryViewModel.getThemeResId(mContext, summaryColorResId, mUseGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(ResUtils.getColor(mContext, mSummaryColorResId));
            FontScaleUtils.limitFontScale(mContext, mSummaryView, 4.5f);
            if (DeviceUtils.isPad()) {
                FontWeightUtils.setFontWeight(mSummaryView, 400);
            } else {
                FontWeightUtils.setSummaryFontWeight(mSummaryView);
            }
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams layoutParams =
                    generateDefaultLayoutParams();
            addView(mSummaryView, layoutParams);
        }
    }

}
