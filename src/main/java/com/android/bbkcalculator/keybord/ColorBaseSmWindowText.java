/*
 * Small-window calculator key that handles its own touch, click and background drawing. A touch
 * listener starts a press animation on ACTION_DOWN and a release animation on ACTION_UP or
 * ACTION_CANCEL. Each animation runs a colour animator and a scale animator together in an
 * AnimatorSet. Colour updates go into the ButtonEnvironment's currentColor, which onDraw paints,
 * and clicks are forwarded to the environment's listener. Subclasses must call setmEnvironment in
 * their constructor, because the touch, click and draw paths all read the environment.
 */
package com.android.bbkcalculator.keybord;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;

import app.util.CalculatorUtils;

import com.android.bbkcalculator.R;
import vivo.util.VLog;

public abstract class ColorBaseSmWindowText extends TextView implements View.OnClickListener {

    protected ButtonEnvironment environment;

    private ValueAnimator colorAnimator;
    private ValueAnimator alphaAnimator;
    /**
     * Written by the scale animator, which goes from 1 down to 0.85 on press and back to 1 on
     * release.
     */
    private float scale = 1f; //缩放比例
    private Calculator calculator;
    private int unitPx;
    private Paint paint;
    private AnimatorSet animatorSet;

    public ColorBaseSmWindowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the Calculator activity; any other context makes this cast throw
        // ClassCastException.
        calculator = (Calculator) context;

        unitPx = CalculatorUtils.dipToPx(calculator.getApplicationContext(), 1f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface type = BBKCalculatorApplication.getInstance().getTypeface(0);
        if (type != null) {
            setTypeface(type);
        }

        // The view is its own click listener; onClick forwards to the listener held in the
        // environment.
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animatePress();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    animateRelease();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    animateRelease();
                }
                // Returning false leaves the event to the view's normal handling, so the click
                // listener still fires after the press animation starts.
                return false;
            }
        });
        // Platform click sounds are enabled only on tablets, which matches the explicit sound
        // played in onClick.
        setSoundEffectsEnabled(CalculatorUtils.isTablet(calculator));
    }

    /**
     * Listeners are removed before the set is cancelled, so no end callbacks run for the abandoned
     * animation. The set is then dropped, and each child animator is cancelled if it is still
     * running.
     */
    private void cancelAnimators() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = null;
        }
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
    }

    private void animatePress() {
        cancelAnimators();
        // The colour moves from normal to pressed over 200 ms with per-channel ARGB blending. Over
        // the same time, the scale shrinks from 1 to 0.85 on a slightly different curve.
        colorAnimator = ValueAnimator.ofInt(environment.normalColor, environment.pressedColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(200);
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f,
                1f);
        colorAnimator.setInterpolator(pathInterpolator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                environment.currentColor = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        alphaAnimator = ValueAnimator.ofFloat(1, 0.85f);
        alphaAnimator.setDuration(200);
        PathInterpolator ft = new PathInterpolator(0.25f, 0.32f, 0.3f,
                1f);
        alphaAnimator.setInterpolator(ft);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
            }
        });
        // A new set is built each time because cancelAnimators has discarded the previous one.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, alphaAnimator);
        animatorSet.start();
    }

    private void animateRelease() {
        cancelAnimators();
        // Release mirrors the press over 300 ms: the pressed colour goes back to normal and the
        // scale goes from 0.85 back to 1.
        colorAnimator = ValueAnimator.ofInt(environment.pressedColor,
                environment.normalColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(300);
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f,
                1f);
        colorAnimator.setInterpolator(pathInterpolator);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                environment.currentColor = (int) animation.getAnimatedValue();
                invalidate();

            }

        });

        alphaAnimator = ValueAnimator.ofFloat(0.85f, 1);
        alphaAnimator.setDuration(300);
        PathInterpolator ft = new PathInterpolator(0.25f, 0.32f, 0.3f,
                1f);
        alphaAnimator.setInterpolator(ft);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, alphaAnimator);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        VLog.d("BBKCalculator/ColorBaseSmWindowText", "onClick: " + v);
        // Forwarding is skipped when the environment has no listener; the environment itself must
        // not be null here.
        if (environment.clickListener != null) {
            environment.clickListener.onClick(v);
        }
        if (CalculatorUtils.isTablet(calculator)) {
            // Plays the navigation sound that SoundEffectConstants maps to FOCUS_DOWN, only on
            // tablets.
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_DOWN));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Half the shorter side, so the tablet circle fits inside the view: w=90 and h=120 give
        // 45.
        int radius = w > h ? h / 2 : w / 2;
        paint.setColor(environment.currentColor);
        RectF rectF2 = new RectF(0, 0, w, h);

        paint.setColor(environment.currentColor);
        // Tablets always get a circle. Other devices get a full-view rounded rectangle whose
        // radius depends on the fillet level and the foldable state.
        if (CalculatorUtils.isTablet(calculator)) {
            canvas.drawCircle(w / 2,h / 2,radius,paint);
        } else {
            if (CalculatorUtils.getFilletLevel() == 0) {
                com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF2, calculator.getResources()
                        .getDimension
                                (R.dimen.key_corner_radius_square),
                        calculator.getResources()
                                .getDimension(R.dimen.key_corner_radius_square), paint);

            } else {
                if (CalculatorUtils.isFoldableExpanded(calculator)) {
                    // On an expanded foldable, both corner radii equal the view width.
                    com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF2, (float) w, (float) w, paint);
                } else {
                    com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF2,
                            calculator.getResources().getDimension
                                    (R.dimen.key_corner_radius_round), calculator.getResources()
                                    .getDimension(R.dimen.key_corner_radius_round), paint);
                }
            }
        }
        // The text is drawn after the background so it stays on top.
        super.onDraw(canvas);
    }

    /**
     * A non-null environment typeface overrides the default set in the constructor.
     */
    protected void setmEnvironment(ButtonEnvironment environment) {
        this.environment = environment;
        if (this.environment != null) {
            if (this.environment.typeface != null) {
                setTypeface(this.environment.typeface);
            }
        }
    }

    /**
     * Colours, typeface and click listener for one key; the outer class reads and writes its
     * private fields directly.
     */
    public static class ButtonEnvironment {
        private int normalColor;
        private int pressedColor;
        private int currentColor;
        private Typeface typeface;
        private OnClickListener clickListener;

        public ButtonEnvironment(int normalColor, int pressedColor, int currentColor, Typeface
                typeface, OnClickListener clickListener) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            this.currentColor = currentColor;
            this.typeface = typeface;
            this.clickListener = clickListener;
        }
    }

}
