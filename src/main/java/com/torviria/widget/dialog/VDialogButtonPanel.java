/*
 * Lays out dialog buttons as a horizontal row or a vertical stack, choosing between them from the
 * available width, how far the button text wraps, how many buttons are visible and whether the
 * full-screen style was applied. onMeasure drives the choice. On the feature/OS7 path it only sets
 * each VButton's minimum width from the display size. Otherwise it measures every visible button's
 * text in a scratch TextView at half the panel width and calls applyOrientation(true, ...) when
 * needed. applyOrientation saves each button's original margins, weight, gravity and padding in
 * buttonStates before clearing them, so the OS6 horizontal branch of onMeasure can put them back.
 * The divider between children is resized from a dimension attribute at construction and on
 * configuration change.
 */
package com.torviria.widget.dialog;

import overscroll.ButtonDimens;
import app.overscroll.StyleableAttrs;
import app.overscroll.VDialogUtils;
import overscroll.ViewIds;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.button.VButton;

import java.util.HashMap;
import java.util.Map;

public class VDialogButtonPanel extends LinearLayout {
    /**
     * Set once by applyFullScreenStyle and never cleared. Once set, onMeasure stops tracking
     * lastWidth, and on the non-feature path it switches to vertical on every measure.
     */
    private boolean styleApplied;
    /**
     * Width spec size from the previous measure pass. Starting at -1 means the first pass counts
     * as a growth, so a panel that is already vertical is first reset to horizontal and then
     * re-evaluated.
     */
    private int lastWidth = -1;
    private int minimumHeight = 0;
    private int dividerRes = 0;
    private GradientDrawable divider = null;
    /**
     * Filled from the default display in onMeasure and reused on every pass. If the display query
     * throws, both points keep their previous values, which start at 0,0.
     */
    private final Point realSize = new Point();
    private final Point screenSize = new Point();
    /**
     * Read only by the compact-width test in onMeasure. Set through setFullScreenStyle.
     */
    private boolean fullScreen = true;
    private boolean isVos = false;
    private final boolean isPad = DeviceUtils.isPad();
    private final WindowManager windowManager;
    /**
     * Maps a child index (boxed Integer) to the ButtonLayoutState captured the first time that
     * child was made vertical. Later vertical switches do not overwrite an entry.
     */
    private final Map buttonStates;
    /**
     * Scratch view used only to measure button text in onMeasure, sized at an at-most width to
     * count how many lines the text wraps to.
     */
    private TextView measureTextView;

    /**
     * Holds a VButton's layout values from before applyOrientation cleared them for the vertical
     * style. onMeasure reads them back on OS6 when two buttons are shown side by side.
     */
    static class ButtonLayoutState {
        /** 0，记录VButton的原始布局参数，竖排样式时用于还原-间隙大小 */
        private int marginStart;
        /** 0，记录VButton的原始布局参数，竖排样式时用于还原-间隙大小 */
        private int marginEnd;
        /** 0，记录VButton的原始布局参数,竖排样式时用于还原-其他参数 */
        private float weight;
        /** 0，记录VButton的原始布局参数,竖排样式时用于还原-gravity*/
        private int gravity;
        /** 记录VButton的原始布局参数,竖排样式时用于还原-padding*/
        private int paddingStart;
        /** 记录VButton的原始布局参数,竖排样式时用于还原-padding*/
        private int paddingEnd;

        public ButtonLayoutState() {
        }

        public int getGravity() {
            return gravity;
        }

        public int getMarginEnd() {
            return marginEnd;
        }

        public int getMarginStart() {
            return marginStart;
        }

        public int getPaddingEnd() {
            return paddingEnd;
        }

        public int getPaddingStart() {
            return paddingStart;
        }

        public float getWeight() {
            return weight;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setMarginEnd(int marginEnd) {
            this.marginEnd = marginEnd;
        }

        public void setMarginStart(int marginStart) {
            this.marginStart = marginStart;
        }

        public void setPaddingEnd(int paddingEnd) {
            this.paddingEnd = paddingEnd;
        }

        public void setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }

