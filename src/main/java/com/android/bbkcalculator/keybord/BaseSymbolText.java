/*
 * Calculator key view that paints its own coloured key background under the text and animates that
 * colour on press and release. Subclasses build a TextEnvironment with normal, pressed and current
 * colours and a typeface, then pass it to setmEnvironment. onDraw and the animators read and write
 * its currentColor, so the environment must be set before the view is first drawn or pressed.
 * Callers drive the animation through onPressDown and onPressUp. For keys with an alternate
 * function, setFunction swaps both the label and the id that getFunctionId returns.
 */
package com.android.bbkcalculator.keybord;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.StyleableAttrIds;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;

import com.android.bbkcalculator.R;
import java.math.BigDecimal;

import app.util.AppVersion;
import app.util.CalculatorUtils;

public abstract class BaseSymbolText extends AppCompatTextView {
    private boolean canLongPress;
    private boolean hasAltFunction;
    /**
     * Resource id read from styled attribute index 2, or -1 when absent; getFunctionId returns it
     * only in alternate mode.
     */
    int altFunctionId;
    private String altText;
    private String primaryText;
    /**
     * True means primary mode; getFunctionId and setFunction only consult it when hasAltFunction
     * is set.
     */
    private boolean functionState = true;
    private int toneType;
    //环境变量
    protected TextEnvironment environment;
    //动画
    private ValueAnimator animator;
    //缩放比例
    private float scale = 1f;
    private int unitPx;
    private Paint paint;
    private Context context;
    /**
     * Set by animatePress and cleared by animateRelease, so onPressUp runs the release animation
     * only after a press has started.
     */
    private boolean pressed = false;

