/*
 * Draws a divider as a solid-colored line, with its default thickness and color chosen from
 * split-screen (Vos) mode, the ROM version and the device type. XML attributes can override color,
 * thickness and orientation. Color is applied through updateColor, which hands
 * VThemeIconUtils.applySystemColor a callback: the dynamic-color paths set an alpha-adjusted theme
 * color, while the remaining paths call setViewDefaultColor. onMeasure fixes the cross-axis size
 * to dividerHeight and takes the other axis from the parent's spec. The view also registers itself
 * with GridRuleManager for grid rules.
 */
package com.torviria.widget.dividerline;

import app.resid.AttrIds;
import app.resid.DimenResIds;
import resid.DividerDimens;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.DisplayUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VersionTagUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.core.utils.WindowUtils;

import gridmanager.GridRuleManager;
import gridrule.GridAware;
import gridrule.GridRule;

public class VDivider extends View implements GridAware {
    /**
     * Thickness in px used by onMeasure. It starts at defaultHeight, the XML attribute can replace
     * it, and setDividerHeight changes it. A uiMode change does not recompute it.
     */
    private int dividerHeight;
    /**
     * 0 measures as a horizontal line; any other value measures as a vertical one.
     */
    private int orientation;
    /** 默认线条高度 */
    private int defaultHeight;
    /** 默认系统颜色色值 */
    private int lineColor;
    /**
     * Explicit color from the setters. 0 means setViewDefaultColor falls back to lineColor.
     */
    private int color;
    private int colorResId;
    private final Context context;
    private float romVersion;
    /** 当前系统主题 */
    private int uiMode;
    private boolean nightMode;
    /** 当前采用颜色 */
    private int currentColor;
    private int orientationFlag = 0;
    private boolean isVos = false;
    private boolean followColor = true;
    private int lightDrawableRes = 0;
    /**
     * XML color kept separately because updateDefaultSize overwrites lineColor, so
     * onConfigurationChanged can reapply it. It stays null when the attribute is absent.
     */
    private Integer layoutLineColor;

