/*
 * Computes a horizontal indent for one view from the current responsive state, display-cutout and
 * navigation-bar insets, split-screen flags and styled attributes, then applies it as symmetric
 * left/right padding or margins. Attaching the view captures its original padding and margins and
 * binds this delegate to a ResponsiveStateManager. onBindResponsive and onResponsiveLayout then
 * store the state and call refresh. refresh either applies getGridIndent through refreshViewIndent
 * or restores the captured values through updateGridLayout. Grid-rule work is forwarded to a
 * GridRuleDelegate. An insets listener, used on pads or state deviceType 4, tracks the cutout and
 * re-runs refresh and the rule rebuild, while static fields cache the manifest flag and a
 * reflected system property for every instance.
 */
package app.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import app.grid.BreakPoint;
import app.grid.GridOp;
import gridrule.GridRule;
import gridrule.GridRuleDelegate;

import com.torviria.core.utils.ViewNames;
import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.DeviceType;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DpConverter;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.core.utils.StatusBarSize;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts both as the listener that receives responsive callbacks and as the host that other
 * components query for indent settings and state.
 */
public class VGridDelegate implements ResponsiveCallback, ResponsiveGridHost {
    /**
     * Cached manifest meta-data value, shared by every instance in the process; false until a
     * lookup finds a value.
     */
    protected static boolean manifestUseIndentDefault;
    /**
     * -1 means the meta-data has not been checked yet; it becomes 1 once a lookup completes
     * without finding a non-empty value.
     */
    protected static int manifestIndentChecked = -1;
    /**
     * Reflection handles for the system-property getter, resolved once per process on the first
     * lookup in isFullColumn.
     */
    private static Class systemPropertiesClass;
    private static Method systemPropertyGetMethod;
    /**
     * Null until the first property lookup; it then holds the property text, or "unknown" when the
     * property is absent or the lookup fails.
     */
    private static String indentVersion;
    /**
     * Kept in a field so the detach callback can unregister this same listener instance.
     */
    private View.OnAttachStateChangeListener attachStateListener;
    private GridRuleDelegate gridDelegate;
    /**
     * 上一次记录的系统是否支持4X缩进
     */
    private boolean lastSystemIndentSupport;
    /**
     * Null until the first bind or layout callback, so every reader checks for null before use; it
     * holds customResponsiveState when one is set.
     */
    private ResponsiveState responsiveState;
    /**
     * 8 dp in pixels, returned as the whole indent when isFullColumnIndent holds.
     */
    private int gridIndentSpacing;
    private boolean gridIndent;
    private View view;
    private Context context;
    private boolean cardStyle;
    /**
     * 0 applies the indent as padding and 1 applies it as layout margins; any other value leaves
     * the view untouched in both refreshViewIndent and updateGridLayout.
     */
    private int indentType;
    /**
     * 0 lets the indent include column widths and gutters; any other value returns only the margin
     * part.
     */
    private int indentStyle;
    private boolean splitScreen;
    /**
     * Stays -1 until setSplitScreen actually changes the split flag; while it is -1,
     * onResponsiveLayout re-derives splitScreen from the context on every layout pass.
     */
    private long splitScreenViewId;
    /**
     * Pixel amount subtracted from every computed indent; see applyCustomOffset and
     * getCustomIndentWithOffset for how values smaller than it are handled.
     */
    private int offset;
    //分屏模式左侧预留距离
    private boolean leftSplitScreen;
    /**
     * Set by the insets listener whenever the cutout has a non-zero left or right safe inset.
     */
    private boolean isDisplayCutout;
    private boolean isFoldScreen;
    /**
     * Selects the smaller (0) or larger (non-zero) default dp in getDefaultIndentDp on devices
     * that are not pads or foldables.
     */
    private int foldPageMargin;
    /**
     * When non-null, it replaces whatever state the manager passes to the bind and layout
     * callbacks.
     */
    private ResponsiveState customResponsiveState;
    private boolean useFullColumn;
    /**
     * The four defaults are captured on attach and are what updateGridLayout restores; before the
     * first attach they are all 0.
     */
    private int defaultLeftPadding;
    private int defaultRightPadding;
    private int defaultLeftMargin;
    private int defaultRightMargin;
    /**
     * Last seen cutout safe insets, compared with the next insets pass to detect a change.
     */
    private int lastCutoutLeft;
    private int lastCutoutRight;
    /**
     * Rule supplied through setGridRule; buildGridRule derives the rule actually handed to
     * gridDelegate from it.
     */
    private GridRule customGridRule;
    private ResponsiveStateManager baseStateManager;
    /**
     * Pixel indent used whenever system indent support is off or no grid layout is available.
     */
    private int customDefaultIndent;
    private boolean useDisplayCutout;
    /**
     * Right navigation-bar inset, updated only on insets passes that report a cutout; it sets a
     * lower limit for getCalculateBarHeight.
     */
    private int navigationBarInsetRight;

