/*
 * Presents one tab as a button: a VButton subclass that implements TabItemView. The constructor
 * picks a context, and initStyle reads every color and dimension through it. The colors live in
 * four fields that are always passed together to applyColors, so setColors replaces only the
 * normal and selected pair and keeps the stroke and background colors. setSelected then switches
 * the font weight and indicator styling by state. Most indicator calls from TabItemView are
 * ignored, while setIndicatorOffset feeds an alpha value to applyAlpha.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.ColorAlphaUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ResourceValueUtils;
import com.torviria.core.utils.StyleConfigUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;
import ui.compat.ResourceIds;

/**
 * 类功能：按钮样式的Tab项
 */
public class VTabItemButtonStyleImpl extends VButton implements TabItemView {

    protected int tabLayoutArea = 100;
    /**
     * Set at construction from the system resource mode check; when false, resources come from a
     * context mapped by ResMapManager.byRomVer.
     */
    protected boolean romAdapted = false;

    private TextView titleView;
    //选中状态颜色
    private int selectedColor;
    //未选中状态颜色
    private int normalColor;
    //描边的颜色
    private int strokeColor;
    //背景的颜色
    private int backgroundColor;
    //未选中透明度
    private float alpha;
    //已选中透明度
    private float selectedAlpha;
    /**
     * Every lookup in initStyle uses this context, which may differ from the one passed to the
     * constructor.
     */
    private Context context;

    public VTabItemButtonStyleImpl(Context context) {
        this(context, null);
    }

