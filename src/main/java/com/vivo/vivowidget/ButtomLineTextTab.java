/*
 * A TextView tab that animates between unselected and selected looks. setSelected starts one of
 * two ValueAnimators, and both write the shared fraction (0 normal, 1 selected); each update
 * blends the text color and, in animation type 0, scales the text from normal to selected size
 * while widening the view. onDraw paints a line under the baseline whose length or opacity follows
 * fraction, and in type 1 that line is centered and grows left to right. Starting either animator
 * cancels the other and positions it from the current fraction. Text widths are measured per size
 * in updateTextWidth, which reruns when the text or either size changes.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

public class ButtomLineTextTab extends TextView {
    /**状态属性**/
    private int normalColor; // 文字普通状态颜色
    private int selectColor; // 文字选中态颜色
    private int currentColor;
    private float normalSize; // 文字未选中状态字号
    private float selectSize; // 文字选中状态字号
    /**
     * Ratio of current to normal text size applied with setScaleX/Y: 1 at fraction 0, selectSize /
     * normalSize at fraction 1.
     */
    private float scale;
    private float density;
    private ValueAnimator selectAnimator;
    private ValueAnimator deselectAnimator;
    private boolean rtl;
    private int duration = 300;  // 动画默认时长
    /**
     * Shared by both animators, so whichever runs last defines what refreshView and onDraw show.
     */
    private float fraction = 0;  // 动画当前进度
    private int lineColor = 0xFF579CF8; // 选中之后横线的颜色
    private int lineOffsetY = 0;// 横线在y方向的偏移
    private int lineWidth = 0; // 居中横线的长度，大于0时生效
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int animType = 0; // 0 是字号变大的动画  1是只显示底线的动画
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float selectTextWidth; //根据字号大小计算出来的文字的宽度
    float normalTextWidth; //根据字号大小计算出来的文字的宽度
    float currentWidth; // 在中间插值运算出来的宽度

    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.36F, 0.3F, 0.1F, 1.0F);

    public ButtomLineTextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAnimators must run first because updateTextWidth measures with the normalSize and
        // selectSize it sets.
        initAnimators();
        updateTextWidth();
    }

    private Animator.AnimatorListener forwardListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (null != deselectAnimator) {
                deselectAnimator.cancel();
            }
            // Places the select animator at the current progress instead of restarting at 0, so
            // interrupting a deselect does not snap the tab back to normal.
            selectAnimator.setCurrentFraction(fraction);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener forwardUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            fraction = (float) valueAnimator.getAnimatedValue();
            refreshView();
        }
    };

    private Animator.AnimatorListener reverseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (null != selectAnimator) {
                selectAnimator.cancel();
            }
            // The deselect animator runs from 1 to 0, so its own progress is the complement: with
            // fraction 0.7 it starts 0.3 of the way through.
            deselectAnimator.setCurrentFraction(1 - fraction);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener reverseUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            fraction = (float) valueAnimator.getAnimatedValue();
            refreshView();
        }
    };

    private void refreshView() {
        currentColor = blendColor(fraction, normalColor, selectColor);
        setTextColor(currentColor);
        if (animType == 0) {
            // With the default 18 and 25 dp sizes and fraction 0.5, scale = 1 + 7 / 18 * 0.5 ≈
            // 1.194.
            scale = (1 + (selectSize - normalSize) * 1.0f / normalSize * fraction);
            // Pivoting on the leading edge and the baseline makes the text grow away from the tab
            // start while staying on its baseline.
            setPivotX(rtl ? getWidth() : 0); // 改变缩放基准点位x坐标
            setPivotY(getBaseline()); // 改变缩放基准点位y坐标
            setScaleX(scale);
            setScaleY(scale);
            // Scaling does not change the measured size, so the width is interpolated separately
            // to give the enlarged text room in layout.
            currentWidth = normalTextWidth + fraction * (selectTextWidth - normalTextWidth);
            setWidth((int) currentWidth);
        }
        requestLayout();
    }

    /**
     * Clamps ratio to [0, 1] and interpolates each ARGB channel on its own; blending 0xFF000000 to
     * 0xFFFFFFFF at 0.5 gives channels of 127.5, rounded to 128, which is 0xFF808080.
     */
    private int blendColor(float ratio, int startValue, int endValue) {
        if (ratio < 0) {
            ratio = 0;
        }

        if (ratio > 1) {
            ratio = 1;
        }

        float startA = (startValue >> 24) & 0xff;
        float startR = (startValue >> 16) & 0xff;
        float startG = (startValue >> 8) & 0xff;
        float startB = startValue & 0xff;

        float endA = (endValue >> 24) & 0xff;
        float endR = (endValue >> 16) & 0xff;
        float endG = (endValue >> 8) & 0xff;
        float endB = endValue & 0xff;

        return Math.round(startA + (endA - startA) * ratio) << 24
                | Math.round(startR + (endR - startR) * ratio) << 16
                | Math.round(startG + (endG - startG) * ratio) << 8
                | Math.round(startB + (endB - startB) * ratio);
    }

    private void startSelectAnimation() {
        // isSelected still reports the old state here because setSelected calls super only
        // afterwards, so a repeated setSelected(true) does not restart the animation.
        if (isSelected()) return;
        selectAnimator.start();
    }

    private void startDeselectAnimation() {
        if (!isSelected()) return;
        deselectAnimator.start();
    }

    private void initAnimators() {
        float density = getContext().getResources().getDisplayMetrics().density;
        this.density = density;
        // Sizes and the 7 dp stroke are converted to pixels with the display density.
        normalSize = 18 * density;
        selectSize = 25 * density;
        linePaint.setStrokeWidth(7 * density);
        linePaint.setColor(lineColor);
        // The enabled state color is the normal color and the enabled plus selected color is the
        // selected one, each falling back to the current text color.
        normalColor = getTextColors().getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;
        selectColor = getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());

        // Null checks keep the animators and their listeners from being created more than once.
        if (null == selectAnimator) {
            selectAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            selectAnimator.setDuration(duration);
            selectAnimator.setInterpolator(INTERPOLATOR);
            selectAnimator.addUpdateListener(forwardUpdateListener);
            selectAnimator.addListener(forwardListener);
        }

        if (null == deselectAnimator) {
            deselectAnimator = ValueAnimator.ofFloat(1.0f, 0f);
            deselectAnimator.setDuration(duration);
            deselectAnimator.setInterpolator(INTERPOLATOR);
            deselectAnimator.addUpdateListener(reverseUpdateListener);
            deselectAnimator.addListener(reverseListener);
        }
    }

    private void updateTextWidth() {
        if (animType == 0) {
            // The paint is left at normalSize after measuring, and the text is then enlarged only
            // through the scale factor.
            getPaint().setTextSize(selectSize);
            selectTextWidth = getPaint().measureText(getText().toString());

            getPaint().setTextSize(normalSize);
            normalTextWidth = getPaint().measureText(getText().toString());

            // The initial width matches the current selection so a tab created as selected is not
            // clipped.
            setWidth((int) (isSelected() ? selectTextWidth: normalTextWidth));
        } else if (animType == 1) {
            getPaint().setTextSize(normalSize);
            normalTextWidth = getPaint().measureText(getText().toString());
            // Type 1 keeps one text size, so both widths are equal and width interpolation has no
            // effect.
            selectTextWidth = normalTextWidth;
            setWidth((int) normalTextWidth);
        }

        requestLayout();
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineOffsetY() {
        return lineOffsetY;
    }

    public float getNormalSize() {
        return normalSize;
    }

    public float getSelectSize() {
        return selectSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float lineY = getBaseline() + lineOffsetY;
        float lineStartX;
        float lineEndX;
        if (animType == 0) {
            // The line grows with fraction when selected and shrinks with it while deselecting.
            float endX = fraction * selectTextWidth;
            // Full opacity while selected; while deselecting, the line fades out as fraction
            // falls.
            linePaint.setAlpha(isSelected() ? 255 : ((int) (255 * fraction)));
            canvas.drawLine(0, lineY, endX, lineY, linePaint);
        } else if (animType == 1) { // 底部居中的线段，从左向右展开
            // The line length is lineWidth when it is positive, otherwise the measured text width,
            // and the result is stored back into normalTextWidth. For a 200 px view with lineWidth
            // 80, the line starts at 60 and ends at 60 + fraction * 80.
            normalTextWidth = (lineWidth > 0) ? lineWidth : normalTextWidth;
            lineStartX = (getWidth() - normalTextWidth) / 2;
            // While deselecting, the line stays at full length and only its opacity changes.
            lineEndX = lineStartX + ((isSelected() ? fraction : 1) * normalTextWidth);
            linePaint.setAlpha(isSelected() ? 255 : ((int) (255 * fraction)));
            canvas.drawLine(lineStartX, getBaseline() + lineOffsetY,
                    lineEndX, getBaseline() + lineOffsetY, linePaint);
        }
        // The line is drawn before the text, so the text paints over it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for refreshView, which pivots on the right edge in RTL layouts.
        rtl = (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // New text needs new widths at both sizes.
        updateTextWidth();
    }

    public void setColors(ColorStateList colors) {
        normalColor = colors.getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;
        selectColor = colors.getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        // Reblends from the new colors at the current fraction, so a selected tab takes the new
        // selected color at once.
        refreshView();
    }

    /**
     * 设置动画时长
     *
     * @param duration 时长，毫秒
     */
    public void setDuration(int duration) {
        this.duration = duration;
        if (null != selectAnimator) {
            // Applies to the existing animators immediately, including one that is already
            // running.
            selectAnimator.setDuration(duration);
        }
        if (null != deselectAnimator) {
            deselectAnimator.setDuration(duration);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        invalidate();
    }

    public void setLineOffsetY(final int lineOffsetY) {
        this.lineOffsetY = lineOffsetY;
        invalidate();
    }

    public void setLineStrokeWidth(float width) {
        // Stroke width is in pixels, unlike the density-scaled default.
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setLineWidth(final int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setNormalSize(float normalSize) {
        this.normalSize = normalSize;
        updateTextWidth();
    }

    public void setSelectSize(float selectSize) {
        this.selectSize = selectSize;
        updateTextWidth();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            startSelectAnimation();
        } else {
            startDeselectAnimation();
        }
        // The animation starts before super updates the state, which the guards in the start
        // methods rely on.
        super.setSelected(selected);
    }

    /**
     * 设置动画类型
     * 0 为字体变大的动画，
     * 1 为只展示一条居中动态出现的线段
     */
    public void setTypeAnim(int type) {
        // Only stores the type; widths are recomputed under the new type the next time the text or
        // a size changes.
        this.animType = type;
    }
}