    public VDialogButtonPanel(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * isVos and the window manager are fetched first, and measureTextView and buttonStates are
     * created before updateDividerSize runs last to install or clear the divider.
     */
    public VDialogButtonPanel(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        isVos = VDialogUtils.isSplitScreenLayout(ctx);
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        TypedArray array = ctx.obtainStyledAttributes(attrs, StyleableAttrs.attrsAll);
        dividerRes = array.getResourceId(StyleableAttrs.attrMargin, 0);
        array.recycle();
        divider = new GradientDrawable();
        // Resolves the dimension directly only when the attribute was supplied; id 0 is left to
        // updateDividerSize and its zero check.
        if (dividerRes != 0) {
            divider.setSize(1, getResources().getDimensionPixelSize(dividerRes));
        }
        measureTextView = new TextView(ctx);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        measureTextView.setLayoutParams(lp);
        buttonStates = new HashMap();
        updateDividerSize();
    }

    /**
     * Returns the index of the first VISIBLE child at or after from, or -1. Both GONE and
     * INVISIBLE children are skipped. For example, with children [GONE, VISIBLE] and from 0, the
     * result is 1.
     */
    private int findVisibleChild(int from) {
        int count = getChildCount();
        for (int i = from; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    /**
     * Installs the shared 1-px-wide divider with its height taken from dividerRes. The divider is
     * cleared when no resource was given or when the dimension resolves to 0 px, so a
     * configuration where the size is 0 shows no divider.
     */
    private void updateDividerSize() {
        if (dividerRes == 0) {
            setDividerDrawable(null);
        } else {
            int size = getResources().getDimensionPixelSize(dividerRes);
            if (size == 0) {
                setDividerDrawable(null);
            } else {
                divider.setSize(1, size);
                setDividerDrawable(divider);
            }
        }
    }

    /**
     * In vertical mode it centers the panel, uses a new divider sized from verticalDividerHeight,
     * and for each visible VButton clears the side margins and weight, sets gravity 1 and sets a
     * minimum width. In horizontal mode it only clears the divider; the saved button params are
     * not restored here.
     */
    private void applyOrientation(boolean vertical, int width) {
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(vertical ? Gravity.CENTER : Gravity.BOTTOM);
        if (vertical) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setSize(1, ViewUtils.getDimensionPixelSize(getContext(), ButtonDimens.verticalDividerHeight));
            setDividerDrawable(drawable);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof VButton && child.getVisibility() == View.VISIBLE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Captures a snapshot only the first time for each index. Otherwise a second
                    // vertical switch would record the already-zeroed values and lose the
                    // originals.
                    if (!buttonStates.containsKey(i)) {
                        ButtonLayoutState buttonLayoutState = new ButtonLayoutState();
                        buttonLayoutState.setMarginEnd(lp.getMarginEnd());
                        buttonLayoutState.setMarginStart(lp.getMarginStart());
                        buttonLayoutState.setWeight(lp.weight);
                        buttonLayoutState.setGravity(lp.gravity);
                        buttonLayoutState.setPaddingStart(child.getPaddingStart());
                        buttonLayoutState.setPaddingEnd(child.getPaddingEnd());
                        buttonStates.put(i, buttonLayoutState);
                    }
                    lp.setMarginEnd(0);
                    lp.setMarginStart(0);
                    lp.weight = 0.0f;
                    lp.gravity = 1;
                    // Outside OS6 each button's minimum width becomes the width passed in, taken
                    // from the measure spec or getWidth(), so the button spans the panel. On OS6
                    // it gets a fixed minimum width and wraps its content instead.
                    if (!VDialogUtils.isOs6(getContext())) {
                        ((VButton) child).setMinWidth(width);
                    } else {
                        ((VButton) child).setMinWidth(ViewUtils.getDimensionPixelSize(getContext(), ButtonDimens.verticalButtonMinWidth));
                        if (((VButton) child).getDrawType() == 1) {
                            child.setPaddingRelative(0, child.getPaddingTop(), 0, child.getPaddingBottom());
                        }
                        lp.width = LayoutParams.WRAP_CONTENT;
                    }
                    child.setLayoutParams(lp);
                }
            }
        } else {
            setDividerDrawable(null);
        }
        // buttonEx3 becomes GONE when vertical or on OS6. Otherwise it is INVISIBLE, so it still
        // takes up its slot in the row. spaceButton is hidden here in every case; only the OS6
        // two-button branch of onMeasure shows it again.
        View buttonEx3 = findViewById(ViewIds.buttonEx3);
        View spaceButton = findViewById(ViewIds.spaceButton);
        if (buttonEx3 != null) {
            buttonEx3.setVisibility((vertical || VDialogUtils.isOs6(getContext())) ? View.GONE : View.INVISIBLE);
        }
        if (spaceButton != null) {
            spaceButton.setVisibility(View.GONE);
        }
        // Each bringChildToFront call moves a child to the end, so this loop reverses the child
        // order. With children A, B, C, the call at index 1 gives A, C, B and the call at index 0
        // gives C, B, A. Because this runs on every call, two calls restore the original order.
        for (int i2 = getChildCount() - 2; i2 >= 0; i2--) {
            bringChildToFront(getChildAt(i2));
        }
    }

