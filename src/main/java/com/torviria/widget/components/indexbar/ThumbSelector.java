/*
 * Draws a vertical index bar as an abstract ImageView. Letter labels, optional header and footer
 * icons and a rounded highlight behind the active entry are rendered into one cached bitmap.
 * Touches, hover and accessibility scroll actions are turned into positions in the full item list.
 * When isSupportedRom fails, the constructor builds a ThumbDelegate (a CompatThumb for
 * VToastThumb) and most methods forward to it instead; otherwise onMeasure decides whether all
 * items fit or simpled mode is needed, where updateItems rebuilds alphabet from alphabetBackup by
 * merging runs of non-fixed items into "." group rows and records their start indices in
 * simpledPositions. onLayout and onDraw both run layoutThumb, which re-renders the bitmap only
 * when needUpdate, a size change or a hover highlight asks for it, and touch handling maps a y
 * coordinate to a row and the row back to backup indices before SlideListener callbacks, haptics
 * and TalkBack announcements follow.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ResIsolateUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.RomUtils;
import com.torviria.core.utils.ThemeModeUtils;
import com.torviria.core.utils.TypefaceUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VersionTagUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * On supported ROMs the protected hooks notifyTouchPosition, setThumbRadius and the
 * setThumbSystemColor methods do nothing in this class, so any visible effect of them comes from a
 * subclass override.
 */
public abstract class ThumbSelector extends ImageView {

    /**
     * Read only through isCustomHeight; when true, updateTextMetrics and computeItemHeight take
     * the row height from customHeight (or 16dp in simpled mode) instead of the theme heights.
     */
    private boolean customHeightEnabled = false;
    private boolean skipDefaultDensity = false;// 为 false 时使用默认显示密度
    /**
     * Written by the DensityUtils callback in the constructor, onConfigurationChanged and
     * setFollowRadius; nothing in this class reads it back.
     */
    public float density = 0.0f;

    /**
     * Callbacks come from onTouchEvent during a drag and from announcePosition, which also runs
     * for accessibility scroll actions, so list scrolling can be driven by either path.
     */
    public interface SlideListener {
        void onSlideChanged(View view, int position);// 回调的是 alphabetBackup 列表中的位置

        void onSlideStart(View view, int position);//拖动开始回调

        void onSlideEnd(View view);//拖动结束回调
    }

    /**
     * Has no methods; setOnSimpleChangedListener hands it to the delegate and otherwise ignores
     * it.
     */
    public interface SimpleChangedListener {

    }

    private Typeface customTypeface;// 用户外部设置的字体
    /**
     * Paint(1) sets Paint.ANTI_ALIAS_FLAG. This paint draws the labels, and its font metrics set
     * textHeight, which is the lower bound for itemHeight.
     */
    private Paint textPaint = new Paint(1);
    /**
     * applyTextColor gives it a SRC_IN color filter, so header and footer icons are drawn in the
     * label color while keeping their own alpha shape.
     */
    private Paint iconPaint = new Paint(1);
    /**
     * Fill for the rounded highlight behind the active row.
     */
    private Paint activePaint = new Paint(1);
    /**
     * Fill for the second highlight that drawActiveThumb paints over the hovered row.
     */
    private Paint activeHoverPaint = new Paint(1);

    /**
     * applyDefaultColors only resets the colors when this is true.
     */
    protected boolean isolateResource;
    /**
     * Pixel height of one row; set by updateTextMetrics and never smaller than textHeight. Row
     * index math in touch, hover and drawing code all divides or multiplies by it.
     */
    protected float itemHeight = 0.0F;
    /**
     * Inner width (width minus horizontal padding) from the last layoutThumb render; labels and
     * icons are centered inside it.
     */
    private float thumbWidth = 0.0F;
    /**
     * Last laid-out size; layoutThumb sets needUpdate when either dimension differs from the new
     * one.
     */
    private float viewWidth = 0.0F;
    private float viewHeight = 0.0F;
    private float iconHeight = 0.0F;
    private float iconWidth = 0.0F;
    private float textHeight = 0.0F;
    private float activeWidth = 0.0F;
    private float activeHeight = 0.0F;
    private float activeRadius = 0.0F;
    private List<AlphabetItem> alphabet = new ArrayList();// 当前显示的列表，组合模式下为组合后的列表
    private List<Integer> simpledPositions = new ArrayList();// 组合模式下每个显示项在 alphabetBackup 中的起始位置
    private List<AlphabetItem> alphabetBackup = new ArrayList();// 原始的完整列表
    private int toastIconPadding = 0;
    /**
     * Header icons occupy the rows above the labels and footer icons the rows below; both lists
     * count toward getVisibleCount and getItemCount.
     */
    private List<Bitmap> headerIcons = new ArrayList();
    private List<Bitmap> footerIcons = new ArrayList();
    /**
     * Render target reused between frames; renderBitmap replaces it only when the size changes, it
     * is null or bitmapDirty is set.
     */
    private Bitmap bitmapCache;
    private Canvas bitmapCanvas;
    private int orientation;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Set by onConfigurationChanged on an orientation change to force a fresh bitmap allocation at
     * the next render.
     */
    private boolean bitmapDirty;
    /**
     * layoutThumb re-renders and clears it; requestRefresh, setActiveIndex, touch handling and
     * hover exit set it.
     */
    private boolean needUpdate = true;
    /**
     * Makes renderBitmap draw the hover highlight as well; layoutThumb clears it right after one
     * such render.
     */
    private boolean hoverActive = false;
    private boolean simpledMode = false;// false:未组合模式   true:组合模式
    /**
     * onMeasure only considers switching to simpled mode when this is true.
     */
    private boolean autoSwitchEnabled = false;
    /**
     * Index into alphabetBackup of the highlighted entry; in simpled mode setActiveIndex and
     * resolveTouchIndex move it to the start of its group. -1 means none.
     */
    private int activePosition = -1;
    /**
     * Index into alphabetBackup used for the accessibility description and announcements; it can
     * sit inside a group while activePosition holds the group start.
     */
    private int accessibilityPosition = -1;
    /**
     * Hovered index in alphabetBackup terms, or -1 when no hover is in progress.
     */
    private int hoverPosition = -1;
    /**
     * Gap between the top padding and the first row, chosen from gravity in layoutThumb and
     * clamped to zero or more.
     */
    protected float headerOffset = 0.0F;
    /**
     * Resource and system-service context from ResMapManager; assigned only in the supported-ROM
     * branch of the constructor.
     */
    private Context themeContext = null;
    /**
     * Portrait row height; rotatedHeight is used when the display is rotated 90 or 270 degrees,
     * and nightHeight is used in simpled mode whatever the rotation.
     */
    private float defaultHeight;
    private float rotatedHeight;
    private float nightHeight;
    /**
     * Pixel height below which a measured bar switches to simpled mode when autoSwitchEnabled is
     * true.
     */
    private int autoSwitchHeight;
    private boolean followColorFlag;
    protected boolean followRadius;
    /**
     * Refreshed from the system haptic feedback setting on every ACTION_DOWN; vibrate runs only
     * when this and lraSupported are both true.
     */
    private boolean hapticEnabled = false;
    private Vibrator vibrator;
    private SlideListener slideListener = null;
    /**
     * Height available to the bar in simpled mode, taken from the measured height; 0 means no
     * limit and updateItems then shows every item.
     */
    private float limitHeight = 0.0F;
    protected boolean followColor = true;
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL; setActivePostion ignores
     * outside updates while it is set.
     */
    protected boolean touching = false;
    // VToastThumb reads this to keep its toast beside the finger; nothing turns it on here.
    protected boolean followTouch = false;
    /**
     * Y of the latest touch event, kept for subclasses.
     */
    protected float touchY = 0.0F;

    protected int toastBgColor = 0;
    protected boolean toastBgColorSet = false;
    /**
     * Reflective handle to SystemProperties.get, looked up once and cached for every later
     * getSystemProperty call.
     */
    private static Method systemPropertyGetter = null;
    /**
     * When false, adaptColor returns colors unchanged even in night mode.
     */
    protected boolean autoNightMode = true;
    private boolean talkBackActive;
    protected float romVersion;
    private float customHeight;

    /**
     * Stays null on supported ROMs; only the unsupported-ROM branches call it.
     */
    protected ThumbDelegate delegate;

    /**
     * 0 aligns rows to the top, 2 to the bottom, any other value centers them; see layoutThumb.
     */
    private int gravity = 1;
    /**
     * When empty, onInitializeAccessibilityNodeInfo falls back to a string resource for the role
     * description.
     */
    private String customRoleDescription;

    /**
     * True when no ROM check is required, or when the reported ROM version is above 6.0; nearly
     * every method uses this to choose between its own code and the delegate.
     */
    public boolean isSupportedRom(Context context) {
        return !ViewUtils.isRomCheckRequired() || (ViewUtils.isRomCheckRequired() && RomUtils.getRomVersion(context) > 6.0f);
    }

    /**
     * Labels that shouldShowItem marks visible at any position, besides the first and last items.
     */
    private static final List specialLabels = Arrays.asList("#", "#", "A", "a", "Z", "z");
    /**
     * Static, so every instance shares the value read at the most recent construction; it comes
     * from a system property and is true only when that property equals "1".
     */
    private static boolean lraSupported;

