/*
 * Concrete small-window symbol key. Its constructor derives the normal and pressed background
 * colours from the application theme colour and picks a typeface by view id, orientation and
 * window mode. It hands both to the base class through a ButtonEnvironment, and leaves drawing and
 * press handling to ColorBaseSmWindowText.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.StringUtil;
import app.util.TypefaceUtils;

public class ColorSymbolSmWindowText extends ColorBaseSmWindowText {

    /**
     * pressed color
     */
    private int pressedColor;
    /**
     * normal color
     */
    private int primaryColor;
    /**
     * currnet color
     */
    private int currentColor;
    /**
     * on click listener
     */
    private OnClickListener clickListener;

    private Calculator calculator;
    public ColorSymbolSmWindowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires the Calculator activity as its context, as the base class does.
        calculator = (Calculator) context;
        // The normal colour is the theme colour with the code from getAlphaHexA passed to
        // colorToHex; the pressed colour uses "50" in that place.
        primaryColor = Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication
                .themeColor, StringUtil.getAlphaHexA(calculator)));
        currentColor = primaryColor;
        pressedColor = Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication
                .themeColor, "50"));
        // The typeface is chosen once here, from the id the View constructor read from the layout.
        // The equal key depends on freeform mode, while delete and the four arithmetic keys switch
        // on portrait outside multi-window. Power, square root, percent and 1/x use the opposite
        // typeface indexes to the arithmetic keys.
        Typeface type = null;
        if (getId() == R.id.Keyboard_symbol_equal) {
            if (CalculatorUtils.isFreeformWindow) {
                type = BBKCalculatorApplication.getInstance().getTypeface(3);
            } else {
                type = BBKCalculatorApplication.getInstance().getTypeface(2);
            }
        } else if (getId() == R.id.Keyboard_symbol_del) {
            if (!Calculator.sInMultiWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                type = BBKCalculatorApplication.getInstance().getTypeface(3);
            } else {
                type = BBKCalculatorApplication.getInstance().getTypeface(0);
            }
        } else if (getId() == R.id.Keyboard_symbol_add
                || getId() == R.id.Keyboard_symbol_sub
                || getId() == R.id.Keyboard_symbol_time
                || getId() == R.id.Keyboard_symbol_div) {
            if (!Calculator.sInMultiWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                type = BBKCalculatorApplication.getInstance().getTypeface(3);
            } else {
                type = BBKCalculatorApplication.getInstance().getTypeface(2);
            }
        } else if (getId() == R.id.Keyboard_symbol_power
                || getId() == R.id.Keyboard_symbol_square_root
                || getId() == R.id.Keyboard_symbol_percent
                || getId() == R.id.Keyboard_symbol_1_div_x) {
            if (!Calculator.sInMultiWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                type = BBKCalculatorApplication.getInstance().getTypeface(2);
            } else {
                type = BBKCalculatorApplication.getInstance().getTypeface(3);
            }
        } else {
            type = BBKCalculatorApplication.getInstance().getTypeface(2);
        }
        // On devices matching isVersion14NotFoldable, the id-based choice is discarded. A variable
        // font at weight 300 and optical size 22 is used instead, with the ss12 OpenType feature
        // enabled.
        if (AppVersion.isVersion14NotFoldable()) {
            type = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            setFontFeatureSettings("ss12");
        }
        setmEnvironment(new ButtonEnvironment(primaryColor, pressedColor, currentColor, type, clickListener));
        // The text uses the full theme colour, while the background colours use the alpha codes
        // above.
        setTextColor(BBKCalculatorApplication.themeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
