/*
 * Lays out and styles one row of an Android settings-style list: a title, an optional subtitle,
 * summary, icon and badge, and one trailing widget that is either an arrow, a lazily created
 * auxiliary widget or a caller-supplied custom view. Almost every method first asks
 * isNewImplEnabled and, when it is false, hands the whole call to mLegacyDelegate and returns;
 * only the other branch uses the fields declared here. The constructor reads dimensions, fills
 * margins, the divider paint and the card margin, and then lets the subclass build its children
 * through initChildViews. Subclasses measure and lay out with helpers such as measureTextWidth,
 * measureWidgetChild and getWidgetWidth, then call updateDividerBounds so that onDraw can paint
 * the divider. Colours come from stored resource ids, from the system-colour callbacks in
 * applySystemColor, or from the global theme, and setCardStyle chooses the rounded corners,
 * divider and paddings that the background later receives.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cardstyle.CardBackgroundDrawable;
import cardstyle.CardStyleConstants;
import com.torviria.core.utils.ColorMapUtils;
import com.torviria.core.utils.ColorUtils;
import com.torviria.core.utils.ComponentVersionUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.ScreenUtils;
import com.torviria.core.utils.SystemUiUtils;
import com.torviria.core.utils.TintUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import gridmanager.GridRuleManager;
import gridrule.GridRule;
import gridrule.GridRuleProvider;
import app.ui.resources.AccessHighTextManager;
import ui.icons.ComponentIconSize;
import ui.icons.IconSize;
import imageloader.ImageLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Subclasses must create the child views, the summary view on demand, and re-lay the title after
 * text changes; this class supplies the shared state, colour handling, widget switching and
 * measuring helpers they rely on.
 */
public abstract class BaseListItemView extends ViewGroup implements ListItemInterface, GridRuleProvider {

    /**
     * Copied from LogUtils.DEBUG when the class loads; it gates only the warning logged when
     * reflective text measuring fails.
     */
    protected static final boolean sDebug = LogUtils.DEBUG;

    /**
     * 当前的卡片样式
     */
    protected int mCardStyle;


    /**
     * 边距
     */
    private int mCardMarginDimen;
    /**
     * Set by the first setCardStyle call so that the card or default margin is applied once; later
     * calls keep whatever margins the caller has set since.
     */
    private boolean mMarginInitialized;
    protected int mDefaultMarginStart;
    /**
     * Static and shared by every instance; only the constructor's legacy branch writes these two
     * values.
     */
    public static int sDefaultStartMargin;
    public static int sDefaultEndMargin;


    /**
     * Static and rewritten by every new-implementation constructor; initMargins picks one of them
     * depending on sIsLargeScreen.
     */
    public static int sMarginNormal;
    public static int sMarginLarge;
    protected int mMarginStart;

    protected int mMarginEnd;
    /**
     * Equals mMarginEnd minus mEndMarginOffset and is used only as the end gap of the auxiliary
     * widget; for example 48 - 6 gives 42.
     */
    protected int mMarginEndAdjusted;
    private int mEndMarginOffset;
    protected int mContentMargin;
    protected int mDefaultIconMargin;

    /** 角标边距 */
    protected int mBadgeMargin;

    /**
     * Reflected hidden methods cached statically, so the lookup runs at most once per process once
     * it succeeds and is then shared by all rows.
     */
    private static Method sMeasureTextFLayoutMethod = null;
    private static Method sIsSolvedMeasureTextMethod = null;

    /** 自定义小部件 */
    protected View mCustomWidgetView;
    /**
     * 内部处理的辅助小部件view
     */
    protected View mAuxWidgetView;
    /** 小部件类型 */
    protected int mWidgetType = 1;
    protected ImageView mArrowView;
    protected ImageView mIconView;
    protected int mIconSize;
    protected ImageView mBadgeView;

    protected TextView mTitleView;
    protected TextView mSubtitleView;
    protected ProgressBar mProgressBar;
    protected TextView mSummaryView;

    /**
     * Context returned by ResMapManager.byRomVer; resource lookups in this class go through it
     * rather than through getContext().
     */
    protected Context mContext;
    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged reacts to a day/night
     * switch and ignores other uiMode changes.
     */
    protected int mUiMode;

    /**
     * Receives every call that isNewImplEnabled routes to the legacy path; the new path never
     * touches it.
     */
    protected ListItemLegacyDelegate mLegacyDelegate;
    protected ListItemExtension mExtension;
    protected ListItemController mController;

    /** 是否应用全局主题 */
    protected boolean mUseGlobalTheme = false;
    /** 是否跟随系统颜色 */
    protected boolean mFollowSystemColor = VThemeIconUtils.isDefaultFollowSystemColor();
    protected boolean mFollowFillet = VThemeIconUtils.isDefaultFollowSystemFillet();

    private final int mDefaultTitleColorId = ListItemDefaultColor.title_color;
    private final int mDefaultSubtitleColorId = ListItemDefaultColor.subtitle_color;
    private final int mDefaultSummaryColorId = ListItemDefaultColor.summary_color;
    /**
     * 标题颜色资源id
     */
    protected int mTitleColorResId;
    /**
     * 副标题颜色资源id
     */
    protected int mSubtitleColorResId;
    /**
     * 描述颜色资源id
     */
    protected int mSummaryColorResId;
    /**
     * arrow资源
     */
    protected int mArrowDrawableResId;
    /**
     * 箭头颜色资源id
     */
    protected int mArrowColorResId;
    /**
     * When true, enabling or disabling the custom widget also changes its alpha through
     * updateViewAlpha.
     */
    private boolean mUpdateColorOnEnable = true;

    /**
     * Set from isSystemStyleApp; in setViewDefaultColor it selects colour-map recolouring over
     * tinting and allows the high-contrast arrow colour.
     */
    private boolean mUseSystemColorMode;

    /** 是否使用 measureTextUseFLayout 测量文本 */
    protected static boolean sUseFLayoutMeasure = false;
    /**
     * Static, so the most recently constructed row decides the measuring mode and screen class
     * used by every row.
     */
    protected static boolean sIsLargeScreen = false;

    /**
     * 卡片底部边距
     */
    protected int mCardBottomPadding;
    protected int mItemPadding;
    /**
     * Scratch map reused for each arrow recolouring: it is cleared and given the single
     * ARROW_RIGHT_NORMAL entry just before ColorMapUtils.applyColorMap reads it.
     */
    private HashMap mColorMap = new HashMap<>();
    protected boolean mIsInitialized = false;

