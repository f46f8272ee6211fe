/*
 * A toolbar menu item view that paints its own icon and an optional mode-dependent background
 * drawable on the canvas, under the text it inherits. setCurMenuViewUIMode picks the UI mode,
 * which sets padding, picks a solid or stroke background, and picks the colors and icon size.
 * onMeasure derives the width from the icon or text plus paddings, caps it against the toolbar
 * width, and then fills the two canvas rectangles that draw translates to. Collapsing progress
 * arrives through getCollapsingItem and collapsingOthers, which rebuild scale matrices from the
 * shared CollapsingItem. Attachment, view visibility and window visibility feed one
 * real-visibility flag that starts or stops an animatable icon.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.compat.annotation.UnsupportedAppUsage;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.DebugUtils;
import com.torviria.core.utils.ViewPropertyUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.SwitchLog;
import com.torviria.core.utils.ArrayUtils;
import com.torviria.core.utils.CountryViewModel;
import com.torviria.core.utils.OverlayController;
import com.torviria.core.utils.ViewUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolBarLottieDrawableUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarSymbolIconUtils;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;

import java.util.Arrays;

import collapsing.CollapsingItem;
import collapsing.CollapsingHelper;
import collapsing.CollapsingWrapperLayout;
import symbol.ImageLoader;

public class VMenuItemView extends VFontLimitedTextView
        implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VMenuItemView";
    private final Context mContext;
    /**
     * Read once from the parent toolbar; it picks built-in icons and the text color rule.
     */
    private final float mRomversion;
    private final boolean isApplyGlobalTheme;
    private VMenuItemImpl mItemData;
    /**
     * Night bits of uiMode from the last check; onConfigurationChanged compares against them to
     * tell a day/night switch from any other configuration change.
     */
    private int mCurrentUiMode_dayNight;

    private int mMinWidth;
    private int mMinHeight;
    /**
     * The larger of the minimum width and height; setMenuCustomIconSize clamps to it.
     */
    private int mMaxIconSize;
    /**
     * Width of the bounds last given to the icon by updateIconBounds; draw skips the icon while
     * this or mIconHeight is zero.
     */
    @UnsupportedAppUsage
    private int mIconWidth;
    @UnsupportedAppUsage
    private int mIconHeight;
    /**
     * Default, land-style and with-background icon sizes from the toolbar's size helper;
     * getRealIconSizeLimited picks among them.
     */
    private int mIconSize;
    private int mIconSizeLandstyle;
    private int mIconSizeNeedBg;
    /**
     * Integer.MAX_VALUE means no custom size was set; isUseCustomIconSize tests exactly this
     * value.
     */
    private int mCustomIconSize = Integer.MAX_VALUE;

    private Drawable mIcon;
    /**
     * Both matrices are created lazily on the first collapsing update, and draw applies them only
     * while collapsing is enabled.
     */
    private Matrix mIconMatrix = null;
    private Matrix mUIbgMatrix = null;
    private Drawable mUIModeBackground;
    /**
     * Filled at the end of onMeasure; draw translates to their top-left corners before painting.
     */
    private Rect mIcon_canvasRect = new Rect();
    private Rect mUIModeBg_canvasRect = new Rect();
    /**
     * Base padding from the toolbar; setMenuCustomIconSize widens its left and right, and
     * background modes add mViewModeBG_layerInset on top.
     */
    private final Rect originPaddingRect = new Rect();
    /**
     * Gap between the mode background's edge and the icon or text, looked up per UI mode.
     */
    private final Rect mViewModeBG_layerInset = new Rect();
    @MenuViewUIMode
    private int mCurMenuViewUIMode = 0;

    /**
     * Shared with the text wrapper layout and read by the icon and background scaling, so all
     * three follow the same collapse progress.
     */
    private CollapsingItem mCollapsingItem = new CollapsingItem();
    private boolean isAttach = false;
    /**
     * Starts as GONE, so the view is not treated as really visible until setVisibility or a
     * visibility callback reports VISIBLE.
     */
    private int curVisiability = View.GONE;//8；可见性
    /**
     * Last value given to invokeRealVisiableChange; repeats of the same value are ignored.
     */
    private boolean isViewRealVisiable = false;
    /**
     * Set by startMenuItemIconAnimation; only while it is true do visibility changes start or stop
     * an animatable icon.
     */
    private boolean isImageDrawableStart = false;
    private VToolbarInternal mVToolbarInternal;
    private VToolbar mVToolbar;
    /**
     * Color resource ids resolved in loadVToolbarColorFromAttrs and used whenever no system color
     * is supplied.
     */
    private int defaultIconTintResId_bgNo_Black;
    private int defaultTextColorResId_bgNo;
    private int defaultTextColorResId_bgSolid;
    private int defaultIconColorResId_bgSolid;
    /**
     * When true, system colors replace the item's own text tint; when false, an item text tint
     * wins.
     */
    private boolean isCustomMenuTextColorFolllowSystemColor;

    /**
     * Default background color, built on the first switch into a background mode and reused after
     * that.
     */
    private ColorStateList defaultViewModeBgColor_value;
    /**
     * One cached drawable per background kind, created on the first switch into that kind and
     * reused on later switches.
     */
    private GradientDrawable menuItemViewModeBg_solid;
    private GradientDrawable menuItemViewModeBg_stroke;

    /**
     * Uses vActionButtonStyle as the default style, with no XML attributes.
     */
    public VMenuItemView(Context context, VToolbarInternal parent, VMenuItemImpl itemData) {
        this(context, null, R.attr.vActionButtonStyle, 0, parent, itemData);
    }

    /**
     * Re-sizes the icon only in icon modes; text modes leave its bounds alone.
     */
    private void updateIconBounds() {
        if (mIcon != null && VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {
            updateIconBounds(mIcon);
        }
    }

    public CollapsingItem getCollapsingItem() {
        return mCollapsingItem;
    }

    /**
     * Order matters: the parent and ROM version must be set before init reads them,
     * initCollapsedItem registers this view as host, and the color refresh in
     * ensureFinishedInflate runs last, after init has loaded every default color id.
     */
    public VMenuItemView(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes, VToolbarInternal parent, VMenuItemImpl itemData) {
        super(context, attrs, defStyle, defStyleRes);
        this.mItemData = itemData;
        this.mContext = context;
        this.mVToolbarInternal = parent;
        mRomversion = parent.getRomVersion();
        isApplyGlobalTheme = CountryViewModel.isApplyGlobalTheme(mContext);
        // Masks off all but the night bits so later comparisons ignore other uiMode flags.
        mCurrentUiMode_dayNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        init(attrs, defStyle, defStyleRes);
        initCollapsedItem();

        SwitchLog.setVersionTag(this, "6.0.1.7");
        ensureFinishedInflate();

        ViewUtils.setViewMode(this, 0);
    }

    /**
     * Refreshes item sizes from the toolbar, then in text modes applies the text parameters, using
     * the background variant when the mode draws a background. It marks whether a background
     * exists, records the collapse state, and runs the marquee only when the state is 2. It hands
     * back the same shared instance each time.
     */
    public CollapsingItem getCollapsingItem(float percentF, int collapseState) {
        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_widthHeight(mVToolbar, mCurMenuViewUIMode, mCollapsingItem);

        if (VToolbarUtils.isUIModeTxt(mCurMenuViewUIMode)) {
            if (VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
                float[] p = mCollapsingItem.getBgTextParams();
                int width = mCollapsingItem.getItemWidth();
                CollapsingHelper.applyTextParams(mCollapsingItem, p, width);
            } else {
                float[] p = mCollapsingItem.getTextParams();
                int width = mCollapsingItem.getItemWidth();
                CollapsingHelper.applyTextParams(mCollapsingItem, p, width);
            }
        }


        if (VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
            mCollapsingItem.setNoBackground(false);
        } else {
            mCollapsingItem.setNoBackground(true);
        }
        mCollapsingItem.setItemType(2);

        mCollapsingItem.setCollapseState(collapseState);

        switchMarqueeStartStop(collapseState == 2);
        return mCollapsingItem;
    }

    /**
     * Returns true when setIcon has nothing left to do: either the same drawable with unchanged
     * intrinsic size and target bounds, or a null drawable, in which case the current icon is
     * released. Otherwise it sets the new bounds on the drawable and records their size, then
     * returns false so the caller installs the drawable.
     */
    private boolean updateIconBounds(Drawable newDrawable) {
        int[] newIntri = VToolbarUtils.getDrawableWidthHeight(newDrawable);
        Rect newBounds = configureIconBounds(newDrawable);
        int[] oldIntri = VToolbarUtils.getDrawableWidthHeight(mIcon);
        Rect oldBounds = VToolbarUtils.getDrawableBounds(mIcon);
        if (newDrawable == mIcon &&
                newIntri[0] == oldIntri[0] &&
                newIntri[1] == oldIntri[1] &&
                newBounds.equals(oldBounds)) {
            return true;
        }

        if (newDrawable == null) {
            releaseIcon();
            invalidate();
            return true;
        } else {
            newDrawable.setBounds(newBounds);

            mIconWidth = newBounds.width();
            mIconHeight = newBounds.height();
            return false;
        }
    }

    private void applyIconAlpha() {
    }

    // 着色
    private void applyIconTint() {
        // Mutating first keeps the state set below from spreading to other drawables that share
        // the same constant state.
        if (mIcon == null) {
            return;
        }
        mIcon = mIcon.mutate();
        if (mIcon.isStateful()) {
            mIcon.setState(getDrawableState());
        }
    }

    private void applyUIModeBgAlpha() {
    }

    // 着色
    private void applyUIModeBgTint() {
        // Mutated for the same reason as the icon, so a cached background's state stays its own.
        if (mUIModeBackground == null) {
            return;
        }
        mUIModeBackground = mUIModeBackground.mutate();
        if (mUIModeBackground.isStateful()) {
            mUIModeBackground.setState(getDrawableState());
        }
    }

    /**
     * Works out the icon's bounds inside a square of the limited icon size. A square intrinsic
     * size, including the same missing size on both sides, gets the whole square. A non-square
     * drawable with a missing dimension is treated as square. Symbol drawables with no custom size
     * keep their intrinsic size. Other drawables are scaled to fit.
     */
    private Rect configureIconBounds(Drawable newDraw) {
        final int[] convertDrawableIntrinsic = VToolbarUtils.getDrawableWidthHeight(newDraw);
        final int realIcon = getRealIconSizeLimited(mItemData.isCanUseLandStyle());
        final Rect newRect = new Rect(0, 0, realIcon, realIcon);
        if (convertDrawableIntrinsic[0] == convertDrawableIntrinsic[1]) {

        } else {
            if (convertDrawableIntrinsic[0] > 0 && convertDrawableIntrinsic[1] > 0) {

            } else {
                convertDrawableIntrinsic[0] = convertDrawableIntrinsic[1] = realIcon;
            }
            if (ImageLoader.getInstance().isSymbolDrawable(newDraw) && !isUseCustomIconSize()) {
                if (VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {

                } else {

                }
                newRect.set(0, 0, convertDrawableIntrinsic[0], convertDrawableIntrinsic[1]);
                return newRect;
            }

            // Scales width to the target first and height by the same factor. For example, 48x24
            // into 24 gives 24x12. The height pass then only shrinks a height still above the
            // target, so both sides fit within the target size.
            if (convertDrawableIntrinsic[0] != realIcon || isUseCustomIconSize()) {
                final float scale = realIcon / (convertDrawableIntrinsic[0] * 1f);
                convertDrawableIntrinsic[0] = realIcon;
                convertDrawableIntrinsic[1] = (int) (convertDrawableIntrinsic[1] * scale);
            }

            // Height pass example: 20x40 into 24 first becomes 24x48 from the width pass (scale
            // 1.2), and then 12x24 here (scale 0.5).
            if (convertDrawableIntrinsic[1] > realIcon) {
                final float scale = realIcon / (convertDrawableIntrinsic[1] * 1f);
                convertDrawableIntrinsic[1] = realIcon;
                convertDrawableIntrinsic[0] = (int) (convertDrawableIntrinsic[0] * scale);
            }
            newRect.set(0, 0, convertDrawableIntrinsic[0], convertDrawableIntrinsic[1]);
            return newRect;
        }
        return newRect;
    }

    /**
     * Turns off framework state saving for this view, then applies system or default colors once
     * the color ids are loaded.
     */
    private void ensureFinishedInflate() {
        setSaveEnabled(false);

        VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
    }

    /**
     * Caps the item at 40% of the toolbar's usable width. That is the toolbar width less the
     * internal toolbar's first two margins, twice its second padding entry and this item's base
     * side paddings, plus the item's current side padding. If the toolbar has no width yet, the
     * needed width is the limit.
     */
    private int getButtonWidth_setMaxWidth(int exactWidth) {
        int measuredWidth = mVToolbar.getWidth();
        if (measuredWidth <= 0) {
            measuredWidth = mVToolbar.getMeasuredWidth();
        }
        if (measuredWidth <= 0) {
            ViewPropertyUtils.setMaxWidth(this, exactWidth);
            return exactWidth;
        } else {
            int[] r = ViewPropertyUtils.getViewMargin(mVToolbar.getVToolbarInternal());
            int[] u = ViewPropertyUtils.getViewPadding(mVToolbar.getVToolbarInternal());
            int marge = (r[0] + r[1]);
            int padding = u[1] * 2;
            int l_p_r = originPaddingRect.left + originPaddingRect.right;

            // Example: width 1080, margins 0, padding entry 24 (48 in total), base paddings 16+16
            // give round((1080-48-0-32)*0.4) = 400, and then 432 with 32 of current padding.
            int iconWidth_40P = Math.round((measuredWidth - padding - marge - l_p_r) * 0.4F);
            int newWidth = iconWidth_40P + (getPaddingStart() + getPaddingEnd());
            if (getText() != null) {
                String text = getText().toString();
                int measureText = 0;
                if (text.length() > 1) {
                    measureText = (int) getPaint().measureText(text, text.length() - 1, text.length());//获取最后一个字的宽度
                }
                // For empty text the float division gives NaN, which casts to 0, so no character
                // allowance applies. A one-character title uses its full width as the average.
                int averageWidth = (int) (getPaint().measureText(text) / text.length());
                int ava_max_mText = Math.max(measureText, averageWidth);//比较字体宽度

                // If the cap falls short of the needed width by less than one character, the full
                // width is allowed instead. Example: needed 450, cap 432, character width 30,
                // shortfall 18 < 30, so 450 is kept.
                if (newWidth < exactWidth && (exactWidth - newWidth) < ava_max_mText) {
                    newWidth = exactWidth;
                }
            }
            ViewPropertyUtils.setMaxWidth(this, newWidth);
            exactWidth = Math.min(exactWidth, newWidth);
        }

        return exactWidth;
    }

    /**
     * Centers the recorded icon size in the measured size. Example: a 48x48 view and a 24x24 icon
     * give (12,12,36,36). Non-icon modes get an empty rectangle.
     */
    private void getIcon_canvasRect() {
        if (!VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {
            mIcon_canvasRect.set(0, 0, 0, 0);
            return;
        }
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        final int iconWidth = mIconWidth;
        final int iconHeight = mIconHeight;

        int realLeft = (measuredWidth - iconWidth) / 2;
        int realTop = (measuredHeight - iconHeight) / 2;
        int realBottom = realTop + iconHeight;
        int realRight = realLeft + iconWidth;

        mIcon_canvasRect.set(realLeft, realTop, realRight, realBottom);
    }

    /**
     * Starts from the first layout line, which may already be ellipsized, rounded up by the 0.4999
     * offset. It then switches to the full unellipsized title width when text exists, so the
     * measured width reflects the whole title before getButtonWidth_setMaxWidth caps it. Needs a
     * layout, so it runs after super.onMeasure.
     */
    private int getLayoutWidthByEllpsized(Layout l) {
        final float lineWidth = l.getLineWidth(0);//此时获取的文字宽度是实际省略过的
        float exact = lineWidth + 0.4999f;

        if (getText() != null) {
            exact = getPaint().measureText(getText().toString());//无省略的情况
        }

        return Math.round(exact);
    }

    /**
     * Returns the recorded bounds size; no matrix scale is applied here.
     */
    private int[] getMatrixIconSizeWH() {
        int iconWidth = mIconWidth;
        int iconHeight = mIconHeight;

        return new int[]{iconWidth, iconHeight};
    }

    /**
     * In background modes it sizes mUIModeBackground and places its rectangle. In icon modes the
     * background is the icon plus the layer insets, set around the icon rectangle, so it must run
     * after getIcon_canvasRect. Example: icon rect (12,12,36,36) and insets of 8 give a 40x40
     * background at (4,4). In text modes the width is the measured width less the base side
     * paddings, and the height is the layout height plus the vertical insets, centered on the
     * text.
     */
    private void getUIModeBg_canvasRect() {
        if (!VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
            mUIModeBg_canvasRect.set(0, 0, 0, 0);
            return;
        }
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        int realLeft = 0;
        int realTop = 0;
        int realBottom = 0;
        int realRight = 0;
        if (VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {
            int bgWidth = mIconWidth + mViewModeBG_layerInset.left + mViewModeBG_layerInset.right;
            int bgHeight = mIconHeight + mViewModeBG_layerInset.top + mViewModeBG_layerInset.bottom;
            Rect bgRect = new Rect();
            bgRect.set(0, 0, bgWidth, bgHeight);
            mUIModeBackground.setBounds(bgRect);

            realLeft = mIcon_canvasRect.left - mViewModeBG_layerInset.left;
            realTop = mIcon_canvasRect.top - mViewModeBG_layerInset.top;
            realRight = realLeft + bgWidth;
            realBottom = realTop + bgHeight;
        } else {
            int bgWidth = measuredWidth - originPaddingRect.left - originPaddingRect.right;
            int bgHeight = getLayout().getHeight() + mViewModeBG_layerInset.top + mViewModeBG_layerInset.bottom;
            Rect bgRect = new Rect();
            bgRect.set(0, 0, bgWidth, bgHeight);
            mUIModeBackground.setBounds(bgRect);

            realLeft = originPaddingRect.left;
            realTop = (measuredHeight - getLayout().getHeight()) / 2 - mViewModeBG_layerInset.top;
            realRight = realLeft + bgWidth;
            realBottom = realTop + bgHeight;
        }
        mUIModeBg_canvasRect.set(realLeft, realTop, realRight, realBottom);
    }


    @Override
    protected CollapsingWrapperLayout createWrapperLayout(Layout delegatedLayout) {
        // Wraps the supplied text layout with this view and the shared collapsing item.
        return new CollapsingWrapperLayout(delegatedLayout, this, mCollapsingItem);
    }

    /**
     * Looks up the outer toolbar lazily and caches it. It returns null, and tries again on the
     * next call, while the internal toolbar has no VToolbar parent.
     */
    private VToolbar getVToolBar() {
        if (mVToolbar != null) {
            return mVToolbar;
        }
        if (mVToolbarInternal != null &&
                mVToolbarInternal.getParent() instanceof VToolbar) {
            mVToolbar = (VToolbar) mVToolbarInternal.getParent();
        }
        return mVToolbar;
    }

    /**
     * loadVToolbarColorFromAttrs runs first, and its getVToolBar call fills mVToolbar, which the
     * later size and text helpers read directly. The layer insets here use the mode held at
     * construction; setCurMenuViewUIMode looks them up again for each new mode.
     */
    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.VActionMenuItemView, defStyle, defStyleRes);

        loadVToolbarColorFromAttrs(a, false);


        int[] minWH = VToolbarUtils.romMergeMenuItemView_MinWidthHeightPx(mRomversion, mContext);
        mMinWidth = minWH[0];
        mMinHeight = minWH[1];
        setMinWidth(mMinWidth);
        setMinHeight(mMinHeight);
        // The maximum icon size follows the larger minimum dimension. Example: 48x40 caps custom
        // icons at 48.
        mMaxIconSize = Math.max(mMinWidth, mMinHeight);


        int[] mIconSize_all = VToolbarUtils.romMergeMenuItemView_iconSize_porland_bg(mVToolbar);
        mIconSize = mIconSize_all[0];
        mIconSizeLandstyle = mIconSize_all[1];
        mIconSizeNeedBg = mIconSize_all[2];

        mViewModeBG_layerInset.set(VToolbarUtils.romMergeMenuView_UIModeBg_PaddingPx(getVToolBar(), mCurMenuViewUIMode));
        originPaddingRect.set(VToolbarUtils.romMergeMenuView_PaddingPx(getVToolBar()));
        a.recycle();

        setLineSpacing(VToolbarUtils.romMergeMenuView_lineSpace(getVToolBar()), 1.0F);
        setIncludeFontPadding(false);
        VToolbarUtils.romMergeTextSize_menuItemTitle(this, mVToolbar);
        VToolbarUtils.romMergeMenuView_canMarqueen(mVToolbar, this, VToolbarUtils.MARQUEEN_LOOPERCOUNT);
        setFontLimitedLevel(VToolbarUtils.romMergeFontScalLevel_MenuView(mVToolbar));
        VToolbarUtils.romMergeTextWeight_MenuText(this);


        setVerticalScrollBarEnabled(false);
    }

    /**
     * The host view must be set first: updateIconWidthHeight and updateUIBgWidthHeight do nothing
     * while the collapsing item has no host. Symbol font sizes are loaded only under the same
     * support and theme condition that onConfigurationChanged checks.
     */
    private void initCollapsedItem() {
        mCollapsingItem.setHostView(this);
        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_iconSize(mVToolbar, mCollapsingItem);
        if (DeviceUtils.isSymbolFontSupported(mContext) && !CountryViewModel.isApplyGlobalTheme(mContext)) {
            VToolbarUtils.romMergeExpandedCollapsed_menuItemView_symbolFontSize(mVToolbar, mCollapsingItem);
        }

        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_textSize(mVToolbar, mCollapsingItem);
    }

    /**
     * With no outer toolbar found, a day/night switch always refreshes colors.
     */
    private boolean isNightModeFollowwConfigurationChange() {
        if (getVToolBar() == null) {
            return true;
        }
        return getVToolBar().isNightModeFollowwConfigurationChange();
    }

    private boolean isUseCustomIconSize() {
        return mCustomIconSize != Integer.MAX_VALUE;
    }

    /**
     * True only when the item's icon resource maps to a built-in icon for this ROM version; only
     * those icons take system or default tints.
     */
    @SuppressLint("WrongConstant")
    private boolean isUseDefaultIcon() {
        if (mItemData == null) {
            return false;
        }
        return VToolBarDefaultIcon.getInternalResource(mItemData.getIconResId(), mContext, mRomversion) == 0 ? false : true;
    }

    /**
     * Clearing the callback stops the old drawable from invalidating or scheduling on this view.
     */
    private void releaseIcon() {
        if (mIcon == null) {
            return;
        }
        mIcon.setCallback(null);
        mIcon = null;
    }

    private void releaseUIModeBg() {
        if (mUIModeBackground == null) {
            return;
        }
        mUIModeBackground.setCallback(null);
        mUIModeBackground = null;
    }

    /**
     * A zero color argument means none was supplied. Non-built-in icons ignore the colors: only an
     * untinted symbol resource is reloaded. A built-in icon with its own tint or tint mode keeps
     * it. Otherwise the mode decides. A blue-icon mode uses blueColor if it is non-zero. A solid
     * background uses solidColor or the default solid icon color. A black-icon mode uses
     * blackColor or falls back to setDefaultIconTint.
     */
    private void setMenuIconSystemColor(int blueColor, int blackColor, int solidColor, int setAlpah) {
        if (!isUseDefaultIcon()) {
            if (mItemData.getIconTintList() == null &&
                    ResourceUtils.isSymbolIconResId(mItemData.getIconResId())) {
                setIcon(VToolbarSymbolIconUtils.get().getDrawableForId(mContext, mItemData.getIconResId(), true));
            }
            return;
        }

        if (mItemData.getIconTintList() != null || mItemData.getIconTintMode() != null) {
            //有自定义设置图标色 ,就不随系统颜色
            return;
        }

        if (VToolbarUtils.isUIModeBlueIcon(mCurMenuViewUIMode)) {
            if (blueColor != 0) {
                setIconTint(VToolbarUtils.generateStateListColorsByColor(blueColor, setAlpah), PorterDuff.Mode.SRC_IN);
            }
        } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
            if (solidColor == 0) {
                setIconTint(VToolbarUtils.generateStateListColorsByColor(ResourceUtils.getColor(mContext, defaultIconColorResId_bgSolid), setAlpah), PorterDuff.Mode.SRC_IN);
            } else {
                setIconTint(VToolbarUtils.generateStateListColorsByColor(solidColor, setAlpah), PorterDuff.Mode.SRC_IN);
            }
        } else if (VToolbarUtils.isUIModeBlackIcon(mCurMenuViewUIMode)) {
            if (blackColor == 0) {
                setDefaultIconTint();
            } else {
                setIconTint(ViewPropertyUtils.toColorStateList(blackColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Takes over the new drawable, whose bounds the caller has already set. Its initial visibility
     * is attached, window-visible and shown, with restart true, so animated drawables begin from
     * their start.
     */
    private void updateIconStatetint(Drawable newDraw) {
        releaseIcon();
        mIcon = newDraw;
        newDraw.setCallback(this);
        newDraw.setLayoutDirection(getLayoutDirection());
        boolean visible = this.isAttachedToWindow() && this.getWindowVisibility() == View.VISIBLE && this.isShown();
        newDraw.setVisible(visible, true);
        applyIconTint();
        applyIconAlpha();
    }

    /**
     * Runs only with a host, an icon and an icon mode. Symbol icons without a background first get
     * the interpolated font size, except when it rounds to 0. Bounds are recomputed, picking up
     * the collapsing size through getRealIconSizeLimited. Then the matrix scales about the icon
     * center. Example: a 24x24 icon at scale 0.75 uses pivot (12,12) and draws about 18x18.
     */
    private void updateIconWidthHeight() {
        if (mCollapsingItem != null && mCollapsingItem.getHostView() != null && mIcon != null &&
                VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {

            if (mIconMatrix == null) {
                mIconMatrix = new Matrix();
            }
            if (ImageLoader.getInstance().isSymbolDrawable(mIcon) && !VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
                int newSymbolSize = Math.round(mCollapsingItem.getLerpSymbolFontSize());

                if (newSymbolSize != 0) {
                    ImageLoader.getInstance().setSymbolFontSize(mIcon, newSymbolSize);
                }
            }

            updateIconBounds(mIcon);
            float iconScaleR = mCollapsingItem.getLerpIconScale();
            float[] fIcon = {1f, 1f};
            fIcon[0] = iconScaleR;
            fIcon[1] = iconScaleR;

            // Symbol icons without a custom size use their own interpolated scale instead of the
            // generic icon scale.
            if (ImageLoader.getInstance().isSymbolDrawable(mIcon) && !isUseCustomIconSize()) {
                fIcon[0] = fIcon[1] = mCollapsingItem.getLerpSymbolScale();
            }

            float[] fPivotIcon = {0, 0};
            fPivotIcon[0] = mIconWidth * 1f / 2f;
            fPivotIcon[1] = mIconHeight * 1f / 2f;
            mIconMatrix.setScale(fIcon[0], fIcon[1], fPivotIcon[0], fPivotIcon[1]);
            invalidate();
        }
    }

    /**
     * Text is shown only for a non-empty title on an item with no icon. With no explicit content
     * description, icon-only items announce the title. Items showing text get a null description,
     * so the visible text is read instead.
     */
    private void updateTextButtonVisibility() {
        CharSequence text = mItemData.getTitle();
        final boolean textVisible = !TextUtils.isEmpty(text);
        final boolean showText = textVisible & (mItemData.getIcon() == null);

        setText(showText ? text : null);

        CharSequence contentDescription = mItemData.getContentDescriptionCompat();
        if (TextUtils.isEmpty(contentDescription)) {
            contentDescription = (showText ? null : mItemData.getTitle());
        }
        setContentDescription(contentDescription);
    }

    /**
     * Scales the background by the text-size ratio in text-with-background modes, and by the icon
     * scale in icon-with-background modes. Text modes take the collapsing pivot x less the scroll
     * offset. Icon modes pivot x on the icon rectangle's right edge, or its left edge in RTL, and
     * keep the collapsing pivot y.
     */
    private void updateUIBgWidthHeight() {
        if (mCollapsingItem != null && mCollapsingItem.getHostView() != null && mUIModeBackground != null) {

            if (mUIbgMatrix == null) {
                mUIbgMatrix = new Matrix();
            }
            float backgroundScaleRatio = mCollapsingItem.getLerpTextSizeScaleRadio();
            if (VToolbarUtils.isUIModeTxtNeedBg(mCurMenuViewUIMode)) {
                backgroundScaleRatio = mCollapsingItem.getLerpTextSizeScaleRadio();
            } else if (VToolbarUtils.isUIModeIconNeedBg(mCurMenuViewUIMode)) {
                backgroundScaleRatio = mCollapsingItem.getLerpIconScale();
            }
            float[] fBg = {1f, 1f};
            fBg[0] = backgroundScaleRatio;
            fBg[1] = backgroundScaleRatio;

            float[] fPivotBg = mCollapsingItem.getPivotXY();
            //文字模式下需要考虑这个
            if (VToolbarUtils.isUIModeTxt(mCurMenuViewUIMode)) {
                fPivotBg[0] = fPivotBg[0] - getScrollX();
            } else {
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    fPivotBg[0] = mIcon_canvasRect.left;
                } else {
                    fPivotBg[0] = mIcon_canvasRect.right;
                }
            }

            mUIbgMatrix.setScale(fBg[0], fBg[1], fPivotBg[0], fPivotBg[1]);
            invalidate();
        }
    }

    /**
     * Installs a background drawable the same way updateIconStatetint installs an icon.
     */
    private void updateUIModeBgDrawable(Drawable newDraw) {
        releaseUIModeBg();
        mUIModeBackground = newDraw;
        newDraw.setCallback(this);
        newDraw.setLayoutDirection(getLayoutDirection());
        boolean visible = this.isAttachedToWindow() && this.getWindowVisibility() == View.VISIBLE && this.isShown();
        newDraw.setVisible(visible, true);
        applyUIModeBgTint();
        applyUIModeBgAlpha();
    }

    /**
     * Really visible means attached and the last reported visibility is VISIBLE. View and window
     * visibility share curVisiability, so whichever was reported last counts.
     */
    protected void checkRealVisiable() {
        invokeRealVisiableChange(isAttach && curVisiability == View.VISIBLE);
    }

    //用于更新图标及背景宽高
    public void collapsingOthers(float percentF, int collapseState) {
        //Debug Info
        if (CollapsingHelper.DEBUG) {
            StringBuffer sb = new StringBuffer();
            sb.append("collapseState" + "  = " + collapseState + ";");
            sb.append("view" + "  = " + DebugUtils.getClassName(this) + "@" + hashCode() + ";");
            sb.append("curIcon.hashCode" + "  = " + DebugUtils.getClassName(getIcon()) + "@id=" + ResourceUtils.getResourceName(mContext, mItemData.getIconResId()) + ";");
            sb.append("percentF0" + "  = " + (percentF) + ";");
            sb.append("getLerpIconWidthHeight" + "  = " + Arrays.toString(mCollapsingItem.getLerpIconWidthHeight()) + ";");
            if (ArrayUtils.getOrDefault(getCompoundDrawablesRelative(), 0, null) != null) {
                Drawable drawable = ArrayUtils.getOrDefault(getCompoundDrawablesRelative(), 0, null);
                sb.append("bounds" + "  = " + drawable.getBounds() + ";");
                sb.append("minimumWH" + " = (" + drawable.getMinimumWidth() + "," + drawable.getMinimumHeight() + ");");
                sb.append("intrinsicWH" + " = (" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight() + ");");
            }
            sb.append("getLerpTextSizeScaleRadio" + "  = " + mCollapsingItem.getLerpTextSizeScaleRadio() + ";");
            sb.append("getPivotXY" + "  = " + Arrays.toString(mCollapsingItem.getPivotXY()) + ";");
            sb.append("getLerpSymbolFontSize" + "  = " + mCollapsingItem.getLerpSymbolFontSize() + ";");
            OverlayController.debug(TAG, "collapsingOthers: sb = " + sb);
        }

        updateIconWidthHeight();
        updateUIBgWidthHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Paints the background first, then the icon, then the inherited text on top.
        ViewUtils.setCanvasMode(canvas, 0);
        final int scrolledX = this.getScrollX();
        if (mUIModeBackground != null) {
            int sc = canvas.getSaveCount();
            canvas.save();
            // Adding scrollX offsets the view's scroll, so the background and icon stay in place
            // while the text marquee scrolls.
            int translateX = mUIModeBg_canvasRect.left + scrolledX;
            int translateY = mUIModeBg_canvasRect.top;
            canvas.translate(translateX, translateY);
            if (mUIbgMatrix != null && mCollapsingItem.isCollapsingEnabled()) {
                canvas.concat(mUIbgMatrix);
            }
            mUIModeBackground.draw(canvas);
            canvas.translate(-translateX, -translateY);
            canvas.restoreToCount(sc);
        }

        // A zero recorded width or height means no bounds were set, so the icon is skipped.
        if (mIcon != null && mIconWidth != 0 && mIconHeight != 0) {
            int sc = canvas.getSaveCount();
            canvas.save();
            int translateX = mIcon_canvasRect.left + scrolledX;
            int translateY = mIcon_canvasRect.top;
            canvas.translate(translateX, translateY);

            if (mIconMatrix != null && mCollapsingItem.isCollapsingEnabled()) {
                canvas.concat(mIconMatrix);
            }

            mIcon.draw(canvas);
            canvas.translate(-translateX, -translateY);
            canvas.restoreToCount(sc);
        }

        super.draw(canvas);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mIcon != null) {
            mIcon.setHotspot(x, y);
        }
        if (mUIModeBackground != null) {
            mUIModeBackground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Invalidates only when setState reports that the drawable's appearance changed.
        super.drawableStateChanged();
        // Drawable 可以有状态，请刷新它
        if (mIcon != null && mIcon.isStateful() && mIcon.setState(getDrawableState())) {
            invalidateDrawable(mIcon);
        }
        // Drawable 可以有状态，请刷新它
        if (mUIModeBackground != null && mUIModeBackground.isStateful() && mUIModeBackground.setState(getDrawableState())) {
            invalidateDrawable(mUIModeBackground);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    @MenuViewUIMode
    public int getCurMenuViewUIMode() {
        return mCurMenuViewUIMode;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public VMenuItemImpl getItemData() {
        return mItemData;
    }

    /*
     * 获取实际的图标尺寸，包含iconMatrix的缩放值
     * */
    @Deprecated
    public int getRealIconSize() {
        // Symbol icons without a custom size report their intrinsic width instead of their bounds.
        // The x scale applies only while collapsing is enabled. Example: 24 at scale 0.5 gives 12.
        int realIconSize = mIconWidth;
        if (ImageLoader.getInstance().isSymbolDrawable(mIcon) && !isUseCustomIconSize()) {
            realIconSize = VToolbarUtils.getDrawableWidthHeight(mIcon)[0];
        }
        if (mIconMatrix != null && mCollapsingItem.isCollapsingEnabled()) {
            float[] values = new float[9];
            mIconMatrix.getValues(values);
            realIconSize = Math.round(realIconSize * (values[Matrix.MSCALE_X]));
        }
        return realIconSize;
    }

    /*
     * 获取限定的图标尺寸：自定义尺寸 > 收缩尺寸 > 横屏尺寸 > 带背景尺寸或默认尺寸
     * */
    public int getRealIconSizeLimited(boolean useLandStyle) {
        // The collapsing size is the current interpolated width, rounded. Outside collapsing and
        // land style, icon-with-background modes use the background size.
        int realIconSize = -1;
        if (isUseCustomIconSize()) {
            realIconSize = mCustomIconSize;
        } else if (mCollapsingItem.isCollapsingEnabled()) {
            realIconSize = Math.round(mCollapsingItem.getCurrentIconSize()[0]);
        } else if (useLandStyle) {
            realIconSize = mIconSizeLandstyle;
        } else {
            realIconSize = VToolbarUtils.isUIModeIconNeedBg(mCurMenuViewUIMode) ? mIconSizeNeedBg : mIconSize;
        }
        return realIconSize;
    }

    /* 动态的getRealIconSize，收缩的尺寸，后的尺寸*/
    public int[] getRealIconWidthHeight() {
        // Works like getRealIconSize, but on both axes with their own scale factors.
        int iconWidth = mIconWidth;
        int iconHeight = mIconHeight;
        if (ImageLoader.getInstance().isSymbolDrawable(mIcon) && !isUseCustomIconSize()) {
            int[] convertDrawableIntrinsic = VToolbarUtils.getDrawableWidthHeight(mIcon);
            iconWidth = convertDrawableIntrinsic[0];
            iconHeight = convertDrawableIntrinsic[1];
        }
        if (mIconMatrix != null && mCollapsingItem.isCollapsingEnabled()) {
            float[] values = new float[9];
            mIconMatrix.getValues(values);
            iconWidth = Math.round(iconWidth * values[Matrix.MSCALE_X]);
            iconHeight = Math.round(iconHeight * values[Matrix.MSCALE_Y]);

        }
        return new int[]{iconWidth, iconHeight};
    }

    /** {@inheritDoc}  */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Reapplies the view's drawable state before redrawing whenever the icon or background
        // invalidates itself.
        super.invalidateDrawable(drawable);

        if (drawable == mIcon) {
            applyIconTint();
            invalidate();
        }
        if (drawable == mUIModeBackground) {
            applyUIModeBgTint();
            invalidate();
        }
    }

    /**
     * Acts only when the real visibility changes, the animation was requested and the icon is
     * Animatable. It starts a stopped animation on becoming visible and stops a running one on
     * becoming hidden.
     */
    protected synchronized void invokeRealVisiableChange(boolean isViewRealVisiable) {
        if (this.isViewRealVisiable == isViewRealVisiable) {
            return;
        }
        this.isViewRealVisiable = isViewRealVisiable;
        //根据真实可见性控制图标动画的开始与停止
        if (isImageDrawableStart) {
            final Drawable drawable = mIcon;
            if (drawable instanceof Animatable) {
                final Animatable animImage = ((Animatable) drawable);
                if (isViewRealVisiable) {
                    if (!animImage.isRunning()) {
                        animImage.start();
                    }
                } else {
                    if (animImage.isRunning()) {
                        animImage.stop();
                    }
                }
            }
        }

    }

    /**
     * 图标或模式背景有状态并指定了焦点状态时，不需要默认的焦点高亮
     */
    @Override
    public boolean isDefaultFocusHighlightNeeded(Drawable background, Drawable foreground) {
        // The short-circuit keeps the focus-state check from running on a null drawable. On S and
        // later, a stateful drawable with no focused state also counts as stateless. The default
        // highlight is dropped only when the icon or background declares a focused state.
        boolean isIconNoState = mIcon == null || !mIcon.isStateful();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isIconNoState = isIconNoState || !mIcon.hasFocusStateSpecified();
        }
        boolean isIconDrawableDrawable = mUIModeBackground == null || !mUIModeBackground.isStateful();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isIconDrawableDrawable = isIconDrawableDrawable || !mUIModeBackground.hasFocusStateSpecified();
        }
        return super.isDefaultFocusHighlightNeeded(background, foreground) && isIconNoState && isIconDrawableDrawable;
    }

    //是否已开启图标动画
    public boolean isImageDrawableStart() {
        return isImageDrawableStart;
    }

    //判断是否在执行图标动画
    public boolean isRunningMenuItemIconAnimation() {
        if (!(mIcon instanceof Animatable)) {
            return false;
        }
        return ((Animatable) mIcon).isRunning();
    }

    /** {@inheritDoc}  */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mIcon != null) {
            mIcon.jumpToCurrentState();
        }
        if (mUIModeBackground != null) {
            mUIModeBackground.jumpToCurrentState();
        }
    }

    /**
     * With null attributes it reads the defaults from vActionButtonStyle and recycles that array
     * itself. An array passed in stays owned and recycled by the caller, as init does. The icon
     * tint id may be replaced by a global-theme resource. Passing update as true applies the new
     * colors right away.
     */
    public void loadVToolbarColorFromAttrs(TypedArray attrs, boolean update) {
        boolean boolDefaultAttr = attrs == null;
        if (boolDefaultAttr) {
            attrs = mContext.obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        }

        defaultIconTintResId_bgNo_Black = VToolbarUtils.romMergeNavigationIcon_Menuicon_colorResId(getVToolBar(), attrs.getResourceId(R.styleable.VActionMenuItemView_android_tint,
                R.color.torviria_vtoolbar_menu_icon_color_rom13_5));

        defaultIconTintResId_bgNo_Black = CountryViewModel.getGlobalThemeResId(mContext, defaultIconTintResId_bgNo_Black, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");

        defaultTextColorResId_bgNo = VToolbarUtils.romMergeTextColor_MenuItem_blackcolorResId(getVToolBar(), attrs.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo,
                R.color.torviria_vtoolbar_menu_text_color_rom13_5));

        defaultTextColorResId_bgSolid = attrs.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid,
                R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);

        defaultIconColorResId_bgSolid = attrs.getResourceId(R.styleable.VActionMenuItemView_viconColorViewModeBgSolid,
                R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        if (boolDefaultAttr) {
            attrs.recycle();
        }
        if (update) {
            VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Being attached is half of the real-visibility test.
        isAttach = true;
        checkRealVisiable();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-evaluates whether the title shows before colors are refreshed.
        updateTextButtonVisibility();

        final int newDiff = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // A day/night switch refreshes colors only when the toolbar follows configuration night
        // mode. Any other configuration change always refreshes them.
        if (mCurrentUiMode_dayNight != newDiff) {
            mCurrentUiMode_dayNight = newDiff;
            if (isNightModeFollowwConfigurationChange()) {
                VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
            }
        } else {
            VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
        }


        if (DeviceUtils.isSymbolFontSupported(mContext) && !CountryViewModel.isApplyGlobalTheme(mContext)) {
            VToolbarUtils.romMergeExpandedCollapsed_menuItemView_symbolFontSize(getVToolBar(), mCollapsingItem);
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        checkRealVisiable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so the text layout exists for getLayoutWidthByEllpsized.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specWidthMode == MeasureSpec.AT_MOST) {
            Math.min(specWidthSize, mMinWidth);
        }
        if (specHeightMode == MeasureSpec.AT_MOST) {
            Math.min(specHeightSize, mMinHeight);
        }

        // Content width is the icon width or the full text width, plus the layer insets in
        // background modes and the base side paddings. Example: icon 24, insets 8+8 and paddings
        // 12+12 give 64.
        int validMeasureWidth = 0;
        int[] matrixIconSizeWH = getMatrixIconSizeWH();
        if (VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
            if (VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {
                validMeasureWidth = matrixIconSizeWH[0] + (mViewModeBG_layerInset.left + mViewModeBG_layerInset.right) + (originPaddingRect.left + originPaddingRect.right);
            } else {
                validMeasureWidth = getLayoutWidthByEllpsized(getLayout()) + (mViewModeBG_layerInset.left + mViewModeBG_layerInset.right) + (originPaddingRect.left + originPaddingRect.right);
            }
        } else {
            if (VToolbarUtils.isUIModeIcon(mCurMenuViewUIMode)) {
                validMeasureWidth = matrixIconSizeWH[0] + (originPaddingRect.left + originPaddingRect.right);
            } else {
                validMeasureWidth = getLayoutWidthByEllpsized(getLayout()) + (originPaddingRect.left + originPaddingRect.right);
            }
        }

        // The AT_MOST spec at the content width, together with the toolbar cap, keeps the final
        // width at the smaller of the two. The height takes the parent's spec size.
        int validMeasureWidthSpec = MeasureSpec.makeMeasureSpec(validMeasureWidth, MeasureSpec.AT_MOST);
        setMeasuredDimension(View.resolveSizeAndState(getButtonWidth_setMaxWidth(validMeasureWidth), validMeasureWidthSpec, 0),
                View.resolveSizeAndState(specHeightSize, heightMeasureSpec, 0));

        // Both rectangles depend on the measured size just set, and the background rectangle
        // depends on the icon rectangle, so this order is required.
        getIcon_canvasRect();
        getUIModeBg_canvasRect();
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        // Keeps the custom drawables in step with the view's layout direction.
        super.onRtlPropertiesChanged(layoutDirection);
        if (mIcon != null) {
            mIcon.setLayoutDirection(layoutDirection);
        }
        if (mUIModeBackground != null) {
            mUIModeBackground.setLayoutDirection(layoutDirection);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // Updates the icon's visibility without restarting it, unlike the install path.
        super.onVisibilityAggregated(isVisible);
        checkRealVisiable();
        if (mIcon != null) {
            mIcon.setVisible(isVisible, false);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Window visibility writes the same field, so the most recent report wins.
        curVisiability = visibility;
        checkRealVisiable();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }

    public void refreshDefaultTint() {
        //菜单图标跟系统色的更新
        VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
    }

    public void setBgColorByFollowSystemColor(int theamColor, int setAlpah) {
        // Outside background modes it clears the view's own background and leaves the mode
        // drawables untouched. Otherwise both cached drawables are tinted, so switching between
        // stroke and solid keeps the color.
        if (!VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
            ViewPropertyUtils.setBackground(this, null);
            return;
        }
        ColorStateList stateListColorsByColor = VToolbarUtils.generateStateListColorsByColor(theamColor, setAlpah);
        VToolbarUtils.tintViewModeBg(mContext, menuItemViewModeBg_solid, mCurMenuViewUIMode, stateListColorsByColor);
        VToolbarUtils.tintViewModeBg(mContext, menuItemViewModeBg_stroke, mCurMenuViewUIMode, stateListColorsByColor);
    }

    public void setCurMenuViewUIMode(@MenuViewUIMode int mCurMenuViewUIMode) {
        // Ignores the current mode and unknown modes. Otherwise it stores the mode, sets padding
        // to the base plus the current layer insets in background modes, and picks or creates the
        // cached stroke or solid background, or none. Then it re-sizes the icon for the mode's
        // size class, looks up the insets for the mode, and refreshes colors.
        if (this.mCurMenuViewUIMode != mCurMenuViewUIMode &&
                !VToolbarUtils.isUIModeUnKnown(mCurMenuViewUIMode)) {
            this.mCurMenuViewUIMode = mCurMenuViewUIMode;

            if (VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
                if (defaultViewModeBgColor_value == null) {
                    defaultViewModeBgColor_value = ViewPropertyUtils.toColorStateList(VToolbarUtils.getMenuTintForBlueMode(mContext, isApplyGlobalTheme));
                }
                //Padding 需要加上背景的内边距
                ViewPropertyUtils.setPadding(this, originPaddingRect.left + mViewModeBG_layerInset.left, originPaddingRect.top + mViewModeBG_layerInset.top,
                        originPaddingRect.right + mViewModeBG_layerInset.right, originPaddingRect.bottom + mViewModeBG_layerInset.bottom);
            } else {
                ViewPropertyUtils.setPadding(this, originPaddingRect.left, originPaddingRect.top,
                        originPaddingRect.right, originPaddingRect.bottom);
            }

            if (VToolbarUtils.isUIModeNeedBg_stroke(mCurMenuViewUIMode)) {
                if (menuItemViewModeBg_stroke == null) {
                    menuItemViewModeBg_stroke = VToolbarUtils.getMenuItemViewModeBg_GradientDrawable(mContext, mCurMenuViewUIMode, defaultViewModeBgColor_value);
                }
                setUIModeBackground(menuItemViewModeBg_stroke);
            } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
                if (menuItemViewModeBg_solid == null) {
                    menuItemViewModeBg_solid = VToolbarUtils.getMenuItemViewModeBg_GradientDrawable(mContext, mCurMenuViewUIMode, defaultViewModeBgColor_value);
                }
                setUIModeBackground(menuItemViewModeBg_solid);
            } else {
                //原始框架大小
                setUIModeBackground(null);
            }

            updateIconBounds();

            mViewModeBG_layerInset.set(VToolbarUtils.romMergeMenuView_UIModeBg_PaddingPx(getVToolBar(), mCurMenuViewUIMode));
            VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
        }
    }

    //不跟随系统色的前提下，是否使用自定义设置的文字色
    public void setCustomMenuTintFolllowSystemColor(boolean isFolllowSystemColor) {
        // Changing this flag refreshes colors at once so the text color rule takes effect.
        isCustomMenuTextColorFolllowSystemColor = isFolllowSystemColor;
        VToolbarUtils.refreshSystemColor(mContext, getVToolBar(), this);
    }

    public void setDefaultBgColor() {
        // Outside background modes it clears the view background. Otherwise it tints only the
        // drawable matching the stroke or solid kind with the default color.
        if (!VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
            ViewPropertyUtils.setBackground(this, null);
            return;
        }
        if (defaultViewModeBgColor_value == null) {
            defaultViewModeBgColor_value = ViewPropertyUtils.toColorStateList(VToolbarUtils.getMenuTintForBlueMode(mContext, isApplyGlobalTheme));
        }
        if (VToolbarUtils.isUIModeNeedBg_stroke(mCurMenuViewUIMode)) {
            VToolbarUtils.tintViewModeBg(mContext, menuItemViewModeBg_stroke, mCurMenuViewUIMode, defaultViewModeBgColor_value);
        } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
            VToolbarUtils.tintViewModeBg(mContext, menuItemViewModeBg_solid, mCurMenuViewUIMode, defaultViewModeBgColor_value);
        }
    }

    public void setDefaultIconTint() {
        // The item's own icon tint wins. Otherwise blue-icon modes use the blue mode color, solid
        // backgrounds the solid icon color, and every other mode the default black icon tint.
        // Non-built-in icons only reload untinted symbol resources.
        if (mItemData == null) {
            return;
        }

        if (!isUseDefaultIcon()) {
            if (mItemData.getIconTintList() == null &&
                    ResourceUtils.isSymbolIconResId(mItemData.getIconResId())) {
                setIcon(VToolbarSymbolIconUtils.get().getDrawableForId(mContext, mItemData.getIconResId(), true));
            }
            return;
        }

        ColorStateList tintList = mItemData.getIconTintList();
        if (tintList == null) {
            if (VToolbarUtils.isUIModeBlueIcon(mCurMenuViewUIMode)) {
                tintList = ViewPropertyUtils.toColorStateList(VToolbarUtils.getMenuTintForBlueMode(mContext, isApplyGlobalTheme));
            } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
                tintList = ViewPropertyUtils.getColorStateList(mContext, defaultIconColorResId_bgSolid);
            } else {
                tintList = ViewPropertyUtils.getColorStateList(mContext, defaultIconTintResId_bgNo_Black);
            }
        }

        setIconTint(tintList, PorterDuff.Mode.SRC_IN);
    }

    public void setDefaultTextColor() {
        // The item's text tint wins. Stroke text follows the blue mode color, solid uses the solid
        // text color, and no-background modes use the ROM and responsive-state rule.
        if (mItemData == null) {
            return;
        }

        ColorStateList textColor = mItemData.getTextTintListCompat();
        if (textColor == null) {
            if (VToolbarUtils.isUIModeNeedBg_stroke(mCurMenuViewUIMode)) {
                // stroke viewmodestyle  与 bg 一致（跟进 Icon对应的系统色）
                textColor = ViewPropertyUtils.toColorStateList(VToolbarUtils.getMenuTintForBlueMode(mContext, isApplyGlobalTheme));
            } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
                //solid viewmodestyle 白色
                textColor = ViewPropertyUtils.toColorStateList(ResourceUtils.getColor(mContext, defaultTextColorResId_bgSolid));
            } else if (!VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) {
                textColor = ViewPropertyUtils.toColorStateList(VToolbarUtils.romMergeTextColorValue_MenuItem_BgNo(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorResId_bgNo));
            }
        }
        ViewPropertyUtils.setTextColor(this, textColor);
    }

    public void setIcon(Drawable icon) {
        // True means nothing changed or the icon was cleared, so no layout is needed. Otherwise
        // the icon is installed and a relayout follows, because the measured width depends on the
        // icon bounds.
        boolean useSame = updateIconBounds(icon);
        if (useSame) {
            return;
        }
        updateIconStatetint(icon);

        requestLayout();
        invalidate();
    }

    public void setIconLottieDrawable(String assetsUri, int loopCount, boolean autoPlay) {
        VToolBarLottieDrawableUtils.setLottieDrawable(this, assetsUri, loopCount, autoPlay);
    }

    public void setIconMatrix() {
    }

    public void setIconTint(ColorStateList colorDefaultList, PorterDuff.Mode modeDefault) {
        // Tints the item's icon drawable, which setIcon installs. Symbol drawables take the list
        // through ImageLoader and skip a null list. Other drawables get list and mode through the
        // generic tint helper.
        Drawable icon = mItemData.getIcon();
        if (icon == null) {
            return;
        }
        // On custom press-state devices, only the item with id 3873 has its pressed-state color
        // updated first.
        if (DeviceUtils.isCustomPressStateDevice(getContext())) {
            if (mItemData.getItemId() == 3873) {
                ViewPropertyUtils.updateStateColor(colorDefaultList, android.R.attr.state_pressed);
            }
        }
        if (ImageLoader.getInstance().isSymbolDrawable(icon)) {
            if (colorDefaultList != null) {
                ImageLoader.getInstance().setSymbolTint(icon, 0, colorDefaultList);
                icon.invalidateSelf();
            }
        } else {
            ViewPropertyUtils.setDrawableTint(icon, colorDefaultList, modeDefault);
        }
        ViewPropertyUtils.refreshDrawable(this, icon);
    }

    //单词设置滚动的次数
    public void setMarqueeCount(int mQrqueeCount) {
        ViewPropertyUtils.setMarqueeRepeatLimit(this, mQrqueeCount);
    }

    //注意：当进行图标收缩之后，IconRect发生变化。点击事件需要重新设置
    public void setMenuCustomIconSize(int iconSize) {
        // Negative sizes are ignored and larger ones are clamped to mMaxIconSize. Half the
        // difference from the default size is added to each side of the base padding. That padding
        // is read again from the toolbar first, so repeated calls never add up. Example: default
        // 24, custom 16 gives 4 more on each side. setIcon then recomputes bounds at the custom
        // size.
        if (iconSize < 0) {
            return;
        }

        iconSize = Math.min(iconSize, mMaxIconSize);
        mCustomIconSize = iconSize;
        int insetWidth = (mIconSize - iconSize) / 2;
        originPaddingRect.set(VToolbarUtils.romMergeMenuView_PaddingPx(getVToolBar()));
        originPaddingRect.left += insetWidth;
        originPaddingRect.right += insetWidth;
        setIcon(mIcon);

    }

    @Override
    public void setMyDynamicColor() {
        // Day mode: the primary color drives the blue icon, the text and the background, and the
        // neutral color drives black icons. A solid color of 0 selects the defaults, and the alpha
        // argument is 0.
        int colorPrimary = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_PRIMARY, VThemeIconUtils.LEVEL_N40);
        int colorNormalPrimary = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_NEUTRAL, VThemeIconUtils.LEVEL_N10);

        setMenuIconSystemColor(colorPrimary, colorNormalPrimary, 0, 0);
        setTextColorByFollowSystemColor(colorPrimary, 0, 0);
        setBgColorByFollowSystemColor(colorPrimary, 0);

        //Debug Info
        StringBuffer sb = new StringBuffer();
        sb.append("neutral_N10  = " + Integer.toHexString(colorNormalPrimary) + ";");
        sb.append("primary_N40  = " + Integer.toHexString(colorPrimary) + ";");
        OverlayController.info(TAG, "setMyDynamicColor: sb = " + sb);
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // Night mode passes no black color, so black-icon modes fall back to the default tint. It
        // gives a separate solid color and an alpha argument of -1.
        int setAlpah = -1;
        int colorPrimary = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_PRIMARY, VThemeIconUtils.LEVEL_NIGHT_PRIMARY);
        int colorNormalPrimary = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_PRIMARY, VThemeIconUtils.LEVEL_NIGHT_SOLID);
        setMenuIconSystemColor(colorPrimary, 0, colorNormalPrimary, setAlpah);
        setTextColorByFollowSystemColor(colorPrimary, colorNormalPrimary, setAlpah);
        setBgColorByFollowSystemColor(colorPrimary, setAlpah);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // Uses the third entry of the palette; if it is missing or zero, the current colors are
        // kept.
        int colorPrimary = ArrayUtils.getIntOrDefault(colors, 2, 0);
        if (colorPrimary == 0) {
            return;
        }
        setMenuIconSystemColor(colorPrimary, 0, 0, 0);
        setTextColorByFollowSystemColor(colorPrimary, 0, 0);
        setBgColorByFollowSystemColor(colorPrimary, 0);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // Same entry as the day variant, turned into its night form before use.
        int colorPrimary = ArrayUtils.getIntOrDefault(colors, 2, 0);
        if (colorPrimary == 0) {
            return;
        }
        colorPrimary = VThemeIconUtils.toNightModeColor(colorPrimary);
        setMenuIconSystemColor(colorPrimary, 0, 0, 0);
        setTextColorByFollowSystemColor(colorPrimary, 0, 0);
        setBgColorByFollowSystemColor(colorPrimary, 0);
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        // A zero current system color leaves the colors unchanged.
        int currentColor = VThemeIconUtils.getCurrentSystemColor();
        if (currentColor == 0) {
            return;
        }
        setMenuIconSystemColor(currentColor, 0, 0, 0);
        setTextColorByFollowSystemColor(currentColor, 0, 0);
        setBgColorByFollowSystemColor(currentColor, 0);
    }

    public void setTextColorByFollowSystemColor(int blueAcritveColor, int solidColor, int setAlpha) {
        if (mItemData == null) {
            return;
        }

        // The item's text tint wins unless the follow-system flag is set.
        if (!isCustomMenuTextColorFolllowSystemColor && mItemData.getTextTintListCompat() != null) {
            ViewPropertyUtils.setTextColor(this, mItemData.getTextTintListCompat());
            return;
        }

        if (VToolbarUtils.isUIModeNeedBg_stroke(mCurMenuViewUIMode)) {
            //stroke 对应的字体是蓝色
            ViewPropertyUtils.setTextColor(this, VToolbarUtils.generateStateListColorsByColor(blueAcritveColor, setAlpha));
        } else if (VToolbarUtils.isUIModeNeedBg_solid(mCurMenuViewUIMode)) {
            if (solidColor == 0) {
                //solid 对应的字体是白色。
                ViewPropertyUtils.setTextColor(this, VToolbarUtils.generateStateListColorsByColor(ResourceUtils.getColor(mContext, defaultTextColorResId_bgSolid), setAlpha));
            } else {
                ViewPropertyUtils.setTextColor(this, VToolbarUtils.generateStateListColorsByColor(solidColor, setAlpha));
            }
        } else if (!VToolbarUtils.isUIModeNeedBg(mCurMenuViewUIMode)) { //只有文字，或文字+图标
            // In no-background modes the system color applies only when the ROM version and
            // responsive state call for blue text; otherwise the default black text color is used.
            if (VToolbarUtils.isMenuTextColorForBlueMode(mRomversion, mVToolbarInternal.mResponsiveState)) {
                ViewPropertyUtils.setTextColor(this, VToolbarUtils.generateStateListColorsByColor(blueAcritveColor, setAlpha));
            } else {
                ViewPropertyUtils.setTextColor(this, ViewPropertyUtils.toColorStateList(ResourceUtils.getColor(mContext, defaultTextColorResId_bgNo)));
            }
        }
    }

    public void setUIModeBackground(Drawable uiModedrawable) {
        // Passing the installed drawable again does nothing. Null releases it without a relayout.
        // A new drawable is installed and triggers a relayout, since padding and measuring depend
        // on it.
        if (mUIModeBackground == uiModedrawable) {
            return;
        }
        if (uiModedrawable == null) {
            releaseUIModeBg();
            invalidate();
            return;
        }

        updateUIModeBgDrawable(uiModedrawable);
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewDefaultColor() {
        // Applies defaults in the same order the system-color setters use: icon, then text, then
        // background.
        setDefaultIconTint();
        setDefaultTextColor();
        setDefaultBgColor();
    }

    /** {@inheritDoc}  */
    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Records the visibility for the real-visibility test before running that test.
        curVisiability = visibility;
        checkRealVisiable();
    }

    /*ImageDrawable*/
    //用于外部调用开启和关闭图标动画。
    public void startMenuItemIconAnimation() {
        // The flag is set even for a non-animatable icon, so a later real-visibility change can
        // still act. A running animation is stopped instead of restarted.
        isImageDrawableStart = true;
        Drawable d = mIcon;
        if (!(d instanceof Animatable)) {
            return;
        }

        final Animatable active = ((Animatable) d);
        if (active.isRunning()) {
            active.stop();
        } else {
            active.start();
        }
    }

    public void stopMenuItemIconAnimation() {
        // Clearing the flag also stops later visibility changes from restarting the animation.
        isImageDrawableStart = false;
        Drawable d = mIcon;
        if (!(d instanceof Animatable)) {
            return;
        }

        final Animatable active = ((Animatable) d);
        if (!active.isRunning()) {
            return;
        }

        active.stop();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The icon and mode background are neither compound drawables nor the view background, so
        // they must be accepted here for their invalidations and scheduling to reach this view.
        boolean isVerify = super.verifyDrawable(who);
        if (!isVerify && mIcon != null) {
            isVerify = (who == mIcon);
        }
        if (!isVerify && mUIModeBackground != null) {
            isVerify = (who == mUIModeBackground);
        }
        return isVerify;
    }
}
