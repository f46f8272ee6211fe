/*
 * Toggle key that paints a normal or selected background colour and animates between the two.
 * Press events arrive through ViewActionListener, or directly via onPressDown and onPressUp. The
 * press direction depends on the View's own selected state. The stored selected flag, written by
 * setSelect, decides which colour is applied when each animation ends. Every animation frame
 * pushes its colour into the shared TextEnvironment, so BaseSymbolText.onDraw paints it.
 */
package com.android.bbkcalculator.keybord;

import com.android.bbkcalculator.R;
import listener.ViewActionListener;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;

import com.android.bbkcalculator.BBKCalculatorApplication;

import app.util.CalculatorUtils;
import app.util.LogUtils;

public class TndText extends BaseSymbolText implements ViewActionListener {

    /**
     * anim
     */
    private ValueAnimator animator;


    private Context context;
    /**
     * unit px
     */
    private int unitPx;
    /**
     * paint
     */
    private Paint paint;
    /**
     * scale
     */
    private float scale = 1f;
    private int fallbackColor;
    /**
     * 环境变量
     */
    private TextEnvironment textEnvironment;

    /**
     * Written only by setSelect; this is separate from View.isSelected, which onPressDown and
     * onPressUp test.
     */
    private boolean selected = false;

    private int normalColor;

    private int selectedColor;

    private int currentColor;

    public TndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        unitPx = CalculatorUtils.dipToPx(context.getApplicationContext(), 1f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses typeface index 7 with its own label when available; otherwise falls back to index 0
        // with the plain label string.
        Typeface type = BBKCalculatorApplication.getInstance().getTypeface(7);
        if (type == null) {
            type = BBKCalculatorApplication.getInstance().getTypeface(0);
            setText(R.string.tnd_label_plain);
        } else {
            setText(R.string.tnd_label);
        }
        if (type != null) {
            setTypeface(type);
        }
        normalColor = this.context.getApplicationContext().getColor(R.color.tnd_normal_color);
        selectedColor = this.context.getApplicationContext().getColor(R.color.tnd_selected_color);
        currentColor = normalColor;
        // The environment starts at normalColor. Its endColor is read only by the base class's own
        // press animations, which this class bypasses by overriding onPressDown and onPressUp.
        textEnvironment = new TextEnvironment(normalColor, fallbackColor, currentColor, type);
        setmEnvironment(textEnvironment);
    }

    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void animatePress() {
        animateColor(normalColor, selectedColor);
    }

    private void animateRelease() {
        animateColor(selectedColor, normalColor);
    }

    /**
     * Updates the environment's currentColor through setColors; that is the value
     * BaseSymbolText.onDraw paints.
     */
    private void onColorUpdate(int startColor, ValueAnimator animation) {
        currentColor = (int) animation.getAnimatedValue();
        textEnvironment.setColors(startColor, currentColor);
        invalidate();
    }

    private void animateColor(int startColor, int endColor) {
        cancelAnimator();
        animator = ValueAnimator.ofInt(startColor, endColor);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(200);
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f,
                1f);
        animator.setInterpolator(pathInterpolator);
        animator.addUpdateListener(animation -> {
            onColorUpdate(startColor, animation);
        });
        // Animator.cancel also delivers onAnimationEnd, so both a cancelled and a finished
        // animation re-apply setSelect. That call snaps the colour to selectedColor or normalColor
        // according to the stored flag.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setSelect(selected);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onPressUp(View v) {
        LogUtils.logDebug("BBKCalculator/TndText", "tnd endUp");
        // A selected key keeps its colour on release; the release animation runs only when the
        // View is not selected.
        if (!isSelected()) {
                animateRelease();
        }
    }

    @Override
    public void onPressDown(View v) {
        LogUtils.logDebug("BBKCalculator/TndText", "tnd startDown");
        // Pressing an unselected key fades toward selectedColor and announces the on description;
        // pressing a selected key fades back and announces off.
        if (!isSelected()) {
            LogUtils.logDebug("BBKCalculator/TndText", "!isSelected()  startDownAnimator");
            animatePress();
            setContentDescription(context.getString(R.string.tnd_desc_on));
        } else {
            LogUtils.logDebug("BBKCalculator/TndText", "isSelected()  startUpAnimator");
            animateRelease();
            setContentDescription(context.getString(R.string.tnd_desc_off));
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (CalculatorUtils.isTablet(context)) {
               info.setTextEntryKey(true);
            }
        }
        // Clears the reported selected state so accessibility does not announce it; the base class
        // has already set the class name and clickable flags.
        info.setSelected(false);
    }

    /**
     * Sets the stored flag and fixes the current colour immediately, without animating: selected
     * gives selectedColor, otherwise normalColor.
     */
    public void setSelect(boolean selected) {
        this.selected = selected;
        if (selected) {
            textEnvironment.setColors(normalColor, selectedColor);
        } else {
            textEnvironment.setColors(normalColor, normalColor);
        }
        invalidate();
    }


    @Override
    public void onPressed(View view) {
        onPressDown(view);
    }

    @Override
    public void onReleased(View view) {
        onPressUp(view);
    }

    @Override
    public void onMovedInside(View view) {
    }

    @Override
    public void onClick(View view) {
        // Routes the listener's click through performClick, so the view's own click handling and
        // click accessibility event run.
        performClick();
    }

    @Override
    public void onReset(View view) {
        // Reset only repaints with the current environment colours; it does not change the
        // selected flag.
        invalidate();
    }
}