    /**
     * While true, onConfigurationChanged records a day/night switch in mUiMode and mNeedsRefresh
     * but does not repaint the text colours.
     */
    protected boolean mIsConfiguring;
    /** 是否需要重新配置 */
    protected boolean mNeedsRefresh = true;
    /********** 分割线 */
    protected Drawable mDividerDrawable;
    /**
     * Read by initDivider for the paint colour and replaced by setDividerLineColor.
     */
    protected int mDividerColorResId = ListItemColor.divider;
    protected int mDividerPadding;
    protected Paint mDividerPaint;
    protected float mDividerStrokeWidth;
    /**
     * Divider rectangle in this view's coordinates, filled by updateDividerBounds and drawn by
     * onDraw.
     */
    protected float mDividerLeft;
    protected float mDividerRight;
    protected float mDividerTop;
    protected float mDividerBottom;
    protected boolean mShowDivider = false;
    /**
     * When true the divider starts at the title's edge (or the subtitle's if the title is gone)
     * instead of spanning the whole width.
     */
    private boolean mUseTitleBounds = true;

    /****** 背景圆角 */
    private boolean mRoundTopLeft;
    private boolean mRoundTopRight;
    private boolean mRoundBottomLeft;
    private boolean mRoundBottomRight;

    /**
     * Exists only when the global theme supplied a divider drawable; updateDividerBounds then lays
     * this view out, and onDraw paints nothing.
     */
    protected View mDividerView;
    protected float mCornerRadius;
    /**
     * Initialised from mCornerRadius before any assignment, so it starts at 0f until
     * setCornerRadius stores a value.
     */
    protected float mDefaultCornerRadius = mCornerRadius;


    /**
     * -1 means not yet computed; otherwise it holds the title colour's luminance cast to int,
     * taken once and reused for every later alpha decision.
     */
    private int mCachedTextColor = -1;

    public static boolean isCardStyleEnabled(Context context) {
        return DeviceUtils.isCardStyleSupported(context);
    }