    /**
     * Uses 0 as defStyleAttr, so the default style comes from the style resource passed in the
     * three-argument constructor.
     */
    public ThumbSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unsupported ROMs build the delegate and return before any field is initialised, leaving
        // every size and paint at its default.
        if (!isSupportedRom(context)) {
            if (this instanceof VToastThumb) {
                delegate = new CompatThumb(context, attrs, (VToastThumb) this);
            } else {
                delegate = new ThumbDelegate(context, attrs, defStyleAttr, this);
            }
            return;
        }
        ViewUtils.setViewDrawMode(this, 0);
        // Isolated contexts load an extra resource XML through the ROM-versioned bridge; others
        // use the bridge as it is.
        ContextBridge bridge = ResIsolateUtils.isIsolated(context) ? ResMapManager.byRomVer(context).loadIsolateResourceXml(ThemeRes.toastBackgroundRes) : ResMapManager.byRomVer(context);
        this.themeContext = bridge;
        TypedArray typedArray = ResMapManager.obtainTypedArray(bridge, attrs, ThumbStyleable.attrs, defStyleAttr, TextStyleRes.toastStyleRes);
        // applyDensityDpi returns currentDpi, which restoreDensityDpi receives at the end, so
        // every dimension and resource read in between runs under the applied density.
        int currentDpi = DensityUtils.applyDensityDpi(themeContext, new DensityUtils.DensityCallback() {
            @Override
            public void onDensityChanged(float streeDensity) {
                density = streeDensity;
            }
        });
        LogUtils.logInfo("vindexbar_6.0.1.1_VThumbSelector", "init ");
        this.isolateResource = ResIsolateUtils.isIsolated(context);
        orientation = getResources().getConfiguration().orientation;
        float currentDensity = getCurrentDensity();
        defaultHeight = scaleDimension(ThemeDimenRes.defaultHeight, currentDensity);
        rotatedHeight = scaleDimension(ThemeDimenRes.rotatedHeight, currentDensity);
        nightHeight = scaleDimension(ThemeDimenRes.nightHeight, currentDensity);
        // Default is 1000dp in pixels, e.g. 3000px at a density of 3.0.
        autoSwitchHeight = (int) typedArray.getDimension(ThumbStyleable.autoSwitchHeight, 1000.f * currentDensity);
        // Falls back to 12dp when the style index is not a valid resource id, e.g. 12 × 2.75 =
        // 33px.
        float textSize = (float) getScaledStyleDimension(ThumbStyleable.textSize, 12, currentDensity);
        textPaint.setTextSize(textSize);
        this.romVersion = RomUtils.getRomVersion(context);
        // ROM 14 and later on devices that RomUtils does not flag as special default to the
        // primary text color; all others default to the secondary color.
        int defValTextColor = !RomUtils.isSpecialDevice() && RomUtils.isRom14OrHigher(romVersion) ? ThemeColorRes.textColorPrimary : ThemeColorRes.textColorSecondary;
        int textColorId = typedArray.getResourceId(ThumbStyleable.textColor, defValTextColor);// 以用户的为最高优先级
        // textColorId now holds the resolved color value rather than a resource id.
        textColorId = ResUtils.getColor(context, textColorId);
        applyTextColor(textColorId);
        // updateTypeface, called near the end of the constructor, sets the paint typeface again
        // and replaces the one picked here.
        if (romVersion >= 13.0f) {
            if (TypefaceUtils.isSizedWeightSupported()) {
                // The second argument is the text size in dp, e.g. 33px at density 2.75 gives 12.
                textPaint.setTypeface(TypefaceUtils.getSizedWeightTypeface(50, (int) (textSize / currentDensity)));
            } else {
                textPaint.setTypeface(TypefaceUtils.getRomWeightTypeface(60));
            }
        }
        textPaint.setAntiAlias(true);
        iconWidth = scaleDimension(ThemeDimenRes.iconWidth, currentDensity);
        iconHeight = scaleDimension(ThemeDimenRes.iconHeight, currentDensity);
        // Defaults are 16dp by 16dp with a 3dp corner radius when the style indices are not valid
        // resource ids.
        activeHeight = (float) getScaledStyleDimension(ThumbStyleable.activeHeight, 16, currentDensity);
        activeWidth = (float) getScaledStyleDimension(ThumbStyleable.activeWidth, 16, currentDensity);
        activeRadius = (float) getScaledStyleDimension(ThumbStyleable.activeRadius, 3, currentDensity);

        int defValActiveHoverColor = ThemeColorRes.hoverColorDefault;
        // Reads the same activeColor attribute as the thumb, but with the hover default, so a
        // styled activeColor paints both highlights in one color.
        int activeHoverColorId = typedArray.getResourceId(ThumbStyleable.activeColor, defValActiveHoverColor);

        int defValThumbColor;
        // Without a styled color, ROM 14 and later use one color; older ROMs choose by dark mode
        // at construction time.
        if (RomUtils.isRom14OrHigher(romVersion)) {
            defValThumbColor = ThemeColorRes.activeColorRom14;
        } else {
            defValThumbColor = ThemeModeUtils.isDarkMode() ? ThemeColorRes.activeColorDark : ThemeColorRes.activeColorLight;
        }
        activePaint.setColor(ResUtils.getColor(context, typedArray.getResourceId(ThumbStyleable.activeColor, defValThumbColor)));

        activeHoverPaint.setColor(ResUtils.getColor(context, activeHoverColorId));

