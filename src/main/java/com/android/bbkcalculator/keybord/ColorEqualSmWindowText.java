/*
 * Equals-key text for the small-window keypad. The constructor builds its colours from the
 * application theme colour, picks a typeface, and installs a ButtonEnvironment. The view's context
 * must be a Calculator activity.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;

import app.util.AppVersion;
import app.util.CalculatorUtils;

public class ColorEqualSmWindowText extends ColorBaseSmWindowText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Calculator calculator2;
    private View.OnClickListener clickListener;

    public ColorEqualSmWindowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This cast throws ClassCastException if the view is inflated with any other context.
        calculator2 = (Calculator) context;
        mainColor = BBKCalculatorApplication.themeColor;
        tintColor = mainColor;
        // The secondary colour uses the fixed alpha string "50" instead of one of the StringUtil
        // alpha helpers used by the full-size keys.
        secondaryColor = Color.parseColor(CalculatorUtils.colorToHex(tintColor, "50"));
        Typeface typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(2);
        if (AppVersion.isVersion14NotFoldable()) {
            // When isVersion14NotFoldable holds, typeface 7 with ss12 replaces typeface 2.
            typeface = BBKCalculatorApplication.getInstance()
                                               .getTypeface(7);
            setFontFeatureSettings("ss12");
        }
        // clickListener has no assignment in this class, so the environment receives the field's
        // default null.
        setmEnvironment(
                new ButtonEnvironment(mainColor, secondaryColor, tintColor, typeface,
                        clickListener));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