    /**
     * Code-only construction: gridIndent starts false, and init reads attributes with no attribute
     * set and no default style, so each field takes its fallback value.
     */
    public VGridDelegate(View mView) {
        this.baseStateManager = new ResponsiveStateManager();
        DeviceType.isFoldableFullColumn();
        this.splitScreenViewId = -1;
        this.indentType = 0;
        this.indentStyle = 0;
        this.useDisplayCutout = true;
        //默认设置false，表示不开启4x缩进
        this.gridIndent = false;
        init(mView, mView.getContext(), null, 0, 0);
    }

    public VGridDelegate(View mView, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.baseStateManager = new ResponsiveStateManager();
        // Unlike the one-argument constructor, this starts gridIndent as the inverse of DeviceType.isFoldableFullColumn().
        // The XML attribute read in readAttributes then overrides it, using this value as its
        // default.
        this.gridIndent = !DeviceType.isFoldableFullColumn();
        this.splitScreenViewId = -1;
        this.indentType = 0;
        this.indentStyle = 0;
        this.useDisplayCutout = true;
        init(mView, context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 是否全局配置了跟随系统缩进
     */
    private boolean isManifestUseIndentDefault(Context context) {
        //已检测过则直接返回缓存值
        if (manifestIndentChecked != -1) {
            return manifestUseIndentDefault;
        }
        try {
            // GET_META_DATA is required, otherwise ApplicationInfo.metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object object = metaData.get("torviria.gridIndent.useGridIndentDefault");
                if (object != null) {
                    String str = object.toString();
                    if (!TextUtils.isEmpty(str)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other non-empty text gives false.
                        manifestUseIndentDefault = Boolean.parseBoolean(str);
                        DebugLog.info("getIsManifestUseIndentDefault : " + manifestUseIndentDefault);
                        return manifestUseIndentDefault;
                    }
                }
            }
            manifestIndentChecked = 1;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error("responsive_6.0.1.2_VGridDelegate", "getIsManifestUseIndentDefault error = ", e);
            }
        }
        return manifestUseIndentDefault;
    }

    /**
     * Pixel default margin: 22 dp for card style or 26 dp otherwise on ROM 15 and later, and 20 or
     * 24 dp on earlier ROMs.
     */
    private int getDefaultIndent() {
        if (RomCompat.isRom15OrLater()) {
            return DpConverter.dpToPx(context, isCardStyle() ? 22f : 26f);
        } else {
            return DpConverter.dpToPx(context, isCardStyle() ? 20f : 24f);
        }
    }

