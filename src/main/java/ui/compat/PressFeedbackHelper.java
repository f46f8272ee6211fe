/*
 * Animates press feedback on a ViewGroup and paints an optional outline around it. The constructor
 * reads durations, interpolators, press scale and alpha, tint color and stroke settings once from
 * styled attributes, and the feedbackType bitmask chooses which of the scale, tint, alpha and
 * stroke animations run. handleTouch builds and starts a press AnimatorSet on down and a release
 * set on up, cancel or outside. Press listeners record the live scale, alpha, tint and stroke
 * width so the release set starts where the press stopped, and drawStroke paints the outline at
 * the current animated width.
 */
package ui.compat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.DpConverter;

/** Press feedback animation helper. */
public class PressFeedbackHelper {
    /**
     * Start color of the press tint and end color of the release tint, so after a release the
     * background stays tinted with this color rather than untinted.
     */
    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#B2B2B2");
    /**
     * Elapsed ms of the press set when release began; a positive value becomes the release
     * duration.
     */
    private long lastPlayTime;
    private boolean enabled;
    /**
     * Bitmask of the ANIM_* flags; e.g. 5 (ANIM_SCALE | ANIM_ALPHA) runs scale and alpha only. The
     * default 0 makes handleTouch ignore every event.
     */
    private int feedbackType;

    private boolean animateOnTouch;

    /**
     * 按下动画时长
     */
    private int pressDuration;

    /**
     * 松开动画时长
     */
    private int releaseDuration;

    /**
     * View X轴缩放值
     */
    private float pressScaleX = 0.95f;
    /**
     * View Y轴缩放值
     */
    private float pressScaleY = 0.95f;

    /**
     * 实时缩放值
     */
    private float scaleXValue;
    /**
     * 实时缩放值
     */
    private float scaleYValue;
    /**
     * 按下的透明度
     */
    private float pressAlpha = 0.3f;
    /**
     * 实时透明度
     */
    private float alphaValue;

    /**
     * 目标颜色
     */
    private int targetColor;

    /**
     * 当前着色颜色
     */
    private int tintColor;
    /**
     * 是否添加描边
     */
    private boolean animateStroke = false;
    /**
     * 是否开启描边动画
     */
    private boolean strokeAnimationEnabled = false;
    /**
     * 描边颜色
     */
    private int strokeColor = -11035400;

    /**
     * Resting stroke width: the start of the press stroke animation, the end of the release, and
     * the basis of drawStroke's inset.
     */
    private int strokeWidth = DpConverter.dpToPx(3.0F);
    private int strokeWidthTarget = DpConverter.dpToPx(2.0F);
    /**
     * 描边宽度
     */
    private float strokeAnimatedWidth;
    private Paint strokePaint;
    private int cornerRadius = 0;

    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;
    private Interpolator pressInterpolator;
    private Interpolator releaseInterpolator;

    ViewGroup targetView;
    private int padding = 0;

    /**
     * Single-bit flags tested against feedbackType; each is a distinct power of two so they
     * combine with OR.
     */
    private static final int ANIM_SCALE = 1;
    private static final int ANIM_COLOR = 2;
    private static final int ANIM_ALPHA = 4;
    private static final int ANIM_STROKE = 8;