        followColorFlag = typedArray.getBoolean(ThumbStyleable.followColor, VThemeIconUtils.isFollowColorByDefault());
        followRadius = typedArray.getBoolean(ThumbStyleable.followRadius, VThemeIconUtils.isFollowRadiusByDefault());
        // "vibrator" is the value of Context.VIBRATOR_SERVICE.
        vibrator = (Vibrator) context.getSystemService("vibrator");
        lraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
        // Typeface first, then metrics: updateTextMetrics reads the paint's font metrics, so
        // itemHeight follows the chosen weight.
        updateTypeface();//update typeface
        updateTextMetrics();
        // Focus and clickability let the view take touch streams and accessibility focus.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setClickable(true);
        VersionTagUtils.setVersion(this, "6.0.1.1");
        DensityUtils.restoreDensityDpi(themeContext, currentDpi);
        // The TypedArray is recycled only after the last attribute read above.
        typedArray.recycle();
    }

    /**
     * Takes a resolved color value, not a resource id; label text and the icon tint change
     * together.
     */
    private void applyTextColor(int textColorId) {
        textPaint.setColor(textColorId);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(textColorId, PorterDuff.Mode.SRC_IN);
        iconPaint.setColorFilter(porterDuffColorFilter);
    }

    /**
     * Looks up a method named vibratorPro(int, long, int) on the runtime class of the vibrator
     * service. getDeclaredMethod throws when the method is absent, and that exception, like any
     * from invoke, is only logged.
     */
    private void vibrate() {
        if (!isSupportedRom(themeContext)) {
            delegate.vibrate();
            return;
        }
        if (this.vibrator == null) {
            return;
        }

        Class vibratorCls = vibrator.getClass();
        try {
            Method m = vibratorCls.getDeclaredMethod("vibratorPro", new Class[]{int.class, long.class, int.class});
            if (m != null) {
                ((Long) m.invoke(vibrator, new Object[]{112, -1, -1})).longValue();
            }
        } catch (Exception e) {
            if (LogUtils.debugEnabled) LogUtils.logError("vindexbar_6.0.1.1_VThumbSelector", "vibrate exception = " + e.getMessage());
        }
    }

    /**
     * position indexes alphabetBackup. Any exception from the lookup or formatting is logged, and
     * the listener callback and haptic tick below still run afterwards.
     */
    private void announcePosition(int position) {
        if (!isSupportedRom(themeContext)) {
            delegate.announcePosition(position);
            return;
        }
        try {
            ((AccessibilityManager) themeContext.getSystemService("accessibility")).interrupt();// 如果当前在播报，先打断再播报当前项
            String label = getAlphabetBackup().get(position).getLabel();
            // "#" is spoken through a string resource instead of the raw character.
            if ("#".equals(label)) {
                label = ResUtils.getString(themeContext, ToastResIds.toastRadiusRes);
            }
            CharSequence announcementText = ResUtils.getFormattedString(themeContext,
                    ToastResIds.toastTextRes, label);
            announceForAccessibility(announcementText);
        } catch (Exception e) {
            if (LogUtils.debugEnabled)
                LogUtils.logError("vindexbar_6.0.1.1_VThumbSelector", "accessibilityAction exception = " + e.getMessage());
        }
        if (slideListener != null) {
            slideListener.onSlideChanged(this, position);
        }
        if (lraSupported && hapticEnabled)
            vibrate();
    }

    /**
     * Recomputes textHeight and itemHeight from the current paint and display rotation; callers
     * run it before measuring, grouping or rendering so rows match the typeface and size.
     */
    private void updateTextMetrics() {
        if (!isSupportedRom(themeContext)) {
            delegate.updateTextMetrics();
            return;
        }
        float curDensity = getCurrentDensity();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // e.g. leading 0, ascent -30, descent 8 gives textHeight 38.
        textHeight = (int) ((Math.abs(fm.leading + fm.ascent) + fm.descent));

        Context applicationContext = themeContext.getApplicationContext();
        WindowManager wm = ((WindowManager) (applicationContext != null ? applicationContext : themeContext).getSystemService(Context.WINDOW_SERVICE));
        // Rotation values 1 and 3 are Surface.ROTATION_90 and ROTATION_270.
        int rotation = wm.getDefaultDisplay().getRotation();

        float defaultHeightNew = simpledMode ? nightHeight : defaultHeight;// 先记录正常mode的高度，如果为横屏且非组合模式，则把它设为横屏高度
        if (rotation == 1 || rotation == 3) {// 0和2是竖屏，1和3是横屏
            defaultHeightNew = simpledMode ? nightHeight : rotatedHeight;
        }

        // e.g. no custom height, portrait, not simpled: defaultHeight; if that is 40 and
        // textHeight is 48, the max below makes itemHeight 48.
        itemHeight = isCustomHeight() ? (simpledMode ? 16.0f * curDensity : getCustomHeight()) : defaultHeightNew;
        itemHeight = Math.max(itemHeight, textHeight);// 增大字号后需要将字号和滑动块的高度进行比较
    }

    /**
     * Rebuilds alphabet and simpledPositions from alphabetBackup and refreshes visibility flags.
     * In simpled mode with a positive limitHeight it groups items to fit; otherwise it copies the
     * full list.
     */
    private void updateItems(boolean isSimpleMode) {
        if (!isSupportedRom(themeContext)) {
            delegate.updateItems(isSimpleMode);
            return;
        }
        int alphabetBackupSize = alphabetBackup.size();
        // Visibility flags are recomputed for every backup item, overwriting any set by
        // setAlphabet or setAlphabetContent.
        for (int i = 0; i < alphabetBackupSize; i++) {
            AlphabetItem item = alphabetBackup.get(i);
            boolean isShow = shouldShowItem(i, alphabetBackupSize, item);
            item.setVisible(isShow);
        }

        List<AlphabetItem> selectedViews = new ArrayList<>(alphabetBackup);
        alphabet.clear();
        simpledPositions.clear();
        if (isSimpleMode && limitHeight > 0.0F) {
            // Number of whole rows that fit, e.g. limitHeight 600 and itemHeight 40 gives 15.
            int limit = (int) (this.limitHeight / itemHeight);
            if (LogUtils.debugEnabled) LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "limitedCount=" + limit);
            setVisibility(limit > 3 ? View.VISIBLE : View.INVISIBLE);// 可显示数量不超过3个时隐藏
            // 固定项（含header、footer）优先占用空间，超出限制的固定项隐藏
            int specialNumber = 0;
            // Header and footer icons reserve rows first; each fixed item then takes a row while
            // any remain, and fixed items beyond the limit are marked invisible.
            specialNumber += headerIcons.size();
            specialNumber += footerIcons.size();
            for (int i = 0; i < selectedViews.size(); i++) {
                AlphabetItem alphabetItem = selectedViews.get(i);
                if (alphabetItem.isFixed()) {
                    if (specialNumber >= limit) {
                        alphabetItem.setVisible(false);
                    } else {
                        specialNumber++;
                    }
                }
            }
            if (LogUtils.debugEnabled) LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "specialNumber=" + specialNumber);
            // This replaces the visibility set from limit above: the bar is shown only when some
            // row is left after the reserved ones.
            setVisibility(specialNumber < limit ? View.VISIBLE : View.INVISIBLE);
            // Items still to place after the counted fixed items, since the header and footer
            // share of specialNumber is added back.
            int itemLeft = selectedViews.size() - specialNumber + headerIcons.size() + footerIcons.size();// 剩余需要组合的item数
            // Rows left, halved because each group takes one marker row and one single-item row in
            // the loop below.
            int groupCapacity = (limit - specialNumber - 1) / 2;// 剩余空间可容纳的组合数

            // Starting estimate of items per group. Worked case with 26 non-fixed labels, no
            // icons, limit 15 and itemHeight 40: groupCapacity 7, so this gives 19 / 8 = 2.
            int itemLeftGroup = (itemLeft - groupCapacity) / (groupCapacity + 1);
            // Checks whether the estimate still overflows: for the case above (0 + (24 / 3 + 1) ×
            // 2 - 1) × 40 = 680 > 600, so the group size grows to 3.
            if ((specialNumber + ((itemLeft - itemLeftGroup) / (itemLeftGroup + 1) + 1) * 2 - 1) * itemHeight > limitHeight) {
                itemLeftGroup++;
            }

            int groupSize = 2;// 每组最少2个
            // An estimate of 1 is raised to 2; any other value, including 0, is used as it stands.
            if (itemLeftGroup != 1) groupSize = itemLeftGroup;

            List<AlphabetItem> oneGroupItems = new ArrayList<>();// 一个组合
            int selectedSize = selectedViews.size();
            int oneGroupStart = 0;
            // Non-fixed items fill a group until groupSize; the filled group becomes a "." marker
            // row, and the next item gets its own row. With groupSize 3 over A–Z the rows read
            // ".", D, ".", H, and so on, and simpledPositions gets 0, 3, 4, 7, ….
            for (int i = 0; i < selectedSize; i++) {
                AlphabetItem selectedView = selectedViews.get(i);
                if (!selectedView.isFixed() && oneGroupStart != groupSize) {
                    if (oneGroupStart == 0) {
                        // 记录组在未组合列表中的起始位置
                        simpledPositions.add(i);
                    }
                    // The marker created below holds oneGroupItems, and items of the current group
                    // are added to it as the loop goes.
                    oneGroupItems.add(selectedView);
                    if (oneGroupStart == groupSize - 1) {
                        // Group rows carry the label ".", which renderBitmap draws with a raised
                        // baseline.
                        AlphabetItem alphabetItem = new AlphabetItem(".", false);
                        alphabetItem.setGroupMarker(true);
                        alphabetItem.setGroup(oneGroupItems, true);
                        alphabet.add(alphabetItem);
                    }
                    oneGroupStart++;
                } else if (oneGroupStart == groupSize && i < selectedSize - 1 && selectedViews.get(i + 1).isFixed() && !selectedView.isFixed()) {
                    //对紧挨fixed项之前的最后一组做特殊处理
                    if (selectedView.isFixed()) {
                        alphabet.add(selectedView);
                        simpledPositions.add(i);
                    } else {
                        // Reached when a group has just filled and the next item is fixed: the
                        // current item joins the last marker's group rather than taking a row, so
                        // the fixed item follows the marker directly.
                        int grouLast = alphabet.size();
                        oneGroupItems.add(selectedView);
                        alphabet.get(grouLast - 1).setGroup(oneGroupItems, true);
                    }
                } else {
                    // Only reached when the last item takes this branch while a group is
                    // unfinished and the item before it is not fixed.
                    if (oneGroupStart < groupSize && i == selectedViews.size() - 1) {
                        int previous = i - 1;
                        if (!selectedViews.get(previous).isFixed()) {
                            // 最后一组不满时并入前一组
                            try {
                                // Two start positions but one row are removed: the unfinished
                                // group recorded its start without adding a row, while the single
                                // item before it had both. The group's items and that single item
                                // are then appended to the preceding marker's group.
                                simpledPositions.remove(simpledPositions.size() - 1);
                                simpledPositions.remove(simpledPositions.size() - 1);
                                alphabet.remove(alphabet.size() - 1);
                                for (int p = previous - oneGroupStart; p < i; p++) {
                                    alphabet.get(alphabet.size() - 1).getGroup().add(selectedViews.get(p));
                                }
                            } catch (Exception e) {
                                if (LogUtils.debugEnabled) LogUtils.logError("vindexbar_6.0.1.1_VThumbSelector", e.getMessage());
                            }
                        }
                    }
                    // The current item always gets its own row here, and a new group starts with
                    // the next non-fixed item.
                    oneGroupItems.clear();// 重置
                    alphabet.add(selectedView);
                    simpledPositions.add(i);
                    oneGroupStart = 0;// 重置
                }
            }
        } else {
            // Outside simpled mode, or with no height limit, every backup item is a row.
            alphabet.addAll(selectedViews);
            setVisibility(View.VISIBLE);
        }

        // Does nothing while the view is not VISIBLE, for example after the grouping above hid it.
        this.requestRefresh();
    }

    /**
     * Draws the highlight, header icons, labels and footer icons in that order into the reused
     * bitmap; rows follow on from each other with one itemHeight per drawn entry.
     */
    private Bitmap renderBitmap(int measuredWidth, int measuredHeight) {
        if (!isSupportedRom(themeContext)) {
            return delegate.renderBitmap(measuredWidth, measuredHeight);
        }
        // A new ARGB_8888 bitmap and canvas are made only when needed; otherwise the old pixels
        // are reused and cleared below.
        if (bitmapCache == null || bitmapHeight != measuredHeight || bitmapWidth != measuredWidth || bitmapDirty) {
            if (LogUtils.debugEnabled) {
                LogUtils.logInfo("vindexbar_6.0.1.1_VThumbSelector", "create drawableBitmap");
            }
            bitmapDirty = false;
            bitmapCache = Bitmap.createBitmap(themeContext.getResources().getDisplayMetrics(), measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            bitmapHeight = measuredHeight;
            bitmapWidth = measuredWidth;
            bitmapCanvas = new Canvas(bitmapCache);
            ViewUtils.setCanvasDrawMode(bitmapCanvas, 0);
        }
        // CLEAR mode wipes every pixel to transparent, so reused bitmaps hold no marks from
        // earlier frames.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空画布
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float thumbWidth = this.thumbWidth;
        float itemHeight = this.itemHeight;

        // 重新绘制之前更新字体metrics
        updateTextMetrics();

        int centerOfX = measuredWidth / 2;

        // The highlight is painted before any label so the text lies on top of it.
        if (hoverActive) {
            drawActiveThumb(centerOfX, bitmapCanvas);
        } else {
            drawThumb(centerOfX, bitmapCanvas);
        }

        // Y of the first row inside the bitmap: the gravity offset plus top padding.
        int intermediateThumb = (int) (this.headerOffset + (float) getPaddingTop());
        int switchFlag = 0;
        Iterator<Bitmap> headerIterator = this.headerIcons.iterator();

        while (headerIterator.hasNext()) {
            Bitmap headerIcon = headerIterator.next();
            // Null or recycled icons are skipped without advancing the row counter, so the rows
            // after them move up.
            if (headerIcon != null && !headerIcon.isRecycled()) {
                Rect src = new Rect(0, 0, headerIcon.getWidth(), headerIcon.getHeight());
                // Centers the icon horizontally, e.g. thumbWidth 48 and iconWidth 24 gives a left
                // edge at 12; the vertical centering below works the same way.
                float drawLeft = thumbWidth > this.iconWidth ? (thumbWidth - this.iconWidth) / 2.0F : 0.0F;
                float drawTop = intermediateThumb + switchFlag * itemHeight;
                if (itemHeight > this.iconHeight) {
                    drawTop += (itemHeight - this.iconHeight) / 2.0F;
                }

                Rect dst = new Rect((int) drawLeft, (int) drawTop, (int) (drawLeft + this.iconWidth), (int) (drawTop + this.iconHeight));
                this.bitmapCanvas.drawBitmap(headerIcon, src, dst, this.iconPaint);
                ++switchFlag;
            }
        }

        int alphabetSize = this.alphabet.size();
        for (int i = 0; i < alphabetSize; ++i) {
            AlphabetItem alphabetItem = this.alphabet.get(i);
            String text = "";
            if (alphabetItem != null && !TextUtils.isEmpty(alphabetItem.getLabel())) {
                text = alphabetItem.getLabel();
            }

            // Centered horizontally; text wider than the bar starts at x 0.
            float textDrawX = thumbWidth > this.textPaint.measureText(text) ? (thumbWidth - this.textPaint.measureText(text)) / 2.0F : 0.0F;
            float textDrawY = (float) intermediateThumb;
            float itemBaseY;
            // Both branches center the text box in the row, e.g. itemHeight 48 and textHeight 38
            // give a top gap of 5, and the baseline sits textHeight minus descent below that; "."
            // markers are raised by a further quarter of textHeight.
            if (".".equals(text)) {
                itemBaseY = (float) switchFlag * itemHeight + (itemHeight - this.textHeight) / 2.0F;
                textDrawY += itemBaseY + this.textHeight - Math.abs(fontMetrics.descent) - this.textHeight / 4.0F;
            } else {
                itemBaseY = (float) switchFlag * itemHeight + (itemHeight - this.textHeight) / 2.0F;
                textDrawY += itemBaseY + this.textHeight - Math.abs(fontMetrics.descent);
            }

            // Some ROMs need the glyph's drawn bounds, not just the font box, for vertical
            // centering.
            if (RomUtils.needsTextOffsetFix(this.themeContext)) {
                Rect bounds = new Rect();
                Paint.FontMetrics textPaintFontMetrics = textPaint.getFontMetrics();
                float textHeight = textPaintFontMetrics.descent - textPaintFontMetrics.ascent;
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                // Distance by which the glyph's center lies below the center of the
                // ascent-to-descent box: bounds.top + bounds.height / 2 minus (ascent + textHeight
                // / 2).
                float textBetweenBottom = bounds.top + (bounds.height() - textHeight) / 2.0F - textPaintFontMetrics.ascent;
                float top2bottom = itemHeight - textHeight;
                // Offsets above 1px raise the baseline, capped at the free space itemHeight -
                // textHeight; offsets below -0.5px lower it; anything between leaves it as
                // computed.
                if (textBetweenBottom > 1.0F) {
                    if (textBetweenBottom > top2bottom) {
                        textDrawY = textDrawY - top2bottom;
                        bitmapCanvas.drawText(text, textDrawX, textDrawY, textPaint);
                    } else {
                        textDrawY = textDrawY - textBetweenBottom;
                        bitmapCanvas.drawText(text, textDrawX, textDrawY, textPaint);
                    }
                } else if (textBetweenBottom < -0.5) {
                    textDrawY = textDrawY - textBetweenBottom;
                    bitmapCanvas.drawText(text, textDrawX, textDrawY, textPaint);
                } else {
                    bitmapCanvas.drawText(text, textDrawX, textDrawY, textPaint);
                }
            } else {
                bitmapCanvas.drawText(text, textDrawX, textDrawY, textPaint);
            }

            ++switchFlag;
        }

        // Footer icons continue the row count after the last label, using the same centering as
        // the headers.
        Iterator<Bitmap> iterator = footerIcons.iterator();
        while (iterator.hasNext()) {
            Bitmap footerIcon = iterator.next();
            if (footerIcon != null && !footerIcon.isRecycled()) {
                Rect src = new Rect(0, 0, footerIcon.getWidth(), footerIcon.getHeight());
                float drawLeft = thumbWidth > iconWidth ? (thumbWidth - iconWidth) / 2.0F : 0.0F;
                float drawTop = intermediateThumb + switchFlag * itemHeight;
                if (itemHeight > iconHeight) {
                    drawTop += (itemHeight - iconHeight) / 2.0F;
                }

                Rect dst = new Rect((int) drawLeft, (int) drawTop, (int) (drawLeft + iconWidth), (int) (drawTop + iconHeight));
                bitmapCanvas.drawBitmap(footerIcon, src, dst, iconPaint);
                ++switchFlag;
            }
        }

        return bitmapCache;
    }

    /**
     * Reads the display's initial density through WindowManagerGlobal and the window manager
     * service by reflection, e.g. 480 dpi gives 480 / 160 = 3.0. Any failure, or a dpi of 0,
     * returns 0, and getCurrentDensity then keeps the metrics density.
     */
    private float getDefaultDisplayDensity() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getDefaultDisplayDensity();
        }
        float density = 0.0f;
        try {
            Class<?> windowManagerGlobalCls = Class.forName("android.view.WindowManagerGlobal");
            Method getWMSMtd = windowManagerGlobalCls.getMethod("getWindowManagerService");
            getWMSMtd.setAccessible(true);
            Object iWMSObj = getWMSMtd.invoke(windowManagerGlobalCls);
            Method getInitialDisplayDensityMtd = iWMSObj.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMtd.setAccessible(true);
            int densityDpi = (int) getInitialDisplayDensityMtd.invoke(iWMSObj, Display.DEFAULT_DISPLAY);
            density = densityDpi != 0 ? (densityDpi / 160.0f) : 0;
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                LogUtils.logError("vindexbar_6.0.1.1_VThumbSelector", "getDefaultDisplayDensity," + e.getMessage());
            }
        }
        return density;
    }

    /**
     * type 1 comes from onDraw and prefers the measured size over the canvas size; type 2 comes
     * from onLayout. Nothing is rendered when either inner dimension is 0 or less, or when no rows
     * exist.
     */
    private void layoutThumb(int width, int height, int type) {
        if (!isSupportedRom(themeContext)) {
            delegate.layoutThumb(width, height, type);
            return;
        }
        if (type == 1) {
            int newWidth = getMeasuredHeight();
            if (newWidth > 0 && newWidth != height) {
                height = newWidth;
            }
            newWidth = getMeasuredWidth();
            if (newWidth > 0 && newWidth != width) {
                width = newWidth;
            }
        }
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if ((innerWidth > 0) && (innerHeight > 0)) {
            if (viewWidth != width || viewHeight != height) {
                viewWidth = width;
                viewHeight = height;
                needUpdate = true;
            }
            if (needUpdate && getVisibleCount() > 0) {
                thumbWidth = innerWidth;
                // e.g. innerHeight 1000, 20 rows of 40: top gives 0, bottom 200, center 100.
                if (gravity == 0) {
                    headerOffset = 0.0f;
                } else if (gravity == 2) {
                    headerOffset = innerHeight - (itemHeight * getVisibleCount());
                } else {
                    headerOffset = (innerHeight - (itemHeight * getVisibleCount())) / 2;
                }
                // Negative values, from rows that overflow the inner height, are clamped to 0, and
                // so is NaN, since the test is written as !(x > 0).
                if (!(headerOffset > 0)) {
                    headerOffset = 0;
                }
                Bitmap bitmap = renderBitmap(innerWidth, innerHeight);
                setImageBitmap(bitmap);
                needUpdate = false;
            }
            // Runs after a hover event; it renders once with both highlights and clears
            // hoverActive, so the hover mark stays in the bitmap until the next render.
            if (hoverActive && getVisibleCount() > 0) {
                thumbWidth = innerWidth;
                if (gravity == 0) {
                    headerOffset = 0.0f;
                } else if (gravity == 2) {
                    headerOffset = innerHeight - (itemHeight * getVisibleCount());
                } else {
                    headerOffset = (innerHeight - (itemHeight * getVisibleCount())) / 2;
                }
                if (!(headerOffset > 0)) {
                    headerOffset = 0;
                }
                Bitmap bitmap = renderBitmap(innerWidth, innerHeight);
                setImageBitmap(bitmap);
                hoverActive = false;
            }
        }
    }


    /**
     * A highlight of activeWidth × activeHeight centered on the active row's center line and on
     * centerX.
     */
    private void drawThumb(int centerX, Canvas canvas) {
        if (!isSupportedRom(themeContext)) {
            delegate.drawThumb(centerX, canvas);
            return;
        }
        int y = getActiveCenterY();
        RectF drawThumbRectF = new RectF(centerX - activeWidth / 2, y - activeHeight / 2, centerX + activeWidth / 2, y + activeHeight / 2);
        canvas.drawRoundRect(drawThumbRectF, activeRadius, activeRadius, activePaint);
    }

    /**
     * Same active highlight as drawThumb, then a second one of the same size at the hover row in
     * activeHoverPaint, drawn last so it covers the first where they overlap.
     */
    private void drawActiveThumb(int centerX, Canvas canvas) {
        if (!isSupportedRom(themeContext)) {
            delegate.drawActiveThumb(centerX, canvas);
            return;
        }
        int y = getActiveCenterY();
        float top = y - activeHeight / 2;
        float bottom = y + activeHeight / 2;
        RectF drawThumbRectF = new RectF(centerX - activeWidth / 2, top, centerX + activeWidth / 2, bottom);
        canvas.drawRoundRect(drawThumbRectF, activeRadius, activeRadius, activePaint);


        int h = getActiveHoverCenterY();
        float hTop = h - activeHeight / 2;
        float hBottom = h + activeHeight / 2;
        RectF hoverDrawThumbRectF = new RectF(centerX - activeWidth / 2, hTop, centerX + activeWidth / 2, hBottom);
        canvas.drawRoundRect(hoverDrawThumbRectF, activeRadius, activeRadius, activeHoverPaint);

    }

    /**
     * Returns {position, finer position} in alphabetBackup terms. Outside simpled mode both equal
     * the row index; inside it, the first is the group start and the second adds the slot within
     * the group. -1000 marks a touch past the bar or a row without a recorded start.
     */
    private int[] resolveTouchIndex(MotionEvent event, int touchIndex, float thumbTop) {
        if (!isSupportedRom(themeContext)) {
            return delegate.resolveTouchIndex(event, touchIndex, thumbTop);
        }
        int result[] = {0, 0};
        if (!simpledMode) {
            result[0] = touchIndex;
            result[1] = touchIndex;
            return result;
        }
        float itemY = event.getY() - thumbTop;
        // Touches above the first row map to position 0.
        if (itemY <= 0) {
            result[0] = 0;
            result[1] = 0;
            return result;
        }
        if (itemY >= getHeight()) {
            result[0] = -1000;
            result[1] = -1000;
            return result;
        }
        try {
            int simpledMode;
            simpledMode = simpledPositions.get(touchIndex);
            result[0] = simpledMode;// 点击组内的item时也以组的起始位置作为选中位置
            try {
                AlphabetItem alphabetItem = alphabet.get(touchIndex);
                List<AlphabetItem> group = alphabetItem.getGroup();
                if (null != group && group.size() > 0) {
                    int groupSize = group.size();
                    // Splits the row evenly among the group, e.g. row 2, itemHeight 40, 4 items,
                    // itemY 100: (100 - 80) / 10 = 2 slots past the start.
                    simpledMode += (int) ((itemY - touchIndex * itemHeight) / (itemHeight / groupSize));
                }
            } catch (Exception e) {
                if (LogUtils.debugEnabled)
                    LogUtils.logError("vindexbar_6.0.1.1_VThumbSelector", "getSimpledModePosition ex, ex=" + e.getMessage());
            }
            result[1] = simpledMode;
            return result;
        } catch (Exception e) {
            result[0] = -1000;
            result[1] = -1000;
            return result;
        }
    }

    /**
     * Calls SystemProperties.get by reflection; any failure, including a missing class, yields
     * defaultValue.
     */
    public static String getSystemProperty(String property, String defaultValue) {
        try {
            if (null == systemPropertyGetter) {
                Class clazz = Class.forName("android.os.SystemProperties");
                systemPropertyGetter = clazz.getMethod("get", String.class, String.class);
            }
            return (String) systemPropertyGetter.invoke((Object) null, property, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same height rule as updateTextMetrics but returned rather than stored, so onMeasure can ask
     * for the normal-mode height while simpled mode is active.
     */
    private float computeItemHeight(boolean simple) {
        if (!isSupportedRom(themeContext)) {
            return delegate.computeItemHeight(simple);
        }
        float currentDensity = getCurrentDensity();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float measuredTextHeight = (int) ((Math.abs(fm.leading + fm.ascent) + fm.descent));

        Context applicationContext = themeContext.getApplicationContext();
        WindowManager windowManager = ((WindowManager) (applicationContext != null ? applicationContext : themeContext).getSystemService(Context.WINDOW_SERVICE));
        int rotation = windowManager.getDefaultDisplay().getRotation();
        float defaultHeightNew = simple ? nightHeight : defaultHeight;
        if (rotation == 1 || rotation == 3) {
            defaultHeightNew = simple ? nightHeight : rotatedHeight;
        }
        float height = this.isCustomHeight() ? (simple ? 16.0F * currentDensity : getCustomHeight()) : defaultHeightNew;
        height = Math.max(height, measuredTextHeight);// 增大字号后需要将字号和滑动块的高度进行比较
        return height;
    }

    /**
     * Null or empty labels are hidden; the first item, the last item and the specialLabels entries
     * are shown; all others follow isFixed.
     */
    private boolean shouldShowItem(int position, int alatsize, AlphabetItem item) {
        if (!isSupportedRom(themeContext)) {
            return delegate.shouldShowItem(position, alatsize, item);
        }
        if (item != null && !TextUtils.isEmpty(item.getLabel())) {
            if ((position == 0) || (position == alatsize - 1) || specialLabels.contains(item.getLabel())) {// 首尾项和特殊字符永远显示
                return true;
            } else {
                return item.isFixed();
            }
        } else {
            return false;
        }
    }

    /**
     * Counts every backup item plus icons, unlike getVisibleCount, which counts the rows actually
     * drawn.
     */
    private int getItemCount() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getItemCount();
        }
        return alphabetBackup.size() + headerIcons.size() + footerIcons.size();
    }

    /**
     * When the Android 12 bold-text setting raises fontWeightAdjustment above 0, weight 700 wins
     * over any custom typeface; otherwise the custom typeface or weight 500 is used.
     */
    private void updateTypeface() {
        Typeface currentTypeface;
        boolean needHighTypeface = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S //Android12支持粗体
                && (themeContext.getResources().getConfiguration().fontWeightAdjustment > 0);
        // 如果开启了粗体设置，则默认走粗体;
        if (needHighTypeface) {
            currentTypeface = TypefaceUtils.getWeightTypeface(700);
        } else {
            //否则设置了自定义字体则走自定义，其他情况走标准字体
            currentTypeface = customTypeface != null ? customTypeface : TypefaceUtils.getWeightTypeface(500);
        }
        textPaint.setTypeface(currentTypeface);
    }

    /**
     * Regroups when the mode flips or when hasLimitDraw reports a new height limit; setSimpledMode
     * regroups only on a flip.
     */
    private void refreshSimpledMode(boolean autoSwitch, boolean hasLimitDraw) {
        if (!isSupportedRom(themeContext)) {
            delegate.refreshSimpledMode(autoSwitch, hasLimitDraw);
            return;
        }
        if (alphabetBackup == null) {
            return;
        }
        if (simpledMode != autoSwitch || hasLimitDraw) {// 模式切换或尺寸有变化时重新组合
            simpledMode = autoSwitch;
            updateTextMetrics();
            updateItems(autoSwitch);
        }
    }

    /**
     * Only isolated-resource setups reset colors here; the hover highlight takes the same color as
     * the thumb.
     */
    protected void applyDefaultColors() {
        if (!isSupportedRom(themeContext)) {
            delegate.applyDefaultColors();
            return;
        }
        if (isolateResource) {
            int textColorId = ThemeColorRes.textColorSecondary;
            int thumbColorId = ThemeColorRes.activeColorRom14;
            applyTextColor(ResUtils.getColor(themeContext, textColorId));
            activePaint.setColor(ResUtils.getColor(themeContext, thumbColorId));
            activeHoverPaint.setColor(ResUtils.getColor(themeContext, thumbColorId));
        }
    }

    /**
     * Rows on screen: alphabet entries, which are group rows in simpled mode, plus header and
     * footer icons.
     */
    protected int getVisibleCount() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getVisibleCount();
        }
        return alphabet.size() + headerIcons.size() + footerIcons.size();
    }

    /**
     * Sets needUpdate and asks for layout only when the view is VISIBLE; layoutThumb then
     * re-renders.
     */
    public void requestRefresh() {
        if (!isSupportedRom(themeContext)) {
            delegate.requestRefresh();
            return;
        }
        if (getVisibility() == View.VISIBLE) {
            this.needUpdate = true;
            this.requestLayout();
        }
    }

    /**
     * Indexes outside 0..getItemCount()-1 become -1 and are ignored. In simpled mode an index that
     * starts no group moves to the start of the group holding it, e.g. positions [0, 3, 4, 7] and
     * index 5 give 4.
     */
    protected void setActiveIndex(int index) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActiveIndex(index);
            return;
        }
        if (index < getItemCount() && index >= 0) {
        } else {//处理超出 itemCount 的情况
            index = -1;
        }
        int size = simpledPositions.size();

        if (simpledMode && !simpledPositions.contains(index)) {
            for (int i = 0; i < size; i++) {//中间位置对应到所在组的起始位置
                if (index > simpledPositions.get(i)) {
                    if (i != size - 1) {
                        if (index < simpledPositions.get(i + 1)) {
                            index = simpledPositions.get(i);
                        }
                    } else {
                        index = simpledPositions.get(i);
                    }
                }
            }
        }
        if (index >= 0 && index != activePosition) {
            activePosition = index;
            accessibilityPosition = index;
            needUpdate = true;
            this.requestLayout();
        }
    }

    /**
     * Under touch exploration, hover events go straight to the superclass so TalkBack handles
     * them. Otherwise the hovered row becomes hoverPosition, and invalidate leads through onDraw
     * to layoutThumb's hover render.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (!isSupportedRom(themeContext)) {
            delegate.dispatchHoverEvent(event);
            return super.dispatchHoverEvent(event);
        }
        talkBackActive = isTalkBackEnabled();
        if (talkBackActive) {
            if (LogUtils.debugEnabled)
                LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "In talkback mode, custom hover events are not executed");
            return super.dispatchHoverEvent(event);
        }
        float thumbTop = this.headerOffset + (float) this.getPaddingTop();
        if (getVisibleCount() <= 0 || itemHeight <= 0) {
            return super.dispatchHoverEvent(event);
        }
        // Rows are clamped into 0..getVisibleCount()-1, so hovering in the padding selects the
        // nearest end row.
        int touchIndex = (int) ((event.getY() - thumbTop) / itemHeight);
        if (touchIndex < 0) {
            touchIndex = 0;
        }
        if (touchIndex >= this.getVisibleCount()) {
            touchIndex = this.getVisibleCount() - 1;
        }
        int eventIndex = resolveTouchIndex(event, touchIndex, thumbTop)[0];
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                if (eventIndex >= 0 && eventIndex != hoverPosition) {
                    hoverActive = true;
                    invalidate();
                    hoverPosition = eventIndex;
                }
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                if (eventIndex >= 0 && eventIndex != hoverPosition) {
                    hoverPosition = eventIndex;
                    hoverActive = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // needUpdate makes the next layoutThumb render a frame without the hover
                // highlight.
                needUpdate = true;
                hoverActive = false;
                hoverPosition = -1;
                invalidate();
                break;
            default:
                if (LogUtils.debugEnabled) LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "event.getAction() nothing");
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * Parent interception is blocked from ACTION_DOWN and allowed again on ACTION_UP, so a
     * scrolling parent cannot take a drag that started on the bar.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isSupportedRom(themeContext)) {
            delegate.dispatchTouchEvent(event);
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true); //请求父类不要拦截
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false); //恢复父类拦截
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * VThemeIconUtils.applySystemColor picks which callback to run; each forwards to a method
     * here, and the ROM-specific system-color ones reach hooks that are empty in this class.
     */
    protected void updateThemeColor() {
        if (!isSupportedRom(themeContext)) {
            delegate.updateThemeColor();
            return;
        }
        VThemeIconUtils.applySystemColor(getContext(), followColorFlag, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float v) {
                setThumbSystemColorRom13AndLess(v);
            }

            @Override
            public void setViewDefaultColor() {
                applyDefaultColors();
            }

            @Override
            public void setMyDynamicColor() {
                setDynamicColor();
            }

            @Override
            public void setMyDynamicColorNightMode() {
                setDynamicColorNightMode();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] color) {
                setThumbSystemColorByDayModeRom14(color);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] color) {
                setThumbSystemColorNightModeRom14(color);
            }
        });
    }

    /**
     * Radius 1 when not following the system, otherwise the system radius; setThumbRadius only
     * acts on unsupported ROMs or in a subclass.
     */
    protected void updateThumbRadius() {
        if (!isSupportedRom(themeContext)) {
            delegate.updateThumbRadius();
            return;
        }
        if (!followRadius) {
            setThumbRadius(1);
        } else {
            setThumbRadius(VThemeIconUtils.getSystemRadius());
        }
    }

    /**
     * Y of the center of the active row, e.g. headerOffset 100, padding 8, itemHeight 40, row 3:
     * 108 + 120 + 20 = 248. In simpled mode the row is activePosition's index in simpledPositions;
     * a missing index gives -1 and falls to the first row.
     */
    protected int getActiveCenterY() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getActiveCenterY();
        }
        int intermediateThumb = (int) (this.headerOffset + (float) this.getPaddingTop());
        int thumbYCenter = 0;
        if (simpledMode) {
            int i = -1;
            try {
                // 组合后的显示位置
                i = simpledPositions.indexOf(activePosition);
            } catch (Exception e) {
                i = -1;
            }
            if (i > 0) {
                thumbYCenter = (int) ((float) intermediateThumb + i * itemHeight + itemHeight / 2);
            } else {
                thumbYCenter = (int) ((float) intermediateThumb + itemHeight / 2);
            }
        } else {
            if (activePosition > 0) {
                thumbYCenter = (int) ((float) intermediateThumb + activePosition * itemHeight + itemHeight / 2);
            } else {
                thumbYCenter = (int) ((float) intermediateThumb + itemHeight / 2);
            }
        }
        return thumbYCenter;
    }

    /**
     * Same computation as getActiveCenterY, but for hoverPosition.
     */
    protected int getActiveHoverCenterY() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getActiveHoverCenterY();
        }
        int intermediateThumb = (int) (this.headerOffset + (float) this.getPaddingTop());
        int thumbHCenter = 0;
        if (simpledMode) {
            int i = -1;
            try {
                // 组合后的显示位置
                i = simpledPositions.indexOf(hoverPosition);
            } catch (Exception e) {
                i = -1;
            }
            if (i > 0) {
                thumbHCenter = (int) ((float) intermediateThumb + i * itemHeight + itemHeight / 2);
            } else {
                thumbHCenter = (int) ((float) intermediateThumb + itemHeight / 2);
            }
        } else {
            if (hoverPosition > 0) {
                thumbHCenter = (int) ((float) intermediateThumb + hoverPosition * itemHeight + itemHeight / 2);
            } else {
                thumbHCenter = (int) ((float) intermediateThumb + itemHeight / 2);
            }
        }
        return thumbHCenter;
    }

    /**
     * 注意：这里返回的只是用于显示的列表，而非原始列表
     */
    public List<AlphabetItem> getAlphabet() {
        // The list field itself is returned, so any change to it changes what is drawn and
        // measured.
        if (!isSupportedRom(themeContext)) {
            return delegate.getAlphabet();
        }
        return alphabet;
    }

    /**
     * Positions passed to SlideListener callbacks and announcements index this list; it is the
     * field itself, not a copy.
     */
    public List<AlphabetItem> getAlphabetBackup() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getAlphabetBackup();
        }
        return alphabetBackup;
    }

    public int getAutoSwitchHeight() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getAutoSwitchHeight();
        }
        return autoSwitchHeight;
    }

    /**
     * Runs getDefaultDisplayDensity by reflection on every call while skipDefaultDensity is false.
     */
    protected float getCurrentDensity() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getCurrentDensity();
        }
        float defaultDensity = themeContext.getResources().getDisplayMetrics().density;
        // When skipDefaultDensity is false, the initial display density from reflection replaces
        // the current metrics if it is positive. Sizes then follow the device's default density
        // rather than a density changed by the user.
        if (!skipDefaultDensity) {
            float displayDensity = getDefaultDisplayDensity();
            if (displayDensity > 0) {
                defaultDensity = displayDensity;
            }
            if (LogUtils.debugEnabled)
                LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "default density = " + defaultDensity);
        }
        return defaultDensity;
    }

    public float getCustomHeight() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getCustomHeight();
        }
        return customHeight;
    }

    /**
     * Padded pixel height of the rows: all items outside simpled mode, only the drawn rows inside
     * it, e.g. 28 items × 40 + 8 + 8 = 1136.
     */
    public float getDrawHeight() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getDrawHeight();
        }
        float dockAllHeight = this.itemHeight * (float) this.getItemCount() + (float) this.getPaddingTop() + (float) this.getPaddingBottom();
        float dockLimitHeight = this.simpledMode ? this.itemHeight * (float) this.getVisibleCount() + (float) this.getPaddingTop() + (float) this.getPaddingBottom() : dockAllHeight;
        return dockLimitHeight;
    }

    public List<Bitmap> getFooter() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getFooter();
        }
        return footerIcons;
    }

    public List<Bitmap> getHeader() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getHeader();
        }
        return headerIcons;
    }

    public int getTextColor() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getTextColor();
        }
        return textPaint.getColor();
    }

    public float getTextSize() {
        if (!isSupportedRom(themeContext)) {
            return delegate.getTextSize();
        }
        return textPaint.getTextSize();
    }

    public int getToastIconPadding() {
        if (!isSupportedRom(themeContext)) {
            // With a null delegate on an unsupported ROM, the field value is returned.
            if (null != delegate) {
                return delegate.getToastIconPadding();
            }
        }
        return toastIconPadding;
    }

    /**
     * The value from ResUtils.getDimension is multiplied by scale and truncated to int; a failed
     * lookup is logged and gives 0.
     */
    protected int scaleDimension(int dimenId, float scale) {
        int scaleDimen = 0;
        try {
            scaleDimen = (int) (scale * ResUtils.getDimension(themeContext, dimenId));
        } catch (Exception e) {
            LogUtils.logException("vindexbar_6.0.1.1_VThumbSelector", "getStyleDimension", e);
        }
        return scaleDimen;
    }

    /**
     * Invalid ids fall back to defValueDp × scale, e.g. 16 × 2.75 = 44.
     */
    protected int getScaledStyleDimension(int dimenId, int defValueDp, float scale) {
        int scaleDimen = 0;
        try {
            if (ResUtils.isValidResId(dimenId)) {
                scaleDimen = (int) (scale * ResUtils.getDimension(themeContext, dimenId));
            } else {
                scaleDimen = (int) (defValueDp * scale);
            }
        } catch (Exception e) {
            LogUtils.logException("vindexbar_6.0.1.1_VThumbSelector", "getStyleDimension", e);
        }
        return scaleDimen;
    }


    /**
     * The superclass runs first on both ROM paths. Typeface, theme color and radius are reapplied
     * under the applied density, and an orientation change also forces a new bitmap through
     * bitmapDirty.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isSupportedRom(themeContext)) {
            delegate.onConfigurationChanged(newConfig);
            return;
        }
        int currentDpi = DensityUtils.applyDensityDpi(themeContext, new DensityUtils.DensityCallback() {
            @Override
            public void onDensityChanged(float streeDensity) {
                density = streeDensity;
            }
        });
        updateTypeface();//update typeface
        if (orientation != newConfig.orientation) {
            bitmapDirty = true;
            needUpdate = true;
            invalidate();
            orientation = newConfig.orientation;
        }
        updateThemeColor();
        updateThumbRadius();
        DensityUtils.restoreDensityDpi(themeContext, currentDpi);
    }

    /**
     * The superclass draws the current bitmap first; layoutThumb may then render a new one and
     * hand it to setImageBitmap.
     */
    protected void onDraw(Canvas canvas) {
        ViewUtils.setCanvasDrawMode(canvas, 0);
        super.onDraw(canvas);
        this.layoutThumb(canvas.getWidth(), canvas.getHeight(), 1);
    }

    /**
     * accessibilityPosition is clamped into the backup range in place before its label is read.
     * Reporting the SeekBar class and both scroll actions lets accessibility services treat the
     * bar as adjustable, with the actions handled in performAccessibilityAction.
     */
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (!isSupportedRom(themeContext)) {
            delegate.onInitializeAccessibilityNodeInfo(info);
            return;
        }
        String labelMsg = "";
        if (this.alphabetBackup != null && this.alphabetBackup.size() > 0) {
            if (this.accessibilityPosition < 0) {
                this.accessibilityPosition = 0;
            }

            if (this.accessibilityPosition >= this.alphabetBackup.size()) {
                this.accessibilityPosition = this.alphabetBackup.size() - 1;
            }

            labelMsg = this.alphabetBackup.get(this.accessibilityPosition).getLabel();
            if ("#".equals(labelMsg)) {
                labelMsg = ResUtils.getString(themeContext, ToastResIds.toastRadiusRes);
            }
        }
        info.setContentDescription(labelMsg);

        // 支持自定义角色描述
        Bundle extras = info.getExtras();
        String roleDescription = TextUtils.isEmpty(customRoleDescription)
                ? getResources().getString(ToastResIds.toastPaddingRes) : customRoleDescription;
        extras.putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
        info.setScrollable(true);
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);//向前移动动作
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);//向后移动动作
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);

    }

    /**
     * Passes the laid-out width and height as type 2, so the canvas-size correction in layoutThumb
     * is skipped.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isSupportedRom(themeContext)) {
            delegate.onLayout(changed, left, top, right, bottom);
            return;
        }
        this.layoutThumb(right - left, bottom - top, 2);
    }

    /**
     * The first super call fills in the measured size from the specs. The rest chooses simpled or
     * normal mode from that height, grows width and height when the specs allow, and applies the
     * result as EXACTLY specs.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isSupportedRom(themeContext)) {
            float[] measuredSize = delegate.measureThumb(widthMeasureSpec, heightMeasureSpec);
            // The delegate's size is applied as exact specs, overriding the first measurement.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) measuredSize[0], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) measuredSize[1], View.MeasureSpec.EXACTLY));
            return;
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        float measuredWidth = (float) this.getMeasuredWidth();
        float measuredHeight = (float) this.getMeasuredHeight();

        // Refreshes itemHeight for the current mode before any comparison below.
        updateTextMetrics();

        float normalItemHeight = this.computeItemHeight(false);// 以普通模式的item高度计算

        // e.g. with autoSwitchHeight 3000 and a measured 900, the bar becomes simpled with
        // limitHeight 900; a height that fits every normal row restores normal mode.
        if (autoSwitchEnabled) {
            if (measuredHeight <= 0.0F) {
                this.limitHeight = 0.0F;
                this.setSimpledMode(false);
            } else if (this.autoSwitchHeight > 0 && measuredHeight < (float) this.autoSwitchHeight) {
                // Regrouping only happens again when the limit changed or the mode flips, which
                // keeps repeated measure passes cheap.
                boolean hasLimitChanged = measuredHeight != this.limitHeight;
                this.limitHeight = measuredHeight;
                this.refreshSimpledMode(true, hasLimitChanged);
            } else if (measuredHeight < normalItemHeight * (float) this.getItemCount() + (float) this.getPaddingTop() + (float) this.getPaddingBottom()) {
                boolean hasLimitChanged = measuredHeight != this.limitHeight;
                this.limitHeight = measuredHeight;
                this.refreshSimpledMode(true, hasLimitChanged);
            } else {
                this.limitHeight = 0.0F;
                this.setSimpledMode(false);
            }
        } else {
            this.limitHeight = 0.0F;
            this.setSimpledMode(false);
            // Without auto switching, a short bar is made tall enough for every normal row plus
            // padding.
            if (measuredHeight < this.getItemCount() * normalItemHeight + (float) this.getPaddingTop() + (float) this.getPaddingBottom()) {
                measuredHeight = normalItemHeight * (float) this.getItemCount() + (float) this.getPaddingTop() + (float) this.getPaddingBottom();
            }
        }

        // Width grows to the widest current row label or the highlight width, whichever is larger,
        // plus horizontal padding.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            int maxTextWidth = 0;

            for (Iterator<AlphabetItem> alphabetIterator = this.alphabet.iterator(); alphabetIterator.hasNext(); ) {
                AlphabetItem alphabetItem = alphabetIterator.next();
                String text;
                if (alphabetItem != null && !TextUtils.isEmpty(alphabetItem.getLabel())) {
                    text = alphabetItem.getLabel();
                } else {
                    text = "";
                }

                maxTextWidth = (maxTextWidth < (int) this.textPaint.measureText(text)) ? (int) this.textPaint.measureText(text) : maxTextWidth;
            }

            maxTextWidth = (maxTextWidth < this.activeWidth) ? (int) this.activeWidth : maxTextWidth;
            float contentWidth = (float) (maxTextWidth + (this.getPaddingLeft() + this.getPaddingRight()));
            measuredWidth = (contentWidth > measuredWidth) ? contentWidth : measuredWidth;
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            // A zero height outside EXACTLY mode becomes the padded content height, clamped to
            // getMaxHeight and getMinimumHeight.
            if (measuredHeight == 0.0F) {
                int contentHeight = (int) (this.itemHeight * this.getItemCount() + (float) this.getPaddingTop() + (float) this.getPaddingBottom());
                if (contentHeight > this.getMaxHeight()) {
                    contentHeight = this.getMaxHeight();
                } else if (contentHeight < this.getMinimumHeight()) {
                    contentHeight = this.getMinimumHeight();
                }

                measuredHeight = (float) contentHeight;
            }
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec((int) measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Returns false only for an ACTION_DOWN outside the rows, so such a gesture reaches other
     * views; after that every event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSupportedRom(themeContext)) {
            return delegate.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float downTop = this.headerOffset + (float) this.getPaddingTop();
            if (event.getY() < downTop) {
                return false;
            }

            // e.g. top 108, 20 rows of 40: an ACTION_DOWN is accepted only for y from 108 to 908.
            if (event.getY() > downTop + (float) (this.getVisibleCount() - 1) * this.itemHeight + this.itemHeight) {
                return false;
            }
        }

        float thumbTop = this.headerOffset + (float) this.getPaddingTop();

        if (this.getVisibleCount() > 0 && this.itemHeight > 0.0F) {
            // Row index clamped into the drawn rows, so a drag beyond either end keeps selecting
            // the end row.
            int touchIndex = (int) ((event.getY() - thumbTop) / this.itemHeight);
            touchIndex = touchIndex < 0 ? 0 : touchIndex;
            touchIndex = (touchIndex >= this.getVisibleCount()) ? (this.getVisibleCount() - 1) : touchIndex;
            float itemCenterY;
            // Center of the touched row, passed to notifyTouchPosition.
            if (touchIndex <= 0) {
                itemCenterY = thumbTop + this.itemHeight / 2.0F;
            } else {
                itemCenterY = thumbTop + (float) touchIndex * this.itemHeight + this.itemHeight / 2.0F;
            }

            int[] positions = this.resolveTouchIndex(event, touchIndex, thumbTop);
            int realPosition = positions[0];
            int simpledpisition = positions[1];
            this.touchY = event.getY();
            int action = event.getAction();
            // -1000 skips all callbacks; negative positions are also dropped for ACTION_DOWN.
            if (realPosition != -1000 && (realPosition >= 0 || action != MotionEvent.ACTION_DOWN)) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The haptic setting defaults to 1 (on) when it is absent.
                        hapticEnabled = Settings.System.getInt(themeContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
                        if (lraSupported && hapticEnabled)
                            this.vibrate();
                        if (slideListener != null) {
                            slideListener.onSlideStart(this, simpledpisition);
                        }
                        // Only ACTION_DOWN sets activePosition outside the listener block below.
                        if (realPosition >= 0 && (realPosition != activePosition)) {
                            activePosition = realPosition;
                            accessibilityPosition = simpledpisition;
                            needUpdate = true;
                            invalidate(); // Redraw thumb.
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        if (realPosition >= 0 && (realPosition != activePosition)) {
                            needUpdate = true;
                            invalidate(); // Redraw thumb.
                        }
                        // A change in either the group start or the finer position counts.
                        boolean changed = (realPosition >= 0 && (realPosition != activePosition)) || (simpledpisition >= 0 &&
                                (simpledpisition != accessibilityPosition));
                        // activePosition and accessibilityPosition only advance inside this block,
                        // so without a SlideListener they keep their ACTION_DOWN values.
                        if (slideListener != null && changed) {
                            if (getImportantForAccessibility() != IMPORTANT_FOR_ACCESSIBILITY_NO && isTalkBackEnabled()) {
                                // 播报需要在同一个回调中，否则快速切换时会漏播
                                announcePosition(simpledpisition);
                            }
                            slideListener.onSlideChanged(this, simpledpisition);
                            activePosition = realPosition;
                            accessibilityPosition = simpledpisition;
                            if (lraSupported && hapticEnabled)
                                this.vibrate();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The highlight is redrawn and touching is cleared, so setActivePostion
                        // from outside works again.
                        touching = false;
                        needUpdate = true;
                        invalidate(); // Redraw thumb.
                        SlideListener listener = slideListener;
                        if (listener != null) {
                            listener.onSlideEnd(this);
                        }
                        break;
                    default:
                        if (LogUtils.debugEnabled)
                            LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "event.getAction() nothing");
                }
            }
            // Called for every event past the ACTION_DOWN check, including ones with -1000
            // positions.
            this.notifyTouchPosition(event, realPosition, simpledpisition, itemCenterY);
        }

        return true;

    }

    /**
     * Colors change only when autoNightMode is on and the context is in night mode;
     * VThemeIconUtils then maps them.
     */
    protected int adaptColor(Context context, int color) {
        if (!isSupportedRom(themeContext)) {
            return delegate.adaptColor(context, color);
        }
        if (!this.autoNightMode) {
            return color;
        }
        if (!VThemeIconUtils.isNightMode(context)) {
            return color;
        }
        return VThemeIconUtils.getNightModeColor(color);
    }

    /**
     * Disabled views refuse every action. SCROLL_BACKWARD moves one item down the backup list and
     * SCROLL_FORWARD one item up; both report true even at either end, where nothing moves.
     */
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!isSupportedRom(themeContext)) {
            delegate.performAccessibilityAction(action, arguments);
            return super.performAccessibilityAction(action, arguments);
        }
        if (!this.isEnabled()) {
            return false;
        } else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD.getId()) {
            if (accessibilityPosition < alphabetBackup.size() - 1) {
                ++accessibilityPosition;
                if (LogUtils.debugEnabled)
                    LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "ACTION_SCROLL_BACKWARD");
                // setActivePostion then announcePosition: the highlight moves, and the
                // announcement also fires the slide listener and haptics.
                setActivePostion(accessibilityPosition);
                announcePosition(accessibilityPosition);
            }

            return true;
        } else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD.getId()) {
            if (accessibilityPosition > 0) {
                --accessibilityPosition;
                if (LogUtils.debugEnabled)
                    LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "ACTION_SCROLL_FORWARD");
                setActivePostion(accessibilityPosition);
                announcePosition(accessibilityPosition);
            }

            return true;
        } else {
            return super.performAccessibilityAction(action, arguments);
        }
    }

    /**
     * Plain flag read on supported ROMs; see customHeightEnabled.
     */
    public boolean isCustomHeight() {
        if (!isSupportedRom(themeContext)) {
            return delegate.isCustomHeight();
        }
        return customHeightEnabled;
    }

    /**
     * Takes a color value and re-renders through requestRefresh.
     */
    public void setActiveColor(int color) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActiveColor(color);
            return;
        }
        this.activePaint.setColor(color);
        this.requestRefresh();
    }

    /**
     * Pixel value used as is, with no density scaling; setActiveRadius and setActiveWidth work the
     * same way.
     */
    public void setActiveHeight(int height) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActiveHeight(height);
            return;
        }
        this.activeHeight = (float) height;
        this.requestRefresh();
    }

    /**
     * Entry point for outside position updates, e.g. from a scrolling list.
     */
    public void setActivePostion(int position) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActivePostion(position);
            return;
        }
        if (LogUtils.debugEnabled)
            LogUtils.logDebug("vindexbar_6.0.1.1_VThumbSelector", "setActivePostion=" + position + ", isTouching=" + touching);
        // Updates are dropped while touching is true, so only the drag moves the highlight until
        // ACTION_UP or ACTION_CANCEL.
        if (!touching)
            setActiveIndex(position);
    }

    public void setActiveRadius(int aradius) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActiveRadius(aradius);
            return;
        }
        this.activeRadius = (float) aradius;
        this.requestRefresh();
    }

    public void setActiveWidth(int awidth) {
        if (!isSupportedRom(themeContext)) {
            delegate.setActiveWidth(awidth);
            return;
        }
        this.activeWidth = (float) awidth;
        this.requestRefresh();
    }

    /**
     * Each string gets a new AlphabetItem shared by alphabet and alphabetBackup. A null list
     * leaves both empty.
     */
    public void setAlphabet(List<String> alphabetList) {
        if (!isSupportedRom(themeContext)) {
            delegate.setAlphabet(alphabetList);
            return;
        }
        alphabet.clear();
        alphabetBackup.clear();
        if (alphabetList != null) {

            int size = alphabetList.size();

            for (int i = 0; i < size; ++i) {
                AlphabetItem item = new AlphabetItem(alphabetList.get(i), false);
                boolean visible = this.shouldShowItem(i, size, item);
                item.setVisible(visible);
                alphabet.add(item);
                alphabetBackup.add(item);
            }
        }

        // The mode is reset without regrouping; if the bar is still too short, the next onMeasure
        // flips it back and updateItems regroups the new items.
        this.simpledMode = false;
        this.requestRefresh();

    }

    /**
     * Uses the caller's AlphabetItem objects directly and overwrites their visibility flags.
     */
    public void setAlphabetContent(List<AlphabetItem> alphabetList) {
        if (!isSupportedRom(themeContext)) {
            delegate.setAlphabetContent(alphabetList);
            return;
        }
        alphabet.clear();
        alphabetBackup.clear();
        if (alphabetList != null) {
            int size = alphabetList.size();
            for (int i = 0; i < size; ++i) {
                AlphabetItem item = alphabetList.get(i);
                boolean visible = this.shouldShowItem(i, size, item);
                item.setVisible(visible);
                alphabet.add(item);
                alphabetBackup.add(item);
            }
        }
        this.simpledMode = false;
        this.requestRefresh();
    }

    public void setAutoAdaptNightMode(boolean adapt) {
        if (!isSupportedRom(themeContext)) {
            delegate.setAutoAdaptNightMode(adapt);
            return;
        }
        this.autoNightMode = adapt;
    }

    /**
     * Pixel value; it takes effect at the next onMeasure, since no layout is requested here.
     */
    public void setAutoSwitchHeight(int height) {
        if (!isSupportedRom(themeContext)) {
            delegate.setAutoSwitchHeight(height);
            return;
        }
        this.autoSwitchHeight = height;
    }

    public void setCusRolDes(String cusRolDes) {
        if (!isSupportedRom(themeContext)) {
            delegate.setCusRolDes(cusRolDes);
            return;
        }
        customRoleDescription = cusRolDes;
    }

    /**
     * Read only by onMeasure; no layout is requested here.
     */
    public void setEnableAutoSwitchMode(boolean enable) {
        if (!isSupportedRom(themeContext)) {
            delegate.setEnableAutoSwitchMode(enable);
            return;
        }
        this.autoSwitchEnabled = enable;
    }

    @Deprecated
    public void setFollowSystemScaling(boolean enable) {
    }

    /**
     * Reapplies the theme colors at once; the bitmap is not re-rendered here.
     */
    public void setFollowColor(boolean follow) {
        if (!isSupportedRom(themeContext)) {
            delegate.setFollowColor(follow);
            return;
        }
        followColorFlag = follow;
        updateThemeColor();
    }

    /**
     * The radius is reapplied under the applied density, as in the constructor.
     */
    public void setFollowRadius(boolean follow) {
        if (!isSupportedRom(themeContext)) {
            delegate.setFollowRadius(follow);
            return;
        }
        int currentDpi = DensityUtils.applyDensityDpi(themeContext, new DensityUtils.DensityCallback() {
            @Override
            public void onDensityChanged(float streeDensity) {
                density = streeDensity;
            }
        });
        this.followRadius = follow;
        updateThumbRadius();
        DensityUtils.restoreDensityDpi(themeContext, currentDpi);
    }

    /**
     * The new offset is computed at the next layoutThumb render.
     */
    public void setGravity(int gravity) {
        if (!isSupportedRom(themeContext)) {
            delegate.setGravity(gravity);
            return;
        }
        this.gravity = gravity;
        int visible = getVisibility();
        if (visible == View.VISIBLE) {
            this.needUpdate = true;
            this.requestLayout();
        }
    }

    /**
     * Pixel height for header and footer icons; with a null delegate on an unsupported ROM the
     * field is set. Nothing is re-rendered here, and setHeaderFooterIconW works the same way.
     */
    public void setHeaderFooterIconH(float height) {
        if (!isSupportedRom(themeContext)) {
            if (null != delegate) {
                delegate.setHeaderFooterIconH(height);
                return;
            }
        }
        this.iconHeight = height;
    }

    public void setHeaderFooterIconW(float width) {
        if (!isSupportedRom(themeContext)) {
            if (null != delegate) {
                delegate.setHeaderFooterIconW(width);
                return;
            }
        }
        this.iconWidth = width;
    }

    public void setNeedUpdate(boolean need) {
        if (!isSupportedRom(themeContext)) {
            delegate.setNeedUpdate(need);
            return;
        }
        this.needUpdate = need;
    }

    /**
     * Forwards only on unsupported ROMs; on supported ones the listener is not stored.
     */
    public void setOnSimpleChangedListener(SimpleChangedListener listener) {
        if (!isSupportedRom(themeContext)) {
            delegate.setOnSimpleChangedListener(listener);
        }
    }

    /**
     * The parameter is the requested mode, not the field of the same name, which stays unchanged.
     * Items regroup only when the mode actually changes.
     */
    public void setSimpledMode(boolean autoSwitchEnabled) {
        if (!isSupportedRom(themeContext)) {
            delegate.setSimpledMode(autoSwitchEnabled);
            return;
        }
        if (this.alphabetBackup == null) {
            return;
        }
        if (this.simpledMode != autoSwitchEnabled) {
            this.simpledMode = autoSwitchEnabled;
            updateTextMetrics();
            this.updateItems(autoSwitchEnabled);
        }

    }

    public void setSlideListener(SlideListener listener) {
        if (!isSupportedRom(themeContext)) {
            delegate.setSlideListener(listener);
            return;
        }
        this.slideListener = listener;
    }

    public void setTextColor(int colorValue) {
        if (!isSupportedRom(themeContext)) {
            delegate.setTextColor(colorValue);
            return;
        }
        applyTextColor(colorValue);
        this.requestRefresh();
    }

    /**
     * Pixel size; itemHeight is recomputed so larger text gets taller rows.
     */
    public void setTextSize(float textSize) {
        if (!isSupportedRom(themeContext)) {
            delegate.setTextSize(textSize);
            return;
        }
        textPaint.setTextSize(textSize);
        // 更新itemHeight
        updateTextMetrics();
        this.requestRefresh();
    }

    /**
     * Empty for supported ROMs unless a subclass overrides it.
     */
    protected void setThumbRadius(int radius) {
        if (!isSupportedRom(themeContext)) {
            delegate.setThumbRadius(radius);
        }
    }

    /**
     * Empty in this class; updateThemeColor routes the ROM 14 day-mode system colors here.
     */
    protected void setThumbSystemColorByDayModeRom14(int[] color) {
    }

    protected void setThumbSystemColorNightModeRom14(int[] color) {
    }

    protected void setThumbSystemColorRom13AndLess(float value) {
    }

    /**
     * Stores the color and marks it as set for subclasses, then reruns the theme color selection.
     */
    public void setToastBgColor(int color) {
        if (!isSupportedRom(themeContext)) {
            delegate.setToastBgColor(color);
            return;
        }
        this.toastBgColor = color;
        this.toastBgColorSet = true;
        this.updateThemeColor();
    }

    /**
     * On unsupported ROMs the value is forwarded and also stored, because no return follows the
     * forward.
     */
    public void setToastIconPadding(int toastIconPadding) {
        if (!isSupportedRom(themeContext)) {
            if (null != delegate) {
                delegate.setToastIconPadding(toastIconPadding);
            }
        }
        this.toastIconPadding = toastIconPadding;
    }

    /**
     * Stored so that updateTypeface keeps it across configuration changes, unless the bold-text
     * setting is on.
     */
    public void setTypeface(Typeface typeface) {
        if (!isSupportedRom(themeContext)) {
            delegate.setTypeface(typeface);
            return;
        }
        // 记录用户自定义字体
        customTypeface = typeface;
        textPaint.setTypeface(customTypeface);
        updateTextMetrics();
        this.requestRefresh();
    }

    /**
     * True only when accessibility is on with touch exploration, which is how TalkBack-style
     * services run.
     */
    boolean isTalkBackEnabled() {
        if (!isSupportedRom(themeContext)) {
            return delegate.isTalkBackEnabled();
        }
        AccessibilityManager accessibilityManager = (AccessibilityManager) themeContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }


    /**
     * Hook run on every handled touch; in this class it acts only on unsupported ROMs by
     * forwarding to a non-null delegate.
     */
    protected void notifyTouchPosition(MotionEvent event, int position, int simpledpisition, float itemCenterY) {
        if (!isSupportedRom(themeContext)) {
            if (null != delegate) {
                delegate.notifyTouchPosition(event, position, simpledpisition, itemCenterY);
            }
        }
    }

    /**
     * Text and thumb colors come from the system color scheme; nothing is re-rendered here.
     */
    protected void setDynamicColor() {
        int textColor = VThemeIconUtils.getSystemColor(themeContext, VThemeIconUtils.colorScheme,
                VThemeIconUtils.textColorKey);
        int thumbColor = VThemeIconUtils.getSystemColor(themeContext, VThemeIconUtils.colorScheme,
                VThemeIconUtils.thumbColorKey);
        applyTextColor(textColor);
        activePaint.setColor(thumbColor);
    }

    /**
     * Same as setDynamicColor, but the thumb color uses the night-mode key.
     */
    protected void setDynamicColorNightMode() {
        int textColor = VThemeIconUtils.getSystemColor(themeContext, VThemeIconUtils.colorScheme,
                VThemeIconUtils.textColorKey);
        int thumbColor = VThemeIconUtils.getSystemColor(themeContext, VThemeIconUtils.colorScheme,
                VThemeIconUtils.thumbNightColorKey);
        applyTextColor(textColor);
        activePaint.setColor(thumbColor);
    }
}