    /**
     * 布局参数初始化
     */
    private void init(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Created before the enabled check, so getGridRule and the dispatch methods always have a
        // delegate even when grid handling is disabled.
        gridDelegate = new GridRuleDelegate(view, context, attrs, defStyleAttr, defStyleRes);
        this.view = view;
        this.context = context;
        // When disabled, no attributes are read and no attach listener is added, so defaults are
        // never captured and the manager is never bound.
        if (!GridDelegateUtils.isEnabled()) {
            return;
        }
        // Initial snapshot of system support; refresh compares against it to notice a change.
        // responsiveState is still null here, which affects the pre-15 path of isFullColumn.
        lastSystemIndentSupport = isFullColumn();
        gridIndentSpacing = DpConverter.dpToPx(this.view.getContext(), 8);
        isFoldScreen = isFoldable();
        //读取attrs属性
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        // On attach the defaults are saved and the manager is bound. On detach the listener
        // removes itself, so a later reattach neither re-captures defaults nor binds again.
        this.attachStateListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                saveDefaultPadding();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.removeOnAttachStateChangeListener(attachStateListener);
            }
        };
        view.addOnAttachStateChangeListener(attachStateListener);
        // The insets listener is added up front on pads or when the activity's state reports
        // deviceType 4; updateConfiguration can add or clear it later.
        ResponsiveState state = ResponsiveStates.get(ViewTools.findActivity(view.getContext()));
        if (DeviceType.isPad() || (state != null && state.deviceType == 4)) {
            addWindowInsetsListener(view);
        }
    }

    /**
     * 读取xml 和 style的属性
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, GridStyleable.STYLEABLE, defStyleAttr, defStyleRes);
        // The fallback is the value chosen by the constructor, so an absent attribute keeps it.
        this.gridIndent = styledAttrs.getBoolean(GridStyleable.GRID_INDENT, isGridIndent());
        this.cardStyle = styledAttrs.getBoolean(GridStyleable.CARD_STYLE, false);
        // With the manifest flag on, ROM 15 or later and no system support, the custom indent
        // defaults to 20 dp (card) or 24 dp; the attribute read next can still override it.
        if (isManifestUseIndentDefault(this.context)) {
            if (DeviceInfo.getRomVersion(context) >= 15 && !isFullColumn()) {
                this.customDefaultIndent = DpConverter.dpToPx(context, this.cardStyle ? 20f : 24f);
            }
        }
        this.customDefaultIndent = styledAttrs.getDimensionPixelSize(GridStyleable.CUSTOM_DEFAULT_INDENT, this.customDefaultIndent);
        this.indentType = styledAttrs.getInt(GridStyleable.INDENT_TYPE, 0);
        this.indentStyle = styledAttrs.getInt(GridStyleable.INDENT_STYLE, 0);
        // Without the attribute, split mode comes from the context's current split layout.
        this.splitScreen = styledAttrs.getBoolean(GridStyleable.SPLIT_SCREEN, GridDelegateUtils.isSplitLayout(context));
        this.offset = styledAttrs.getDimensionPixelSize(GridStyleable.OFFSET, 0);
        this.leftSplitScreen = styledAttrs.getBoolean(GridStyleable.LEFT_SPLIT_SCREEN, false);
        this.foldPageMargin = styledAttrs.getInt(GridStyleable.FOLD_PAGE_MARGIN, 0);
        this.useFullColumn = styledAttrs.getBoolean(GridStyleable.USE_FULL_COLUMN, false);
        this.useDisplayCutout = styledAttrs.getBoolean(GridStyleable.USE_DISPLAY_CUTOUT, true);
        // Same as splitScreen || leftSplitScreen: left split always implies split mode.
        this.splitScreen = this.splitScreen ? this.splitScreen : this.leftSplitScreen;
        // TypedArray must be recycled after reading; no attribute may be read past this point.
        styledAttrs.recycle();
    }

    /**
     * 保存VGridLayout的原始布局间距
     */
    private void saveDefaultPadding() {
        this.defaultLeftPadding = view.getPaddingLeft();
        this.defaultRightPadding = view.getPaddingRight();
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            this.defaultLeftMargin = layoutParams.leftMargin;
            this.defaultRightMargin = layoutParams.rightMargin;
        }
        if (DebugLog.enabled){
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " mDefaultLeftPadding=" + defaultLeftPadding + ",mDefaultLeftMargin=" + defaultLeftMargin);
        }
        // Binding happens after the defaults are stored, so any reset that follows a callback
        // restores the values captured here.
        baseStateManager.bindListener(this);
    }

    /**
     * 只做刷新的操作
     */
    private void refresh() {
        if (!GridDelegateUtils.isEnabled()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "getLayoutGridDelegate is false");
            }
            return;
        }
        // Below ROM 15 the view never responds to refresh, so its padding and margins stay as laid
        // out.
        if (!DeviceInfo.isRom15OrLater(view.getContext())) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " is not Over OS5.0, don't response refresh");
            }
            return;
        }
        // With the manifest flag and gridIndent on but no system support, the indent is applied;
        // getGridIndent then yields the custom indent adjusted by the offset.
        if (isManifestUseIndentDefault(this.context) && isGridIndent() && !isFullColumn()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " isGridIndent: " + isGridIndent() + ",isSystemIndentSupport:" + isFullColumn() + " don't respone refresh");
            }
            refreshViewIndent(view);
        } else if ((isGridIndent() && isFullColumn()) || (lastSystemIndentSupport != isFullColumn())) {
            lastSystemIndentSupport = isFullColumn();
            // Maker phones with gridIndent off restore defaults even when support just turned on.
            if (DeviceType.isMakerPhone() && !isGridIndent()) {
                if (DebugLog.enabled){
                    DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " close gridIndent, isSupport=" + isFullColumn());
                }
                updateGridLayout();
            } else {
                // Support lost: undo any indent. Support present: apply the computed indent.
                if (!isFullColumn()) {
                    if (DebugLog.enabled){
                        DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " isSystemIndentSupport change reset");
                    }
                    updateGridLayout();
                } else {
                    refreshViewIndent(view);
                }
            }
        }
    }

    /**
     * A view holds a single insets listener, so this replaces any previous one; the Rect objects
     * are reused on every pass of this listener instance.
     */
    private void addWindowInsetsListener(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            private Rect cutoutInsetRect = new Rect();
            private Rect statusBarInsetRect = new Rect();
            private Rect navigationBarInsetRect = new Rect();

            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // WindowInsets.getInsets(Type) needs API 30; on older releases the insets are
                // returned unchanged and no cutout tracking happens.
                if (Build.VERSION.SDK_INT < 30) {
                    return insets;
                }
                StringBuffer stringBuffer = new StringBuffer()
                        .append("view = " + ViewNames.getClassName(v) + "-" + ResourceValues.getIdName(v) + "@" + v.hashCode() + ";");

                //摄像头区域
                DisplayCutout displayCutout = insets.getDisplayCutout();
                // A missing cutout yields an empty rect and is treated as no cutout.
                if (displayCutout == null) {
                    cutoutInsetRect.setEmpty();
                } else {
                    cutoutInsetRect.set(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                }
                stringBuffer.append("cutoutInsetRect  = " + cutoutInsetRect + ";");
                //statusBars区域
                Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
                statusBarInsetRect.set(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
                stringBuffer.append("statusBarInsetRect  = " + statusBarInsetRect + ";");
                //NavigationBars区域
                Insets navigationBars = insets.getInsets(WindowInsets.Type.navigationBars());
                navigationBarInsetRect.set(navigationBars.left, navigationBars.top, navigationBars.right, navigationBars.bottom);
                stringBuffer.append("navigationBarInsetRect  = " + navigationBarInsetRect + ";");
                //是否打开了隐藏摄像头区域
                if (cutoutInsetRect.left == 0 && cutoutInsetRect.right == 0) {
                    isDisplayCutout = false;
                } else {
                    isDisplayCutout = true;
                    // The navigation inset is recorded only while a cutout is present, so it keeps
                    // its last value after the cutout goes away.
                    navigationBarInsetRight = navigationBarInsetRect.right;
                }
                //显示摄像头区域或摄像头区域变化时刷新
                if (cutoutInsetRect.left != 0 || cutoutInsetRect.right != 0
                        || lastCutoutLeft != cutoutInsetRect.left || lastCutoutRight != cutoutInsetRect.right) {
                    refresh();
                    // Rebuilding the custom rule lets the cutout margin and span follow the new
                    // bar height; the layout is then re-dispatched with flag -2.
                    if (customGridRule != null) {
                        setGridRule(customGridRule);
                        dispatchResponsiveLayout(-2, context.getResources().getConfiguration(), responsiveState, null, true);
                    }
                }
                // Stored after the comparison so the next pass compares against this one.
                lastCutoutLeft = cutoutInsetRect.left;
                lastCutoutRight = cutoutInsetRect.right;
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", " onApplyWindowInsets: sb = " + stringBuffer);
                // Passes the insets on to the view's own handling and returns its result.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * 特殊布局（不操作规则缩进的情况）
     *
     * @return true 不进行缩进处理
     */
    private boolean isSpecialLayout() {
        return (responsiveState.layoutState & 0xf0) != 0 && responsiveState.layoutState != 16;
    }

    /**
     * 是否采用全量缩进
     */
    private boolean isFullColumnIndent() {
        //选择全量缩进,且非摄像头打开状态，执行全量缩进
        if (isFoldScreen && useFullColumn && !(isDisplayCutout && useDisplayCutout) && responsiveState != null && responsiveState.deviceType != 8 && responsiveState.deviceType != 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subtracts the offset, clamping to 0 when the offset is larger. Example: indent 60 and offset
     * 20 give 40; indent 10 and offset 20 give 0.
     */
    private int applyCustomOffset(int gridIndent) {
        if (gridIndent >= getOffset()) {
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "gridIndent=" + gridIndent + ",set customOffset=" + getOffset());
            return gridIndent - getOffset();
        }
        return 0;
    }

    /**
     * For layoutState 16 or a 4-column layout, the grid margin is set to the base (in dp) and the
     * result is the base plus one column width and one gutter. Otherwise the base is discarded and
     * getDefaultIndent is returned.
     */
    private int computeBarIndent(int defaultIndent, GridLayoutInfo gridLayout) {
        //不使用默认缩进的情况
        if (responsiveState.layoutState == 16 || gridLayout.getLayout() == 4) {
            gridLayout.setMargins(DpConverter.pxToDp(defaultIndent));
            defaultIndent += (gridLayout.calculateResponsiveGridWidth(gridLayout.getWindowWidth()) + DpConverter.dpToPx(context, gridLayout.getSpace()));
        } else {
            defaultIndent = getDefaultIndent();
        }
        return defaultIndent;
    }

    /**
     * @see #getGridIndent() 安全区域缩进逻辑
     */
    private int computeSafeIndent(GridLayoutInfo gridLayout) {
        // 有摄像头区域
        if (isDisplayCutout && useDisplayCutout) {
            int defaultIndent = getCalculateBarHeight();
            // When DeviceInfo.isPadOrFoldable is false, the bar height is used as it is, with no extra column.
            if (!DeviceInfo.isPadOrFoldable(context)) {
                return defaultIndent;
            }
            defaultIndent = computeBarIndent(defaultIndent, gridLayout);
            return defaultIndent;
        } else {
            if (!DeviceInfo.isPadOrFoldable(context)) {
                return getDefaultIndent();
            }
            return computeBarIndent(getDefaultIndent(), gridLayout);
        }
    }

    /**
     * @see #getGridIndent() 8面板情况的处理逻辑
     */
    private int computeIndentTypeEight(GridLayoutInfo gridLayout) {
        // 非分屏且当前页面未指定2X布局使用4X缩进
        if (!isSplitScreen() && !isLeftSplitScreen() && responsiveState.layoutState != 256 && (gridLayout.getLayout() == 4 || !isSpecialLayout())) {
            // These setters overwrite the shared grid layout in place before its column width is
            // computed from it below.
            gridLayout.setLayout(4);
            gridLayout.setSpace(8);
            gridLayout.setSum(8);
            gridLayout.setWidth(920);
            int defIndentDp = getDefaultIndentDp();
            gridLayout.setMargins(defIndentDp);
            //indentStyle为0时由view自行缩进
            if (indentStyle == 0) {
                //缩进左边margin
                int indent = DpConverter.dpToPx(context, defIndentDp);
                //计算每格的真实宽度
                int gridWidth = gridLayout.calculateResponsiveGridWidth(gridLayout.getWindowWidth());
                //计算每格间隙的真实宽度
                int gridSpace = DpConverter.dpToPx(context, gridLayout.getSpace());
                // The gutter is added only when DeviceInfo.isPadOrFoldable holds; otherwise the indent is the margin
                // plus one column.
                if (DeviceInfo.isPadOrFoldable(view.getContext())) {
                    // Example: margin M dp, column width W px and gutter G px give dpToPx(M) + W +
                    // G on pads and foldables, or dpToPx(M) + W elsewhere.
                    indent = indent + gridWidth + gridSpace;
                } else {
                    indent = indent + gridWidth;
                }
                return indent;
            } else {
                return DpConverter.dpToPx(context, defIndentDp);
            }
        } else {
            return getDefaultIndent();
        }
    }

    /**
     * @see #getGridIndent() 其他默认情况的处理逻辑
     */
    private int computeIndentOther(GridLayoutInfo gridLayout) {
        int defIndentDp;
        if (gridLayout.getLayout() != 2 && !isSplitScreen() && !isLeftSplitScreen()) {
            if (DeviceInfo.isPadOrFoldable(view.getContext()) && cardStyle) {
                defIndentDp = 24;
            } else {
                defIndentDp = 30;
            }
            gridLayout.setMargins(defIndentDp);
            //indentStyle为0时由view自行缩进
            if (indentStyle == 0) {
                //缩进左边margin
                int indent = DpConverter.dpToPx(context, defIndentDp);
                //计算每格的真实宽度
                int gridWidth = gridLayout.calculateResponsiveGridWidth(gridLayout.getWindowWidth());
                //计算每格间隙的真实宽度
                int gridSpace = DpConverter.dpToPx(context, gridLayout.getSpace());
                // With margin M px, column W and gutter G: layout 4 gives M + W + G and layout 8
                // gives M + 2W + 2G; any other layout gives M alone.
                if (gridLayout.getLayout() == 4) {
                    indent = indent + gridWidth + gridSpace;
                } else if (gridLayout.getLayout() == 8) {
                    indent = indent + gridWidth * 2 + gridSpace * 2;
                }
                return indent;
            } else {
                return DpConverter.dpToPx(context, defIndentDp);
            }
        } else {
            // Left split is tested first, and setLeftSplitScreen also sets splitScreen, so left
            // split takes priority: 20 or 24 dp rather than 20 or 30 dp.
            if (isLeftSplitScreen()) {
                return DpConverter.dpToPx(context, cardStyle ? 20f : 24f);
            } else if (isSplitScreen()) {
                return DpConverter.dpToPx(context, cardStyle ? 20f : 30f);
            } else {
                // Reached for layout 2 without split modes; the grid's display margins are used.
                return DpConverter.dpToPx(context, gridLayout.getDisplayMargins());
            }
        }
    }

    /**
     * Pads and foldables pick by card style, other devices by whether foldPageMargin is 0; ROM 15
     * and later add 2 dp to each choice (22/26 versus 20/24).
     */
    private int getDefaultIndentDp() {
        if (RomCompat.isRom15OrLater()) {
            if (DeviceInfo.isPadOrFoldable(view.getContext())) {
                return cardStyle ? 22 : 26;
            } else {
                return foldPageMargin == 0 ? 22 : 26;
            }
        } else {
            if (DeviceInfo.isPadOrFoldable(view.getContext())) {
                return cardStyle ? 20 : 24;
            } else {
                return foldPageMargin == 0 ? 20 : 24;
            }
        }
    }

    /**
     * Unlike applyCustomOffset, an offset larger than the indent leaves the indent unchanged.
     * Example: indent 10 and offset 20 give 10, while indent 50 and offset 20 give 30.
     */
    private int getCustomIndentWithOffset() {
        int indent = getCustomDefaultIndent();
        return indent >= getOffset() ? (indent - getOffset()) : indent;
    }

    public boolean isCardStyle() {
        return cardStyle;
    }

    public boolean isFoldable() {
        return GridDelegateUtils.isLargeScreenGrid(context);
    }

    public boolean isGridIndent() {
        return gridIndent;
    }

    public boolean isLeftSplitScreen() {
        return leftSplitScreen;
    }

    public boolean isSplitScreen() {
        return splitScreen;
    }

    /**
     * Without active cutout handling the custom rule is returned as is, possibly null.
     */
    public GridRule buildGridRule() {
        if (!(isDisplayCutout && useDisplayCutout)) {
            if (customGridRule != null) {
                return customGridRule;
            }
            return null;
        }
        // The ops are cloned so that the cutout margin and span do not change the shared rule. A
        // null custom rule gives null, which keeps the delegate's current rule, as without cutout.
        GridRule gridRule = this.customGridRule;
        if (gridRule == null) {
            return null;
        }
        GridRule newRule = new GridRule();
        if (gridRule != null) {
            ArrayList<GridOp> ops = gridRule.getGridOps();
            // Null ops are skipped; each copied op gets both its margin and its span set to the
            // bar height in dp.
            for (GridOp gridOp : ops) {
                if (gridOp != null) {
                    GridOp cloneOp = new GridOp(gridOp.getBreakPoint().clone(), gridOp.getGridLayout(), gridOp.getGridPair(), gridOp.getGridChild());
                    BreakPoint breakPoint = cloneOp.getBreakPoint();
                    // Margin and span are converted from px with DpConverter.pxToDp, the reverse of DpConverter.dpToPx.
                    breakPoint.setMargin(DpConverter.pxToDp(getCalculateBarHeight()));
                    breakPoint.setSpan(DpConverter.pxToDp(getCalculateBarHeight()));
                    cloneOp.setBreakPoint(breakPoint);
                    newRule.getGridOps().add(cloneOp);
                }
            }
        }
        // The rule-level settings are copied so the derived rule behaves like the custom one apart
        // from the breakpoints.
        newRule.setRuleType(gridRule.getRuleType());
        newRule.setRuleMode(gridRule.getRuleMode());
        newRule.setMarginType(gridRule.getMarginType());
        newRule.setGutterType(gridRule.getGutterType());
        return newRule;
    }

    /**
     * 刷新缩进的方法
     */
    public void refreshViewIndent(View view) {
        if (!GridDelegateUtils.isEnabled()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "getLayoutGridDelegate is false");
            }
            return;
        }
        int indent = getGridIndent();
        if (DebugLog.enabled && responsiveState != null && responsiveState.getGridLayout() != null) {
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " refreshIndent gridLayout=" + responsiveState.getGridLayout() + ",windowWidth=" + responsiveState.getGridLayout().getWindowWidth() + ",isDisplayCutout=" + isDisplayCutout + ",isSplitScreen=" + isSplitScreen() + ",isLeftSplitScreen=" + isLeftSplitScreen() + ",density=" + Resources.getSystem().getDisplayMetrics().density + ",mIsCardStyle=" + cardStyle + ",getIndentType=" + getIndentType() + ",mFoldPageMargin=" + foldPageMargin + ",mUseFullColumn=" + useFullColumn + "," + isFoldScreen);
        }
        if (getIndentType() == 0) {
            //采用padding缩进
            view.setPadding(indent, view.getPaddingTop(), indent, view.getPaddingBottom());
        } else if (getIndentType() == 1) {
            //采用margin设置
            try {
                // A failing cast or null layout params is caught and logged, and the view is left
                // unchanged.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.rightMargin = indent;
                lp.leftMargin = indent;
                view.setLayoutParams(lp);
            } catch (Exception e) {
                DebugLog.error("responsive_6.0.1.2_VGridDelegate", "refreshViewIndent error: ", e);
            }
        }
    }

    @Override
    public boolean dispatchResponsive(int delegateFlag, Configuration newConfig, ResponsiveState responsiveState, Object data) {
        return gridDelegate.dispatchResponsive(delegateFlag, newConfig, responsiveState, data);
    }

    @Override
    public boolean isFullColumn() {
        if (RomCompat.isRom15OrLater()) {
            return DeviceInfo.getRomVersion(context) > 6;
        } else if (DeviceInfo.getRomVersion() > 15.1 || DeviceType.isFoldableFullColumn() || DeviceType.isPad()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "isSystemIndentSupport is over os6.0=true");
            }
            return true;
        } else {
            if (responsiveState != null && responsiveState.deviceType != 8) {
                if (DebugLog.enabled){
                    DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "isSystemIndentSupport is not FOLDABLE_UNFOLD=true");
                }
                return true;
            }
            // Looked up once per process. If reflection throws, this call returns true, but
            // indentVersion already holds "unknown", so later calls skip the lookup and parse
            // nothing, using 1.0.
            if (indentVersion == null) {
                indentVersion = "unknown";
                try {
                    if (systemPropertyGetMethod == null) {
                        systemPropertiesClass = Class.forName("android.os.SystemProperties");
                        systemPropertyGetMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
                    }
                    //读取系统缩进版本属性
                    indentVersion = (String) systemPropertyGetMethod.invoke(systemPropertiesClass, "ro.vivo.os.indent_version", "unknown");
                } catch (Exception e) {
                    //读取失败时返回true
                    DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "get(<String>), e = " + e);
                    return true;
                }
                if (DebugLog.enabled){
                    DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "sIsSupportIndent init=" + indentVersion);
                }
            }
            //小于15版本isSystemIndentSupport始终为false
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "isSystemIndentSupport sIsSupportIndent=" + indentVersion);
            }
            Float indentVersionNum = 1.0f;
            if (!TextUtils.equals(indentVersion, "unknown")) {
                try {
                    // An unparsable property value leaves the version at 1.0, which fails the 5.1
                    // threshold.
                    indentVersionNum = Float.valueOf(indentVersion);
                } catch (NumberFormatException e) {
                }
            }
            // Example: ROM 15.0 with property "5.1" gives true; "5.0", or an absent property
            // treated as 1.0, gives false.
            return DeviceInfo.getRomVersion() >= 15.0 && indentVersionNum.floatValue() >= 5.1f;
        }
    }

    @Override
    public void updateGridLayout() {
        if (getIndentType() == 0) {
            //padding缩进
            view.setPadding(defaultLeftPadding, view.getPaddingTop(), defaultRightPadding, view.getPaddingBottom());
        } else if (getIndentType() == 1) {
            //margin缩进
            try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.leftMargin = defaultLeftMargin;
                lp.rightMargin = defaultRightMargin;
                view.setLayoutParams(lp);
            } catch (Exception e) {
                DebugLog.error("responsive_6.0.1.2_VGridDelegate", "resetIndent margin error:", e);
            }
        }
    }

    @Override
    public ResponsiveStateManager getBaseStateManager() {
        return baseStateManager;
    }

    /**
     * 摄像头区域打开时使用的缩进高度
     */
    @Override
    public int getCalculateBarHeight() {
        int defaultMarginFoldDp = DpConverter.dpToPx(context, 11);
        int defaultMarginPadDp = DpConverter.dpToPx(context, 10);
        // The result is the larger of the right navigation inset and StatusBarSize.getHeight plus 11 dp when RomCompat.isRom15OrLater()
        // holds, or 10 dp otherwise.
        int navigationBarHeight = Math.max(navigationBarInsetRight, StatusBarSize.getHeight(view.getContext()) + (RomCompat.isRom15OrLater() ? defaultMarginFoldDp : defaultMarginPadDp));
        return navigationBarHeight;
    }

    @Override
    public int getCustomDefaultIndent() {
        return customDefaultIndent;
    }

    @Override
    public int getFoldPageMargin() {
        return foldPageMargin;
    }

    /**
     * 缩进布局
     *
     * @return 返回缩进值，可以直接赋值给layout_marginLeft和layout_marginRight
     */
    @Override
    public int getGridIndent() {
        // Without system support the custom default indent, adjusted by the offset, is used
        // whatever the state says.
        if (!isFullColumn()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "return default indent ,system don't support indent");
            }
            return getCustomIndentWithOffset();
        }
        // The full-column case returns the fixed 8 dp spacing with no offset applied.
        if (isFullColumnIndent()) {
            return gridIndentSpacing;
        }
        int indent;
        if (responsiveState != null && responsiveState.getGridLayout() != null) {
            GridLayoutInfo gridLayout = responsiveState.getGridLayout();
            // Card style is pushed into the shared grid layout before any width is computed from
            // it.
            gridLayout.setCard(cardStyle);
            if (responsiveState.deviceType == 8) {
                indent = computeIndentTypeEight(gridLayout);
            } else if (responsiveState.deviceType == 1 || responsiveState.deviceType == 4) {
                // Special layout bits route to the safe-area calculation; otherwise the grid's own
                // display margins are used.
                if ((responsiveState.layoutState & 0xf0) != 0) {
                    //需要判断摄像头区域是否打开，如果摄像头区域打开，同时需要判断开关是否打开
                    indent = computeSafeIndent(gridLayout);
                } else {
                    //不使用默认缩进的情况
                    indent = DpConverter.dpToPx(context, gridLayout.getDisplayMargins());
                }
            } else {
                indent = computeIndentOther(gridLayout);
            }
            //处理offset
            return applyCustomOffset(indent);
        } else {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "return default indent ,responsiveState error");
            }
            return getCustomIndentWithOffset();
        }
    }

    @Override
    public GridRule getGridRule() {
        return gridDelegate.getGridRule();
    }

    @Override
    public int getIndentType() {
        return indentType;
    }

    @Override
    public boolean getIsDisplayCutout() {
        return isDisplayCutout;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return responsiveState;
    }

    @Override
    public Activity getResponsiveSubject() {
        return ViewTools.findActivity(view.getContext());
    }

    /**
     * A custom state always wins over the one passed in. refresh runs before the dispatch, so the
     * indent is applied even if the rule dispatch changes nothing.
     */
    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        if (customResponsiveState != null) {
            this.responsiveState = customResponsiveState;
        } else {
            this.responsiveState = responsiveState;
        }
        if (DebugLog.enabled){
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " onBindResponsive " + this.responsiveState + ",mCusResponsiveState=" + customResponsiveState);
        }
        refresh();
        dispatchResponsive(-1, context.getResources().getConfiguration(), this.responsiveState, null);
        if (getGridRule() != null && view != null) {
            // When a rule exists, insets are requested on the next loop pass so the insets
            // listener recomputes the cutout state and rebuilds the rule.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.requestApplyInsets();
                }
            });
        }
    }

    @Override
    public void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean isInMultiWindow) {
        if (customResponsiveState != null) {
            this.responsiveState = customResponsiveState;
        } else {
            this.responsiveState = responsiveState;
        }
        if (splitScreenViewId == -1) {
            splitScreen = GridDelegateUtils.isSplitLayout(view.getContext());
        }
        if (DebugLog.enabled){
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " onResponsiveLayout " + this.responsiveState + ",mCusResponsiveState=" + customResponsiveState);
        }
        isFoldScreen = isFoldable();
        refresh();
        dispatchResponsive(-1, newConfig, this.responsiveState, null);
        if (getGridRule() != null && view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.requestApplyInsets();
                }
            });
        }
    }

    /**
     * 屏幕发生变化时在view的onConfigurationChanged方法中调用
     */
    public void updateConfiguration(Configuration newConfig) {
        if (!GridDelegateUtils.isEnabled()) {
            if (DebugLog.enabled){
                DebugLog.debug("responsive_6.0.1.2_VGridDelegate", "getLayoutGridDelegate is false");
            }
            return;
        }
        baseStateManager.onConfigurationChanged(newConfig);
        ResponsiveState state = ResponsiveStates.get(ViewTools.findActivity(view.getContext()));
        if (state != null) {
            if (state.deviceType == 4) {
                addWindowInsetsListener(view);
            } else if (state.deviceType == 8) {
                view.setOnApplyWindowInsetsListener(null);
            }
        }
    }

    /**
     * Stores the rule, then passes the derived rule on; with cutout handling off and a null rule,
     * null is passed.
     */
    public void setGridRule(GridRule rule) {
        this.customGridRule = rule;
        this.gridDelegate.setGridRule(buildGridRule());
    }

    @Override
    public void setCardStyle(boolean cardStyle) {
        if (this.cardStyle != cardStyle) {
            this.cardStyle = cardStyle;
            refresh();
        }
    }

    /**
     * @param customDefaultIndent 默认缩进值
     */
    @Override
    public void setCustomDefaultIndent(int customDefaultIndent) {
        // Used directly when system support is off or the state is missing.
        if (this.customDefaultIndent != customDefaultIndent) {
            this.customDefaultIndent = customDefaultIndent;
            refresh();
        }
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState customResponsiveState) {
        // Does not refresh; the new state takes effect on the next bind or layout callback.
        this.customResponsiveState = customResponsiveState;
        if (DebugLog.enabled){
            DebugLog.debug("responsive_6.0.1.2_VGridDelegate", view + " setCustomResponsiveState " + this.customResponsiveState);
        }
    }

    @Override
    public void setFoldPageMargin(int foldPageMargin) {
        // No refresh here; the value is used at the next indent computation.
        this.foldPageMargin = foldPageMargin;
    }

    /**
     * 只有凹型屏支持使用该方法
     */
    @Override
    public void setFullColumn(boolean fullColumn) {
        // The value is changed only when DeviceInfo.isPadOrFoldable holds; otherwise the call is ignored.
        if (DeviceInfo.isPadOrFoldable(view.getContext())) {
            this.useFullColumn = fullColumn;
            refresh();
        }
    }

    @Override
    public void setGridIndent(boolean flag) {
        if (this.gridIndent != flag) {
            this.gridIndent = flag;
            refresh();
        }
    }

    @Override
    public void setGridIndentListener(GridIndentListener listener) {
        refresh();
    }

    @Override
    public void setIndentStyle(int indentStyle) {
        // The indent under the old style is cleared first, then the new style is applied by
        // refresh.
        if (this.indentStyle != indentStyle) {
            updateGridLayout();
            this.indentStyle = indentStyle;
            refresh();
        }
    }

    @Override
    public void setIndentType(int indentType) {
        // Defaults are restored under the old type before switching, otherwise a padding indent
        // would remain when moving to margins, or the reverse.
        if (this.indentType != indentType) {
            updateGridLayout();
            this.indentType = indentType;
            refresh();
        }
    }

    @Override
    public void setLeftSplitScreen(boolean leftSplitScreen) {
        // Both flags are set, so clearing left split also clears split mode.
        if (this.leftSplitScreen != leftSplitScreen) {
            this.leftSplitScreen = leftSplitScreen;
            this.splitScreen = leftSplitScreen;
            refresh();
        }
    }

    /**
     * 设置缩进偏移量
     * 备注：无论是否打开customDefaultIndent，offset都会进行偏移量的处理
     *
     * @param offset
     */
    @Override
    public void setOffset(int offset) {
        // The offset applies on both the custom-indent path and the computed-indent path.
        if (this.offset != offset) {
            this.offset = offset;
            refresh();
        }
    }

    /**
     * 设置此View是否分屏
     *
     * @param isSplitScreen
     */
    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        // A change marks the split flag as set explicitly, so onResponsiveLayout stops overwriting
        // it.
        if (this.splitScreen != isSplitScreen) {
            this.splitScreen = isSplitScreen;
            this.splitScreenViewId = view.getId() + 2;
            refresh();
        }
        // Turning split off also clears left split, but with no extra refresh.
        if (!isSplitScreen) {
            leftSplitScreen = isSplitScreen;
        }
    }

    /**
     * 设置是否处理摄像头区域
     *
     * @param flag
     */
    @Override
    public void setUseDisplayCutout(boolean flag) {
        // Always refreshes, even when the flag is unchanged.
        this.useDisplayCutout = flag;
        refresh();
    }

    /**
     * Forwards to the grid-rule delegate; the insets listener calls it with flag -2 after
     * rebuilding the rule.
     */
    public boolean dispatchResponsiveLayout(int delegateFlag, Configuration newConfig, ResponsiveState responsiveState, Object data, boolean isInMultiWindow) {
        return this.gridDelegate.dispatchResponsiveLayout(delegateFlag, newConfig, responsiveState, data, isInMultiWindow);
    }
}