    /**
     * Each setting falls back to the default given in its call when the attribute is absent, e.g.
     * 200 ms for both durations and 0.95 for both scales. The interpolator resources must inflate
     * to PathInterpolator or the casts throw ClassCastException, and the TypedArray is recycled
     * last, so no read may follow it.
     */
    public PressFeedbackHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, ViewGroup target) {
        //初始化代码
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ATTRS_WIDGET, defStyleAttr, defStyleRes);
        pressDuration = ta.getInteger(StyleableAttrs.STYLE_INDEX_PRESS_DURATION, 200);
        releaseDuration = ta.getInteger(StyleableAttrs.STYLE_INDEX_RELEASE_DURATION, 200);
        targetView = target;
        int pressInterpolatorResId = ta.getResourceId(StyleableAttrs.STYLE_INDEX_PRESS_INTERPOLATOR, StyleAttrIds.ATTR_ID_FIRST);
        pressInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, pressInterpolatorResId);
        int releaseInterpolatorResId = ta.getResourceId(StyleableAttrs.STYLE_INDEX_RELEASE_INTERPOLATOR, StyleAttrIds.ATTR_ID_SECOND);
        releaseInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, releaseInterpolatorResId);
        pressScaleX = ta.getFloat(StyleableAttrs.STYLE_INDEX_PRESS_SCALE_X, 0.95f);
        pressScaleY = ta.getFloat(StyleableAttrs.STYLE_INDEX_PRESS_SCALE_Y, 0.95f);
        enabled = ta.getBoolean(StyleableAttrs.STYLE_INDEX_FEEDBACK_ENABLED, false);
        pressAlpha = ta.getFloat(StyleableAttrs.STYLE_INDEX_PRESS_ALPHA, pressAlpha);
        targetColor = ta.getColor(StyleableAttrs.STYLE_INDEX_TARGET_COLOR, Color.parseColor("#b2b2b2"));
        feedbackType = ta.getInt(StyleableAttrs.STYLE_INDEX_FEEDBACK_TYPE, feedbackType);
        strokeWidth = ta.getDimensionPixelSize(StyleableAttrs.STYLE_INDEX_STROKE_WIDTH, strokeWidth);
        strokeWidthTarget = ta.getDimensionPixelSize(StyleableAttrs.STYLE_INDEX_STROKE_WIDTH_TARGET, strokeWidthTarget);
        animateStroke = ta.getBoolean(StyleableAttrs.STYLE_INDEX_STROKE_ENABLED, animateStroke);
        strokeAnimationEnabled = ta.getBoolean(StyleableAttrs.STYLE_INDEX_STROKE_ANIMATION_ENABLED, strokeAnimationEnabled);
        strokeAnimatedWidth = strokeWidth;
        animateOnTouch = ta.getBoolean(StyleableAttrs.STYLE_INDEX_ANIMATE_ON_TOUCH, animateOnTouch);
        padding = ta.getDimensionPixelSize(StyleableAttrs.STYLE_INDEX_PADDING, padding);
        strokeColor = ta.getColor(StyleableAttrs.STYLE_INDEX_STROKE_COLOR, strokeColor);
        ta.recycle();
    }

    /**
     * MULTIPLY multiplies the tint into the background per channel, so white areas take the tint
     * fully and darker areas stay darker.
     */
    public void applyTint(int color) {
        targetView.setBackgroundTintList(ColorStateList.valueOf(color));
        targetView.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

    private void startPressAnimation() {
        // Cancelling first keeps an old set from driving the same properties alongside the new
        // one.
        cancelAnimations();                  // 取消旧动画
        pressAnimator = createPressAnimator();
        if(pressAnimator != null)
            pressAnimator.start();            // 立即响应，不延迟
    }

    private void startReleaseAnimation() {
        // 先获取当前播放进度并取消动画
        AnimatorSet currentAnim = pressAnimator;
        if (currentAnim != null) {
            lastPlayTime = currentAnim.getCurrentPlayTime();
        } else {
            lastPlayTime = 0;
        }
        cancelAnimations(); // 取消动画链
        releaseAnimator = createReleaseAnimator();
        if(releaseAnimator != null)
            releaseAnimator.start();       // 立即恢复
    }

    /**
     * Scales the existing alpha instead of replacing it and keeps RGB through the mask: alpha 255
     * with factor 0.3 gives (int) 76.5 = 76.
     */
    private int withAlpha(int color, float alpha) {
        int a = (int)(Color.alpha(color) * alpha);
        return (a << 24) | (0x00FFFFFF & color);
    }

    private void cancelAnimations() {
        if (pressAnimator != null && pressAnimator.isRunning()) pressAnimator.cancel();
        if (releaseAnimator != null && releaseAnimator.isRunning()) releaseAnimator.cancel();
    }

    /**
     * A new set is built on each press. All five animators are created, but only those whose
     * feedbackType bit is set join the set, and the stroke one also needs animateStroke and
     * strokeAnimationEnabled. The set's duration and interpolator apply to every child.
     */
    protected AnimatorSet createPressAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // 颜色动画
        ValueAnimator colorAnim = ValueAnimator.ofArgb(DEFAULT_STROKE_COLOR, targetColor);

        // 描边动画
        ValueAnimator strokeAnim = ValueAnimator.ofFloat(strokeWidth, strokeWidthTarget);

        // View 缩放与透明度动画
        ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, pressScaleX);
        ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, pressScaleY);
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", 1f, pressAlpha);

        // 按 feedbackType 的位添加不同类型的动画
        if ((feedbackType & ANIM_SCALE) != 0) {
            animatorSet.playTogether(scaleXAnim);
            animatorSet.playTogether(scaleYAnim);
        }

        if ((feedbackType & ANIM_ALPHA) != 0) {
            animatorSet.playTogether(alphaAnim);
        }

        if ((feedbackType & ANIM_COLOR) != 0) {
            animatorSet.playTogether(colorAnim);
        }

        if ((feedbackType & ANIM_STROKE) != 0 && animateStroke && strokeAnimationEnabled) {
            animatorSet.playTogether(strokeAnim);
        }
        animatorSet.setDuration(pressDuration);
        animatorSet.setInterpolator(pressInterpolator);
        // 颜色更新监听器
        colorAnim.addUpdateListener(a -> {
            tintColor = (int) a.getAnimatedValue();
            applyTint(tintColor);
        });

        // 描边宽度更新，显式刷新
        strokeAnim.addUpdateListener(a -> {
            strokeAnimatedWidth = (Float) a.getAnimatedValue();
            targetView.invalidate();
        });
        // The ObjectAnimators set the view properties themselves; these listeners only record the
        // latest values as start points for createReleaseAnimator.
        scaleXAnim.addUpdateListener(a -> {
            scaleXValue = (Float) a.getAnimatedValue();
        });
        scaleYAnim.addUpdateListener(a -> {
            scaleYValue = (Float) a.getAnimatedValue();
        });
        alphaAnim.addUpdateListener(a -> {
            alphaValue = (Float) a.getAnimatedValue();
        });
        return animatorSet;
    }

    /**
     * Reverses the press, starting each animator from the value recorded during it, so an
     * interrupted press turns back from where it stopped instead of jumping. Only color and stroke
     * get listeners here, so the recorded scale and alpha keep their pressed values afterwards.
     */
    protected AnimatorSet createReleaseAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator colorAnim = ValueAnimator.ofArgb(tintColor, DEFAULT_STROKE_COLOR);
        ValueAnimator strokeAnim = ValueAnimator.ofFloat(strokeAnimatedWidth, strokeWidth);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX", scaleXValue, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", scaleYValue, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", alphaValue, 1f);

        if ((feedbackType & ANIM_SCALE) != 0) {
            animatorSet.playTogether(scaleXAnim);
            animatorSet.playTogether(scaleYAnim);
        }
        if ((feedbackType & ANIM_ALPHA) != 0) animatorSet.playTogether(alphaAnim);
        if ((feedbackType & ANIM_COLOR) != 0) animatorSet.playTogether(colorAnim);
        if ((feedbackType & ANIM_STROKE) != 0 && animateStroke && strokeAnimationEnabled) animatorSet.playTogether(strokeAnim);

        // 按下动画已播放的时长优先作为松开动画时长
        if (lastPlayTime > 0) {
            // E.g. a press cut off at 120 ms gives a 120 ms release; 0, as when no press set
            // exists, falls back to releaseDuration.
            animatorSet.setDuration(lastPlayTime);
        } else {
            animatorSet.setDuration(releaseDuration);
        }
        animatorSet.setInterpolator(releaseInterpolator);
        // 颜色更新监听器
        colorAnim.addUpdateListener(a -> {
            tintColor = (int) a.getAnimatedValue();
            applyTint(tintColor);
        });

        // 描边宽度更新，显式刷新
        strokeAnim.addUpdateListener(a -> {
            strokeAnimatedWidth = (Float) a.getAnimatedValue();
            targetView.invalidate();
        });
        return animatorSet;
    }

    /**
     * Events are dropped when the view is disabled, feedback is off or no flag is set. getAction
     * is compared unmasked, so MOVE and pointer events fall through the switch.
     */
    public void handleTouch(MotionEvent motionEvent) {
        if (!targetView.isEnabled() || !enabled || (feedbackType & (ANIM_SCALE | ANIM_ALPHA | ANIM_COLOR | ANIM_STROKE)) == 0) {
            return;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:  // 补充处理取消事件
            case MotionEvent.ACTION_OUTSIDE: // 补充处理移出事件
                startReleaseAnimation();
                break;
        }
    }

    /**
     * Draws nothing unless animateStroke is set, and reuses one lazily created Paint. A disabled
     * view gets 30% of the stroke color's alpha. The inset uses half the resting strokeWidth with
     * integer division, so 9 px on a 100 px wide view spans x 4 to 96 whatever the animated width.
     */
    public void drawStroke(Canvas canvas) {
        if (!animateStroke) return;

        strokePaint = (strokePaint == null) ?
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) : strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);

        int finalColor;
        if (targetView.isEnabled()) {
            finalColor = strokeColor;
        } else {
            float alpha = 0.3f; // 禁用状态透明度
            finalColor = withAlpha(strokeColor, alpha);
        }
        strokePaint.setColor(finalColor);
        strokePaint.setStrokeWidth(strokeAnimatedWidth);

        // 缓存半线宽计算结果
        final int halfWidth = strokeWidth / 2;
        canvas.drawRoundRect(
                halfWidth,
                halfWidth,
                targetView.getWidth() - halfWidth,
                targetView.getHeight() - halfWidth,
                cornerRadius,
                cornerRadius,
                strokePaint
        );
    }

    /**
     * Only gates new animations in handleTouch; a set already running is not cancelled.
     */
    public void setFeedbackEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Replaces the whole mask; running sets keep their animators, so the change shows from the
     * next press or release.
     */
    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }
}