    public VTabItemButtonStyleImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabItemButtonStyleImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes TabStyleRes.tabStyleDefault as the default style, so the one- and two-argument
        // constructors get it too.
        super(context, attrs, defStyleAttr, TabStyleRes.tabStyleDefault);
        this.context = context;
        romAdapted = com.torviria.core.utils.SystemResourceUtils.isSystemResourceMode(context);
        if (!romAdapted) {
            this.context = ResMapManager.byRomVer(context);
        }
        // Must run after this.context is chosen, because initStyle reads resources through
        // this.context.
        initStyle(this.context);
    }

    private void initStyle(Context context) {
        titleView = getButtonTextView();
        // Defaults: stroke and text colors come from tab attributes, the background from the theme
        // main color, and the selected color is that background at 0.15 alpha.
        strokeColor = ResourceValueUtils.getColor(this.context,TabAttrRes.strokeColorAttr);
        backgroundColor = VThemeIconUtils.getThemeMainColor(this.context);
        normalColor = ResourceValueUtils.getColor(this.context,TabAttrRes.textColorAttr);
        selectedColor = ColorAlphaUtils.withAlpha(backgroundColor,0.15f);
        // In system resource mode the defaults are replaced: if the theme color equals one fixed
        // value, named system colors are used, with selected and normal at 0.2 alpha of background
        // and stroke; otherwise each color comes from its own ResourceIds resource.
        if(com.torviria.core.utils.SystemResourceUtils.isSystemResourceMode(context)){
            backgroundColor = ResourceValueUtils.getColor(this.context,ResourceIds.getThemeColorRes());
            if (backgroundColor == Color.parseColor("#579CF8")) {
                backgroundColor = ResourceValueUtils.getColor(this.context, com.torviria.core.utils.SystemResourceUtils.getIdentifier(this.context,"title_btn_text_defualt_normal_light", "color", "vivo"));
                strokeColor = ResourceValueUtils.getColor(this.context, com.torviria.core.utils.SystemResourceUtils.getIdentifier(this.context,"text_menu_color", "color", "vivo"));
                selectedColor = ColorAlphaUtils.withAlpha(backgroundColor, 0.2f);
                normalColor = ColorAlphaUtils.withAlpha(strokeColor, 0.2f);
            } else {
                strokeColor = ResourceValueUtils.getColor(this.context,ResourceIds.getStrokeColorRes());
                normalColor = ResourceValueUtils.getColor(this.context,ResourceIds.getNormalColorRes());
                selectedColor = ResourceValueUtils.getColor(this.context,ResourceIds.getSelectedColorRes());
            }
        }
        alpha = ResourceValueUtils.getDimensionPixelSize(this.context,TabDimenRes.alphaDimen);
        applyColors(normalColor,selectedColor,strokeColor,backgroundColor);
        setMinWidth(ResourceValueUtils.getDimensionPixelSize(this.context,com.torviria.core.utils.ScreenTypeUtils.isLargeScreen()? TabDimenRes.minWidthLarge : TabDimenRes.minWidthSmall));
        setMinHeight(ResourceValueUtils.getDimensionPixelSize(this.context,TabDimenRes.minHeight));
        setMarqueeIsCoverCN(true);
        // The button does not take clicks itself; its selection is changed through setSelected.
        setClickable(false);
        setStateColorEnabled(true);
        setIsInterceptStateColorComp(false);

        int padding = ResourceValueUtils.getDimensionPixelSize(this.context,TabDimenRes.paddingHorizontal);
        // Uniform padding puts the horizontal dimension on all four sides; otherwise only start
        // and end change and the current top and bottom stay.
        if (StyleConfigUtils.useUniformPadding(this.context)) {
            setPaddingRelative(padding,padding,padding,padding);
        } else {
            setPaddingRelative(padding,getPaddingTop(),padding,getPaddingBottom());
        }
        applyAlpha(0,alpha);
        // Both the button and its inner text view are excluded from accessibility, so neither is
        // announced on its own.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void setColors(ColorStateList colors) {
        // Normal is the color for the enabled state and selected is the color for enabled plus
        // selected; when the list has no entry for a state, the text view's current color is used.
        normalColor = colors.getColorForState(ENABLED_STATE_SET,titleView.getCurrentTextColor());
        selectedColor = colors.getColorForState(ENABLED_SELECTED_STATE_SET,titleView.getCurrentTextColor());
        applyColors(normalColor,selectedColor,strokeColor,backgroundColor);
    }

    public void setLineWidth(int lineWidth) {

    }

    @Override
    public void setTabLayoutArea(int tabLayoutArea) {
        this.tabLayoutArea = tabLayoutArea;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // Text style is reset first, then weight and indicator are set by state: 600 or 400 with
        // standard font weight, otherwise 70 or 60. The selected color is applied only when
        // selecting.
        resetTextStyle();
        if (StyleConfigUtils.useStandardFontWeight()) {
            if (selected) {
                applySelectedColor();
                setFontWeight(600);
                applySelectedIndicator();
            } else {
                setFontWeight(400);
                applyNormalIndicator();
            }
        } else {
            if (selected) {
                applySelectedColor();
                setFontWeight(70);
                applySelectedIndicator();
            } else {
                setFontWeight(60);
                applyNormalIndicator();
            }
        }
        // The view's own selected state changes only after the styling above.
        super.setSelected(selected);
    }

    /**
     * Drawables are ignored; this tab has no icon view.
     */
    @Override
    public void setIcon(Drawable drawable) {
        //nothing
    }

    @Override
    public void setIndicatorColor(int color) {
        //nothing
    }

    @Override
    public void setIndicatorOffset(float offset, float offsetY) {
        // The horizontal offset is reused as the alpha for applyAlpha, and offsetY is kept in
        // selectedAlpha.
        alpha = offset;
        selectedAlpha = offsetY;
        applyAlpha(0,alpha);
    }

    @Override
    public void setIndicatorOffsetY(int offsetY) {
        //nothing
    }

    @Override
    public void setIndicatorHeight(int indicatorHeight) {
        //nothing
    }

    @Override
    public TextView getTextView() {
        return super.getButtonTextView();
    }

    @Override
    public ImageView getIconView() {
        // Button tabs have no separate icon view, so callers get null.
        return null;
    }

    @Override
    public void setIndicatorVisible(boolean visible) {
        //nothing
    }

    @Override
    public void setFollowSystemColor(boolean followSystemColor) {
        super.setFollowSystemColor(followSystemColor);
    }

    @Override
    public void setFollowNightSystemColor(boolean followNightSystemColor) {
        super.setFollowNightSystemColor(followNightSystemColor);
    }
}
