/*
 * Builds and lays out the edit-mode bar of a VToolbar: a start-side button group and an end-side
 * button group, with a title, an optional subtitle or a custom title view between them. The
 * constructor reads color resource ids from the title style, creates the title and both button
 * groups, and leaves the bar GONE; the subtitle view is created only when non-empty subtitle text
 * first arrives. Measuring caps each button at roughly 30% of the toolbar width, and the title
 * gets what is left after reserving twice the wider button on its two sides, so the buttons must
 * be measured before any title. Layout centers the buttons vertically, places the titles either
 * centered or against the start button, and then may swap the title for a shorter form made of its
 * numbers. Color callbacks from the system-color interface, configuration changes and the text
 * setters all go through VToolbarUtils, and most public setters forward to one of the two button
 * groups.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.view.VEditButtonViewGroup;
import androidx.appcompat.widget.view.VFontLimitedTextView;
import androidx.appcompat.widget.view.VToolbarFrameLayoutMergVCheckBox;

import com.torviria.core.utils.StringHelper;
import com.torviria.core.utils.ViewHelper;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DeviceHelper;
import com.torviria.core.utils.OverlayController;
import com.torviria.core.utils.RomHelper;
import com.torviria.core.utils.ResourceHelper;
import com.torviria.core.utils.ScreenHelper;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.toolbar.annotation.VCheckboxSelectType;

import debug.DebugConfig;

/**
 * Child order after construction is title, left group, right group; the subtitle and any custom
 * title are added or removed later by their setters.
 */
public class VEditLayout extends ViewGroup implements VThemeIconUtils.ISystemColorRom14 {

    final static private String TAG = "VEditLayout";
    /**
     * Owning toolbar: supplies the global-theme flag, the title color policy, the title callback
     * and the merged dimensions read through VToolbarUtils.
     */
    final private VToolbar mVToolbar;
    /**
     * In LTR the left group sits at the padded left edge; in RTL layoutChildBtn mirrors it to the
     * right edge, and a start-aligned title follows it to either side.
     */
    private VEditButtonViewGroup mLeftButton;
    private VEditButtonViewGroup mRightButton;
    private VFontLimitedTextView mTitleTextView;
    private VFontLimitedTextView mSubtitleTextView;
    /**
     * When set, this view takes the built-in title's place in layout and accessibility, and the
     * built-in title is detached from this layout.
     */
    private View mCustomTitleView;
    private int mTitleAndSubtitleVerMargin; //控制title和subtitle垂直方向之间的间距
    private int mTitleAndSubtitleVerOffset; //控制title和subtitle垂直方向一起偏移的距离
    private int mDeltaTopBtn ; //与toolbar垂直线上下边界的距离
    /**
     * True centers title and subtitle horizontally; false places them against the start-side
     * button and sets START gravity on their text.
     */
    private boolean isTitleCenter;
    private boolean drawInEdit;//是否在编辑态下绘制分割线
    private int mSecondTitleHorLineHeight;
    private int mSecondTitleHorLineColor;
    private Paint mPaint;
    final private Context mContext;
    private int mOriginAlphaSecondTitleHorLine;
    /**
     * Current alpha of the second-title line, kept between 0 and mOriginAlphaSecondTitleHorLine by
     * setSecondTitleHorLineAlpha.
     */
    private int mCurAlphaSecondTitleHorLine;
    /**
     * Null means the title's ellipsis is chosen from its text by refreshCenterTitleEllpsized; any
     * other value is applied as is and blocks that automatic choice.
     */
    private TextUtils.TruncateAt centerTitleEllpsizedCustom;
    private final boolean showHighlightLine = false;
    /**
     * Holds only the night-mask bits of the configuration, compared in onConfigurationChanged to
     * detect a day/night switch.
     */
    private int mCurrentUiMode;
    private int mTitleTextColorResId = 0;//TextView文字颜色资源，默认0
    private int mSubTitleTextColorResId = 0;//SubTitleTextView文字颜色资源
    private boolean isApplyGlobalTheme = false;
    /**
     * Full title as last passed to setCenterTitleText; the only-numbers path may show a shorter
     * text, but this field keeps the original so it can be restored.
     */
    private CharSequence mLastTitleContent;
    /**
     * When true, each layout pass may replace an overflowing title with the numbers or characters
     * extracted from mLastTitleContent.
     */
    private boolean mOnlysShowNumber = false;

    /**
     * Wraps the single color into a ColorStateList and forwards it with false as the second flag.
     */
    public void setLeftButtonTextColor(int color) {
        setLeftButtonTextColor(ViewHelper.toColorStateList(color), false);
    }

    public void setRightButtonTextColor(int color) {
        setRightButtonTextColor(ViewHelper.toColorStateList(color), false);
    }

    /**
     * The boolean is passed through untouched to the button group, which decides what it means.
     */
    public void setLeftButtonTextColor(ColorStateList color, boolean isJoveInner) {
        mLeftButton.setButtonTextColor(color, isJoveInner);
    }

    public void setRightButtonTextColor(ColorStateList color, boolean isJoveInner) {
        mRightButton.setButtonTextColor(color, isJoveInner);
    }