    public BaseSymbolText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        unitPx = CalculatorUtils.dipToPx(context.getApplicationContext(), 1f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface type = BBKCalculatorApplication.getInstance().getTypeface(0);
        // Attributes are read from StyleableAttrIds.themeAttrs by index: 0 is the
        // alternate-function flag, 1 the long-press flag, 2 the alternate id, 3 the alternate text
        // and 4 the tone type, which defaults to 1.
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrIds.themeAttrs);
        toneType = array.getInt(4, 1);
        canLongPress = array.getBoolean(1, false); //扩展功能
        hasAltFunction = array.getBoolean(0, false); //扩展功能
        altFunctionId = array.getResourceId(2, -1); //扩展功能
        altText = array.getString(3);
        // Captures the label from the layout before any setFunction call, so setFunction(true) can
        // restore it after the alternate text has been shown.
        primaryText = getText().toString();
        // The TypedArray is recycled only after every index has been read; it must not be read
        // after this.
        array.recycle();
        // This default typeface is replaced later if the environment passed to setmEnvironment
        // carries its own typeface.
        if (type != null) {
            setTypeface(type);
        }
        // Platform click sounds are enabled only on tablets.
        setSoundEffectsEnabled(CalculatorUtils.isTablet(this.context));
    }

    /**
     * Cancelling leaves currentColor at the value written by the last update; the next animation
     * then starts from its own fixed start colour.
     */
    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void onPressColorUpdate(ValueAnimator animation) {
        environment.currentColor = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void onReleaseColorUpdate(ValueAnimator animation) {
        environment.currentColor = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void animatePress() {
        cancelAnimator();
        // ArgbEvaluator blends each colour channel separately; ofInt on its own would interpolate
        // the packed ARGB integers arithmetically. Each frame writes currentColor and invalidates,
        // so onDraw repaints with the new colour.
        animator = ValueAnimator.ofInt(environment.startColor, environment.endColor);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(200);
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f,
                1f);
        animator.setInterpolator(pathInterpolator);
        animator.addUpdateListener(animation -> {
            onPressColorUpdate(animation);
        });
        animator.start();
        // The flag is set as the animation starts, not when it ends, so a release that arrives
        // mid-animation still reverses it.
        pressed = true;
    }

    private void animateRelease() {
        cancelAnimator();
        // Runs the reverse path, from endColor back to startColor, over 300 ms instead of the 200
        // ms used for a press.
        animator = ValueAnimator.ofInt(environment.endColor, environment.startColor);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(300);
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f,
                1f);
        animator.setInterpolator(pathInterpolator);
        animator.addUpdateListener(animation -> {
            onReleaseColorUpdate(animation);
        });
        animator.start();
        pressed = false;
    }

    /**
     * Builds a BigDecimal from each double's decimal string, divides, rounds half-up to scale
     * decimal places and converts back to double. A zero value2 makes BigDecimal.divide throw
     * ArithmeticException. Example: 264 / 132 at scale 4 gives 2.0.
     */
    public double divideWithScale(double value1, double value2, int scale) {
        BigDecimal bg1 = new BigDecimal(Double.toString(value1));
        BigDecimal bg2 = new BigDecimal(Double.toString(value2));
        return bg1.divide(bg2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void onPressUp(View v) {
        if (pressed) {
            animateRelease();
        }
    }

    /**
     * Returns altFunctionId only when the key has an alternate function and setFunction(false) has
     * switched to it; otherwise returns the view's own id.
     */
    public int getFunctionId() {
        if (hasAltFunction && !functionState) {
            return altFunctionId;
        }
        return this.getId();
    }

    public int getToneType() {
        return toneType;
    }

    public boolean isCanLongPress() {
        return canLongPress;
    }

    public void onPressDown(View v) {
        animatePress();
    }

    /**
     * Empty hook; a typeface change causes no action in this class.
     */
    public void onTypefaceChanged(Typeface typeface) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Half the shorter side, using integer division, so the portrait circle fits inside the
        // view: w=200 and h=120 give 60.
        int radius = w > h ? h / 2 : w / 2;
        paint.setColor(environment.currentColor);
        // Full-view rectangle, used by every branch that does not replace it.
        RectF rectF = new RectF(0, 0, w, h);
        // Fillet level 0 gives square-cornered keys and other levels give rounded ones; portrait
        // outside multi-window gets a centred square or circle, except for id R.id.e_eq.
        if (CalculatorUtils.getFilletLevel() == 0) {
            //方角
            if (!AppVersion.isVersion14Plus()
                    || CalculatorUtils.isTablet(context)  || CalculatorUtils.isFoldableExpanded(context)) {
                // Before version 14, on tablets and on an expanded foldable, the whole view is
                // filled using the square corner radius.
                com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, context
                        .getResources().getDimension
                                (R.dimen.key_corner_radius_square),
                        context.getResources()
                                .getDimension(R.dimen.key_corner_radius_square), paint);
            } else {
                // Largest centred square: w=200 and h=120 give l=40, r=160, t=0, b=120; a view
                // taller than it is wide is centred vertically instead.
                float l =0;
                float t =0;
                float r =0;
                float b =0;
                if (w>h) {
                    l = (w - h)/(float)2;
                    r = l+(float) h;
                    b=  (float) h;
                }else{
                    t= (h - w)/(float)2;
                    r = (float) w;
                    b=t+(float) w;
                }

                // 浅浮用android14的背景
                if (!Calculator.sInMultiWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                        R.id.e_eq != getId()) {
                    // Only portrait outside multi-window uses the centred square; every other case
                    // falls through with the full-view rectangle.
                    rectF = new RectF(l, t, r, b);
                    com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, context
                            .getResources().getDimension
                                    (R.dimen.key_corner_radius_wide),
                            context.getResources()
                                    .getDimension(R.dimen.key_corner_radius_wide), paint);
                } else {
                    // Keys other than R.id.e_eq keep the full-view rectangle and the square radius
                    // here.
                    float aCase = context.getResources()
                            .getDimension(R.dimen.key_corner_radius_square);
                    if (getId() == R.id.e_eq) {
                        // drawn width follows the key's height
                        float mScalePadding = (float) divideWithScale(h, 132, 4);
                        // The target width is 60/132 of the height: h=264 gives 2.0 * 60 = 120.
                        float lastPadding = mScalePadding * 60;
                        int lastP;

                        // When the target is wider than the view, the key fills the full width.
                        // Otherwise the padding on each side is half the leftover space: w=300
                        // gives 90, so the rectangle spans 90 to 210.
                        if (lastPadding > w) {
                            lastPadding = 0;
                            rectF = new RectF(lastPadding, 0, w - (int) lastPadding, h);
                        } else {
                            lastPadding = (w - lastPadding) / 2;
                            lastP = (int) lastPadding;
                            // The right edge is the view width minus the padding, which keeps
                            // the rectangle centred.
                            rectF = new RectF(lastP, 0, w - (int) lastPadding, h);
                        }
                        // This key uses the wide radius, although the surrounding branch defaults
                        // to the square one.
                        aCase = context.getResources()
                                .getDimension(R.dimen.key_corner_radius_wide);
                    }
                    com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, aCase,
                            aCase, paint);
                }
            }
        } else {
            //圆角
            if (CalculatorUtils.isTablet(context)) {
                // Tablets fill the whole view with the pad radius in any orientation.
                com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, context.getResources()
                                .getDimension(R.dimen.key_corner_radius_pad),
                        context.getResources()
                                .getDimension(R.dimen.key_corner_radius_pad), paint);
            } else {
                // An expanded foldable outside a freeform window also fills the whole view, using
                // the round radius.
                if (!CalculatorUtils.isFreeformWindow && CalculatorUtils.isFoldableExpanded(context)) {
                    com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, context.getResources()
                                    .getDimension(R.dimen.key_corner_radius_round),
                            context.getResources()
                                    .getDimension(R.dimen.key_corner_radius_round), paint);
                } else {
                    if (!Calculator.sInMultiWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                            R.id.e_eq != getId()) {
                        // Portrait outside multi-window draws a circle centred in the view, with
                        // the radius of half the shorter side, instead of a rectangle.
                        canvas.drawCircle(w / 2, h / 2, radius, paint);
                    } else {
                        // R.id.e_eq gets the same 60/132-of-height sizing as in the square-corner
                        // branch; other keys keep the full-view rectangle.
                        if (getId() == R.id.e_eq) {
                            // drawn width follows the key's height
                            float mScalePadding = (float) divideWithScale(h, 132, 4);
                            float lastPadding = mScalePadding * 60;
                            int lastP;

                            if (lastPadding > w) {
                                lastPadding = 0;
                                rectF = new RectF(lastPadding, 0, w - (int) lastPadding, h);
                            } else {
                                lastPadding = (w - lastPadding) / 2;
                                lastP = (int) lastPadding;
                                rectF = new RectF(lastP, 0, w - lastP, h);
                            }
                        }
                        com.torviria.core.utils.RoundRectUtils.drawRoundRect(canvas, rectF, context.getResources()
                                        .getDimension(R.dimen.key_corner_radius_round),
                                context.getResources()
                                        .getDimension(R.dimen.key_corner_radius_round), paint);
                    }
                }
            }
        }
        // The text is drawn after the background so it stays on top.
        super.onDraw(canvas);
    }


    /**
     * Stores the environment shared by the animators and onDraw. A null argument is stored but
     * leaves the typeface unchanged; a non-null typeface overrides the one set in the constructor.
     */
    protected void setmEnvironment(TextEnvironment environment) {
        this.environment = environment;
        if (this.environment != null) {
            if (this.environment.typeface != null) {
                setTypeface(this.environment.typeface);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The text entry key flag only exists from API 29 (Q), hence the version check.
            info.setTextEntryKey(true);
        }
        // A single-space class name replaces the TextView class name that the node would otherwise
        // report.
        info.setClassName(" ");

        //屏蔽是长按的读屏提示（现在无法屏蔽点击的提示）
        info.setClickable(false);
        info.setLongClickable(false);
    }

    public void setCanLongPress(boolean canLongPress) {
        this.canLongPress = canLongPress;
    }

    /**
     * Does nothing for keys without an alternate function. Otherwise it shows primaryText or
     * altText and, through functionState, changes the id that getFunctionId returns.
     */
    public void setFunction(boolean functionState) {
        if (hasAltFunction) {
            this.functionState = functionState;
            setText(this.functionState ? primaryText : altText);
        }
    }

    public void setToneType(int toneType) {
        this.toneType = toneType;
    }

    /**
     * Holder for the colours and typeface shared between a key and its animators; the outer class
     * reads and writes its private fields directly.
     */
    public static class TextEnvironment {
        /**
         * normal color
         */
        private int startColor;
        /**
         * pressed color
         */
        private int endColor;
        /**
         * currnet color
         */
        private int currentColor;
        private Typeface typeface;

        public TextEnvironment(int startColor, int endColor, int currentColor,
                               Typeface typeface) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.currentColor = currentColor;
            this.typeface = typeface;
        }

        /**
         * Writes only startColor and currentColor: the second argument becomes the current colour,
         * and endColor keeps its constructed value. TndText calls this on every animation frame to
         * push the animated colour.
         */
        public void setColors(int startColor, int endColor) {
            this.startColor = startColor;
            this.currentColor = endColor;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

    }

}
