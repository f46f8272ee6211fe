/*
 * Places a VTabLayout beside a horizontal row of up to three icon buttons inside a blur-capable
 * RelativeLayout. initView builds everything: the tab layout and the icon container are placed
 * against each other by id rules, and the icons start hidden. setFirstIcon and the related setters
 * show an icon, load and tint its drawable and size it to the tab height. Background color, icon
 * color and icon heights are recomputed on configuration changes, and hover targets follow icon
 * visibility. Two accessibility delegates share clickTimestamp to hand focus back to the tab
 * layout. When the constructor gets null attributes, initView is skipped and must be called before
 * any method that touches the tab layout or icons.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.blur.view.BlurRelativeLayout;

import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.DisplayUtils;
import com.torviria.core.utils.DrawableUtils;
import com.torviria.core.utils.HoverUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.StyleUtils;
import com.torviria.core.utils.ThemeUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.tabs.internal.BaseTabLayout;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SingleScene;

import java.util.HashMap;
import java.util.Set;

public class VTabLayoutWithIcon extends BlurRelativeLayout {
    private VTabLayout tabLayout;
    private ImageView firstIconView;
    private ImageView secondIconView;
    private ImageView thirdIconView;
    private HoverEffect hoverEffect;
    /**
     * Last seen configuration orientation; onConfigurationChanged compares against it so icon
     * heights are recomputed only on a real change.
     */
    private int orientation;
    private int iconPaddingStart;
    private int tabIconMargin;
    private int tabMinWidth;
    private int tabMaxWidth;
    private int iconPaddingEnd;
    private int tabIconPadding;
    /**
     * Attribute id whose color paints this layout's background; initView and setCardStyle switch
     * it between the card and normal background attributes.
     */
    private int backgroundColorResId;
    /**
     * Drawable ids of the shown icons, where 0 means never set. onConfigurationChanged skips any
     * icon whose id is 0.
     */
    private int firstIconResId;
    private int secondIconResId;
    private int thirdIconResId;
    /**
     * Resolved from TabAttrRes.iconColor in initView and again on every uiMode change, then
     * written into every tag entry when an icon is drawn.
     */
    private int iconColor;
    /**
     * uiMode the icons were last tinted for; onConfigurationChanged compares against it to spot a
     * mode change.
     */
    private int currentUiMode;
    /**
     * Read from the tab layout in initView; when false, setCoordinatorOffsetChanged only logs.
     */
    private boolean isCollapsingTabLayout;
    private LinearLayout iconContainer;
    /**
     * Icon widths at the collapsed and expanded ends of the coordinator scroll, loaded by
     * updateIconSizes from phone or tablet dimensions.
     */
    private float collapsedWidth;
    private float expandedWidth;

    protected int tabLayoutType;

    private Context themedContext;
    private boolean followNightMode = false;
    /**
     * elapsedRealtime of the last event type 65536 sent by an icon, or 0. The icon delegates write
     * it; the tab layout delegate reads and clears it.
     */
    private long clickTimestamp = 0;
    /**
     * Field initializers run after the super constructor, so getContext is already set here. When
     * this is true, no background color is ever painted.
     */
    private boolean blurEnabled = BlurUtils.isBlurSupported(getContext()) && BlurUtils.isBlurEnabled();
    /**
     * Maps a tag name to a color, one map per icon. Entries added by the WithTags setters are
     * never removed and are recolored every time that icon is drawn.
     */
    private HashMap firstIconTags = new HashMap();
    private HashMap secondIconTags = new HashMap();
    private HashMap thirdIconTags = new HashMap();
    private final StringBuilder textBuilder = new StringBuilder();
    private boolean isCardStyle = false;
    private boolean isTablet;

    public VTabLayoutWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Preset to 10, then replaced in initView by the tab layout's own type.
        this.tabLayoutType = 10;
        this.themedContext = ResMapManager.byRomVer(context);
        this.followNightMode = ThemeUtils.isFollowNightMode(this.themedContext);
        this.isTablet = StyleUtils.isTablet();
        // Without attributes no views are built, and tabLayout and the icon views stay null until
        // initView runs. The style attribute falls back to tabStyleNormal.
        if (attrs != null) {
            int style = attrs.getAttributeResourceValue(null, "style", TabStyleRes.tabStyleNormal);
            initView(style);
        }
    }

    /**
     * Runs only for tab layout type 10. The height is the tab layout's dp height for the current
     * orientation in pixels, plus its top and bottom padding, minus 0.66 dp. Example: 48 dp at
     * density 3 is 144 px; adding 6 px padding on each side gives 156 px, and subtracting about 2
     * px leaves about 154 px. New style with type 10 uses a fixed dimension instead. Each icon's
     * vertical padding is zeroed.
     */
    private void updateIconsHeight() {
        if (this.tabLayout.getTabLayoutType() == 10) {
            int height = DisplayUtils.dpToPx(this.tabLayout.getHeightForOrientation(this.orientation));
            int paddingAll = this.tabLayout.getPaddingTop() + this.tabLayout.getPaddingBottom() + height;
            int fixTabHeight = paddingAll - ResUtils.dp2px(0.66f);
            if (StyleUtils.isNewStyle(this.themedContext) && this.tabLayoutType == 10) {
                fixTabHeight = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.iconHeightNewStyle);
            }
            ImageView imageView = this.firstIconView;
            if (imageView != null) {
                imageView.setPaddingRelative(imageView.getPaddingStart(), 0, this.firstIconView.getPaddingEnd(), 0);
                ViewGroup.LayoutParams lp = this.firstIconView.getLayoutParams();
                lp.height = fixTabHeight;
                this.firstIconView.setLayoutParams(lp);
            }
            ImageView imageView2 = this.secondIconView;
            if (imageView2 != null) {
                imageView2.setPaddingRelative(imageView2.getPaddingStart(), 0, this.secondIconView.getPaddingEnd(), 0);
                ViewGroup.LayoutParams lp2 = this.secondIconView.getLayoutParams();
                lp2.height = fixTabHeight;
                this.secondIconView.setLayoutParams(lp2);
            }
            ImageView imageView3 = this.thirdIconView;
            if (imageView3 != null) {
                imageView3.setPaddingRelative(imageView3.getPaddingStart(), 0, this.thirdIconView.getPaddingEnd(), 0);
                ViewGroup.LayoutParams lp3 = this.thirdIconView.getLayoutParams();
                lp3.height = fixTabHeight;
                this.thirdIconView.setLayoutParams(lp3);
            }
        }
    }

    private float interpolate(float from, float to, double progress) {
        float diff = to - from;
        float result = ((float) (diff * progress)) + to;
        if (result < from) {
            return from;
        }
        if (result > to) {
            return to;
        }
        return result;
    }

    /**
     * On event type 65536 from the icon, stores the current time; on type 32768, clears it to 0.
     * The superclass call runs first, so the event is still sent.
     */
    private void attachClickTimer(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                super.sendAccessibilityEventUnchecked(host, event);
                if (event.getEventType() == 65536) {
                    VTabLayoutWithIcon.this.clickTimestamp = SystemClock.elapsedRealtime();
                } else if (event.getEventType() == 32768) {
                    VTabLayoutWithIcon.this.clickTimestamp = 0L;
                }
            }
        });
    }

    /**
     * When any child of the tab layout asks to send event type 32768, this measures the time since
     * an icon last stamped clickTimestamp and clears the stamp. A gap under 20 ms calls
     * requestEndFocus2. Example: a stamp at 10000 ms and an event at 10012 ms give 12 ms and
     * trigger the call. With no stamp the gap equals the whole elapsedRealtime, so nothing
     * happens. The parent's result is returned unchanged.
     */
    private void attachAccessibilityDelegate(final VTabLayout layout) {
        layout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                boolean result = super.onRequestSendAccessibilityEvent(host, child, event);
                if (32768 == event.getEventType()) {
                    long timeGap = SystemClock.elapsedRealtime() - VTabLayoutWithIcon.this.clickTimestamp;
                    VTabLayoutWithIcon.this.clickTimestamp = 0L;
                    if (timeGap < 20) {
                        layout.requestEndFocus2();
                    }
                    if (LogUtils.isDebug) {
                        LogUtils.info("VTabLayoutWithIcon", "onRequestSendAccessibilityEvent(), time gap:" + timeGap);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Uses the isTablet value captured in the constructor to pick tablet or phone dimensions for
     * both widths.
     */
    private void updateIconSizes() {
        this.expandedWidth = ResUtils.getDimension(this.themedContext, this.isTablet ? TabDimenRes.iconWidthTablet : TabDimenRes.iconWidth);
        this.collapsedWidth = ResUtils.getDimension(this.themedContext, this.isTablet ? TabDimenRes.iconCollapsedWidthTablet : TabDimenRes.iconCollapsedWidth);
    }

    /**
     * Uses the system display density, not the themed context's, and rounds to the nearest dp; for
     * example, 144 px at density 3.0 gives 48 dp.
     */
    private int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Loads a new drawable on each call. In new style with at least one tag, every tag's value is
     * overwritten with the given color before DrawableUtils.applyColors applies the map; otherwise
     * the drawable is shown as loaded. Replacing values of existing keys is not a structural
     * change, so the put inside the keySet loop does not break the iteration.
     */
    private void applyIconDrawable(int iconDrawRes, HashMap tags, int color, ImageView imageView) {
        Drawable icon = this.themedContext.getResources().getDrawable(iconDrawRes);
        if (StyleUtils.isNewStyle(this.themedContext) && tags.size() > 0) {
            for (String key : (Set<String>) tags.keySet()) {
                tags.put(key, Integer.valueOf(color));
            }
            icon = DrawableUtils.applyColors(icon, tags);
        }
        imageView.setImageDrawable(icon);
    }

    /**
     * Changes only the width and skips icons without layout params; setCoordinatorOffsetChanged
     * calls it as the layout collapses.
     */
    private void setIconsWidth(int width) {
        ImageView imageView = this.firstIconView;
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                this.firstIconView.setLayoutParams(layoutParams);
            }
        }
        ImageView imageView2 = this.secondIconView;
        if (imageView2 != null) {
            ViewGroup.LayoutParams layoutParams2 = imageView2.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.width = width;
                this.secondIconView.setLayoutParams(layoutParams2);
            }
        }
        ImageView imageView3 = this.thirdIconView;
        if (imageView3 != null) {
            ViewGroup.LayoutParams layoutParams3 = imageView3.getLayoutParams();
            if (layoutParams3 != null) {
                layoutParams3.width = width;
                this.thirdIconView.setLayoutParams(layoutParams3);
            }
        }
    }

    /**
     * Does nothing without hover support, a hover effect or a target. A target with visibility 0
     * gets a square hover area whose side is the smaller of its dp width and height. Before the
     * first layout, the size falls back to the layout-param values. Example: params of 144 by 168
     * px at density 3 give 48 by 56 dp, so the side is 48. If either side is below 1 dp, nothing
     * is registered. Any other visibility clears the target's hover targets.
     */
    private void updateHoverTarget(View target) {
        if (HoverUtils.isHoverSupported() && this.hoverEffect != null && target != null) {
            if (target.getVisibility() == 0) {
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                int width = target.getWidth();
                if (width < 1 && lp.width > 0) {
                    width = lp.width;
                }
                int height = target.getHeight();
                if (height < 1 && lp.height > 0) {
                    height = lp.height;
                }
                int dpWidth = pxToDp(width);
                int dpHeight = pxToDp(height);
                if (dpWidth >= 1 && dpHeight >= 1) {
                    this.hoverEffect.addHoverTarget(target, new SingleScene(), Math.min(dpWidth, dpHeight), Math.min(dpWidth, dpHeight), 8);
                    this.hoverEffect.updateTargetsPosition(target);
                } else {
                    return;
                }
            } else {
                this.hoverEffect.clearTargetsByParent(target);
                this.hoverEffect.updateTargetsPosition(target);
            }
        }
    }

    public ImageView getFirstIconView() {
        return this.firstIconView;
    }

    @Deprecated
    public View getMaskView() {
        return null;
    }

    public ImageView getSecondIconView() {
        return this.secondIconView;
    }

    public ImageView getThirdIconView() {
        return this.thirdIconView;
    }

    public VTabLayout getVTabLayout() {
        return this.tabLayout;
    }

    /**
     * An orientation change re-runs updateIconsHeight, because the tab height depends on
     * orientation. A uiMode change repaints the background when blur is off and reloads the icon
     * color. It then redraws each icon with visibility 0 and a nonzero drawable id, and stores the
     * new uiMode so the same mode is not handled twice.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int i = this.orientation;
        int i2 = newConfig.orientation;
        if (i != i2) {
            this.orientation = i2;
            updateIconsHeight();
        }
        if (this.currentUiMode != newConfig.uiMode) {
            if (!this.blurEnabled) {
                setBackgroundColorResId(this.backgroundColorResId);
            }
            this.iconColor = ResUtils.getColor(this.themedContext, TabAttrRes.iconColor);
            ImageView imageView = this.firstIconView;
            if (imageView != null && imageView.getVisibility() == 0 && this.firstIconResId != 0) {
                applyIconDrawable(this.firstIconResId, this.firstIconTags, this.iconColor, this.firstIconView);
            }
            ImageView imageView2 = this.secondIconView;
            if (imageView2 != null && imageView2.getVisibility() == 0 && this.secondIconResId != 0) {
                applyIconDrawable(this.secondIconResId, this.secondIconTags, this.iconColor, this.secondIconView);
            }
            ImageView imageView3 = this.thirdIconView;
            if (imageView3 != null && imageView3.getVisibility() == 0 && this.thirdIconResId != 0) {
                applyIconDrawable(this.thirdIconResId, this.thirdIconTags, this.iconColor, this.thirdIconView);
            }
            this.currentUiMode = newConfig.uiMode;
        }
    }

    /**
     * Must run once, before any setter that touches the tab layout or icons. It builds the tab
     * layout with the given style, then the icon container with its three hidden icons, then wires
     * the accessibility delegates and sets the background.
     */
    public void initView(int style) {
        this.orientation = this.themedContext.getResources().getConfiguration().orientation;
        VTabLayout vTabLayout = new VTabLayout(this.themedContext, null, 0, style);
        this.tabLayout = vTabLayout;
        vTabLayout.setId(TabIdRes.tabLayout);
        setImportantForAccessibility(2);
        this.tabLayout.setImportantForAccessibility(1);
        ViewUtils.bindParent(this.tabLayout, this);
        this.isCollapsingTabLayout = this.tabLayout.isCollapsingTabLayout();
        this.tabLayoutType = this.tabLayout.getTabLayoutType();
        if (LogUtils.isDebug) {
            LogUtils.debug("VTabLayoutWithIcon", "initView isCollapsingTabLayout:" + this.isCollapsingTabLayout + ", mTabLayoutType:" + this.tabLayoutType);
        }
        RelativeLayout.LayoutParams lp = new BlurRelativeLayout.BlurLayoutParams(-1, -2);
        lp.addRule(20);
        // The tab layout's own background color, system color, blur and background are all
        // switched off, so only this outer layout paints a background.
        this.tabLayout.setBackgroundColorResId(0);
        this.tabLayout.setFollowSystemBackgroundColor(false);
        this.tabLayout.setBlurEnable(false);
        this.tabLayout.setBackground(null);
        addView(this.tabLayout, lp);
        this.currentUiMode = this.themedContext.getResources().getConfiguration().uiMode;
        // Card style is read back from the tab layout, so the background attribute matches what
        // the tab layout reports as active.
        this.isCardStyle = this.tabLayout.isCardColorActive();
        this.backgroundColorResId = this.isCardStyle ? TabAttrRes.cardBackgroundColor : TabAttrRes.backgroundColor;
        // The container height is the tab layout's dp height for this orientation in pixels, plus
        // its top and bottom padding.
        int tabLayutHeight = ResUtils.dpToPixels(this.tabLayout.getHeightForOrientation(this.orientation));
        int tabLayoutHeight2 = tabLayutHeight + this.tabLayout.getPaddingTop() + this.tabLayout.getPaddingBottom();
        int paddingVal = ResUtils.getDimensionPixelSize(this.themedContext, StyleUtils.isTablet() ? TabDimenRes.iconPaddingTablet : TabDimenRes.iconPadding);
        this.iconPaddingStart = paddingVal;
        this.iconPaddingEnd = paddingVal;
        int containerMargin = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.iconContainerMargin);
        this.tabIconPadding = containerMargin;
        this.tabIconMargin = containerMargin;
        updateIconSizes();
        this.tabMinWidth = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.tabMinWidth);
        this.tabMaxWidth = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.tabMaxWidth);
        LinearLayout linearLayout = new LinearLayout(this.themedContext);
        this.iconContainer = linearLayout;
        linearLayout.setId(TabIdRes.iconContainer);
        this.iconContainer.setOrientation(0);
        RelativeLayout.LayoutParams containerParams = new BlurRelativeLayout.BlurLayoutParams(-2, tabLayoutHeight2);
        if (this.tabLayout.getTabLayoutType() == 10) {
            containerParams.rightMargin = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.iconContainerMargin);
        }
        this.iconContainer.setGravity(StyleUtils.isNewStyle(this.themedContext) ? 80 : 16);
        // lp is the same object already passed to addView for the tab layout, so this rule lands
        // on the tab layout's params after it was added.
        lp.addRule(16, TabIdRes.iconContainer);
        int innerHeight = tabLayoutHeight2;
        // Same new-style override as updateIconsHeight, so the first icon height matches later
        // recalculations.
        if (StyleUtils.isNewStyle(this.themedContext) && this.tabLayoutType == 10) {
            innerHeight = ResUtils.getDimensionPixelSize(this.themedContext, TabDimenRes.iconHeightNewStyle);
        }
        this.iconColor = ResUtils.getColor(this.themedContext, TabAttrRes.iconColor);
        ImageView imageView = new ImageView(this.themedContext);
        this.firstIconView = imageView;
        ViewUtils.initIconView(imageView);
        this.firstIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.firstIconView.setId(TabIdRes.firstIcon);
        this.firstIconView.setPaddingRelative(this.iconPaddingStart, 0, this.iconPaddingEnd, 0);
        this.firstIconView.setVisibility(View.GONE);
        ViewUtils.setViewSize(this.firstIconView, (int) this.expandedWidth, innerHeight, 3);
        BlurRelativeLayout.BlurLayoutParams firstParams = new BlurRelativeLayout.BlurLayoutParams((int) this.expandedWidth, innerHeight);
        ImageView imageView2 = new ImageView(this.themedContext);
        this.secondIconView = imageView2;
        ViewUtils.initIconView(imageView2);
        this.secondIconView.setId(TabIdRes.secondIcon);
        this.secondIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.secondIconView.setPaddingRelative(this.iconPaddingStart, 0, this.iconPaddingEnd, 0);
        this.secondIconView.setVisibility(View.GONE);
        BlurRelativeLayout.BlurLayoutParams secondParams = new BlurRelativeLayout.BlurLayoutParams((int) this.expandedWidth, innerHeight);
        ImageView imageView3 = new ImageView(this.themedContext);
        this.thirdIconView = imageView3;
        ViewUtils.initIconView(imageView3);
        this.thirdIconView.setId(TabIdRes.thirdIcon);
        this.thirdIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.thirdIconView.setPaddingRelative(this.iconPaddingStart, 0, this.iconPaddingEnd, 0);
        this.thirdIconView.setVisibility(View.GONE);
        BlurRelativeLayout.BlurLayoutParams param3 = new BlurRelativeLayout.BlurLayoutParams((int) this.expandedWidth, innerHeight);
        // The icons are added third, second, first, so the first icon is the last child of the row
        // and sits at its end.
        this.iconContainer.addView(this.thirdIconView, param3);
        this.iconContainer.addView(this.secondIconView, secondParams);
        this.iconContainer.addView(this.firstIconView, firstParams);
        ViewUtils.bindParent(this.iconContainer, this);
        this.firstIconView.setFocusable(true);
        this.secondIconView.setFocusable(true);
        this.thirdIconView.setFocusable(true);
        containerParams.addRule(21);
        containerParams.addRule(8, TabIdRes.tabLayout);
        addView(this.iconContainer, containerParams);
        attachClickTimer(this.firstIconView);
        attachClickTimer(this.secondIconView);
        attachClickTimer(this.thirdIconView);
        attachAccessibilityDelegate(this.tabLayout);
        // Runs only after the icons exist, because it resizes them.
        updateIconsHeight();
        // hoverEffect is null at this point unless setHoverEffect ran earlier; setHoverEffect
        // passes its value on to the tab layout later.
        this.tabLayout.setHoverEffect(this.hoverEffect);
        // With blur on, no background color is painted.
        if (!this.blurEnabled) {
            LogUtils.debug("VTabLayoutWithIcon", "initView: mIsBlurEnable = false");
            setBackgroundColorResId(this.backgroundColorResId);
        }
    }

    /**
     * Always stores the id, so onConfigurationChanged and setCardStyle can reuse it, but paints
     * nothing while the layout follows night mode or blur is enabled.
     */
    public void setBackgroundColorResId(int resId) {
        this.backgroundColorResId = resId;
        if (this.followNightMode || this.blurEnabled) {
            return;
        }
        int backgroundColor = ResUtils.getColor(this.themedContext, resId);
        if (LogUtils.isDebug) {
            LogUtils.debug("VTabLayoutWithIcon", "setBackgroundColorResId color: #" + Integer.toHexString(backgroundColor));
        }
        setBackgroundColor(backgroundColor);
    }

    /**
     * The requested style is passed down, but the background follows isCardColorActive as read
     * back from the tab layout.
     */
    public void setCardStyle(boolean cardStyle) {
        if (LogUtils.isDebug) {
            LogUtils.debug("VTabLayoutWithIcon", "setCardStyle:" + cardStyle);
        }
        this.tabLayout.setCardStyle(cardStyle);
        this.isCardStyle = this.tabLayout.isCardColorActive();
        int i = this.isCardStyle ? TabAttrRes.cardBackgroundColor : TabAttrRes.backgroundColor;
        this.backgroundColorResId = i;
        setBackgroundColorResId(i);
    }

    /**
     * Only collapsing tab layouts react. The progress is forwarded to the tab layout, and all
     * three icons are resized to a width computed from collapsedWidth and expandedWidth.
     */
    public void setCoordinatorOffsetChanged(float progress) {
        if (!this.isCollapsingTabLayout) {
            LogUtils.debug("VTabLayoutWithIcon", "setCoordinatorOffsetChanged isCollapsingTabLayout = false");
        } else if (this.tabLayout != null) {
            float currentWidth = interpolate(this.collapsedWidth, this.expandedWidth, progress);
            this.tabLayout.setCoordinatorOffsetChanged(progress);
            setIconsWidth((int) currentWidth);
        }
    }

    public void setFirstIconListener(View.OnClickListener listener) {
        this.firstIconView.setOnClickListener(listener);
    }

    /**
     * Returns early when the visibility is unchanged, so hover targets are updated only on a real
     * change.
     */
    public void setFirstIconVisible(int visible) {
        if (this.firstIconView.getVisibility() == visible) {
            return;
        }
        this.firstIconView.setVisibility(visible);
        updateHoverTarget(this.firstIconView);
    }

    /**
     * Stores the effect, passes it to the tab layout, and registers or clears each icon as a hover
     * target according to its current visibility.
     */
    public void setHoverEffect(HoverEffect hoverEffect) {
        this.hoverEffect = hoverEffect;
        BaseTabLayout baseTabLayout = this.tabLayout;
        if (baseTabLayout != null) {
            baseTabLayout.setHoverEffect(hoverEffect);
        }
        updateHoverTarget(this.firstIconView);
        updateHoverTarget(this.secondIconView);
        updateHoverTarget(this.thirdIconView);
    }

    public void setOnTabButtonClickListener(OnTabButtonClickListener listener) {
    }

    public void setSecondIconListener(View.OnClickListener listener) {
        this.secondIconView.setOnClickListener(listener);
    }

    public void setSecondIconVisible(int visible) {
        if (this.secondIconView.getVisibility() == visible) {
            return;
        }
        this.secondIconView.setVisibility(visible);
        updateHoverTarget(this.secondIconView);
    }

    /**
     * Icon heights include the tab layout's padding, so they are recomputed after each padding
     * change.
     */
    public void setTabLayoutPaddingBottom(int padding) {
        this.tabLayout.setPadding(this.tabLayout.getPaddingStart(), this.tabLayout.getPaddingTop(), this.tabLayout.getPaddingEnd(), padding);
        updateIconsHeight();
    }

    public void setTabLayoutPaddingTop(int padding) {
        this.tabLayout.setPadding(this.tabLayout.getPaddingStart(), padding, this.tabLayout.getPaddingEnd(), this.tabLayout.getPaddingBottom());
        updateIconsHeight();
    }

    public void setThirdIconIconListener(View.OnClickListener listener) {
        this.thirdIconView.setOnClickListener(listener);
    }

    public void setThirdIconVisible(int visible) {
        if (this.thirdIconView.getVisibility() == visible) {
            return;
        }
        this.thirdIconView.setVisibility(visible);
        updateHoverTarget(this.thirdIconView);
    }

    public void setFirstIcon(int resId, String iconDescription) {
        setFirstIconWithTags(resId, iconDescription, null);
    }

    /**
     * The icon is made visible first; then its drawable id is stored for uiMode redraws, the tags
     * are added with the current icon color and the drawable is applied. Tags from earlier calls
     * stay in the map, so each call can only add tags. A click listener is installed only when
     * none exists, and setting it makes the icon clickable.
     */
    public void setFirstIconWithTags(int resId, String iconDescription, String[] tags) {
        setFirstIconVisible(0);
        this.firstIconResId = resId;
        if (tags != null) {
            for (String tag : tags) {
                this.firstIconTags.put(tag, Integer.valueOf(this.iconColor));
            }
        }
        applyIconDrawable(resId, this.firstIconTags, this.iconColor, this.firstIconView);
        this.firstIconView.setContentDescription(iconDescription);
        updateIconsHeight();
        if (!this.firstIconView.hasOnClickListeners()) {
            this.firstIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No tab button listener is kept, so nothing is dispatched.
                }
            });
        }
    }

    public void setSecondIcon(int resId, String iconDescription) {
        setSecondIconWithTags(resId, iconDescription, null);
    }

    /**
     * Same steps as setFirstIconWithTags, applied to the second icon's view, drawable id and tag
     * map.
     */
    public void setSecondIconWithTags(int resId, String iconDescription, String[] tags) {
        setSecondIconVisible(0);
        this.secondIconResId = resId;
        if (tags != null) {
            for (String tag : tags) {
                this.secondIconTags.put(tag, Integer.valueOf(this.iconColor));
            }
        }
        applyIconDrawable(resId, this.secondIconTags, this.iconColor, this.secondIconView);
        this.secondIconView.setContentDescription(iconDescription);
        updateIconsHeight();
        if (!this.secondIconView.hasOnClickListeners()) {
            this.secondIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No tab button listener is kept, so nothing is dispatched.
                }
            });
        }
    }

    public interface OnTabButtonClickListener {
    }
}