    /**
     * Returns the drawn text width plus the intrinsic width and drawable padding of the left and
     * right compound drawables; top and bottom drawables are ignored. Example: text 120, left
     * drawable 24 and padding 8 give 152, and a right drawable of the same size gives 184.
     */
    protected float measureTextWidth(TextView textView) {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.measureTextWidth(textView);
        }
        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        float textWidth = 0;
        // With sUseFLayoutMeasure set, the hidden Paint.measureTextUseFLayout is tried through
        // reflection, and any exception falls back to Paint.measureText.
        if (sUseFLayoutMeasure) {
            try {
                // On SDK 33 the TextView is first asked through a hidden method; if it answers
                // false while no Paint method is cached, the invoke below throws and the catch
                // measures normally.
                if (Build.VERSION.SDK_INT == 33) {
                    if (sIsSolvedMeasureTextMethod == null) {
                        sIsSolvedMeasureTextMethod = TextView.class.getDeclaredMethod("isSolvedMeasureTextUseFLayoutNE");
                        sIsSolvedMeasureTextMethod.setAccessible(true);
                    }
                    boolean isSolvedMeasureTextUseFLayoutNE = (boolean) sIsSolvedMeasureTextMethod.invoke(textView);
                    if (isSolvedMeasureTextUseFLayoutNE) {
                        if (sMeasureTextFLayoutMethod == null) {
                            sMeasureTextFLayoutMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                            sMeasureTextFLayoutMethod.setAccessible(true);
                        }
                    }
                } else {
                    if (sMeasureTextFLayoutMethod == null) {
                        sMeasureTextFLayoutMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                        sMeasureTextFLayoutMethod.setAccessible(true);
                    }
                }
                Object width = sMeasureTextFLayoutMethod.invoke(paint, text);
                // Parsed through toString so the boxed return value turns into a float whatever
                // its wrapper type.
                textWidth = Float.parseFloat(width.toString());
            } catch (Exception e) {
                textWidth = paint.measureText(text);
                if (sDebug) {
                    LogUtils.warn("VListBase", "measureTextUseFLayout error:" + e.getMessage());
                }
            }
        } else {
            textWidth = paint.measureText(text);
        }
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left
        // drawable and index 2 the right one.
        Drawable[] drawables = textView.getCompoundDrawables();
        int paddingWidth = textView.getCompoundDrawablePadding();
        if (drawables[0] != null) {
            int drawableWidth = drawables[0].getIntrinsicWidth();
            textWidth = textWidth + drawableWidth + paddingWidth;
        }
        if (drawables[2] != null) {
            int drawableWidth = drawables[2].getIntrinsicWidth();
            textWidth = textWidth + drawableWidth + paddingWidth;
        }
        return textWidth;
    }

    /**
     * 是否启用新版实现
     */
    public boolean isNewImplEnabled(Context context) {
        // On ROM 14 or above only system-style apps take the new path; below 14 it is always
        // taken. The result is not cached and is recomputed on every call.
        if (SystemUiUtils.isRom14OrAbove()) {
            if (DeviceUtils.isSystemStyleApp(context)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Only a true value is remembered; while it is false, each call reads the application
     * meta-data again.
     */
    private boolean mIsNativeId;

    protected boolean isNativeIdEnabled(Context context) {
        if (mIsNativeId) {
            return mIsNativeId;
        } else {
            try {
                // Reads the manifest meta-data key torviria.listitem.nativeId;
                // Boolean.parseBoolean turns any value other than "true", ignoring case, into
                // false. Lookup errors are logged in debug builds only, and the last value is
                // returned.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null && bundle.get("torviria.listitem.nativeId") != null) {
                    String isIsNative = bundle.get("torviria.listitem.nativeId").toString();
                    if (!TextUtils.isEmpty(isIsNative)) {
                        mIsNativeId = Boolean.parseBoolean(isIsNative);
                        LogUtils.info("getIsNativeID mIsNativeID : " + mIsNativeId);
                    }
                }
            } catch (Exception e) {
                if (LogUtils.DEBUG) {
                    LogUtils.error("vlistitem_6.0.1.1", "getIsNativeID error = ", e);
                }
            }
        }
        return mIsNativeId;
    }

    public boolean isFoldableDevice(Context context) {
        return DeviceUtils.isFoldable(context);
    }

    public BaseListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The legacy check just below tests the raw context, while all later checks and lookups
        // use this wrapped one.
        mContext = ResMapManager.byRomVer(context);
        // On the legacy path only the shared default margins are set, and the constructor returns
        // before any other field or child view is initialised.
        if (!isNewImplEnabled(context)) {
            // 使用旧版实现
            sDefaultStartMargin = ListItemLegacyDelegate.DEFAULT_MARGIN_START;
            sDefaultEndMargin = ListItemLegacyDelegate.DEFAULT_MARGIN_END;

            return;
        }
        mUseGlobalTheme = GlobalThemeUtils.isApplyGlobalTheme(mContext);
        mUseSystemColorMode = DeviceUtils.isSystemStyleApp(mContext);
        ComponentVersionUtils.setVersion(this, "6.0.1.1");
        mIconSize = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.icon_size);
        sMarginNormal = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.margin_normal);
        sMarginLarge = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.margin_large);
        // Static flag that turns on the reflective measuring in measureTextWidth for every row.
        sUseFLayoutMeasure = DeviceUtils.getRomVersion(context) >= 14.0f || isNewImplEnabled(mContext);
        sIsLargeScreen = ScreenUtils.isLargeScreen();
        // Large screens take the large content margin first; otherwise foldables take the foldable
        // margin, and all other devices take the normal one.
        mContentMargin = ResUtils.getDimensionPixelSize(mContext, sIsLargeScreen ? ListItemDimen.content_margin_large
                : isFoldableDevice(mContext) ? ListItemDimen.content_margin_foldable : ListItemDimen.content_margin_normal);
        mItemPadding = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.item_padding);
        mEndMarginOffset = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.end_margin_offset);

        mBadgeMargin = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.badge_margin);
        mDefaultIconMargin = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.icon_margin);

        // The order matters: initMargins needs the screen class, margins and end offset read
        // above; initDivider needs sIsLargeScreen and mUseGlobalTheme and may add the divider view
        // before the subclass adds its children; applyAttributes runs last.
        initMargins();
        initDivider();
        initCardMargin();
        initChildViews();

        // A ViewGroup skips onDraw by default, and the divider is painted there.
        setWillNotDraw(false);
        // Keeps only the night bits so that onConfigurationChanged can compare against them.
        mUiMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SystemUiUtils.setViewNightMode(this, 0);

        applyAttributes(attrs, defStyleAttr, defStyleRes);
        LogUtils.debug("VListBase", "vlistitem_6.0.1.1");

    }

    /**
     * Example: with sMarginNormal 48 and an end offset of 6, start and end become 48 and the
     * adjusted end 42; mDefaultMarginStart keeps 48 as the fallback that setCardStyle uses.
     */
    private void initMargins() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.initMargins();
            return;
        }
        if (sIsLargeScreen) {
            mMarginStart = sMarginLarge;
            mMarginEnd = sMarginLarge;
            mMarginEndAdjusted = mMarginEnd - mEndMarginOffset;
        } else {
            mMarginStart = sMarginNormal;
            mMarginEnd = sMarginNormal;
            mMarginEndAdjusted = mMarginEnd - mEndMarginOffset;
        }
        mDefaultMarginStart = mMarginStart;
    }

    private void initCardMargin() {
        if (!isNewImplEnabled(mContext)) {
            return;
        }
        // Card margin used by setCardStyle for divider padding and card bottom padding.
        mCardMarginDimen = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.card_margin);
    }

    protected abstract void initChildViews();

    /**
     * Reapplies the stored colour ids to visible views only; hidden or gone views keep their old
     * colours until a later call.
     */
    private void updateTextColors() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.updateTextColors();
            return;
        }
        if (mTitleView != null && mTitleView.getVisibility() == VISIBLE) {
            mTitleView.setTextColor(ResUtils.getColor(mContext, mTitleColorResId));
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() == VISIBLE) {
            mSubtitleView.setTextColor(ResUtils.getColor(mContext, mSubtitleColorResId));
        }
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            mSummaryView.setTextColor(ResUtils.getColor(mContext, mSummaryColorResId));
        }
        if (mArrowView != null && mArrowView.getVisibility() == VISIBLE) {
            // Unless the global theme is on, the arrow is tinted SRC_IN with mArrowColorResId,
            // except on foldables, where the untinted drawable goes to ImageLoader with a fixed
            // icon id and size options.
            Drawable arrowDrawable = ResUtils.getDrawable(mContext, mArrowDrawableResId);
            if (!mUseGlobalTheme) {
                Drawable newDrawable = arrowDrawable;
                if (!DeviceUtils.isFoldable(mContext)) {
                    newDrawable = TintUtils.tintDrawable(arrowDrawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                }
                ImageLoader.getInstance().load(mArrowView, new ImageLoader.ImageLoaderOptions()
                        .setIconId(1074472)
                        .setComponentIconSize(ComponentIconSize.VLISTITEM_ARROW)
                        .setIconSize(IconSize.ICON_G6)
                        .setScaleEnabled(true)
                        .setFontScaleEnabled(true)
                        .setDrawable(newDrawable));
            } else {
                mArrowView.setImageDrawable(arrowDrawable);
            }
        }
    }

    public void setCustomWidgetView(int viewId) {
        // Type 4 is the custom-widget type in setWidget.
        setWidgetLayout(4, viewId);
    }

    public void setCustomWidgetView(View view) {
        setWidget(4, view);
    }

    /**
     * Only a CardBackgroundDrawable receives the corners, with the radius truncated to int (12.7f
     * becomes 12); the return value says whether they were applied, and both callers here ignore
     * it.
     */
    private boolean applyCornerBackground(Drawable newBg) {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.applyCornerBackground(newBg);
        }
        if (newBg instanceof CardBackgroundDrawable) {
            ((CardBackgroundDrawable) newBg).setCorners((int) mCornerRadius, mRoundTopLeft, mRoundTopRight, mRoundBottomRight, mRoundBottomLeft);
            return true;
        }
        return false;
    }

    private void attachCustomWidget(int customId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.attachCustomWidget(customId);
            return;
        }
        if (mCustomWidgetView == null) return;
        // A view that still has a parent cannot be added, because addView throws, so it is
        // detached first.
        if (mCustomWidgetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomWidgetView.getParent()).removeView(mCustomWidgetView);
        }
        mCustomWidgetView.setId(customId);
        final LayoutParams layoutParams;
        // Keeps the widget's own layout params when it has some; otherwise default params from
        // this ViewGroup are used.
        if (mCustomWidgetView.getLayoutParams() != null) {
            layoutParams = mCustomWidgetView.getLayoutParams();
        } else {
            layoutParams = generateDefaultLayoutParams();
        }
        addView(mCustomWidgetView, layoutParams);
    }

    @Override
    public void setBackground(final Drawable background) {
        if (!isNewImplEnabled(mContext)) {
            super.setBackground(background);
            return;
        }

        // Corners are set on the drawable before it is handed to super, so it is already shaped
        // when it is attached.
        applyCornerBackground(background);
        super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(final Drawable background) {
        if (!isNewImplEnabled(mContext)) {
            super.setBackgroundDrawable(background);
            return;
        }

        applyCornerBackground(background);
        super.setBackgroundDrawable(background);
    }

    protected void measureTextView(TextView textView, int width) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.measureTextView(textView, width);
            return;
        }
        // AT_MOST lets the text wrap within the given width, and UNSPECIFIED lets it take whatever
        // height its lines need.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
    }

    /**
     * MATCH_PARENT is resolved against this view's current measured size minus padding, so the
     * result depends on this view already having a measured size; other sizes go through
     * getChildMeasureSpec, and Math.max keeps each size at 0 or above when padding exceeds it.
     */
    protected void measureWidgetChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.measureWidgetChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
            return;
        }
        LayoutParams lp = child.getLayoutParams();
        // Without layout params the child is limited, AT_MOST, to this view's measured size minus
        // padding in both directions.
        if (lp == null) {
            LogUtils.debug("vlistitem_6.0.1.1", "getLayoutParams is null , childMeasure error");
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST));
        } else {
            int widthMeasureSpec = 0;
            if (lp.width == LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            }
            int heightMeasureSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            }
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void initDivider() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.initDivider();
            return;
        }
        // Shown by default on ROM 15 or above and for system-style apps; setDividerStyle and
        // setCardStyle can change it later.
        mShowDivider = DeviceUtils.getRomVersion(mContext) >= 15.0f ||  DeviceUtils.isSystemStyleApp(mContext);
        mDividerStrokeWidth = sIsLargeScreen ? mContext.getResources().getDimension(ListItemDimen.divider_height_large)
                : mContext.getResources().getDimension(ListItemDimen.divider_height_normal);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //开启全局主题时使用主题提供的分割线资源
        if (mUseGlobalTheme) {
            // Looks up a themed divider drawable by name; a zero id means the theme has none, and
            // then no divider view is added and the divider is painted instead.
            int resId = GlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_linear_view_divider_light", "drawable", "vivo");
            if (resId != 0) {
                // Inflated without a parent and added as a child here, so it exists before
                // initChildViews adds the row's own views.
                mDividerView = LayoutInflater.from(mContext).inflate(ListItemLayout.divider, null);
                addView(mDividerView);
                try {
                    mDividerDrawable = ResUtils.getDrawable(getContext(), resId);
                    if (mDividerDrawable != null) {
                        mDividerView.findViewById(ListItemId.divider).setBackground(mDividerDrawable);
                    }
                } catch (Exception e) {
                    LogUtils.error("vlistitem_6.0.1.1", "GlobalTheme getDrawable error:", e);
                }
            }
        }
        mDividerPaint.setColor(ResUtils.getColor(mContext, mDividerColorResId));
        mDividerPaint.setStrokeWidth(mDividerStrokeWidth);
        // FILL because the divider is drawn as a rectangle; the anti-alias call after it leaves
        // anti-aliasing off despite the flag passed to the Paint constructor.
        mDividerPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(false);
    }

    /**
     * 更新分割线边界
     */
    protected void updateDividerBounds() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.updateDividerBounds();
            return;
        }
        // Reads the title's or subtitle's left and right edges, so it must run after the children
        // have been laid out. When both are gone, the previous edge value stays.
        if (isLayoutRtl()) {
            // In RTL the divider runs from 0 to the title's right edge; in LTR it runs from the
            // title's left edge to the full width.
            mDividerLeft = 0;
            if (mUseTitleBounds) {
                if (mTitleView != null && mTitleView.getVisibility() != GONE) {
                    mDividerRight = mTitleView.getRight();
                } else if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
                    mDividerRight = mSubtitleView.getRight();
                }
            } else {
                mDividerRight = getMeasuredWidth();
            }
        } else {
            mDividerRight = getMeasuredWidth();
            if (mUseTitleBounds) {
                if (mTitleView != null && mTitleView.getVisibility() != GONE) {
                    mDividerLeft = mTitleView.getLeft();
                } else if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
                    mDividerLeft = mSubtitleView.getLeft();
                }
            } else {
                mDividerLeft = 0;
            }
        }

        // Example: a measured height of 160 and a stroke width of 2 give top 158 and bottom 160, a
        // strip along the bottom edge.
        mDividerTop = getMeasuredHeight() - mDividerStrokeWidth;
        mDividerBottom = getMeasuredHeight();
        // Clip-to-padding is turned off while the divider view is shown, so it can sit in the
        // bottom padding area, and turned back on when it is hidden.
        if (mShowDivider && mDividerView != null) {
            setClipToPadding(false);
            // 通过布局中的分割线View显示分割线
            mDividerView.setVisibility(VISIBLE);
            mDividerView.layout((int) mDividerLeft, getMeasuredHeight() - mDividerView.getMeasuredHeight(), (int) mDividerRight, getMeasuredHeight());
        } else if (mDividerView != null) {
            setClipToPadding(true);
            mDividerView.setVisibility(GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.onConfigurationChanged(newConfig);
            return;
        }
        // Only a day/night switch counts; other configuration changes leave the colours alone.
        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newUiMode != mUiMode) {
            mUiMode = newUiMode;
            mNeedsRefresh = true;
            if (!mIsConfiguring) {
                updateTextColors();
            }
        }
    }

    /**
     * Width of the trailing widget plus its end gap: the arrow and custom widget add mMarginEnd,
     * and the auxiliary widget adds mMarginEndAdjusted. Example: an arrow 24 wide with mMarginEnd
     * 48 gives 72. Type 1, other types and GONE widgets give 0, while INVISIBLE ones still count.
     */
    protected int getWidgetWidth() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getWidgetWidth();
        }
        int widgetWidth = 0;
        switch (mWidgetType) {
            case 2: {
                if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                    widgetWidth = mArrowView.getMeasuredWidth() + mMarginEnd;
                }
                break;
            }
            case 3: {
                if (mAuxWidgetView != null && mAuxWidgetView.getVisibility() != View.GONE) {
                    widgetWidth = mAuxWidgetView.getMeasuredWidth() + mMarginEndAdjusted;
                }
                break;
            }
            case 4: {
                if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != View.GONE) {
                    widgetWidth = mCustomWidgetView.getMeasuredWidth() + mMarginEnd;
                }
                break;
            }
        }
        return widgetWidth;
    }


    /**
     * Counts only VISIBLE icon and badge views. Example: icon 40 + marginStart 48 = 88, then badge
     * 16 + badgeMargin 8 makes 112.
     */
    protected int getTitleWidgetWidth() {
        int widgetWidth = 0;
        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            widgetWidth = mIconView.getMeasuredWidth() + mMarginStart;
        }
        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            widgetWidth = widgetWidth + mBadgeView.getMeasuredWidth() + mBadgeMargin;
        }
        return widgetWidth;
    }

    protected int getIconWidth() {
        int iconWidth = 0;
        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            iconWidth = mIconView.getMeasuredWidth() + mMarginStart;
        }
        return iconWidth;
    }

    protected int getBageWidth() {
        int badgeWidth = 0;
        if (mBadgeView != null && mBadgeView.getVisibility() == VISIBLE) {
            badgeWidth = mBadgeView.getMeasuredWidth() + mBadgeMargin;
        }
        return badgeWidth;
    }

    /**
     * Alpha is set before the enabled state; a null view is skipped.
     */
    protected void setViewEnabledState(View view, boolean enabled) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setViewEnabledState(view, enabled);
            return;
        }
        if (view != null) {
            updateViewAlpha(view, enabled);
            view.setEnabled(enabled);
        }
    }

    /**
     * On the new path this base version does nothing, so getBadgeView returns whatever mBadgeView
     * already holds.
     */
    protected void ensureBadgeView() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.ensureBadgeView();
            return;
        }
    }

    protected abstract void ensureSummaryView();

    /**
     * Created once on first use, marked disabled if the row already is, and added GONE; setWidget
     * makes it visible right after.
     */
    private void ensureExtraWidget() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.ensureExtraWidget();
            return;
        }
        if (mAuxWidgetView == null) {
            mAuxWidgetView = ListItemCompat.createExtraWidget(mContext);
            if (!isEnabled()) {
                mAuxWidgetView.setEnabled(false);
            }
            ListItemCompat.setFollowSystemColor(mAuxWidgetView,mFollowSystemColor);
            mAuxWidgetView.setId(ListItemId.extra_widget);
            mAuxWidgetView.setVisibility(GONE);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mAuxWidgetView, layoutParams);
        }
    }

    protected void ensureIconView() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.ensureIconView();
            return;
        }
    }

    protected void ensureSubtitleView() {

    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled already reports the new state for everything below.
        super.setEnabled(enabled);
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setEnabled(enabled);
            return;
        }
        setViewEnabledState(mTitleView, enabled);
        setViewEnabledState(mSubtitleView, enabled);
        setViewEnabledState(mSummaryView, enabled);
        setViewEnabledState(mIconView, enabled);
        setViewEnabledState(mBadgeView, enabled);
        setViewEnabledState(mProgressBar, enabled);
        setViewEnabledState(mArrowView, enabled);

        // The custom widget goes through setCustomWidgetEnable so that its children are updated as
        // well.
        setCustomWidgetEnable(enabled);
        if (mAuxWidgetView != null) mAuxWidgetView.setEnabled(enabled);
    }

    /**
     * Enabled views always get alpha 1.0. Disabled ones get 0.45 under the global theme when the
     * cached title luminance is above the threshold, otherwise 0.4; without the global theme they
     * get 0.4 at night and 0.3 by day.
     */
    protected void updateViewAlpha(View v, boolean enabled) {
        if (v == null) {
            LogUtils.debug("vlistitem_6.0.1.1", "view is null");

        } else {
            if (!isNewImplEnabled(mContext)) {
                mLegacyDelegate.updateViewAlpha(v, enabled);
                return;
            }
            if (mUseGlobalTheme) {
                if (mCachedTextColor == -1) {
                    // The luminance is taken once, from the title's current colour, and reused for
                    // every later view and call.
                    mCachedTextColor = ((int) ColorUtils.getLuminance(mTitleView.getCurrentTextColor()));
                }
                if (mCachedTextColor > CardStyleConstants.LUMINANCE_THRESHOLD) {
                    v.setAlpha(enabled ? 1.0f : 0.45f);
                } else {
                    v.setAlpha(enabled ? 1.0f : 0.4f);
                }
            } else {
                if (VThemeIconUtils.isNightMode(mContext)) {
                    v.setAlpha(enabled ? 1.0f : 0.4f);
                } else {
                    v.setAlpha(enabled ? 1.0f : 0.3f);
                }
            }
        }
    }

    protected void setCustomWidgetEnable(boolean enabled) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setCustomWidgetEnable(enabled);
            return;
        }
        // Only the direct children of a ViewGroup custom widget are updated. The custom widget
        // itself is disabled and dimmed by setWidget, and enabled and restored here.
        if (mCustomWidgetView == null) return;
        if (enabled) {
            mCustomWidgetView.setEnabled(true);
            if (mUpdateColorOnEnable) updateViewAlpha(mCustomWidgetView, true);
        }
        // A custom widget that is not a ViewGroup stops here, so a disable request changes nothing
        // on it in this method.
        if (!(mCustomWidgetView instanceof ViewGroup)) return;
        ViewGroup customWidgetViewGroup = (ViewGroup) mCustomWidgetView;
        int childCount = customWidgetViewGroup.getChildCount();
        if (childCount > 0) {
            //依次设置自定义小部件内部子View的可用状态
            for (int i = 0; i < childCount; i++) {
                View view = customWidgetViewGroup.getChildAt(i);
                view.setEnabled(enabled);
                if (mUpdateColorOnEnable) updateViewAlpha(view, enabled);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.onDraw(canvas);
            return;
        }
        // Under the global theme the divider view stands in for the painted line, so nothing is
        // drawn here.
        if (mShowDivider && !mUseGlobalTheme) {
            SystemUiUtils.setCanvasNightMode(canvas, 0);
            canvas.drawRect(mDividerLeft, mDividerTop, mDividerRight, mDividerBottom, mDividerPaint);
        }
    }

    /**
     * Does nothing below ROM 14; otherwise VThemeIconUtils.applySystemColor receives
     * mFollowSystemColor and three callbacks: dynamic day colours, dynamic night colours and the
     * stored resource colours.
     */
    protected void applySystemColor() {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.applySystemColor();
        }
        if (!SystemUiUtils.isRom14OrAbove()) return;
        VThemeIconUtils.applySystemColor(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                if (mTitleView != null) {
                    mTitleView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_PRIMARY_DAY));
                }
                if (mSubtitleView != null) {
                    mSubtitleView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_DAY));
                }
                if (mSummaryView != null) {
                    mSummaryView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_DAY));
                }
                if (mArrowView != null && !mUseGlobalTheme) {
                    int arrowColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_DAY);
                    Drawable arrowDrawable = ResUtils.getDrawable(mContext, mArrowDrawableResId);
                    if (mColorMap != null) {
                        mColorMap.clear();
                        // The arrow drawable is reloaded and recoloured through the single
                        // ARROW_RIGHT_NORMAL key, so only the part mapped to that key takes the
                        // secondary text colour.
                        mColorMap.put("ARROW_RIGHT_NORMAL", arrowColor);
                    }
                    arrowDrawable = ColorMapUtils.applyColorMap(arrowDrawable, mColorMap);
                    mArrowView.setImageDrawable(arrowDrawable);
                }

                if (mDividerPaint != null) {
                    //分割线
                    int dividerColor;
                    dividerColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_PRIMARY_DAY);
                    // The divider takes the primary text colour with alpha value 38 by day; the
                    // night callback uses 51.
                    mDividerPaint.setColor(ResUtils.applyAlpha(dividerColor, 38));
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                if (mTitleView != null) {
                    mTitleView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_PRIMARY_NIGHT));
                }
                if (mSubtitleView != null) {
                    mSubtitleView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_NIGHT));
                }
                if (mSummaryView != null) {
                    mSummaryView.setTextColor(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_NIGHT));
                }
                if (mArrowView != null && !mUseGlobalTheme) {
                    int arrowColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_SECONDARY_NIGHT);
                    Drawable arrowDrawable = ResUtils.getDrawable(mContext, mArrowDrawableResId);
                    if (mColorMap != null) {
                        mColorMap.clear();
                        mColorMap.put("ARROW_RIGHT_NORMAL", arrowColor);
                    }
                    arrowDrawable = ColorMapUtils.applyColorMap(arrowDrawable, mColorMap);
                    mArrowView.setImageDrawable(arrowDrawable);
                }

                if (mDividerPaint != null) {
                    //分割线
                    int dividerColor;
                    dividerColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_KEY, VThemeIconUtils.TEXT_PRIMARY_NIGHT);
                    mDividerPaint.setColor(ResUtils.applyAlpha(dividerColor, 51));
                }
            }

            @Override
            public void setViewDefaultColor() {
                try {
                    // Unset ids are tested against -1 and 0 for the title and subtitle and against 0
                    // for the summary. Any resource error is caught and only logged.
                    if (mTitleView != null && mTitleColorResId != -1 && mTitleColorResId != 0) {
                        mTitleView.setTextColor(mContext.getResources().getColor(mTitleColorResId));
                    }
                    if (mSubtitleView != null && mSubtitleColorResId != -1 && mSubtitleColorResId != 0) {
                        mSubtitleView.setTextColor(mContext.getResources().getColor(mSubtitleColorResId));
                    }
                    if (mSummaryView != null && mSummaryColorResId != 0) {
                        mSummaryView.setTextColor(mContext.getResources().getColor(mSummaryColorResId));
                    }
                    if (mArrowView != null && mArrowView.getVisibility() == VISIBLE) {
                        Drawable arrowDrawable = ResUtils.getDrawable(mContext, mArrowDrawableResId);
                        boolean highTextEnabled = AccessHighTextManager.getInstance().isHighTextEnabled(mContext);
                        // The high-contrast arrow colour is chosen only when this is a
                        // system-style app and high-text accessibility is on; the choice also
                        // overwrites mArrowColorResId for later updateTextColors calls.
                        mArrowColorResId = mUseSystemColorMode && highTextEnabled ? ListItemColor.arrow_high_contrast : ListItemColor.arrow;
                        if (!mUseGlobalTheme) {
                            // System-style apps recolour through the colour map, and the rest tint
                            // the whole drawable SRC_IN; the themed case keeps the drawable as
                            // loaded.
                            if (mUseSystemColorMode) {
                                if (mColorMap != null) {
                                    mColorMap.clear();
                                    mColorMap.put("ARROW_RIGHT_NORMAL", mContext.getResources().getColor(mArrowColorResId));
                                }
                                arrowDrawable = ColorMapUtils.applyColorMap(arrowDrawable, mColorMap);
                            } else {
                                arrowDrawable = TintUtils.tintDrawable(arrowDrawable, ColorStateList.valueOf(ResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                            }
                            ImageLoader.getInstance().load(mArrowView, new ImageLoader.ImageLoaderOptions()
                                    .setIconId(1074472)
                                    .setComponentIconSize(ComponentIconSize.VLISTITEM_ARROW)
                                    .setIconSize(IconSize.ICON_G6)
                                    .setScaleEnabled(true)
                                    .setFontScaleEnabled(true)
                                    .setDrawable(arrowDrawable));
                        } else {
                            mArrowView.setImageDrawable(arrowDrawable);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug("vlistitem_6.0.1.1", "setViewDefaultColor failed");
                }
            }
        });

    }

    public void setPreferenceUpdateColor(boolean isUpdate) {
        // Passing false is a no-op; true reapplies the system colours at once.
        if (!isUpdate) return;
        applySystemColor();
    }

    /**
     * Stores the radius and flags, then sets the current background again so applyCornerBackground
     * reshapes it; without a background the values wait for the next setBackground.
     */
    protected void setCornerStyle(float cornerRadius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setCornerStyle(cornerRadius, topLeft, topRight, bottomRight, bottomLeft);
            return;
        }
        mCornerRadius = cornerRadius;
        mRoundTopLeft = topLeft;
        mRoundTopRight = topRight;
        mRoundBottomRight = bottomRight;
        mRoundBottomLeft = bottomLeft;
        Drawable background = getBackground();
        if (background != null) {
            setBackground(background);
        }
    }

    /**
     * 设置小部件类型，类型为自定义View时传入的 view 不能为空
     */
    @Override
    public void setWidget(int type, View view) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setWidget(type, view);
            return;
        }
        // A custom type needs a view, while the other types accept null.
        if (type == 4 && view == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }
        // Selecting the current non-custom type again does nothing; type 4 always goes through, so
        // a new custom view replaces the old one.
        if (mWidgetType == type && type != 4) {
            return;
        }
        mWidgetType = type;
        // All three start GONE, so only the selected widget ends up visible; type 1 or an unknown
        // type hides all of them.
        int extraVisibility = View.GONE;
        int arrowVisibility = GONE;
        int customVisibility = GONE;

        switch (mWidgetType) {
            case 2: {
                arrowVisibility = VISIBLE;
                break;
            }
            case 3: {
                ensureExtraWidget();
                extraVisibility = VISIBLE;
                break;
            }
            case 4: {
                customVisibility = VISIBLE;
                // The previous custom view is removed from its parent before the field is
                // overwritten, so it does not remain on screen.
                if (mCustomWidgetView != null && mCustomWidgetView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mCustomWidgetView.getParent()).removeView(mCustomWidgetView);
                }
                mCustomWidgetView = view;
                // A row that is already disabled passes its state and dimmed alpha to the new
                // custom view before it is attached.
                if (!isEnabled()) {
                    if (mUpdateColorOnEnable) {
                        updateViewAlpha(mCustomWidgetView, false);
                    }
                    mCustomWidgetView.setEnabled(false);
                }
                // Keeps the view's own id unless it is -1 (View.NO_ID), in which case the default
                // custom-widget id is used.
                int size = mCustomWidgetView.getId() != -1 ? mCustomWidgetView.getId() : ListItemId.custom_widget;
                attachCustomWidget(size);
                break;
            }
            default: {
                break;
            }
        }
        // Visibility is applied after the switch to every widget that exists, including ones that
        // are not selected.
        if (mAuxWidgetView != null) {
            mAuxWidgetView.setVisibility(extraVisibility);
        }
        if (mArrowView != null) {
            mArrowView.setVisibility(arrowVisibility);
        }
        if (mCustomWidgetView != null) {
            mCustomWidgetView.setVisibility(customVisibility);
        }
    }

    @Override
    public void setWidgetLayout(int type, int layoutId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setWidgetLayout(type, layoutId);
            return;
        }
        // Inflated without a parent, so the root's XML layout_ attributes are not turned into
        // layout params, and attachCustomWidget then uses default params.
        View layoutView = LayoutInflater.from(mContext).inflate(layoutId, null);
        if (layoutView == null) return;
        setWidget(type, layoutView);
    }

    @Override
    public void setWidgetType(int type) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setWidgetType(type);
            return;
        }
        // Type 4 is rejected because this method has no view to pass; other types go to setWidget
        // with null.
        if (type == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidget(type, null);
    }

    public int getWidgetType() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getWidgetType();
        }
        return mWidgetType;
    }

    @Override
    public TextView getTitleView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getTitleView();
        }
        return mTitleView;
    }

    @Override
    public TextView getSubtitleView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getSubtitleView();
        }
        // ensureSubtitleView does nothing in this class, so the returned view is whatever a
        // subclass has created, possibly null.
        ensureSubtitleView();
        return mSubtitleView;
    }

    @Override
    public TextView getSummaryView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getSummaryView();
        }
        // Lets the subclass create the summary view on demand before it is returned.
        ensureSummaryView();
        return mSummaryView;
    }

    @Override
    public ImageView getIconView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getIconView();
        }
        ensureIconView();
        return mIconView;
    }

    @Override
    public ImageView getBadgeView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getBadgeView();
        }
        ensureBadgeView();
        return mBadgeView;
    }

    @Override
    public ImageView getArrowView() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getArrowView();
        }
        return mArrowView;
    }

    @Override
    public View getCustomWidget() {
        if (!isNewImplEnabled(mContext)) {
            return mLegacyDelegate.getCustomWidget();
        }
        return mCustomWidgetView;
    }

    @Override
    public GridRule getGridRule() {
        // The rule is looked up for this view in the GridRuleManager singleton.
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setTitle(title);
            return;
        }
        // Null or empty text hides the title with GONE; mTitleView must already exist from
        // initChildViews. updateTitleLayout then lets the subclass re-lay the row.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : View.VISIBLE);
        mTitleView.setText(title);
        updateTitleLayout();
    }

    public void setSubTitleColorResId(int colorResId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setSubTitleColorResId(colorResId);
            return;
        }
        // The id is stored only when the view exists; otherwise it stays unchanged and the call is
        // only logged in debug builds. The same rule holds for the title and summary setters
        // below.
        if (mSubtitleView != null) {
            mSubtitleColorResId = colorResId;
            mSubtitleView.setTextColor(ResUtils.getTextColor(mContext, colorResId));
        } else if (LogUtils.DEBUG) {
            LogUtils.debug("vlistitem_6.0.1.1", "setSubTitleColorResId mSubtitleView is null");
        }
    }

    public void setTitleColorResId(int colorResId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setTitleColorResId(colorResId);
            return;
        }
        if (mTitleView != null) {
            mTitleColorResId = colorResId;
            mTitleView.setTextColor(ResUtils.getTextColor(mContext, colorResId));
        } else if (LogUtils.DEBUG) {
            LogUtils.debug("vlistitem_6.0.1.1", "setTitleColorResId mTitleView is null");

        }
    }

    public void setSummaryColorResId(int colorResId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setSummaryColorResId(colorResId);
            return;
        }
        if (mSummaryView != null) {
            mSummaryColorResId = colorResId;
            mSummaryView.setTextColor(ResUtils.getTextColor(mContext, colorResId));
        } else if (LogUtils.DEBUG) {
            LogUtils.debug("vlistitem_6.0.1.1", "setSummaryColorResId mSummaryView is null");
        }
    }

    protected abstract void updateTitleLayout();

    @Override
    public void setSummary(CharSequence summary) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setSummary(summary);
            return;
        }
        // The summary view is created only for non-empty text; empty text with no view changes
        // nothing, and empty text with a view hides it.
        if (!TextUtils.isEmpty(summary)) {
            ensureSummaryView();
        }
        if (mSummaryView != null) {
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : View.VISIBLE);
            mSummaryView.setText(summary);
        }
    }

    public View getView() {
        return this;
    }

    @Override
    public void setDividerStyle(boolean showDivider, boolean useTitleBounds) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setDividerStyle(showDivider, useTitleBounds);
            return;
        }
        // Only stores the flags; they take effect at the next updateDividerBounds and onDraw,
        // since nothing here requests a redraw.
        this.mShowDivider = showDivider;
        this.mUseTitleBounds = useTitleBounds;
    }

    @Override
    public void setCornerRadius(float cornerRadius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setCornerRadius(cornerRadius, topLeft, topRight, bottomRight, bottomLeft);
            return;
        }
        // Also records the radius as the default before setCornerStyle applies it.
        mCornerRadius = cornerRadius;
        mDefaultCornerRadius = cornerRadius;
        setCornerStyle(cornerRadius, topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 设置起始边距
     *
     * @param marginStart
     */
    @Override
    public void setMarginStart(int marginStart) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setMarginStart(marginStart);
            return;
        }
        // Only the start margin changes, and mMarginEndAdjusted is left as it was; requestLayout
        // makes the subclass layout read the new value.
        this.mMarginStart = marginStart;
        requestLayout();
    }

    @Override
    public void setMarginEnd(int marginEnd) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setMarginEnd(marginEnd);
            return;
        }
        this.mMarginEnd = marginEnd;
        // Example: marginEnd 32 with an end offset of 6 gives an adjusted end of 26 for the
        // auxiliary widget.
        mMarginEndAdjusted = marginEnd - mEndMarginOffset;
        requestLayout();
    }

    @Override
    public void setMarginStartAndEnd(int marginStartAndEnd) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setMarginStartAndEnd(marginStartAndEnd);
            return;
        }
        this.mMarginStart = marginStartAndEnd;
        this.mMarginEnd = marginStartAndEnd;
        mMarginEndAdjusted = marginStartAndEnd - mEndMarginOffset;
        requestLayout();
    }

    /**
     * 设置是否跟随系统颜色
     */
    @Override
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setFollowSystemColor(followSystemColor);
            return;
        }
        // Acts only on a real change: it reapplies the system colours and passes the flag on to
        // the auxiliary widget if one exists.
        if (mFollowSystemColor != followSystemColor) {
            mFollowSystemColor = followSystemColor;
            applySystemColor();
            if (mAuxWidgetView != null) {
                ListItemCompat.setFollowSystemColor(mAuxWidgetView,mFollowSystemColor);
            }
        }
    }

    @Override
    public void setFollowFillet(boolean followFillet) {
        // On the new path nothing is stored, and mFollowFillet keeps its default.
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setFollowFillet(followFillet);
            return;
        }
    }

    /**
     * 设置卡片样式
     */
    @Override
    public void setCardStyle(int style) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setCardStyle(style);
            return;
        }
        // Nothing changes on devices without card-style support except the one-time default margin
        // below. Style 1 (whole card) rounds all corners and hides the divider; 2 rounds the top
        // and shows the divider; 3 rounds the bottom and hides the divider; any other value rounds
        // nothing and shows the divider.
        if (isCardStyleEnabled(mContext)) {
            mCardStyle = style;
            switch (mCardStyle) {
                case 1:
                    //整张卡片样式
                    setDividerPadding(mCardMarginDimen);
                    setCardBottomPadding(mCardMarginDimen);
                    setDividerStyle(false, true);
                    // The corner flags are only stored here; the background gets them at the next
                    // setBackground or setCornerStyle call.
                    mRoundTopLeft = true;
                    mRoundTopRight = true;
                    mRoundBottomLeft = true;
                    mRoundBottomRight = true;
                    break;
                case 2:
                    setDividerPadding(mCardMarginDimen);
                    setCardBottomPadding(0);
                    setDividerStyle(true, true);
                    mRoundTopLeft = true;
                    mRoundTopRight = true;
                    mRoundBottomLeft = false;
                    mRoundBottomRight = false;
                    break;
                case 3:
                    setDividerPadding(0);
                    setCardBottomPadding(mCardMarginDimen);
                    setDividerStyle(false, true);
                    mRoundTopLeft = false;
                    mRoundTopRight = false;
                    mRoundBottomLeft = true;
                    mRoundBottomRight = true;
                    break;
                default:
                    setDividerPadding(0);
                    setCardBottomPadding(0);
                    setDividerStyle(true, true);
                    mRoundTopLeft = false;
                    mRoundTopRight = false;
                    mRoundBottomLeft = false;
                    mRoundBottomRight = false;
                    break;
            }
            // The card content margin is applied only on the first supported call, so later style
            // changes keep any margins set in between.
            if (!mMarginInitialized) {
                int margin = ResUtils.getDimensionPixelSize(mContext, ListItemDimen.card_content_margin);
                setMarginStartAndEnd(margin);
                mMarginInitialized = true;
            }
            onCardStyleApplied();
        } else {
            // Unsupported devices fall back, once, to the start margin chosen by initMargins, used
            // for both start and end.
            if (!mMarginInitialized) {
                setMarginStartAndEnd(mDefaultMarginStart);
                onCardStyleUnsupported();
                mMarginInitialized = true;
            }
        }
    }


    @Override
    public void setDividerLineColor(int colorResId) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setDividerLineColor(colorResId);
            return;
        }
        mDividerColorResId = colorResId;
        // The paint changes at once, but nothing here requests a redraw.
        mDividerPaint.setColor(ResUtils.getColor(mContext, colorResId));
    }

    @Override
    public void setDividerPadding(int padding) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setDividerPadding(padding);
            return;
        }
        // Only stored here; setCardStyle sets it to the card margin or 0.
        mDividerPadding = padding;
    }

    @Override
    public void setCardBottomPadding(int padding) {
        if (!isNewImplEnabled(mContext)) {
            mLegacyDelegate.setCardBottomPadding(padding);
            return;
        }
        // Only stored here; setCardStyle sets it to the card margin or 0.
        mCardBottomPadding = padding;
    }

    /**
     * 应用 xml 中的属性
     */
    public void applyAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Runs last in the constructor and only passes the XML attributes on to GridRuleManager
        // for this view.
        GridRuleManager.getInstance().initAttributes(getView(), attrs, defStyleAttr, defStyleRes);
    }
}
