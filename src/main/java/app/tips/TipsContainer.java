/*
 * Builds the rounded bubble of a tip popup and keeps its corner radius and colors in line with
 * device type, ROM version, theme settings and caller overrides. The constructor inflates a layout
 * holding a VTipsLayout bubble and a content RelativeLayout. Setters only record the tip type,
 * DialogViews, colors, close icon, radius and fillet cap. setFollowSystemRadius and
 * setFollowSystemColor then apply those values, and onConfigurationChanged repeats both calls with
 * the saved flags. On API 34 and later the radius step also gives the parent view an outline of
 * the rounded rectangle joined with a round-tipped arrow, and clips the parent to it.
 */
package app.tips;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.RoundRectUtils;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.widget.tipspopupwindow.VTipsLayout;

/**
 * VTips容器.
 **/
public class TipsContainer extends RelativeLayout {

    /**
     * Tag passed to DebugLog.enabled in the dynamic color callbacks.
     */
    private static final String TAG = "VTipsContainer";
    /**
     * Context from the constructor, used for inflation, resource lookups, dp conversion and the
     * device and ROM queries.
     */
    private Context context;
    /**
     * Bubble view looked up in the inflated layout. Every radius and color step writes to it, and
     * the outline code reads its arrow gravity, size and tip point from it.
     */
    private VTipsLayout tipsLayout;
    /**
     * Radius in pixels last chosen by updateRadius. The outline provider reads this field each
     * time it builds the outline, so it picks up later updates without being installed again.
     */
    private int radius = 0;
    /**
     * Inner content view from the layout, handed out only through getVTipsContent.
     */
    private RelativeLayout content = null;
    /**
     * Saved so onConfigurationChanged can call setFollowSystemColor again with the same choice.
     */
    private boolean followSystemColor = true;
    /**
     * Read by updateRadius: on ROM 15 or later it is passed to VThemeIconUtils.l, otherwise it
     * picks getSystemRadius over a fixed 12dp.
     */
    private boolean followSystemRadius = true;
    /**
     * Style selector read by updateRadius and by every color callback, and -1 until setTipType is
     * called. Changing it restyles nothing until setFollowSystemRadius or setFollowSystemColor
     * runs again.
     */
    private int tipType = -1;
    /**
     * Supplies the title, icon and button views that the color callbacks restyle. It may be null,
     * and each use checks both it and the child view for null.
     */
    private DialogViews viewWrap;
    /**
     * Caller's button text color, where 0 means unset and the default paths apply. A fully
     * transparent value, which is also 0, therefore can't be requested.
     */
    private int textBtnColor = 0;
    /**
     * Caller's bubble background under the same rule, 0 means unset. In the ROM 13, default and
     * day dynamic branches a set value also colors the stroke.
     */
    private int backgroundColor = 0;
    /**
     * Caller's title color, where 0 means unset.
     */
    private int tipTextColor = 0;
    /**
     * Replacement close icon. While it is null, the icon keeps what the layout or the error
     * resource gives it.
     */
    private Drawable closeImageDrawable = null;
    /**
     * The Max fillet level.
     */
    private int maxFilletLevel = 2;
    /**
     * 自定义圆角
     */
    private int customRadius = -1;
    public TipsContainer(Context context) {
        // Delegates with no attributes, ending in the three-argument constructor.
        this(context, null);
    }

    public TipsContainer(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public TipsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs during construction, so tipsLayout and content are looked up before any setter or
        // callback can touch them.
        initViews();
    }

