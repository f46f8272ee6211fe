/*
 * Function-key text. The constructor takes fixed resource colours and a typeface, turns on an
 * OpenType feature for certain key ids, and installs a TextEnvironment. When pressed, the
 * degree/radian key first updates its content description to match its current label, then the
 * base class handles the press.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

public class ColorFunText extends BaseSymbolText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Context context3;

    public ColorFunText(Context context, AttributeSet attrs) {
        super(context, attrs);
        context3 = context;
        mainColor = context.getApplicationContext().getColor(R.color.btn_fun_text_color);
        tintColor = mainColor;
        secondaryColor = context3.getApplicationContext().getColor(R.color.btn_fun_text_super_color);
        Typeface typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(7);
        // Typeface 0 is the fallback when the application has no typeface 7.
        if (typeface == null) {
            typeface = BBKCalculatorApplication.getInstance()
                                               .getTypeface(0);
        }
        // getId() already holds the layout id here, because the View constructor reads it from the
        // AttributeSet. Each check compares different ids, so at most one feature string is
        // applied to a key.
        if (this.getId() == R.id.btn_round45   ||  this.getId() == R.id.two_to_the_power_y) {
            setFontFeatureSettings("ss12");
        }
        if (this.getId() == R.id.sin || this.getId() == R.id.six) {
            setFontFeatureSettings("dlig");
        }
        if (this.getId() == R.id.lg) {
            setFontFeatureSettings("ss09");
        }
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
    }

    @Override
    public void onPressDown(View view) {
        if (this.getId() == R.id.deg) {
            // A label equal to str_bt_deg selects the exit_rad description, and any other label
            // selects start_rad. This runs before super so the description is in place when the
            // base class handles the press.
            String isRadStr = getContext().getString(R.string.str_bt_deg);
            if (this.getText().equals(isRadStr)) {
                this.setContentDescription(getContext().getString(R.string.exit_rad));
            } else {
                this.setContentDescription(getContext().getString(R.string.start_rad));
            }
        }
        super.onPressDown(view);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