    public VDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WindowUtils.initViewMode(this, 0);
        this.context = context;
        this.isVos = WindowUtils.isVos();
        this.romVersion = DisplayUtils.getRomVersion(context);
        this.uiMode = getResources().getConfiguration().uiMode;
        this.nightMode = ResourceUtils.isNightMode(context);
        lightDrawableRes = ResourceUtils.resolveResourceId(context, lightDrawableRes, nightMode, "vigour_linear_view_divider_light", "drawable", "vivo");
        // Defaults are computed before the attributes are read, so each attribute lookup falls
        // back to the computed value. An XML height also replaces defaultHeight.
        updateDefaultSize();
        dividerHeight = defaultHeight;
        orientation = orientationFlag;
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.STYLEABLE_ATTRS, defStyleAttr, 0);
        if (array.hasValue(AttrIds.INDEX_SECOND)) {
            lineColor = array.getColor(AttrIds.INDEX_SECOND, lineColor);
            layoutLineColor = lineColor;
        }
        if (array.hasValue(AttrIds.INDEX_THIRD)) {
            dividerHeight = array.getDimensionPixelSize(AttrIds.INDEX_THIRD, dividerHeight);
            defaultHeight = dividerHeight;
        }
        if (array.hasValue(AttrIds.INDEX_FIRST)) {
            orientationFlag = array.getInt(AttrIds.INDEX_FIRST, orientationFlag);
            orientation = orientationFlag;
        }
        array.recycle();
        updateColor();
        LogUtils.info("VDivider", "6.0.0.2mIsVOS=" + this.isVos + " mRomVersion=" + this.romVersion);
        VersionTagUtils.setVersionTag(this, "6.0.0.2");
        initGridRule(attrs, defStyleAttr, 0);
    }

    /**
     * Vos mode is checked first and chooses among three styles. Otherwise ROM 15.0 or later and
     * older ROMs each pick a base height, which foldables override before pads. Each branch sets
     * both lineColor and defaultHeight.
     */
    private void updateDefaultSize() {
        if (isVos) {
            if (DisplayUtils.usesRom15DividerStyle(this.context)) {
                lineColor = context.getResources().getColor(DimenResIds.DIMEN_SIZE_MEDIUM);
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightVosRom15);
            } else if (DisplayUtils.usesAltDividerStyle(this.context)) {
                lineColor = context.getResources().getColor(DimenResIds.DIMEN_SIZE_XLARGE);
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightVosAlt);
            } else {
                lineColor = context.getResources().getColor(DimenResIds.DIMEN_SIZE_LARGE);
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightVos);
            }
        } else if (romVersion >= 15.0f) {
            lineColor = context.getResources().getColor(DimenResIds.DIMEN_SIZE_MEDIUM);
            defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightRom15);
            if (DeviceUtils.isFoldable()) {
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightRom15Foldable);
            } else if (DeviceUtils.isPad()) {
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightRom15Pad);
            }
        } else {
            lineColor = context.getResources().getColor(DimenResIds.DIMEN_SIZE_SMALL);
            defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightLegacy);
            if (DeviceUtils.isFoldable()) {
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightLegacyFoldable);
            } else if (DeviceUtils.isPad()) {
                defaultHeight = context.getResources().getDimensionPixelSize(DividerDimens.heightLegacyPad);
            }
        }
    }

    private void updateColor() {
        VThemeIconUtils.applySystemColor(this.context, this.followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColor() {
                // Day dynamic color: the theme color is passed to applyAlpha with 38; the night
                // path uses 51.
                int tintColor = VThemeIconUtils.getThemeColor(context, VThemeIconUtils.THEME_COLOR_TYPE, VThemeIconUtils.DAY_COLOR_LEVEL);
                currentColor = ViewUtils.applyAlpha(tintColor, 38);
                VDivider.this.setBackgroundColor(currentColor);
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColorNightMode() {
                int tintColor = VThemeIconUtils.getThemeColor(getContext(), VThemeIconUtils.THEME_COLOR_TYPE, VThemeIconUtils.NIGHT_COLOR_LEVEL);
                currentColor = ViewUtils.applyAlpha(tintColor, 51);
                VDivider.this.setBackgroundColor(currentColor);
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorByDayModeRom14(int[] systemColors) {
                setViewDefaultColor();
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorNightModeRom14(int[] systemColors) {
                setViewDefaultColor();
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorRom13AndLess(float romVersion) {
                setViewDefaultColor();
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setViewDefaultColor() {
                // colorResId is resolved again on each call, so its color follows the current
                // resources. It takes precedence over color, and color over lineColor. In night
                // mode outside Vos, the background is then replaced with the light drawable.
                if (colorResId != 0) {
                    color = context.getResources().getColor(colorResId);
                }
                currentColor = color != 0 ? color : lineColor;
                setBackgroundColor(currentColor);
                if (!isVos && nightMode) {
                    setBackground(ViewUtils.getDrawable(context, lightDrawableRes));
                }
            }
        });
    }

    @Override
    public GridRule getGridRule() {
        // Looks up the rule that initGridRule registered for this view.
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    public View getView() {
        return this;
    }

    public void initGridRule(AttributeSet as, int stableIndex, int varyIndex) {
        GridRuleManager.getInstance().initGridRule(getView(), as, stableIndex, varyIndex);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a uiMode change refreshes anything. The defaults, the resolved drawable and the
        // colors are refreshed, while dividerHeight keeps its value.
        if (this.uiMode != newConfig.uiMode) {
            this.uiMode = newConfig.uiMode;
            this.nightMode = ResourceUtils.isNightMode(context);
            lightDrawableRes = ResourceUtils.resolveResourceId(context, lightDrawableRes, nightMode, "vigour_linear_view_divider_light", "drawable", "vivo");
            updateDefaultSize();
            if (layoutLineColor != null) {
                lineColor = layoutLineColor;
            }
            updateColor();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For orientation 0, a width spec of 1080 gives a size of 1080 × dividerHeight. Any other
        // orientation swaps the axes and takes the height from the spec.
        if (orientation == 0) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), dividerHeight);
        } else {
            setMeasuredDimension(dividerHeight, View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility 0 is View.VISIBLE, so the color is reapplied every time the view becomes
        // visible.
        if (visibility == 0) {
            updateColor();
        }
    }

    @Deprecated
    public void setDividerColor(int color) {
        // Passing 0 falls back to lineColor. A nonzero colorResId set by setDividerColors still
        // takes precedence in setViewDefaultColor.
        if (this.color != color) {
            this.color = color;
            currentColor = this.color;
            updateColor();
        }
    }

    public void setDividerColors(int... colors) {
        // An empty argument list is ignored, only the first element is used, and a resource id
        // equal to the current one does nothing.
        if (colors.length < 1) {
            return;
        }
        if (colorResId != colors[0]) {
            colorResId = colors[0];
            color = context.getResources().getColor(colors[0]);
            currentColor = color;
            updateColor();
        }
    }

    public void setDividerHeight(int height) {
        if (dividerHeight != height) {
            dividerHeight = height;
            requestLayout();
        }
    }

    /**
     * Reapplies the color on every call, even when the flag is unchanged.
     */
    public void setFollowColor(boolean follow) {
        this.followColor = follow;
        updateColor();
    }

    /**
     * Relayout happens only when the value changes. onMeasure treats 0 as horizontal and any other
     * value as vertical.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }
}