    /**
     * Button text color used by the default callback when no textBtnColor is set. Pads and
     * foldables get the themed color; ROM 15 or later reporting a ROM version below 7 gets the
     * legacy color; every other device gets the default. For example, a phone on ROM 15 with
     * version 6 gets buttonTextLegacy.
     */
    private int getDefaultBtnColor(){
        int colorId = ColorRes.buttonTextDefault;
        if(DeviceInfo.isPadOrFoldable(context)){
            colorId = ColorRes.buttonTextThemed;
        }else if(RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) < 7){
            colorId = ColorRes.buttonTextLegacy;
        }
        return ResourceValues.getColor(context,colorId);
    }

    /**
     * Maps the level from VThemeIconUtils.t() to a pixel radius after capping it at
     * maxFilletLevel. With the default cap of 2, a level of 3 becomes 2 and gives 17dp, so 24dp is
     * reachable only after the cap is raised to 3 or more. Level 1, negative levels and any level
     * other than 0, 2 or 3 fall to the default of 12dp.
     */
    private int getSystemRadius() {
        int filletLevel = VThemeIconUtils.t();
        filletLevel = filletLevel > maxFilletLevel ? maxFilletLevel : filletLevel;
        switch (filletLevel) {
            case 0:
                return DimenUtils.dpToPx(context, 4f);
            default:
                return DimenUtils.dpToPx(context, 12f);
            case 2:
                return DimenUtils.dpToPx(context, 17f);
            case 3:
                return DimenUtils.dpToPx(context, 24f);
        }
    }

    /**
     * Picks the radius in priority order. Any customRadius other than -1, including 0, wins.
     * Otherwise tipType -1 gets 5dp, and the remaining types follow the ROM rules. The result is
     * pushed to the bubble and, on API 34 and later, the parent's outline is rebuilt. Without a
     * parent yet, only the bubble radius is applied.
     */
    private void updateRadius() {
        if (customRadius != -1) { // 设置自定义圆角
            radius = customRadius;
        } else if (tipType == -1) {
            radius = DimenUtils.dpToPx(context, 5f);
        } else {
            // This branch ignores followSystemRadius: a fixed 12dp applies both to pre-15 ROMs
            // below version 14 and to ROM 15 or later reporting a version below 7.
            if (((!RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) < 14) || (RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) < 7))) { // vivo13及低版本圆角为固定值
                radius = DimenUtils.dpToPx(context, 12f);
            } else if (DeviceInfo.isRom15OrLater(context)) {
                // ROM 15 or later, checked through the context overload, takes the value of
                // VThemeIconUtils.l with 100, the follow flag and the fillet cap.
                radius = VThemeIconUtils.l(context, 100, followSystemRadius, maxFilletLevel);
            } else {
                // Every remaining case uses the fillet-level mapping when following the system,
                // and a fixed 12dp otherwise.
                radius = followSystemRadius ? getSystemRadius() : DimenUtils.dpToPx(context, 12f);
            }
        }
        // Set on the bubble before the outline is built, so the drawn corners and the clip use the
        // same radius.
        tipsLayout.setRadius(radius);
        if (isOutlineSupported()) { // 为父布局设置带箭头的outline并裁剪
            View viewGroundWrap = (View) getParent();
            if (viewGroundWrap != null) {
                // Each call installs a new provider that replaces the previous one. The provider
                // reads radius and the arrow geometry only when the framework asks for the
                // outline.
                viewGroundWrap.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        PointF realArrowTopPos = tipsLayout.getArrowTopPoint();
                        Path viewWrapPath = new Path();
                        Path arrowPath = new Path();
                        int arrowGravity = tipsLayout.getArrowGravity();
                        // The rounded rectangle gives up the arrow height on the arrow's side so
                        // the arrow fits inside the view bounds. For example, a 200x100 view with
                        // a top arrow 10 tall gets a body from y 10 to 100. TOP|LEFT and TOP|RIGHT
                        // share the top case, and likewise for BOTTOM. Any other gravity leaves
                        // both paths empty.
                        switch (arrowGravity) {
                            case Gravity.LEFT:
                                viewWrapPath.set(RoundRectUtils.j(tipsLayout.getArrowHeight(), 0, view.getWidth(), view.getHeight(), radius));
                                drawArrow(arrowPath, realArrowTopPos, view);
                                break;
                            case Gravity.RIGHT:
                                viewWrapPath.set(RoundRectUtils.j(0, 0, view.getWidth() - tipsLayout.getArrowHeight(), view.getHeight(), radius));
                                drawArrow(arrowPath, realArrowTopPos, view);
                                break;
                            case Gravity.TOP:
                            case Gravity.TOP | Gravity.LEFT:
                            case Gravity.TOP | Gravity.RIGHT:
                                viewWrapPath.set(RoundRectUtils.j(0, tipsLayout.getArrowHeight(), view.getWidth(), view.getHeight(), radius));
                                drawArrow(arrowPath, realArrowTopPos, view);
                                break;
                            case Gravity.BOTTOM:
                            case Gravity.BOTTOM | Gravity.LEFT:
                            case Gravity.BOTTOM | Gravity.RIGHT:
                                viewWrapPath.set(RoundRectUtils.j(0, 0, view.getWidth(), view.getHeight() - tipsLayout.getArrowHeight(), radius));
                                drawArrow(arrowPath, realArrowTopPos, view);
                                break;
                        }
                        // Closing links the last base corner back to the first, so the arrow
                        // becomes a filled shape before the union.
                        arrowPath.close();
                        // The union merges body and arrow into one path, so the clip covers the
                        // arrow as well as the rounded rectangle.
                        viewWrapPath.op(arrowPath, Path.Op.UNION);
                        // Outline.setPath exists from API 30, and this provider is only installed
                        // on API 34 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            outline.setPath(viewWrapPath);
                        }
                    }

                });
                // Clipping cuts the parent's drawing and children to the combined body-and-arrow
                // shape.
                viewGroundWrap.setClipToOutline(true);
            }
        }
    }

    /**
     * Appends the arrow to arrowPath as two sides meeting in a round tip. startAngle is the
     * half-angle at the tip, atan((width/2)/height). Each side runs from a base corner to a point
     * 3px beside the tip, and an arc of radius unit = 3/sin sweeps twice the half-angle between
     * the two sides. Example: width 20 and height 10 give 45°, sin = cos ≈ 0.707, unit ≈ 4.24 and
     * end = 3 − (4.24 − 3.00) ≈ 1.76.
     */
    private void drawArrow(Path arrowPath, PointF realArrowTopPos, View view) {
        double radian, end;
        // The half-angle in degrees serves both the trigonometry and the arc's start and sweep
        // angles.
        double startAngle = Math.toDegrees(Math.atan(tipsLayout.getArrowWidth() / 2f / tipsLayout.getArrowHeight()));
        radian = Math.toRadians(startAngle);
        double sin = Math.sin(radian);
        double cos = Math.cos(radian);
        final float mergePathStrokeWidth = 3;
        // unit is the tip arc's radius. It grows as the arrow narrows, because sin shrinks with
        // the half-angle.
        double unit = mergePathStrokeWidth / sin;
        // 箭头尖端圆弧相对于箭头顶点的偏移
        end = mergePathStrokeWidth - (unit - unit * cos);
        // TOP is tested first with a bit mask, so 48|3 & 48 == 48 sends TOP|LEFT down this branch.
        // The base sits at y = arrow height and the arc box starts at y = end, which places the
        // tip at the top edge. The arc starts at 270 − angle and is centred on 270°, which points
        // up in Android's downward y axis; with 45° it runs from 225° to 315°.
        if ((tipsLayout.getArrowGravity() & Gravity.TOP) == Gravity.TOP) {
            arrowPath.moveTo(realArrowTopPos.x - tipsLayout.getArrowWidth() / 2f, tipsLayout.getArrowHeight() );
            arrowPath.lineTo(realArrowTopPos.x - mergePathStrokeWidth, realArrowTopPos.y + mergePathStrokeWidth);
            arrowPath.arcTo((float) (realArrowTopPos.x - unit), (float) end, (float) (realArrowTopPos.x + unit),
                    (float) (end + unit * 2), (float) (270 - startAngle), (float) (startAngle * 2), false);
            arrowPath.lineTo(realArrowTopPos.x + mergePathStrokeWidth, realArrowTopPos.y + mergePathStrokeWidth);
            arrowPath.lineTo(realArrowTopPos.x + tipsLayout.getArrowWidth() / 2f, tipsLayout.getArrowHeight());
        } else if ((tipsLayout.getArrowGravity() & Gravity.BOTTOM) == Gravity.BOTTOM) {
            arrowPath.moveTo(realArrowTopPos.x - tipsLayout.getArrowWidth() / 2f, realArrowTopPos.y - tipsLayout.getArrowHeight());
            arrowPath.lineTo(realArrowTopPos.x - mergePathStrokeWidth, realArrowTopPos.y - mergePathStrokeWidth);
            arrowPath.arcTo((float) (realArrowTopPos.x - unit), (float) (realArrowTopPos.y - end - unit * 2),
                    (float) (realArrowTopPos.x + unit), (float) (realArrowTopPos.y - end), (float) (90 - startAngle),
                    (float) (startAngle * 2), false);
            arrowPath.lineTo(realArrowTopPos.x + mergePathStrokeWidth, realArrowTopPos.y - mergePathStrokeWidth);
            arrowPath.lineTo(realArrowTopPos.x + tipsLayout.getArrowWidth() / 2f, realArrowTopPos.y - tipsLayout.getArrowHeight());
        } else if ((tipsLayout.getArrowGravity() & Gravity.LEFT) == Gravity.LEFT) {
            arrowPath.moveTo(tipsLayout.getArrowHeight(), realArrowTopPos.y - tipsLayout.getArrowWidth() / 2f);
            arrowPath.lineTo(realArrowTopPos.x + mergePathStrokeWidth, realArrowTopPos.y - mergePathStrokeWidth);
            arrowPath.arcTo((float) (realArrowTopPos.x + end), (float) (realArrowTopPos.y - unit),
                    (float) (realArrowTopPos.x + end + 2 * unit), (float) (realArrowTopPos.y + unit),
                    (float) (180 - startAngle), (float) (startAngle * 2), false);
            arrowPath.lineTo(realArrowTopPos.x + mergePathStrokeWidth, realArrowTopPos.y + mergePathStrokeWidth);
            arrowPath.lineTo(tipsLayout.getArrowHeight(), realArrowTopPos.y + tipsLayout.getArrowWidth() / 2f);
        } else if ((tipsLayout.getArrowGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
            arrowPath.moveTo(view.getWidth() - tipsLayout.getArrowHeight(), realArrowTopPos.y - tipsLayout.getArrowWidth() / 2f);
            arrowPath.lineTo(realArrowTopPos.x - mergePathStrokeWidth, realArrowTopPos.y - mergePathStrokeWidth);
            arrowPath.arcTo((float) (realArrowTopPos.x - end - 2 * unit), (float) (realArrowTopPos.y - unit),
                    (float) (realArrowTopPos.x - end), (float) (realArrowTopPos.y + unit), (float) (-startAngle),
                    (float) (startAngle * 2), false);
            arrowPath.lineTo(realArrowTopPos.x - mergePathStrokeWidth, realArrowTopPos.y + mergePathStrokeWidth);
            arrowPath.lineTo(view.getWidth() - tipsLayout.getArrowHeight(), realArrowTopPos.y + tipsLayout.getArrowWidth() / 2f);
        }
    }

    /**
     * Inflates with this view as the root, so the layout's children attach here before the two
     * lookups run.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(LayoutIds.tipsContainer, this);
        tipsLayout = findViewById(IdRes.tipsLayout);
        content = findViewById(IdRes.tipsContent);
    }

    /**
     * Radius from the last updateRadius call, and 0 before any setFollowSystemRadius.
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Returns the bubble whose radius and colors this container sets.
     */
    public VTipsLayout getVTips() {
        return tipsLayout;
    }

    public RelativeLayout getVTipsContent() {
        return content;
    }

    /**
     * API 34 gate shared by outline clipping and by the error style's stroke and parent
     * background.
     */
    private boolean isOutlineSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes radius and colors with the saved flags, so values that depend on the
        // configuration, such as a day/night switch, are read again.
        setFollowSystemRadius(followSystemRadius);
        setFollowSystemColor(followSystemColor);
    }

    /**
     * Sets follow system color.
     *
     * @param followSystemColor the follow system color
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        // Stores the flag for onConfigurationChanged, then hands it to
        // VThemeIconUtils.deliverSystemColor along with the callbacks below. Each callback reads
        // tipType, viewWrap and the overrides at the moment it runs, so these must be set first.
        this.followSystemColor = followSystemColor;
        VThemeIconUtils.deliverSystemColor(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] mThemeColor) {
                //Vivo14非夜间模式颜色
                int customBtnColor = mThemeColor[6];
                int tipsLayoutBgColor = mThemeColor[2];
                // In this and the other ROM 14 callback, the buttons always take VThemeIconUtils.getNightColor
                // of theme slot 2, even when a custom button color was set.
                if (tipType == 0) {
                    if (tipsLayout != null) {
                        // The background honours backgroundColor, but the stroke stays on the
                        // tipsStroke resource. In the ROM 13, default and day dynamic branches, a
                        // custom background also colors the stroke.
                        tipsLayout.setBackgroundColor(backgroundColor !=0 ? backgroundColor : context.getResources().getColor(ColorRes.tipsBackground));
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }
                    if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                        viewWrap.getPositiveButton().setTextColor(VThemeIconUtils.getNightColor(tipsLayoutBgColor));
                    }
                    if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                        viewWrap.getNegativeButton().setTextColor(VThemeIconUtils.getNightColor(tipsLayoutBgColor));
                    }
                } else if (tipType == 1) {
                    // In the ROM 14 callbacks, tipType 1 ignores tipTextColor and
                    // closeImageDrawable: the title and icon always come from the error resources.
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    // On API 34 and later the stroke matches the fill and the clipped parent is
                    // painted the same color, so the arrow area matches the body.
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                    }
                    if (viewWrap != null && viewWrap.getIconView() != null) {
                        viewWrap.getIconView().setImageDrawable(context.getResources().getDrawable(DrawableRes.errorCloseIcon));
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] mThemeColor) {
                int customBtnColor = mThemeColor[6];
                int tipsLayoutBgColor = mThemeColor[2];
                int tipsLayoutBgColorNight = mThemeColor[1];
                // Applies the same steps as the day callback above, including slot 2 for both
                // buttons.
                if (tipType == 0) {
                    if (tipsLayout != null) {
                        tipsLayout.setBackgroundColor(backgroundColor !=0 ? backgroundColor : context.getResources().getColor(ColorRes.tipsBackground));
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }
                    if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                        viewWrap.getPositiveButton().setTextColor(VThemeIconUtils.getNightColor(tipsLayoutBgColor));
                    }
                    if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                        viewWrap.getNegativeButton().setTextColor(VThemeIconUtils.getNightColor(tipsLayoutBgColor));
                    }
                } else if (tipType == 1) {
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                    }
                    if (viewWrap != null && viewWrap.getIconView() != null) {
                        viewWrap.getIconView().setImageDrawable(context.getResources().getDrawable(DrawableRes.errorCloseIcon));
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float versionTagNum) {
                //Vivo13非夜间/夜间模式颜色
                int btnTextColor = ColorRes.buttonTextDefault;
                // For tipType 0, a custom background sets both fill and stroke; otherwise both
                // come from resources. Each button takes textBtnColor, or buttonTextDefault when
                // that is 0.
                if (tipType == 0) {
                    if(backgroundColor !=0){
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    }else{
                        tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.tipsBackground));
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }
                    if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                        if(textBtnColor !=0){
                            viewWrap.getPositiveButton().setTextColor(textBtnColor);
                        }else{
                            viewWrap.getPositiveButton().setTextColor(context.getResources().getColor(btnTextColor));
                        }
                    }
                    if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                        if(textBtnColor !=0){
                            viewWrap.getNegativeButton().setTextColor(textBtnColor);
                        }else{
                            viewWrap.getNegativeButton().setTextColor(context.getResources().getColor(btnTextColor));
                        }
                    }
                    // Applies only without a custom button color. When versionTagNum is at least
                    // 13, system color mode is on and the theme color is not -1, both buttons take
                    // that color. A tag of 12.0 keeps buttonTextDefault.
                    if(textBtnColor ==0){
                        if (versionTagNum >= 13f) {
                            boolean flagCustom = VThemeIconUtils.isSystemColorModeOn();
                            int textCustomColor = VThemeIconUtils.getSystemThemeColor();
                            if (flagCustom && textCustomColor != -1) {
                                if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                                    viewWrap.getPositiveButton().setTextColor(textCustomColor);
                                }
                                if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                                    viewWrap.getNegativeButton().setTextColor(textCustomColor);
                                }
                            }
                        }
                    }
                } else if (tipType == 1) {
                    // Error style follows the same steps as in the ROM 14 callbacks, with resource
                    // colors and icon for the title and close button.
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                    }
                    if (viewWrap != null && viewWrap.getIconView() != null) {
                        viewWrap.getIconView().setImageDrawable(context.getResources().getDrawable(DrawableRes.errorCloseIcon));
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                // For tipType 0 the buttons fall back to getDefaultBtnColor. The title and icon
                // change only when tipTextColor or closeImageDrawable is set, and otherwise keep
                // their current look.
                if (tipType == 0) {
                    if(backgroundColor !=0){
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    }else{
                        tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.tipsBackground));
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }
                    if(textBtnColor != 0){
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(textBtnColor);
                        }
                    }else{
                        int defaultBtnColor = getDefaultBtnColor();
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(defaultBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(defaultBtnColor);
                        }
                    }
                    if(tipTextColor !=0){
                        if (viewWrap != null && viewWrap.getTitleView() != null) {
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }
                    }
                    if(closeImageDrawable !=null){
                        if (viewWrap != null && viewWrap.getIconView() != null) {
                            viewWrap.getIconView().setImageDrawable(closeImageDrawable);
                        }
                    }
                } else if (tipType == 1) {
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    // In the default callback the error style lets closeImageDrawable replace the
                    // error icon and tipTextColor replace the error title color.
                    if (viewWrap != null && viewWrap.getIconView() != null) {
                        if(closeImageDrawable !=null){
                            if (viewWrap != null && viewWrap.getIconView() != null) {
                                viewWrap.getIconView().setImageDrawable(closeImageDrawable);
                            }
                        }else{
                            viewWrap.getIconView().setImageDrawable(context.getResources().getDrawable(DrawableRes.errorCloseIcon));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        if(tipTextColor !=0){
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }else{
                            viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                        }
                    }
                }
            }

            @Override
            public void setMyDynamicColor() {
                DebugLog.debug(TAG, "setMyDynamicColor");
                int customBtnColor;
                int tipsLayoutBgColor;
                int tipsLayoutTitleColor;
                // Day palette colors for tipType 0, with overrides taking precedence. Without a
                // background override, the stroke still comes from the tipsStroke resource.
                if (tipType == 0) {
                    tipsLayoutBgColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.C);
                    tipsLayoutTitleColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.OFF_THUMB_LEVEL);
                    customBtnColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
                    if(backgroundColor !=0){
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    }else{
                        tipsLayout.setBackgroundColor(tipsLayoutBgColor);
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }

                    if(textBtnColor != 0){
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(textBtnColor);
                        }
                    }else{
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(customBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(customBtnColor);
                        }
                    }

                    if(tipTextColor !=0){
                        if (viewWrap != null && viewWrap.getTitleView() != null) {
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }
                    }else{
                        if (viewWrap != null && viewWrap.getTitleView() != null) {
                            viewWrap.getTitleView().setTextColor(tipsLayoutTitleColor);
                        }
                    }
                    if(closeImageDrawable !=null){
                        if (viewWrap != null && viewWrap.getIconView() != null) {
                            viewWrap.getIconView().setImageDrawable(closeImageDrawable);
                        }
                    }
                } else if (tipType == 1) {
                    // Error style here recolors the body and title only; the close icon is left as
                    // it is.
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        if(tipTextColor !=0){
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }else{
                            viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                        }
                    }
                } else {
                    // Any tipType other than 0 or 1, including the default -1, takes one primary
                    // palette color for both fill and stroke.
                    tipsLayoutBgColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
                    if (tipsLayout != null) {
                        tipsLayout.setBackgroundColor(tipsLayoutBgColor);
                        tipsLayout.setStrokeColor(tipsLayoutBgColor);
                    }
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                // Runs the interface's default implementation first, then the steps below.
                VThemeIconUtils.ISystemColorRom14.super.setMyDynamicColorNightMode();
                DebugLog.debug(TAG, "setMyDynamicColor");
                int customBtnColor;
                int tipsLayoutBgColor;
                int tipsLayoutTitleColor;
                // Night tipType 0 takes its background from the resource unless overridden. The
                // buttons and title use palette colors unless textBtnColor or tipTextColor is set.
                if (tipType == 0) {
                    tipsLayoutBgColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.TEXT_LEVEL_NIGHT);
                    tipsLayoutTitleColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.OFF_THUMB_LEVEL);
                    customBtnColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
                    if(backgroundColor !=0){
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    }else{
                        tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.tipsBackground));
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.tipsStroke));
                    }

                    if(textBtnColor != 0){
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(textBtnColor);
                        }
                    }else{
                        if (viewWrap != null && viewWrap.getPositiveButton() != null) {
                            viewWrap.getPositiveButton().setTextColor(customBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getNegativeButton() != null) {
                            viewWrap.getNegativeButton().setTextColor(customBtnColor);
                        }
                    }

                    if(tipTextColor !=0){
                        if (viewWrap != null && viewWrap.getTitleView() != null) {
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }
                    }else{
                        if (viewWrap != null && viewWrap.getTitleView() != null) {
                            viewWrap.getTitleView().setTextColor(tipsLayoutTitleColor);
                        }
                    }
                    if(closeImageDrawable !=null){
                        if (viewWrap != null && viewWrap.getIconView() != null) {
                            viewWrap.getIconView().setImageDrawable(closeImageDrawable);
                        }
                    }
                } else if (tipType == 1) {
                    tipsLayout.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                    if (isOutlineSupported()) {
                        tipsLayout.setStrokeColor(context.getResources().getColor(ColorRes.errorBackground));
                        View wrapper = (View) getParent();
                        if (wrapper != null) {
                            wrapper.setBackgroundColor(context.getResources().getColor(ColorRes.errorBackground));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        if(tipTextColor !=0){
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }else{
                            viewWrap.getTitleView().setTextColor(context.getResources().getColor(ColorRes.errorTitleText));
                        }
                    }
                }

                // Checked after the chain, so it reaches only -1. In this callback, values other
                // than 0, 1 and -1 change nothing beyond the interface default. The fill and
                // stroke use the primary ON_LEVEL_NIGHT color.
                if (tipType == -1) {
                    customBtnColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
                    tipsLayoutTitleColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.TEXT_LEVEL_NIGHT);
                    if (tipsLayout != null) {
                        tipsLayout.setBackgroundColor(customBtnColor);
                        tipsLayout.setStrokeColor(customBtnColor);
                    }

                    if (viewWrap != null && viewWrap.getTitleView() != null) {
                        if(tipTextColor !=0){
                            viewWrap.getTitleView().setTextColor(tipTextColor);
                        }else{
                            viewWrap.getTitleView().setTextColor(tipsLayoutTitleColor);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets follow system radius.
     *
     * @param followSystemRadius the follow system radius
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        // Stores the flag for onConfigurationChanged and recomputes the radius at once.
        this.followSystemRadius = followSystemRadius;
        updateRadius();
    }


    /**
     * 设置提示类型.
     *
     * @param mode the tip type
     */
    public void setTipType(int mode) {
        // Only stores the value, so call it before setFollowSystemRadius and setFollowSystemColor.
        // Only 0, 1 and -1 have branches of their own.
        tipType = mode;
    }

    public void setViewWrap(DialogViews viewWrap) {
        // Only stores the reference; the callbacks skip it while it is null.
        this.viewWrap = viewWrap;
    }

    /**
     * Sets close image drawable.
     *
     * @param closeImageDrawable the close image drawable
     */
    public void setCloseImageDrawable(Drawable closeImageDrawable) {
        // Takes effect at the next color callback, for tipType 0 whenever set, and for tipType 1
        // only in the default callback.
        this.closeImageDrawable = closeImageDrawable;
    }

    /**
     * Sets max fillet level.
     *
     * @param maxFilletLevel the max fillet level
     */
    public void setMaxFilletLevel(int maxFilletLevel) {
        // Caps the fillet level in getSystemRadius and is passed to VThemeIconUtils.l; it applies
        // at the next setFollowSystemRadius.
        this.maxFilletLevel = maxFilletLevel;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Overrides View.setBackgroundColor without calling super, so this container paints no
        // background of its own. The value is kept for the bubble and applied at the next
        // setFollowSystemColor, and 0 counts as unset.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Sets text btn color.
     * @param textBtnColor the text btn color
     */
    public void setTextBtnColor(int textBtnColor) {
        // Applied at the next color callback, and 0 restores the default button colors.
        this.textBtnColor = textBtnColor;
    }

    /**
     * Sets tip text color.
     * @param tipTextColor the tip text color
     */
    public void setTipTextColor(int tipTextColor) {
        // Applied at the next color callback, and 0 restores the default title colors.
        this.tipTextColor = tipTextColor;
    }

    /**
     * Sets custom radius.
     * @param customRadius the custom radius
     */
    public void setCustomRadius(int customRadius) {
        // Any value other than -1 replaces the computed radius at the next updateRadius, so 0
        // gives square corners and -1 restores the computed radius.
        this.customRadius = customRadius;
    }

    private void setVerticalScrollBarThumbDrawable(View mListView) {
        // A null view is ignored, and the thumb drawable is set only from API 29; large screens
        // get the themed thumb and all other screens the default one.
        if (mListView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int scrollBarResId = DeviceInfo.isLargeScreen(context) ? DrawableRes.scrollbarThumbThemed : DrawableRes.scrollbarThumbDefault;
            mListView.setVerticalScrollbarThumbDrawable(context.getDrawable(scrollBarResId));
        }
    }

}