    /**
     * Runs at most once. It switches to vertical right away only when the panel is still
     * horizontal and either already has a width or the feature/OS7 check passes. In every other
     * case it only sets styleApplied, and the next non-feature onMeasure performs the switch.
     */
    public void applyFullScreenStyle() {
        if (!styleApplied) {
            styleApplied = true;
            if (getOrientation() == HORIZONTAL && (getWidth() > 0 || VDialogUtils.isFeatureEnabledOrOs7(getContext()))) {
                applyOrientation(true, getWidth());
            }
            requestLayout();
        }
    }

    @Override // android.view.View
    public int getMinimumHeight() {
        // setMinimumHeight from onMeasure feeds the value from super. The field is combined with
        // it through max.
        return Math.max(this.minimumHeight, super.getMinimumHeight());
    }

    @Override // android.view.View
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDividerSize();
        postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                boolean vos = VDialogUtils.isSplitScreenLayout(mContext);
                if (isVos != vos) {
                    isVos = vos;
                    requestLayout();
                }
            }
        }, 100L);
    }

    @Override // android.widget.LinearLayout, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean needForceMeasure = false;
        // Orientation is never changed on this path. The minimum widths are set after
        // super.onMeasure has already measured the children, so this pass's sizes use the previous
        // minimum widths.
        if (VDialogUtils.isFeatureEnabledOrOs7(mContext)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            try {
                windowManager.getDefaultDisplay().getRealSize(this.realSize);
                windowManager.getDefaultDisplay().getSize(this.screenSize);
            } catch (Exception e) {
                LogUtils.error("VDialogButtonPanel", "exception in measure");
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof VButton) {
                    if (!isPad && (VDialogUtils.isOsVersion15OrLater(this.mContext) || VDialogUtils.isOs7OrLater(this.mContext))) {
                        // Uses the compact minimum width when the screen width is at most
                        // compactScreenMaxWidth, and, when fullScreen and isVos are both true, the
                        // real width must also be at most that limit. For example, with both flags
                        // true, a screen width of 700 and a real width of 1400 against a limit of
                        // 800 take the wide branch. If the display query failed, the sizes of 0
                        // take the compact branch.
                        if (this.screenSize.x <= ViewUtils.getDimensionPixelSize(this.mContext, ButtonDimens.compactScreenMaxWidth) && (!this.fullScreen || !this.isVos || this.realSize.x <= ViewUtils.getDimensionPixelSize(this.mContext, ButtonDimens.compactScreenMaxWidth))) {
                            ((VButton) child).setMinWidth(ViewUtils.getDimensionPixelSize(this.mContext, VDialogUtils.isFeatureEnabled() ? ButtonDimens.featureCompactMinWidth : ButtonDimens.compactMinWidth));
                        } else {
                            ((VButton) child).setMinWidth(ViewUtils.getDimensionPixelSize(this.mContext, VDialogUtils.isFeatureEnabled() ? ButtonDimens.featureWideMinWidth : ButtonDimens.wideMinWidth));
                        }
                    }
                    // Any pending update on the button is applied even on pads, where the
                    // minimum-width step above is skipped.
                    if (((VButton) child).hasPendingUpdate()) {
                        ((VButton) child).applyPendingUpdate();
                    }
                }
            }
        } else {
            int originalWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // Until the style is applied, a wider spec than last time resets a vertical panel to
            // horizontal, so the row layout is tried again when space grows.
            if (!this.styleApplied) {
                if (originalWidthSize > this.lastWidth && isVertical()) {
                    applyOrientation(false, originalWidthSize);
                }
                this.lastWidth = originalWidthSize;
            }
            int adjustedWidthSpec = widthMeasureSpec;
            // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE carries the AT_MOST mode.
            // Re-measuring with AT_MOST at the same size lets the measured state report when the
            // row content does not fit. needForceMeasure then schedules a final pass with the
            // original exact spec.
            if (!isVertical() && View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
                adjustedWidthSpec = View.MeasureSpec.makeMeasureSpec(originalWidthSize, Integer.MIN_VALUE);
                needForceMeasure = true;
            }
            super.onMeasure(adjustedWidthSpec, heightMeasureSpec);
            if (!isVertical()) {
                // Keeps only the high byte of the measured width, which holds the state bits. The
                // value 16777216 compared below is View.MEASURED_STATE_TOO_SMALL.
                int multiline = getMeasuredWidthAndState() & (-16777216);
                boolean longLineExists = false;
                int visibleNum = 0;
                for (int i2 = 0; i2 < getChildCount(); i2++) {
                    View child2 = getChildAt(i2);
                    if (child2 instanceof VButton && child2.getVisibility() == View.VISIBLE) {
                        this.measureTextView.setText(((VButton) child2).getButtonTextView().getText());
                        this.measureTextView.setTextSize(0, ((VButton) child2).getButtonTextView().getTextSize());
                        // Text width per button is half the panel minus the button's end and start
                        // padding minus buttonTextMargin. For example, a width of 1000, padding of
                        // 24 on each side and a margin of 16 give 500 - 24 - 24 - 16 = 436 px.
                        int buttonWidth = (originalWidthSize / 2) - child2.getPaddingEnd();
                        int buttonWidth2 = buttonWidth - child2.getPaddingStart();
                        int buttonWidth3 = buttonWidth2 - ViewUtils.getDimensionPixelSize(getContext(), ButtonDimens.buttonTextMargin);
                        int buttonWidth4 = View.MeasureSpec.makeMeasureSpec(buttonWidth3, Integer.MIN_VALUE);
                        // The at-most height is very large, so only the width limits how the text
                        // wraps and the line count depends on width alone.
                        this.measureTextView.measure(buttonWidth4, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
                        boolean tmpResult1 = this.measureTextView.getLineCount() > 2;
                        boolean tmpResult2 = this.measureTextView.getLineCount() > 1;
                        boolean tmpResult3 = buttonWidth3 < ViewUtils.getDimensionPixelSize(getContext(), ButtonDimens.minTextWidth);
                        // A button counts as long when its text needs more than 2 lines, or more
                        // than 1 line while the text width is below minTextWidth. The |= makes a
                        // single long button enough.
                        longLineExists |= tmpResult1 || (tmpResult2 && tmpResult3);
                        visibleNum++;
                    }
                }
                boolean shouldSwitchOrientation = false;
                // OS6 uses the text-wrap test and applies it only with exactly two visible
                // buttons. Other versions use the too-small state bit instead. In both cases,
                // three visible buttons or an applied style force the vertical layout.
                if (VDialogUtils.isOs6(getContext())) {
                    if ((visibleNum == 2 && longLineExists) || visibleNum == 3 || this.styleApplied) {
                        shouldSwitchOrientation = true;
                    }
                } else if (multiline == 16777216 || visibleNum == 3 || this.styleApplied) {
                    shouldSwitchOrientation = true;
                }
                if (shouldSwitchOrientation) {
                    applyOrientation(true, originalWidthSize);
                    // Children changed in applyOrientation, so the panel is measured again with
                    // the caller's original spec. That makes the extra pass at the end
                    // unnecessary.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // already measured with the original width spec
                    needForceMeasure = false;
                } else {
                    View buttonEx3 = findViewById(ViewIds.buttonEx3);
                    View spaceButton = findViewById(ViewIds.spaceButton);
                    // On OS6 in the horizontal layout, buttonEx3 is dropped and the panel centered
                    // horizontally. Each visible button's margins are cleared. With two buttons,
                    // the snapshot from an earlier vertical switch restores margins, weight,
                    // gravity and, for draw type 1, side padding, and the spacer is shown between
                    // them.
                    if (VDialogUtils.isOs6(getContext())) {
                        if (buttonEx3 != null) {
                            setGravity(1);
                            buttonEx3.setVisibility(View.GONE);
                            if (visibleNum == 1) {
                                spaceButton.setVisibility(View.GONE);
                            }
                        }
                        for (int i3 = 0; i3 < getChildCount(); i3++) {
                            View child3 = getChildAt(i3);
                            if (child3 instanceof VButton && child3.getVisibility() == View.VISIBLE) {
                                LayoutParams lp = (LayoutParams) child3.getLayoutParams();
                                lp.setMargins(0, 0, 0, 0);
                                if (visibleNum == 1) {
                                    lp.setMarginStart(0);
                                    lp.setMarginEnd(0);
                                } else if (visibleNum == 2 && this.buttonStates.containsKey(i3)) {
                                    ButtonLayoutState buttonLayoutState = (ButtonLayoutState) this.buttonStates.get(i3);
                                    if (buttonLayoutState != null) {
                                        lp.setMarginStart(buttonLayoutState.getMarginStart());
                                        lp.setMarginEnd(buttonLayoutState.getMarginEnd());
                                        lp.weight = buttonLayoutState.getWeight();
                                        lp.gravity = buttonLayoutState.getGravity();
                                        if (((VButton) child3).getDrawType() == 1) {
                                            child3.setPaddingRelative(buttonLayoutState.getPaddingStart(), child3.getPaddingTop(), buttonLayoutState.getPaddingEnd(), child3.getPaddingBottom());
                                        }
                                    }
                                    spaceButton.setVisibility(View.VISIBLE);
                                }
                                child3.setLayoutParams(lp);
                            }
                        }
                    } else if (spaceButton != null) {
                        spaceButton.setVisibility(View.GONE);
                    }
                }
            }
            // Final pass with the original exact spec after the relaxed AT_MOST measurement above.
            if (needForceMeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            // Vertical with two or more visible children: top padding + first child's height and
            // vertical margins + second child's top padding + 16 dp. With one visible child the
            // second part is left out. Horizontal adds bottom padding instead. For example, 20 +
            // 120 + 0 + 8 + 16×3 gives 196 px at density 3. With no visible child the result is 0.
            int minHeight2 = 0;
            int firstVisible = findVisibleChild(0);
            if (firstVisible >= 0) {
                View child4 = getChildAt(firstVisible);
                LayoutParams lp2 = (LayoutParams) child4.getLayoutParams();
                int minHeight3 = getPaddingTop() + child4.getMeasuredHeight() + lp2.topMargin + lp2.bottomMargin;
                if (isVertical()) {
                    int secondVisible = findVisibleChild(firstVisible + 1);
                    if (secondVisible >= 0) {
                        minHeight2 = minHeight3 + getChildAt(secondVisible).getPaddingTop() + ((int) (16.0f * getResources().getDisplayMetrics().density));
                    } else {
                        minHeight2 = minHeight3;
                    }
                } else {
                    minHeight2 = minHeight3 + getPaddingBottom();
                }
            }
            // setMinimumHeight requests a layout, so equal values are skipped to avoid a layout on
            // every measure. The comparison goes through the overridden getMinimumHeight.
            if (getMinimumHeight() != minHeight2) {
                setMinimumHeight(minHeight2);
            }
        }
    }

    /**
     * No layout is requested here; the new value is read on the next onMeasure, in the
     * compact-width test.
     */
    public void setFullScreenStyle(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
