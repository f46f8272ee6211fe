// Stands in for the maker's UI library base tab layout (com.torviria.widget.tabs.internal.BaseTabLayout),
// the superclass of VTabLayout: a horizontal strip of tabs with a selection indicator.
package com.torviria.widget.tabs.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bbkcalculator.R;
import com.torviria.core.utils.VDeviceUtils;
import com.vivo.widget.hover.HoverEffect;

import effect.EffectDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs sit in a horizontal strip inside a scroll view. Selecting a tab (by tap or in code) tells
 * the listeners (unselected, then selected, or reselected), marks the views selected and moves the
 * indicator under the selected tab.
 */
public abstract class BaseTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;

    /** Raised by a subclass once a text size animation has run. */
    public static boolean textSizeAnimationStarted = false;

    protected Context hostContext;
    protected int tabLayoutType = 10;
    protected int tabLayoutArea = 100;
    protected float normalTextSize;
    protected float selectedTextSize;
    protected float normalTextSizeSp;
    protected float selectedTextSizeSp;
    protected float textSizeMax;
    protected float textSizeMid;
    protected float textSizeMin;
    protected int normalTextColor;
    protected int selectedTextColor;
    protected int selectedIndicatorColor;
    protected int indicatorColor;
    protected int tabIndicatorColor;
    protected int indicatorHeight;
    protected int tabMinHeight = -1;
    protected int tabHorizontalPadding;
    protected int maxTabWidth;
    protected int baseIndicatorOffsetY;
    protected int baseAnimationDuration = 250;
    protected int screenOrientation;
    protected int themeIcon;
    protected int tabAmbientLightId;
    protected float indicatorRadiusStart = -1f;
    protected float indicatorRadiusEnd = -1f;
    protected boolean isGlobalTheme = false;
    protected boolean useCustomTabItems = false;
    protected boolean isCollapsingTabLayout = false;
    protected boolean selectionLocked = false;
    protected boolean isTabletMode;
    protected boolean followSystemFillet = false;
    protected boolean followSystemColor = false;
    protected boolean textEllipsizeInitialized = false;
    protected boolean tabsChanged = false;
    protected boolean tabAdded = false;
    protected boolean isTabWidthLimited = false;
    protected EffectDrawable tabAmbientDrawable;
    protected EffectDrawable tabBorderDrawable;
    protected int[] innerBorderEffectColors;
    protected com.torviria.widget.tabs.TabInteractionHelper tabInteractionHelper;
    protected final IndicatorDrawer indicatorDrawer;

    private final TabStrip tabStrip;
    private final List<TabItem> tabs = new ArrayList<>();
    private final List<TabSelectedListener> selectedListeners = new ArrayList<>();
    private TabItem selectedTab;
    private ColorStateList tabTextColors;
    private boolean tabAnimEnabled = true;
    private boolean lightEffectEnabled;
    private int defaultHeightPx = -1;
    private int tabPaddingBottom = -1;
    private int tabBackgroundColor;
    private HoverEffect hoverEffect;
    private boolean initFinished;

    public interface TabSelectedListener {
        void onTabSelected(TabItem tab);

        void onTabUnselected(TabItem tab);

        void onTabReselected(TabItem tab);
    }

    public BaseTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        hostContext = context;
        isTabletMode = VDeviceUtils.isPad();
        normalTextColor = context.getColor(R.color.vtab_normal_text_color);
        selectedTextColor = context.getColor(R.color.vtab_selected_text_color);
        indicatorColor = context.getColor(R.color.vtab_indicator_color);
        selectedIndicatorColor = indicatorColor;
        tabIndicatorColor = indicatorColor;
        indicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.vtab_indicator_height_max);
        tabHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.vtab_tab_padding);
        maxTabWidth = context.getResources().getDimensionPixelSize(R.dimen.vtab_tab_max_width);
        tabTextColors = createColorStateList(normalTextColor, selectedTextColor);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        super.addView(tabStrip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorDrawer = new IndicatorDrawer();
    }

    /** Text colours: selected state to the selected colour, anything else to the normal one. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_selected}, {}
        }, new int[]{selectedColor, normalColor});
    }

    // ---- construction hooks of the subclass ----

    protected void initLayout() {
        tabStrip.setMinimumHeight(tabMinHeight > 0 ? tabMinHeight : 0);
    }

    protected void initStyle() {
        tabStrip.setIndicatorColor(selectedIndicatorColor);
        tabStrip.setIndicatorHeight(indicatorHeight);
    }

    protected void initState() {
        tabAnimEnabled = true;
    }

    protected void finishInit() {
        initFinished = true;
        initTextEllipsize();
    }

    /**
     * Empty in this stub, so finishInit sets no ellipsis unless a subclass overrides this method;
     * setTextViewEllipsize is the stub's only ellipsis code.
     */
    protected void initTextEllipsize() {
    }

    protected void resetTabLayout() {
        scrollTo(0, 0);
        tabStrip.moveIndicatorTo(getSelectedTabPosition(), false);
    }

    protected void onNightModeChanged(int nightMode) {
        updateTabsState();
        tabStrip.invalidate();
    }

    public int getTabLayoutType() {
        return tabLayoutType;
    }

    public boolean isCollapsingTabLayout() {
        return isCollapsingTabLayout;
    }

    // ---- tabs ----

    public TabItem newTab() {
        return new TabItem(this);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public TabItem getTabAt(int index) {
        return (index < 0 || index >= tabs.size()) ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    /**
     * Fixed in this stub: every layout reports MODE_SCROLLABLE, whatever it was built with.
     */
    public int getTabMode() {
        return MODE_SCROLLABLE;
    }

    public long getScrollDuration() {
        return baseAnimationDuration;
    }

    /** Adds the tab at the end; selects it when asked. */
    public void addTabItem(TabItem tab, boolean setSelected) {
        tab.position = tabs.size();
        tabs.add(tab);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabStrip.addView(tab.view, lp);
        updateTabView(tab);
        tabsChanged = true;
        if (setSelected) {
            selectTabItem(tab);
        } else {
            tab.view.setSelected(false);
        }
    }

    public void addTabSelectedListener(TabSelectedListener listener) {
        if (listener != null && !selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        for (TabItem tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
        tabsChanged = true;
    }

    /**
     * Selects the tab: listeners hear unselected for the old and selected for the new tab (or
     * reselected), views get their selected state, the indicator moves and the strip scrolls.
     */
    public void selectTabItem(TabItem tab) {
        if (tab == null || tab.parent != this) {
            return;
        }
        TabItem previous = selectedTab;
        if (previous == tab) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        updateTabsState();
        tabStrip.moveIndicatorTo(tab.position, tabAnimEnabled && isLaidOut());
        scrollToTabPosition(tab.position);
        if (previous != null) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabUnselected(previous);
            }
        }
        for (int i = selectedListeners.size() - 1; i >= 0; i--) {
            selectedListeners.get(i).onTabSelected(tab);
        }
    }

    /** Marks every tab view (and its custom view) selected or not. */
    public void updateTabsState() {
        for (TabItem tab : tabs) {
            boolean selected = tab == selectedTab;
            tab.view.setSelected(selected);
            if (tab.customView != null) {
                tab.customView.setSelected(selected);
            }
        }
    }

    /**
     * In this stub, positionOffset and updateIndicatorPosition are ignored, so the indicator jumps
     * to the whole position and does not follow a partial swipe. When updateSelectedText is true,
     * updateTabsState marks the views from selectedTab, not from position.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText,
                                  boolean updateIndicatorPosition) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        tabStrip.moveIndicatorTo(position, false);
        scrollToTabPosition(position);
        if (updateSelectedText) {
            updateTabsState();
        }
    }

    public void updateIndicatorPosition(int position) {
        tabStrip.moveIndicatorTo(position, false);
    }

    /** Scrolls so that the tab is centred, as far as the strip allows. */
    public void scrollToTabPosition(int position) {
        TabItem tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        View v = tab.view;
        int target = v.getLeft() + v.getWidth() / 2 - getWidth() / 2;
        if (tabAnimEnabled) {
            smoothScrollTo(Math.max(0, target), 0);
        } else {
            scrollTo(Math.max(0, target), 0);
        }
    }

    public boolean isTabAnimEnabled() {
        return tabAnimEnabled;
    }

    public void setTabAnimEnabled(boolean enabled) {
        tabAnimEnabled = enabled;
    }

    // ---- sizes and paddings ----

    /** Height of the bar without padding, in dp. */
    public void setDefaultHeight(int heightDp) {
        defaultHeightPx = heightDp < 0 ? -1 : Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (defaultHeightPx > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    defaultHeightPx + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Horizontal padding of every tab, and the minimum tab height (ignored when negative). */
    public void setTabPadding(int horizontalPadding, int minHeight) {
        tabHorizontalPadding = horizontalPadding;
        if (minHeight >= 0) {
            tabMinHeight = minHeight;
        }
        for (TabItem tab : tabs) {
            updateTabView(tab);
        }
    }

    public void setTabPaddingBottom(int paddingBottom) {
        tabPaddingBottom = paddingBottom;
        for (TabItem tab : tabs) {
            updateTabView(tab);
        }
    }

    public void setTabLayoutPadding(int start, int end) {
        setPaddingRelative(start, getPaddingTop(), end, getPaddingBottom());
    }

    public void setTabLayoutPaddingEnd(int end) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), end, getPaddingBottom());
    }

    /** Re-applies padding, minimum height and background to the tab's view. */
    public void updateTabView(TabItem tab) {
        if (tab == null) {
            return;
        }
        View v = tab.view;
        v.setPaddingRelative(tabHorizontalPadding, v.getPaddingTop(), tabHorizontalPadding,
                tabPaddingBottom >= 0 ? tabPaddingBottom : v.getPaddingBottom());
        if (tabMinHeight > 0) {
            v.setMinimumHeight(tabMinHeight);
        }
        if (tabBackgroundColor != 0) {
            v.setBackgroundColor(tabBackgroundColor);
        }
    }

    public void setTabBackgroundColor(int color) {
        tabBackgroundColor = color;
        for (TabItem tab : tabs) {
            updateTabView(tab);
        }
    }

    // ---- indicator and colours ----

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        tabStrip.setIndicatorHeight(height);
    }

    public void setSelectedTabIndicatorColor(int color) {
        selectedIndicatorColor = color;
        tabStrip.setIndicatorColor(color);
    }

    public void setTabTextColors(ColorStateList colors) {
        tabTextColors = colors;
        for (TabItem tab : tabs) {
            TextView tv = tab.view.getTextView();
            if (tv != null && colors != null) {
                tv.setTextColor(colors);
            }
        }
    }

    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    /**
     * In this stub the flag is only stored and the strip redrawn; no drawing code reads it, so no
     * light effect appears.
     */
    public void setLightEffectEnable(boolean enable) {
        lightEffectEnabled = enable;
        tabStrip.invalidate();
    }

    /**
     * Only stored in this stub; no code here reads the hover effect.
     */
    public void setHoverEffect(HoverEffect hoverEffect) {
        this.hoverEffect = hoverEffect;
    }

    // ---- text helpers for the subclass ----

    /** Base styling of a tab label: its selected state and the text colours. */
    protected void updateTextViewStyle(TextView textView, boolean isSelected) {
        if (textView != null) {
            textView.setSelected(isSelected);
            if (tabTextColors != null) {
                textView.setTextColor(tabTextColors);
            }
        }
    }

    /** Readies a label for a size animation: normal size, and the state it animates to. */
    protected void prepareTextViewStyle(TextView textView, boolean selected) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize > 0 ? normalTextSize : textView.getTextSize());
            textView.setSelected(selected);
        }
    }

    /** Label widths {at the selected size, at the normal size}, padding included. */
    protected float[] getTextWidths(TextView textView, float normalSize, float selectedSize) {
        Paint paint = new Paint(textView.getPaint());
        CharSequence text = textView.getText() == null ? "" : textView.getText();
        int padding = textView.getPaddingLeft() + textView.getPaddingRight();
        paint.setTextSize(selectedSize);
        float selectedWidth = paint.measureText(text, 0, text.length()) + padding;
        paint.setTextSize(normalSize);
        float normalWidth = paint.measureText(text, 0, text.length()) + padding;
        return new float[]{selectedWidth, normalWidth};
    }

    protected boolean isRtlLayout(TextView textView) {
        return textView != null && textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Long labels end in an ellipsis, limited to the maximum tab width when limits apply. */
    protected void setTextViewEllipsize(TabItem tab) {
        if (tab == null) {
            return;
        }
        TextView tv = tab.view.getTextView();
        if (tv == null) {
            return;
        }
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        if (isTabWidthLimited && maxTabWidth > 0) {
            tv.setMaxWidth(maxTabWidth);
        }
    }

    // ---- nested types ----

    /** One tab: its position, text or custom view, and the view shown in the strip. */
    public static class TabItem {
        public final TabItemView view;
        final BaseTabLayout parent;
        int position = -1;
        private CharSequence text;
        View customView;
        private boolean selectAnimSkipped;
        private boolean ellipsizeIgnored;

        TabItem(BaseTabLayout parent) {
            this.parent = parent;
            this.view = new TabItemView(parent.getContext(), this);
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.selectTabItem(this);
        }

        public CharSequence getText() {
            if (text == null && view.getTextView() != null) {
                return view.getTextView().getText();
            }
            return text;
        }

        public TabItem setText(CharSequence text) {
            this.text = text;
            view.update();
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public TabItem setCustomView(View customView) {
            this.customView = customView;
            view.update();
            return this;
        }

        public boolean isSelectAnimSkipped() {
            return selectAnimSkipped;
        }

        /**
         * The stub's selection code never reads this flag, so selectTabItem animates the indicator
         * whenever animation is enabled and the layout has been laid out, whether or not the flag
         * is set.
         */
        public void setSelectAnimSkipped(boolean skipped) {
            selectAnimSkipped = skipped;
        }

        /**
         * Always false in this stub, since nothing sets ellipsizeIgnored.
         */
        public boolean isEllipsizeIgnored() {
            return ellipsizeIgnored;
        }

        public void setLayoutDirection(int direction) {
            view.setLayoutDirection(direction);
        }
    }

    /** View of a tab in the strip: the custom view, or a plain label with the tab's text. */
    public static class TabItemView extends LinearLayout {
        private final TabItem tab;
        private TextView defaultTextView;

        TabItemView(Context context, TabItem tab) {
            super(context);
            this.tab = tab;
            setGravity(android.view.Gravity.CENTER);
            setOrientation(HORIZONTAL);
            setClickable(true);
            setFocusable(true);
            setOnClickListener(v -> tab.select());
        }

        void update() {
            removeAllViews();
            if (tab.customView != null) {
                if (tab.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tab.customView.getParent()).removeView(tab.customView);
                }
                addView(tab.customView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                tab.customView.setSelected(isSelected());
            } else {
                if (defaultTextView == null) {
                    defaultTextView = new TextView(getContext());
                    defaultTextView.setGravity(android.view.Gravity.CENTER);
                    defaultTextView.setSingleLine(true);
                }
                defaultTextView.setText(tab.text);
                if (tab.parent.tabTextColors != null) {
                    defaultTextView.setTextColor(tab.parent.tabTextColors);
                }
                if (tab.parent.normalTextSize > 0) {
                    defaultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab.parent.normalTextSize);
                }
                addView(defaultTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            setContentDescription(tab.getText());
        }

        /** The label: the custom view itself, the label of a custom tab item, or the plain label. */
        public TextView getTextView() {
            View custom = tab.customView;
            if (custom instanceof TextView) {
                return (TextView) custom;
            }
            if (custom instanceof com.torviria.widget.tabs.TabItemView) {
                return ((com.torviria.widget.tabs.TabItemView) custom).getTextView();
            }
            return custom == null ? defaultTextView : null;
        }
    }

    /** Corner radius of the strip's indicator. */
    public class IndicatorDrawer {
        public void setSelectedIndicatorRadius(float radius) {
            tabStrip.indicatorRadius = radius;
            tabStrip.invalidate();
        }
    }

    /** Row of tab views that draws the indicator under the selected one. */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private int indicatorHeightPx;
        private float indicatorRadius = -1f;
        private float indicatorLeft = -1f;
        private float indicatorRight = -1f;
        private int targetPosition = -1;
        private ValueAnimator animator;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        void setIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            invalidate();
        }

        void setIndicatorHeight(int height) {
            indicatorHeightPx = height;
            invalidate();
        }

        /** Indicator span under a tab: its label's width, centred in the tab. */
        private float[] spanOf(int position) {
            if (position < 0 || position >= getChildCount()) {
                return null;
            }
            View child = getChildAt(position);
            float left = child.getLeft();
            float right = child.getRight();
            TabItem tab = tabs.get(position);
            TextView tv = tab.view.getTextView();
            if (tv != null && tv.getWidth() > 0) {
                float center = (left + right) / 2f;
                float half = Math.min(tv.getWidth(), right - left) / 2f;
                left = center - half;
                right = center + half;
            }
            return new float[]{left, right};
        }

        void moveIndicatorTo(int position, boolean animate) {
            targetPosition = position;
            float[] span = spanOf(position);
            if (span == null) {
                invalidate();
                return;
            }
            if (animator != null) {
                animator.cancel();
            }
            if (!animate || indicatorLeft < 0) {
                indicatorLeft = span[0];
                indicatorRight = span[1];
                invalidate();
                return;
            }
            final float startLeft = indicatorLeft;
            final float startRight = indicatorRight;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(baseAnimationDuration);
            animator.addUpdateListener(a -> {
                float f = (float) a.getAnimatedValue();
                indicatorLeft = startLeft + (span[0] - startLeft) * f;
                indicatorRight = startRight + (span[1] - startRight) * f;
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (targetPosition < 0) {
                targetPosition = getSelectedTabPosition();
            }
            if (animator == null || !animator.isRunning()) {
                float[] span = spanOf(targetPosition);
                if (span != null) {
                    indicatorLeft = span[0];
                    indicatorRight = span[1];
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (indicatorHeightPx <= 0 || indicatorLeft < 0 || indicatorRight <= indicatorLeft) {
                return;
            }
            // tab item views (TabItemView) draw their own indicator
            TabItem selected = selectedTab;
            if (selected != null && selected.customView instanceof com.torviria.widget.tabs.TabItemView) {
                return;
            }
            float bottom = getHeight() - baseIndicatorOffsetY;
            rect.set(indicatorLeft, bottom - indicatorHeightPx, indicatorRight, bottom);
            float radius = indicatorRadius >= 0 ? indicatorRadius : indicatorHeightPx / 2f;
            canvas.drawRoundRect(rect, radius, radius, indicatorPaint);
        }
    }
}