    /**
     * Order matters: the toolbar is stored first because every later step reads from it, and
     * initDefStyle must fill mTitleTextColorResId before ensureChildViews_initStep0 uses it to
     * color the new title.
     */
    public VEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar vToolbar) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        isApplyGlobalTheme = vToolbar.isApplyGlobalTheme();
        mVToolbar = vToolbar;
        // Stores the starting night mode so a later configuration change can tell whether
        // day/night actually switched.
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Alignment is fixed before the children exist because title gravity is chosen from it
        // during creation.
        isTitleCenter = VToolbarUtils.romMergeTitleCenter_Edit(context);
        initEditlayoutParams();
        initDefStyle(attrs);
        ensureChildViews_initStep0();
    }

    /**
     * 刷新toolbar 默认主题色，所有颜色显示
     */
    @Override
    public void setViewDefaultColor() {
        // The title takes the resource color only when the toolbar reports that its title color
        // has not been overridden; the subtitle is reset to its resource color in every case.
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceHelper.getColor(mContext, mTitleTextColorResId)));
        }
        ViewHelper.setTextColorRes(mSubtitleTextView, mSubTitleTextColorResId);
    }

    /**
     * 刷新toolbar 系统动态色，所有颜色显示
     */
    @Override
    public void setMyDynamicColor() {
        // Both colors come from the system color table for the day variants of the title and
        // subtitle entries.
        int colorControlNormal = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.COLOR_TITLE);
        int subTitleColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.COLOR_SUBTITLE);
        // Unlike setViewDefaultColor, here the subtitle is also left alone when the toolbar title
        // color has been overridden.
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(colorControlNormal));
            ViewHelper.setTextColor(mSubtitleTextView, subTitleColor);
        }
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // In night dynamic color only the subtitle follows the system table; the title still uses
        // the resource color below.
        int subTitleColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.SYSTEM_COLOR_TYPE, VThemeIconUtils.COLOR_SUBTITLE_NIGHT);
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceHelper.getColor(mContext, mTitleTextColorResId)));
            ViewHelper.setTextColor(mSubtitleTextView, subTitleColor);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] csaArray) {
        // The csaArray argument is not read; title and subtitle fall back to their resource colors
        // exactly as in setViewDefaultColor.
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceHelper.getColor(mContext, mTitleTextColorResId)));
        }
        ViewHelper.setTextColorRes(mSubtitleTextView, mSubTitleTextColorResId);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] csaArray) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceHelper.getColor(mContext, mTitleTextColorResId)));
        }
        ViewHelper.setTextColorRes(mSubtitleTextView, mSubTitleTextColorResId);
    }

    @Override
    public void setSystemColorRom13AndLess(float alpha) {
        // The alpha argument is not read; colors come from the stored resource ids.
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResourceHelper.getColor(mContext, mTitleTextColorResId)));
        }
        ViewHelper.setTextColorRes(mSubtitleTextView, mSubTitleTextColorResId);
    }

    /**
     * Every title color change goes through here so the toolbar's title callback is told about the
     * color list the view actually holds after setTextColor.
     */
    private void setCenterTitleTextColorFinal(ColorStateList textColor) {
        mTitleTextView.setTextColor(textColor);
        mVToolbar.getTitleCallBack().callbackUpdateTitleColor(mTitleTextView.getTextColors());
    }

    ////////////////////////////////-------------内部实现---------///////////////////////////////////////////////////////
    private void ensureChildViews_initStep0() {
        // Vertical padding for the title, applied equally above and below it.
        int deltaVer = ResourceHelper.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);
        // On a special screen that also uses the zero-margin style, the title gets no vertical
        // padding.
        if (ScreenHelper.isSpecialScreen(getContext()) && ResourceHelper.isZeroMarginStyle(getContext())) {
            deltaVer = 0;
        }
        // The title is built from the edit center-title style attribute, so text appearance comes
        // from the theme before the code below overrides size, color and padding.
        mTitleTextView = new VFontLimitedTextView(mContext, null, R.attr.vToolBarEditCenterTitleStyle);
        mTitleTextView.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        int gravity = isTitleCenter ? Gravity.CENTER : Gravity.START;
        ViewHelper.setGravity(mTitleTextView, gravity);
        // Font scale level is merged before the text size is set, so the size call sees the
        // limited level.
        VToolbarUtils.romMergeFontScaleLevel_edit(mVToolbar, this);
        refreshTitleViewDefaultTextSize(true);
        // Relies on initDefStyle having already set mTitleTextColorResId.
        ViewHelper.setTextColor(mTitleTextView, ResourceHelper.getColor(mContext, mTitleTextColorResId));
        // Keeps the view's own left padding, takes this layout's right padding, and uses deltaVer
        // for top and bottom.
        mTitleTextView.setPadding(mTitleTextView.getPaddingLeft(), deltaVer, getPaddingRight(), deltaVer);
        // Maximum line count comes from an integer resource rather than a fixed value.
        int singleLineValue = ResourceHelper.getInteger(mContext, R.integer.torviria_vtoolbar_title_maxlines_rom13_5);
        mTitleTextView.setMaxLines(singleLineValue);
        // The title text is still empty here, so this only sets the starting ellipsis mode unless
        // a custom one is already stored.
        refreshCenterTitleEllpsized();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Title uses WRAP_CONTENT; measureChild later turns that into an AT_MOST cap below the
        // space left by the buttons.
        addView(mTitleTextView, params);

        // Both button groups get the toolbar so they can read its settings; they are added after
        // the title and start with WRAP_CONTENT params.
        mLeftButton = new VEditButtonViewGroup(mContext,mVToolbar);
        mLeftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mLeftButton, lp);

        mRightButton = new VEditButtonViewGroup(mContext, mVToolbar);
        mRightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mRightButton, lp);
    }

    private void initEditlayoutParams() {
        /**
         * 与toolbar垂直线上下边界的距离一致
         */
        int id = DeviceHelper.isTablet() ? R.dimen.torviria_vtoolbar_padtablet_editbtn_delta_veroffset_rom13_5 :R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5;
         // Offset added to the vertically centered top of each button in layoutChildBtn; tablets
         // use their own dimension.
         mDeltaTopBtn = ResourceHelper.getDimensionPixelSize(mContext, id);
        // The edit bar starts hidden; callers show it when edit mode begins.
        this.setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Needed for onDraw to run on a ViewGroup, which otherwise skips its own drawing.
        setWillNotDraw(false);
        setId(R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        setBackground(null);
    }

    /**
     * Reads the line settings and the title color ids once, while the constructor's attribute set
     * is still at hand.
     */
    private void initDefStyle(AttributeSet attrs) {
        drawInEdit = ResourceHelper.getBoolean(mContext, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        mSecondTitleHorLineHeight = ResourceHelper.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        // Resolves the VToolbarTitleView attributes against the edit center-title style, so the
        // theme's title style fills any value the layout attributes omit.
        final TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        loadThemeColorFromAttrs(a, false);
        // The array is recycled here because this method obtained it.
        a.recycle();
    }

    /**********************************-------------内部实现————————----------------***************************************************/

    /**********************************基本实现————————----------------***************************************************/
    public void loadThemeColorFromAttrs(TypedArray a, boolean refreshColor) {
        // A caller-supplied array stays the caller's to recycle; only an array obtained here is
        // recycled here.
        boolean needRecycle = false;
        if (a == null) {
            a = mContext.obtainStyledAttributes(null, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
            needRecycle = true;
        }
        // The style's android:textColor resource wins over the default title color id, and
        // VToolbarUtils may then swap it for a merged id.
        mTitleTextColorResId = VToolbarUtils.romMergeTitle_textcolorResId_Edit(mVToolbar, a.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5));
        // The subtitle color id ignores the typed array and always starts from the default
        // subtitle color resource.
        mSubTitleTextColorResId = VToolbarUtils.romMergeSubTitle_textcolorResId(mVToolbar, R.color.torviria_vtoolbar_subtitle_text_color_rom15_0);
        if (needRecycle) {
            a.recycle();
        }
        // With refreshColor false, only the ids change; the views keep their colors until the next
        // refresh.
        if (refreshColor) {
            VToolbarUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Drawing is delegated first, so its result is what the method returns whatever the debug
        // and invalidate steps do.
        boolean isInvalidate = super.drawChild(canvas, child, drawingTime);
        // Debug builds log each child draw with the canvas identity and a child description.
        if (DebugConfig.DEBUG) {
            StringBuffer sb = new StringBuffer();
            sb.append(" drawChild = " + isInvalidate + ";");
            sb.append(" canvas = " + StringHelper.getSimpleName(canvas) + "@" + canvas.hashCode() + ";");
            sb.append(" child = " + ResourceHelper.describeView(child) + ";");
            sb.append(" drawingTime = " + drawingTime + ";");
            OverlayController.log(TAG, "drawChild: sb = " + sb);
        }
        // While the toolbar's flag is on, each child is asked to redraw again after every draw,
        // which keeps it redrawing frame after frame.
        if (mVToolbar.isDrawableChildInvalidate()) {
            child.invalidate();
        }
        return isInvalidate;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // mVToolbar is still null if this runs while the superclass constructor executes, since
        // the field is set after super returns.
        if (mVToolbar != null) {
            VToolbarUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Ellipsis is recomputed because the title text or custom mode may have changed since the
        // last pass.
        refreshCenterTitleEllpsized();
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        //白天黑夜模式和系统保持一致模式下刷新颜色
        boolean isNightModeFollowwConfigurationChange = mVToolbar.isNightModeFollowwConfigurationChange();
        // Colors refresh only when the toolbar follows configuration changes for night mode and
        // the night bits differ from the stored ones; otherwise mCurrentUiMode keeps its old
        // value.
        if (isNightModeFollowwConfigurationChange && (mCurrentUiMode != uiMode)) {
            mCurrentUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            VToolbarUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
        // The font scale level is merged again on every configuration change, since font scale is
        // part of the configuration.
        VToolbarUtils.romMergeFontScaleLevel_edit(mVToolbar, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Merges the font scale level again on each attach, then lets children draw outside this
        // view's bounds, which a translated title or button may need.
        VToolbarUtils.romMergeFontScaleLevel_edit(mVToolbar, this);
        setClipChildren(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitleTextLine(canvas);
    }

    private void drawTitleTextLine(Canvas canvas) {
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Children that VToolbarUtils.shouldLayout rejects are not measured at all and keep their
        // previous measured size.
        if (!shouldLayout(child)) {
            return;
        }
        // Available space is the parent spec size minus this view's own padding; only the sizes
        // are read, so the parent's spec modes do not affect the result.
        int[] padding_H = ViewHelper.getHorizontalPadding(this);
        int[] padding_V = ViewHelper.getVerticalPadding(this);
        final int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
        int availableWidth = parentWidth - padding_H[0] - padding_H[1];
        int availableHeight = parentHeight - padding_V[0] - padding_V[1];
        int[] margin_H = ViewHelper.getHorizontalMargins(child);
        LayoutParams lp = child.getLayoutParams();
        // An EXACTLY spec of the available height combined with WRAP_CONTENT yields an AT_MOST
        // cap, so children may be shorter than the bar.
        final int childHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY), 0, lp.height);
        int childWidthMeasureSpec;

        // Buttons are sized from the shared cap; titles use what the buttons leave, which is why
        // onMeasure measures the buttons first.
        if (child == mLeftButton || child == mRightButton) {
            // Both buttons get the same cap, the larger of the two computed in
            // getButtonWidth_setMaxWidth.
            final int maxChildWidth = getButtonWidth_setMaxWidth();//设置childView最大宽度
            ((VEditButtonViewGroup) child).setChildViewMaxWidth(maxChildWidth);
            // The button's horizontal margins are subtracted from the cap; with WRAP_CONTENT the
            // spec becomes AT_MOST of the rest.
            childWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY), margin_H[0] + margin_H[1], lp.width);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // If the two capped buttons together exceed the available width, another layout pass
            // is posted for the next frame.
            if ((maxChildWidth * 2) > availableWidth) {//边界值是相等的所以不能等于
                requestLayoutNextFrame();
            }
        } else if (child == mTitleTextView || child == mSubtitleTextView || child == mCustomTitleView) {
            //标题宽度两侧各预留按钮的最大宽度
            int max = Math.max(mLeftButton.getMeasuredWidth(), mRightButton.getMeasuredWidth()) * 2;
            // Example: 1080 px available and buttons measured at 200 and 150 reserve 2 × 200 =
            // 400, leaving the title a max width of 680.
            final int maxChildWidth = availableWidth - max;
            // The max width is also set on the view, so the only-numbers check in
            // showTitleWithNumber can compare the text against it.
            ViewHelper.setMaxWidth(child, maxChildWidth);
            // A negative result means the buttons already fill the width; a relayout is posted so
            // measurement can run again on the next frame.
            if (maxChildWidth < 0) {
                requestLayoutNextFrame();
            }

            // Title margins are not subtracted here, unlike for the buttons.
            childWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY), 0, lp.width);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }


    /**
     * Maps the side flag to a group: true gives the left group, false the right.
     */
    private VEditButtonViewGroup getVEditButtonViewGroup(boolean left){
        VEditButtonViewGroup vEditButtonViewGroup = left ? mLeftButton : mRightButton;
        return vEditButtonViewGroup;
    }

    /**
     * Computes the width cap shared by both buttons: each visible button may use its own start/end
     * padding plus 30% of the remaining toolbar width.
     */
    private int getButtonWidth_setMaxWidth() {
        // These are this layout's margins, not a button's, and they are subtracted before taking
        // the 30% share.
        int[] margin_H = ViewHelper.getHorizontalMargins(this);
        //取最大可用长度
        int availableMaxWidth = mVToolbar.getWidth();
        // Width falls back from the toolbar's laid-out width, to its measured width, to this
        // view's measured width plus its own margins, so the first measure pass still has a
        // figure.
        if (availableMaxWidth <= 0) {
            availableMaxWidth = mVToolbar.getMeasuredWidth();
            if (availableMaxWidth <= 0) {
                availableMaxWidth = getMeasuredWidth() + margin_H[0] + margin_H[1];
            }
        }
        // Example: toolbar 1080 px, button padding count 48, no margins gives 48 + round((1080 −
        // 48) × 0.3) = 48 + 310 = 358. A button that shouldLayout rejects counts as 0.
        final int leftMaxChildWidth = shouldLayout(mLeftButton) ? mLeftButton.getCurChildPaddingStartEndCount() + Math.round((availableMaxWidth - (mLeftButton.getCurChildPaddingStartEndCount() + margin_H[0] + margin_H[1])) * 0.3f) : 0;
        final int rightMaxChildWidth = shouldLayout(mRightButton) ? mRightButton.getCurChildPaddingStartEndCount() + Math.round((availableMaxWidth - (mRightButton.getCurChildPaddingStartEndCount() + margin_H[0] + margin_H[1])) * 0.3f) : 0;
        // Taking the larger value keeps the two buttons symmetric, which centered titles need.
        return Math.max(leftMaxChildWidth, rightMaxChildWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets this view's own size; children are then measured against the
        // same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Buttons first: the title cap in measureChild reads both buttons' measured widths.
        measureChild(mLeftButton, widthMeasureSpec, heightMeasureSpec);
        measureChild(mRightButton, widthMeasureSpec, heightMeasureSpec);
        // Title, subtitle and custom title share the same cap, each measured only if shouldLayout
        // accepts it.
        measureChild(mTitleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mSubtitleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mCustomTitleView, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posts requestLayout to the next animation frame so the call does not land inside the measure
     * pass that asked for it.
     */
    private void requestLayoutNextFrame() {
        // No relayout is scheduled while this view is not visible.
        if (!ViewHelper.isVisible(this)) {
            return;
        }
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Buttons are placed before the titles, because a start-aligned title reads the start button's
     * edge. After layout, the only-numbers check may shorten the title, because the title's max
     * width is only known now.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // layoutChildBtn places the left and right groups and is skipped for any group that
        // shouldLayout rejects.
        layoutChildBtn(mLeftButton);
        layoutChildBtn(mRightButton);
        layoutChildTitle_Sub(mTitleTextView);
        layoutChildTitle_Sub(mSubtitleTextView);
        layoutChildTitle_Sub(mCustomTitleView);
        // Runs on every layout, so the short form is recomputed whenever the title's max width
        // changes.
        checkIfOnlyShowNumbers(mLastTitleContent);
    }

    /**
     * Makes this layout the single accessibility node for the title: the title and subtitle lose
     * focus, and the buttons stay focusable and important.
     */
    private void refreshTalkback(boolean isTalkbackRun) {
        // The custom title, when present, stands in for the built-in title in the spoken text.
        View titleTextView = mCustomTitleView != null ? mCustomTitleView : mTitleTextView;
        ViewHelper.setFocusable(this, true);
        ViewHelper.setFocusable(titleTextView, false);
        ViewHelper.setFocusable(mSubtitleTextView, false);
        ViewHelper.setFocusable(mLeftButton, true);
        ViewHelper.setFocusable(mRightButton, true);
        // 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES, so both button groups are always reported.
        ViewHelper.setImportantForAccessibility(mLeftButton, 1);
        ViewHelper.setImportantForAccessibility(mRightButton, 1);
        // A null title text yields an empty description rather than the word null.
        CharSequence title = ViewHelper.getAccessibilityText(titleTextView);
        String titleContentDescription = title != null ? String.valueOf(title) : "";
        // Subtitle text follows the title on a new line, and only when the subtitle exists and has
        // accessibility text.
        if (mSubtitleTextView != null) {
            CharSequence subTitle = ViewHelper.getAccessibilityText(mSubtitleTextView);
            if (subTitle != null) {
                titleContentDescription += '\n' + String.valueOf(subTitle);
            }
        }
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO and 0 is AUTO: with TalkBack running the title is
        // hidden so it is not read twice next to this layout's description.
        ViewHelper.setImportantForAccessibility(titleTextView, isTalkbackRun ? 2 : 0);
        // The description is set on this layout only when TalkBack is running; otherwise it is
        // cleared.
        ViewHelper.setContentDescription(this, isTalkbackRun ? titleContentDescription : null);

    }

    /**
     * Places one title-area child; the vertical position depends on which of title, subtitle and
     * custom title are present, the horizontal one on isTitleCenter.
     */
    private void layoutChildTitle_Sub(View child) {
        // The spacing fields are recomputed on each call from whether a subtitle is present.
        if (!shouldLayout(child)) return;
        boolean hasTitle = shouldLayout(mTitleTextView);
        boolean hasSubTitle = shouldLayout(mSubtitleTextView);
        boolean hasCustomTitle = shouldLayout(mCustomTitleView);
        mTitleAndSubtitleVerMargin = VToolbarUtils.romMergeTitleAndSubtitle_verMargin_edit(mVToolbar, hasSubTitle);
        mTitleAndSubtitleVerOffset = VToolbarUtils.romMergeTitleAndSubtitle_verOffset_edit(mVToolbar, hasSubTitle);
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        // Width is at least the child's minimum width, even when it measured narrower.
        int childWidth = Math.max(child.getMeasuredWidth(), child.getMinimumWidth());
        int childHeight = child.getMeasuredHeight();

        int left, right, top, bottom;
        // The rectangle is fresh per call, so left and right stay 0 until the horizontal branch
        // sets them.
        Rect boundRect = new Rect();
        //能进入if里面代表一定都会绘制title这个width
        if (hasSubTitle && (hasTitle || hasCustomTitle)) { //此时需要title和subtitle一起参与计算top和bottom
            // The custom title, when present, is the upper line of the two-line block.
            View topView = mCustomTitleView != null ? mCustomTitleView : mTitleTextView;
            // Upper line height plus the title/subtitle gap, read from the second entry of
            // ViewHelper.getMeasuredSize as used throughout this block.
            int topViewTop = ViewHelper.getMeasuredSize(topView)[1] + mTitleAndSubtitleVerMargin;
            int subTitleTop = ViewHelper.getMeasuredSize(mSubtitleTextView)[1];
            // Total height of the two-line block: upper line, gap, subtitle.
            int enterHeight = topViewTop + subTitleTop;
            // Font metrics height of the upper line; 0 switches the subtitle to the simpler
            // stacking rule below.
            float topViewFontHeight = VToolbarUtils.getFontMetricsHeight(mVToolbar, topView);
            // When the block is taller than the bar, the upper line is raised above the top edge
            // by 13% of its font height instead of being centered.
            if (topViewFontHeight != 0 && (parentHeight < enterHeight)) {
                //需要减去字体真实间距
                boundRect.top = 0 - (int) (0.13f * topViewFontHeight);

            } else {
                // Otherwise the block is centered. Example: bar 168, title 60, gap 4, subtitle 40
                // gives enterHeight 104 and top round(64 / 2) = 32.
                boundRect.top = Math.round(((float) (parentHeight - enterHeight) / 2));

            }
            // The upper line keeps the block top and spans its own measured height.
            if ((child == mTitleTextView || child == mCustomTitleView)) {
                boundRect.top = boundRect.top;
                boundRect.bottom = boundRect.top + childHeight;
            } else if (child == mSubtitleTextView) {
                // The subtitle starts from the block top and is pushed down by a rule that depends
                // on the font height and on whether the block fits.
                if (topViewFontHeight != 0) {
                    // When the block overflows, the subtitle drops by the larger of bar height
                    // minus subtitle height and 1.25 × font height.
                    if (parentHeight < enterHeight) {
                        // Example: bar 100, subtitle 40, font height 48 gives max(60, 60) = 60
                        // added to the block top.
                        boundRect.top += Math.max(parentHeight - subTitleTop, (int) (1.25f * topViewFontHeight));
                    } else {
                        // When the block fits, the subtitle sits right under the upper line with
                        // no gap added; in the example above it spans 92 to 132.
                        boundRect.top += ViewHelper.getMeasuredSize(topView)[1];
                    }
                } else {
                    // Without font metrics, the gap is included: upper line height plus margin.
                    boundRect.top += ViewHelper.getMeasuredSize(topView)[1] + mTitleAndSubtitleVerMargin;
                }
                boundRect.bottom = boundRect.top + childHeight;
            }
            // The whole block then shifts by the merged vertical offset, which may be zero.
            boundRect.offset(0, mTitleAndSubtitleVerOffset);
        } else { //只有单个标题时垂直居中
            // A single line is centered. Example: bar 168 and child 60 give round(108 / 2) = 54.
            boundRect.top = Math.round(((float) (parentHeight - childHeight) / 2));
            boundRect.bottom = boundRect.top + childHeight;
            boundRect.offset(0, 0);
        }
        // Horizontal placement is computed for each child separately, so title and subtitle of
        // different widths are each centered on their own.
        if (isTitleCenter) {//center for title/subTitle
            // Example: bar 1080 and child 680 give left round(400 / 2) = 200 and right round(1760
            // / 2) = 880.
            boundRect.left = Math.round(((float) parentWidth - childWidth) / 2);
            boundRect.right = Math.round(((float) (parentWidth + childWidth) / 2));
        } else {//left for title/subTitle
            // A start-aligned title sits next to the button on the start side. In RTL it ends at
            // the left edge of the left button, which is then on the right.
            int adjacentCenterBtn = mLeftButton.getRight();
            // Reads the left group's already-placed bounds, which is why onLayout places the
            // buttons before the titles.
            if (getLayoutDirection() != LAYOUT_DIRECTION_LTR) {
                adjacentCenterBtn = mLeftButton.getLeft() - childWidth;
            }
            // In LTR the child starts at the left group's right edge; in RTL it ends at that
            // group's left edge.
            boundRect.left = adjacentCenterBtn;
            boundRect.right = boundRect.left + childWidth;
        }

        left = boundRect.left;
        top = boundRect.top;
        right = boundRect.right;
        bottom = boundRect.bottom;
        // The child is laid out at its full computed width even if that exceeds the space beside
        // the other button.
        child.layout(left, top, right, bottom);
    }

    /**
     * Places a button group at the padded left or right edge by side and layout direction,
     * vertically centered and then shifted by mDeltaTopBtn.
     */
    private void layoutChildBtn(View child) {
        if (!shouldLayout(child)) {
            return;
        }
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        // Horizontal padding bounds the buttons; vertical padding is not used for them.
        int left_ = getPaddingLeft();
        int right = parentWidth - getPaddingRight();
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        int left, right_, top, bottom;
       Rect rect = new Rect();
        // Integer division, so odd remainders round down. Example: bar 168 and button 96 give top
        // 36 before the offset.
        rect.top = (parentHeight - childHeight) / 2;
        //与toolbar垂直线测高度一致
        rect.top += mDeltaTopBtn;
        // The button keeps its measured height; nothing clips it to the bar.
        rect.bottom = rect.top + childHeight;
        boolean isLtr = getLayoutDirection() == LAYOUT_DIRECTION_LTR;
        // In RTL the left group takes the right edge and the right group the left edge, mirroring
        // LTR.
        if (child == mLeftButton) {
            rect.left = isLtr ? left_ : right - childWidth;
            rect.right = isLtr ? left_ + childWidth : right;
        } else if (child == mRightButton) {
            rect.left = isLtr ? right - childWidth : left_;
            rect.right = isLtr ? right : left_ + childWidth;
        }
        left = rect.left;
        right_ = rect.right;
        top = rect.top;
        bottom = rect.bottom;
        child.layout(left, top, right_, bottom);
    }

    /**
     * Shared test used by measure and layout; a child that fails it is skipped in both.
     */
    public boolean shouldLayout(View view) {
        return VToolbarUtils.shouldLayout(this, view);
    }

    /**
     * Chooses the title ellipsis automatically, and only when no custom ellipsis is stored.
     */
    private void refreshCenterTitleEllpsized() {
        if (mTitleTextView != null && centerTitleEllpsizedCustom == null) {
            // Titles containing a digit or symbol are cut in the middle so both ends stay visible;
            // other titles are cut at the end.
            boolean isNumberOrSymbolIn = StringHelper.containsNumberOrSymbol(mTitleTextView.getText());
            if (isNumberOrSymbolIn) {
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
    /**
     * Runs the title text-weight merge once per view, marked by a tag on the view itself.
     */
    private void ensureCenterTitle_initStep1(final TextView titleTv) {
        // An invisible title is skipped without setting the tag, so a later call after it becomes
        // visible still runs the merge.
        if (!ViewHelper.isVisible(titleTv)) {
            return;
        }
        int engineOnRom14_0_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0 = R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0;
        // A missing tag reads as false, meaning the merge has not run yet.
        boolean optimizeViewcomsume_isinit_rom14_0 = StringHelper.toBoolean(ViewHelper.getTag(titleTv, engineOnRom14_0_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0), false);
        if (optimizeViewcomsume_isinit_rom14_0) {
            return;
        }
        /** 标记已初始化，优化view消耗。 */
        ViewHelper.setTag(titleTv, engineOnRom14_0_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0, Boolean.TRUE);
        // The tag is set before the merge runs, so even a failing merge is not retried.
        VToolbarUtils.romMergeTextWeight_title_Edit(titleTv, mVToolbar);
    }

    public boolean isEditTitleCenter() {
        return isTitleCenter;
    }

    /** 是否只显示数字 */
    public void setEditOnlyShowNumber(boolean onlysShowNumber) {
        // Reapplies the stored full title so turning the mode off restores it; the short form, if
        // needed, appears on the next layout pass.
        mOnlysShowNumber = onlysShowNumber;
        setCenterTitleText(mLastTitleContent);
    }

    /**
     * 设置单行省略号  内部条件，当文本包含数字或符号则采用省略号居中
     *
     * @param where 为null就恢复默认，否则代表自定义
     */
    public void setCenterTitleEllpsizedCustom(TextUtils.TruncateAt where) {
        // The choice is stored even when the title does not exist yet, so it still blocks the
        // automatic choice later.
        centerTitleEllpsizedCustom = where;
        if (mTitleTextView == null) {
            return;
        }
        // Null returns to the automatic middle-or-end choice for the current text.
        if (where == null) {
            refreshCenterTitleEllpsized();
        } else {
            mTitleTextView.setEllipsize(where);
        }
    }

    public void setLeftButtonViewUIMode(@MenuViewUIMode int mode) {
        setEditBtnViewUIMode(true, mode);
    }

    public void setRightButtonViewUIMode(@MenuViewUIMode int mode) {
        setEditBtnViewUIMode(false, mode);
    }

    @MenuViewUIMode
    public int getLeftButtonViewUIMode() {
        return getEditBtnViewUIMode(true);
    }

    @MenuViewUIMode
    public int getRightButtonViewUIMode() {
        return getEditBtnViewUIMode(false);
    }

    /**
     * true targets the left group and false the right; getEditBtnViewUIMode reads with the same
     * convention.
     */
    public void setEditBtnViewUIMode(boolean isLeft, @MenuViewUIMode int mode) {
        if (isLeft) {
            mLeftButton.setCurMenuViewUIMode(mode);
        } else {
            mRightButton.setCurMenuViewUIMode(mode);
        }
    }

    @MenuViewUIMode
    public int getEditBtnViewUIMode(boolean isLeft) {
        if (isLeft) {
            return mLeftButton.getEditBtnViewUIMode();
        } else {
            return mRightButton.getEditBtnViewUIMode();
        }
    }

    /**
     * The group is made visible before its UI mode changes, so setting a mode also shows it.
     */
    public void setEditButtonGroupUIMode(boolean isLeft, int uiMode){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        ViewHelper.setVisibility(btn, View.VISIBLE);
        btn.setViewGroupUIMode(uiMode);
    }

    public int getEditButtonGroupUIMode(boolean isLeft){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return 0;
        }
        return btn.getViewGroupUIMode();
    }

    public View getVCheckBox(boolean isLeft){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return null;
        }
        return btn.getVCheckBox();
    }

    public void setEditButtonCheckTypeChangedListener(boolean isLeft, VToolbarCheckBox.OnCheckTypeChangedListener listener){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setVCheckTypeChangedListener(listener);
    }

    /**
     * Returns 30 when no group is found for the side, otherwise the group's current select type.
     */
    public int getEditButtonVCheckBoxSelectType(boolean isLeft){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return 30;
        }
        return btn.getVCheckBoxSelectType();
    }

    public void setEditButtonVCheckBoxSelectType(boolean isLeft, @VCheckboxSelectType int selectType, VToolbarCheckBox.OnCheckTypeChangedListener listener){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setVCheckBoxSelectType(selectType,listener);
    }

    public void setEditButtonVCheckBoxCustomCheckFrameColor(boolean isLeft, int color){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setCustomCheckFrameColor(color);
    }
    public void setEditButtonCheckBoxCustomCheckBackgroundColor(boolean isLeft, int color){
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setCustomCheckBackgroundColor(color);
    }
    /**
     * Visibility is forwarded through ViewHelper without a null check here.
     */
    public void setEditButtonVisibility(boolean isLeft, int visibility) {
        VToolbarFrameLayoutMergVCheckBox btn = getVEditButtonViewGroup(isLeft);
        ViewHelper.setVisibility(btn, visibility);
    }

    public void setEditButtonIconColor(boolean isLeft,  ColorStateList color) {
        VEditButtonViewGroup btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setButtonIconColor(color);
    }

    /**
     * Applies the same marquee count to both groups, skipping any that is null.
     */
    public void setEditButtonMarqueeCount(int count) {
        if (mRightButton != null) {
            mRightButton.setEditButtonMarqueeCount(count);
        }
        if (mLeftButton != null) {
            mLeftButton.setEditButtonMarqueeCount(count);
        }
    }

    /**
     * Text is applied after any visibility change, with true as the group's second argument.
     */
    public void setEditBtnText(boolean isLeft, CharSequence text) {
        VEditButtonViewGroup btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        // Only in the plain button UI mode does text control visibility: empty text hides the
        // group, non-empty text shows it; other modes keep their visibility.
        boolean isBtn = VToolbarUtils.isViewGropUIModeBtn(btn.getViewGroupUIMode());
        if (isBtn) {
            ViewHelper.setVisibility(btn, StringHelper.isEmpty(String.valueOf(text)) ? View.GONE : View.VISIBLE);
        }
        btn.setButtonText(text, true);
    }

    public void setEditBtnContentDes(boolean isLeft, CharSequence des) {
        if (isLeft) {
            ViewHelper.setContentDescription(mLeftButton, des);
        } else {
            ViewHelper.setContentDescription(mRightButton, des);
        }
    }

    public void setEditBtnIcon(boolean isLeft, int resId) {
        VEditButtonViewGroup btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return;
        }
        btn.setBtnIcon(resId);
    }

    public Drawable getImageButtonIcon(boolean isLeft) {
        VEditButtonViewGroup btn = getVEditButtonViewGroup(isLeft);
        if(btn == null){
            return null;
        }
        return btn.getImageDrawable();
    }

    /**
     * edit 模式下设置加载进度
     */
    public void startRightButtonLoading(Drawable loadingDrawable) {
        // Loading state exists only for the right group; the following loading methods all forward
        // to it.
        mRightButton.startRightButtonLoading(loadingDrawable);
    }

    public void restartRightButtonLoading() {
        mRightButton.restartButtonLoading();
    }

    public void stopRightButtonLoading() {
        mRightButton.stopButtonLoading();
    }

    public boolean isRightButtonLoading() {
        return mRightButton.isButtonLoading();
    }

    /**
     * 恢复正常状态
     *
     * @param normalText
     */
    public void finishRightButtonLoading(CharSequence normalText) {
        mRightButton.finishButtonLoading(normalText);
    }

    /**
     * 设置加载状态按钮的宽度
     *
     * @param width
     */
    public void setRightButtonLoadingDrawableWidth(int width) {
        mRightButton.setButtonLoadingDrawableWidth(width);
    }

    /**
     * 设置加载状态drawable的高度
     *
     * @param height
     */
    public void setRightButtonLoadingDrawableHeight(int height) {
        mRightButton.setRightButtonLoadingDrawableHeight(height);
    }

    /**
     * Changing the description rebuilds the layout's spoken text, since refreshTalkback reads the
     * title's accessibility text.
     */
    public void setCenterTitleContentDescription(String des) {
        mTitleTextView.setContentDescription(des);
        refreshTalkback(true);
    }

    public CharSequence getCenterTitleViewText() {
        return mTitleTextView.getText();
    }

    public CharSequence getLeftButtonText() {
        return mLeftButton.getButtonText();
    }

    public CharSequence getRightButtonText() {
        return mRightButton.getButtonText();
    }

    public TextView getLeftButton() {
        return mLeftButton.getChildView();
    }

    public TextView getRightButton() {
        return mRightButton.getChildView();
    }

    public TextView getCenterTitle() {
        return mTitleTextView;
    }

    /**
     * Goes through setCenterTitleTextColorFinal so the toolbar callback also learns of the color.
     */
    public void setCenterTitleTextColor(int color) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }

    public void setCenterTitleShadowLayer(float radius, float dx, float dy, int shadowColor) {
        mTitleTextView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setCenterTitleTextAppearance(int resId) {
        mTitleTextView.setTextAppearance(mContext, resId);
    }

    /**
     * Redraw is requested only when the flag actually changes.
     */
    public void setSecondTitleHorLineVisibility(boolean draw) {
        if (drawInEdit == draw) {
            return;
        } else {
            drawInEdit = draw;
        }
        invalidate();
    }

    /**
     * An equal color is ignored to avoid a needless redraw.
     */
    public void setSecondTitleHorLineColor(int color) {
        if (mSecondTitleHorLineColor == color) {
            return;
        } else {
            mSecondTitleHorLineColor = color;
        }
        invalidate();
    }

    /**
     * Sets the color without redrawing and takes its alpha as the new 100% point for
     * setSecondTitleHorLineAlpha.
     */
    public void updateSecondTitleHorLineColor(int color) {
        mSecondTitleHorLineColor = color;
        mOriginAlphaSecondTitleHorLine = mCurAlphaSecondTitleHorLine = Color.alpha(mSecondTitleHorLineColor);
    }

    /**
     * Scales the line's base alpha by a fraction; until updateSecondTitleHorLineColor runs, the
     * base is 0 so every result is 0.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        // Fractions outside 0 to 1 are ignored with no change.
        if ((alpha < 0) || (alpha > 1)) {
            return;
        } else {
            // Example: base alpha 255 and fraction 0.5 give round(127.5) = 128.
            int trueAlpha = Math.round(alpha * mOriginAlphaSecondTitleHorLine);
            if (mCurAlphaSecondTitleHorLine == trueAlpha) {//如果当前透明度与要设置的值相同，则直接去除刷新
                return;
            } else {
                mCurAlphaSecondTitleHorLine = trueAlpha;
            }
        }
        invalidate();
    }

    /**
     * Creates the subtitle view on first non-empty text and reuses it afterwards; empty text
     * detaches it from this layout but keeps the instance.
     */
    public void setCenterSubTitleText(CharSequence subtitle) {
        boolean isBlankSubTitle = TextUtils.isEmpty(subtitle);
        if (!isBlankSubTitle) {
            // The subtitle is single line, ellipsized at the end, with font padding off, and its
            // font limit level is 3 or 4 depending on RomHelper.
            if (mSubtitleTextView == null) {
                mSubtitleTextView = new VFontLimitedTextView(mContext);
                mSubtitleTextView.setId(R.id.torviria_vtoolbar_normal_sub_title_rom14_0);
                mSubtitleTextView.setSingleLine();
                mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                mSubtitleTextView.setIncludeFontPadding(false);
                mSubtitleTextView.setFontLimitedLevel(RomHelper.isRomFeatureEnabled() ? 3 : 4);
                VToolbarUtils.romMergeTextSizeResId_subTitle_edit(mVToolbar, mSubtitleTextView);
            }
            // Gravity and zero padding are reapplied on each non-empty update so a later alignment
            // change is reflected.
            int gravity = isTitleCenter ? Gravity.CENTER : Gravity.START;
            ViewHelper.setGravity(mSubtitleTextView, gravity);
            ViewHelper.setPadding(mSubtitleTextView, 0, 0, 0, 0);
            VToolbarUtils.romMergeTextWeight_subtitle_Edit(mSubtitleTextView, mVToolbar);
            //将当前的mSubTitle view添加进layout当中进行管理
            ViewHelper.addViewIfAbsent(this, mSubtitleTextView);
        } else {
            // Removal only detaches; the text is still written below, so an empty subtitle clears
            // the kept view.
            ViewHelper.removeView(this, mSubtitleTextView);
        }
        // Text and gravity are applied even when the view has never been created, through
        // ViewHelper.
        ViewHelper.setText(mSubtitleTextView, subtitle);
        int gravity = isTitleCenter ? Gravity.CENTER : Gravity.START;
        ViewHelper.setGravity(mSubtitleTextView, gravity);
        // Rebuilds the spoken title so it includes or drops the subtitle line.
        refreshTalkback(true);
        // The title keeps font padding only when there is no subtitle, tightening the two-line
        // block.
        if (mTitleTextView != null) {
            mTitleTextView.setIncludeFontPadding(TextUtils.isEmpty(subtitle));
        }
        if (mVToolbar != null) {
            VToolbarUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    /**
     * false does nothing; true reapplies the merged title text size.
     */
    public void refreshTitleViewDefaultTextSize(boolean isRefreshSryTitle) {
        if (isRefreshSryTitle == false) return;
        VToolbarUtils.romMergeTextSizeResId_titleView_edit(mVToolbar, mTitleTextView);
    }


    /**
     * Decides the short form of the title: the extracted numbers, or failing that the extracted
     * characters.
     */
    private void checkIfOnlyShowNumbers(CharSequence mTitle) {
        if (!mOnlysShowNumber) {
            return;
        }
        // Works from the stored full title, not from the text currently shown, so repeated passes
        // do not shorten an already shortened title.
        String targetShowContent = StringHelper.extractNumbers(mTitle);
        if (targetShowContent == null) {
            targetShowContent = StringHelper.extractCharacters(mTitle);
        }
        if (targetShowContent != null) {
            // When the extracted form equals the full title, nothing would change, so no measuring
            // is done.
            if (targetShowContent.contentEquals(mTitle)) {
                // 如果需要显示的内容就是原内容，不需要重新计算
            } else {
                showTitleWithNumber(mTitle, targetShowContent);
            }
        }
        OverlayController.log("TAG", "checkIfOnlyShowNumbers");
    }

    /**
     * The short form replaces the title only when the full text would not fit the title's max
     * width minus its horizontal padding. mLastTitleContent keeps the full title.
     */
    private void showTitleWithNumber(CharSequence mTitle, String targetShowContent) {
        // Measures the full title with the title's current paint, so size and typeface changes are
        // reflected.
        float expectTitleLength = mTitleTextView.getPaint().measureText(mTitle.toString());
        // Space for text is the view's max width, as set in measureChild, minus its left and right
        // padding.
        int maxEms = mTitleTextView.getMaxWidth() - mTitleTextView.getPaddingLeft() - mTitleTextView.getPaddingRight();
        // Example: a full title measuring 720 px against 680 px of space is replaced by the short
        // form; at 600 px it stays whole.
        if (expectTitleLength > maxEms) {
            // Skips setText when the short form is already shown, so repeated layout passes do not
            // set the same text again.
            if (!targetShowContent.contentEquals(mTitleTextView.getText())) {
                mTitleTextView.setText(targetShowContent);
            }
        }
    }

    public TextView getCenterSubTitleView() {
        return mSubtitleTextView;
    }

    public CharSequence getCenterSubTitleViewText() {
        return ViewHelper.getText(mSubtitleTextView);
    }

    public void setCenterSubTitleContentDescription(String des) {
        ViewHelper.setContentDescription(mSubtitleTextView, des);
    }

    /**
     * Stores the full title, sets visibility from it, then sets the text; the only-numbers check
     * happens later in onLayout.
     */
    public void setCenterTitleText(CharSequence title) {
        mLastTitleContent = title;
        // Visibility is decided from String.valueOf(title), so the title is hidden only when that
        // string counts as empty.
        int visibility = StringHelper.isEmpty(String.valueOf(title)) ? View.GONE : View.VISIBLE;
        ViewHelper.setVisibility(mTitleTextView, visibility);
        // The one-time weight merge runs after visibility is set, since it is skipped for an
        // invisible title.
        ensureCenterTitle_initStep1(mTitleTextView);
        mTitleTextView.setText(title);
        // In only-numbers mode the ellipsis is left unchanged.
        if (!mOnlysShowNumber) {
            refreshCenterTitleEllpsized();
        }
        // Accessibility text and the toolbar callback are updated with the full title, not any
        // short form.
        refreshTalkback(true);
        mVToolbar.getTitleCallBack().callbackUpdateCenterTitle(title);
    }

    public void setLeftButtonText(CharSequence text) {
        setEditBtnText(true, text);
    }

    public void setRightButtonText(CharSequence text) {
        setEditBtnText(false, text);
    }

    public void setLeftButtonContentDescription(String des) {
        setEditBtnContentDes(true, des);
    }

    public void setRightButtonContentDescription(String des) {
        setEditBtnContentDes(false, des);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Alpha is applied only to the built-in title, then reported to the toolbar callback.
     */
    public void setCenterTitleViewAplha(float alpha) {

        ViewHelper.setAlpha(mTitleTextView, alpha);
        mVToolbar.getTitleCallBack().callbackUpdateCenterTitleViewAplha(alpha);
    }

    /**
     * The title moves half as far as the left button. Example: 40 px for the button gives 20 px
     * for the title.
     */
    public void translateXForLeftSide(float alpha) {
        mLeftButton.setTranslationX(alpha);
        float alpha_ = alpha / 2;
        mTitleTextView.setTranslationX(alpha_);
    }

    public void setLeftButtonEnable(boolean enable) {
        mLeftButton.setEnabled(enable);
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    public void setLeftButtonVisibility(int visible) {
        setEditButtonVisibility(true, visible);
    }

    public void setRightButtonVisibility(int visible) {
        setEditButtonVisibility(false, visible);
    }

    /**
     * A null view or the view already in use is ignored.
     */
    public void setEditCustomTitleView(View customTitle) {
        if (customTitle == null || customTitle == mCustomTitleView) {
            return;
        }
        // The built-in title is detached first; the new view is added only if this layout does not
        // already hold it.
        ViewHelper.removeView(this, mTitleTextView);
        ViewHelper.addViewIfAbsent(this, customTitle);
        // The previous custom title is detached from whatever parent it has, not only from this
        // layout.
        if (mCustomTitleView != null) {
            ViewParent parent = mCustomTitleView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(mCustomTitleView);
            }
        }
        // From here on, layout and accessibility use this view in the built-in title's place.
        mCustomTitleView = customTitle;
        refreshTalkback(true);
        invalidate();
    }

    public void setLeftButtonAlpha(float alpha) {
        mLeftButton.setAlpha(alpha);
    }

    public void setRightButtonAlpha(float alpha) {
        mRightButton.setAlpha(alpha);
    }

    public void setLeftButtonBackground(int resId) {
        mLeftButton.setButtonBackground(resId);
    }

    public void setRightButtonBackground(int resId) {
        mRightButton.setButtonBackground(resId);
    }

    /**
     * The text color goes in the fourth slot with -1 in the fifth; the right-button version swaps
     * these two slots.
     */
    public void setLeftButtonStyle(int normal, int press, int disable, int textColor) {
        mLeftButton.setButtonStyle(normal, press, disable, textColor, -1);
    }

    public void setRightButtonStyle(int normal, int press, int disable, int textColor) {
        mRightButton.setButtonStyle(normal, press, disable, -1, textColor);
    }

    public void setLeftButtonTextAppearance(int resId) {
        mLeftButton.setButtonAppearance(resId);
    }

    public void setRightButtonTextAppearance(int resId) {
        mRightButton.setButtonAppearance(resId);
    }

    public void setMaxEms(int maxEms) {
        mTitleTextView.setMaxEms(maxEms);
    }

    public void setMaxLines(int maxLines) {
        // Zero or negative values are ignored, leaving the current limit.
        if (maxLines>0){
            mTitleTextView.setMaxLines(maxLines);
        }
    }
    /**
     * Each font scale setter skips a view that does not exist yet, so calling it before the
     * subtitle exists has no lasting effect.
     */
    public void setFontScaleLevel_CenterTitle(int fontScaleLevel){
        if(mTitleTextView == null){
            return;
        }
        mTitleTextView.setFontLimitedLevel(fontScaleLevel);
    }
    public void setFontScaleLevel_CenterSubTitle(int fontScaleLevel){
        if(mSubtitleTextView == null){
            return;
        }
        mSubtitleTextView.setFontLimitedLevel(fontScaleLevel);
    }
    public void setFontScaleLevel_LeftButton(int fontScaleLevel){
        if(mLeftButton == null){
            return;
        }
        mLeftButton.setFontLimitedLevel(fontScaleLevel);
    }
    public void setFontScaleLevel_RightButton(int fontScaleLevel){
        if(mRightButton == null){
            return;
        }
        mRightButton.setFontLimitedLevel(fontScaleLevel);
    }

    /**
     * 设置toolbar的中心标题为居中或偏左
     *
     * @param newEditTitleCenter
     */
    public void setEditTitleCenter(boolean newEditTitleCenter) {
        // Same value returns at once without relayout.
        if (isTitleCenter == newEditTitleCenter) {
            return;
        } else {
            isTitleCenter = newEditTitleCenter;
        }
        // Gravity follows the new alignment for both views, so text inside each view matches where
        // the view is placed.
        int innerGravity = isTitleCenter ? Gravity.CENTER : Gravity.START;
        ViewHelper.setGravity(mTitleTextView, innerGravity);
        // Padding is reset to zero on both views, which also removes the vertical padding the
        // title got at creation.
        ViewHelper.setPadding(mTitleTextView, 0, 0, 0, 0);
        ViewHelper.setGravity(mSubtitleTextView, isTitleCenter ? Gravity.CENTER : Gravity.START);
        ViewHelper.setPadding(mSubtitleTextView, 0, 0, 0, 0);
        // Positions depend on isTitleCenter only in layoutChildTitle_Sub, so a new layout pass is
        // needed.
        requestLayout();
    }

    /**
     * After a 200 ms delay, picks one view to receive TalkBack focus and sends it a hover-enter
     * event.
     */
    public void setTalkbackAutoFoucusDefaultView(final boolean isCenter) {
        // The delay lets text and visibility set just before this call take effect before the
        // choice is made.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View focusView = null;
                // With isCenter, the title area wins first, then the left button, then the right;
                // a visible title or custom title sends focus to this layout, which carries the
                // title description.
                if (isCenter) {
                    if (ViewHelper.isVisible(mTitleTextView) && !StringHelper.isEmpty(mTitleTextView.getText() + "")) {
                        focusView = VEditLayout.this;
                    } else if (ViewHelper.isVisible(mCustomTitleView)) {
                        focusView = VEditLayout.this;
                    } else if (ViewHelper.isVisible(mLeftButton) && !StringHelper.isEmpty(ViewHelper.getAccessibilityText(mLeftButton) + "")) {
                        focusView = mLeftButton;
                    } else if (ViewHelper.isVisible(mRightButton) && !StringHelper.isEmpty(ViewHelper.getAccessibilityText(mRightButton) + "")) {
                        focusView = mRightButton;
                    }
                } else {
                    // Without isCenter, the left button comes first, then the title area, then the
                    // right button.
                    if (ViewHelper.isVisible(mLeftButton) && !StringHelper.isEmpty(ViewHelper.getAccessibilityText(mLeftButton) + "")) {
                        focusView = mLeftButton;
                    } else if (ViewHelper.isVisible(mTitleTextView) && !StringHelper.isEmpty(mTitleTextView.getText() + "")) {
                        focusView = VEditLayout.this;
                    } else if (ViewHelper.isVisible(mCustomTitleView)) {
                        focusView = VEditLayout.this;
                    } else if (ViewHelper.isVisible(mRightButton) && !StringHelper.isEmpty(ViewHelper.getAccessibilityText(mRightButton) + "")) {
                        focusView = mRightButton;
                    }
                }
                // When nothing qualifies, no event is sent and accessibility settings are
                // untouched.
                if (focusView == null) {
                    return;
                }
                // The layout keeps the title description only when it is the chosen focus in
                // center mode; in every other case the description is cleared and the title's
                // importance returns to auto.
                refreshTalkback(isCenter && focusView == VEditLayout.this);
                // Hover-enter is the event used here to move TalkBack focus onto the chosen view.
                focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 200);
    }
}
