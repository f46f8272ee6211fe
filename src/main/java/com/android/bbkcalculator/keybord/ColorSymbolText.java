/*
 * Standard-keyboard symbol key that builds a TextEnvironment from theme-derived normal and pressed
 * colours and a chosen typeface. Drawing and press animation are left to BaseSymbolText. The
 * context must be the Calculator activity.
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

public class ColorSymbolText extends BaseSymbolText {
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
    private Calculator calculator;

    public ColorSymbolText(Context context, AttributeSet attrs) {
        super(context, attrs);
        calculator = (Calculator) context;
        primaryColor = Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication
                .themeColor, StringUtil.getAlphaHexA(calculator)));
        currentColor = primaryColor;
        // Unlike the small-window key, the pressed colour code comes from getAlphaHexC rather
        // than a fixed value.
        pressedColor = Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication
                .themeColor, StringUtil.getAlphaHexC(calculator)));
        // Power, square root, percent and 1/x switch typeface on portrait outside multi-window;
        // every other key uses index 2.
        Typeface type = null;
        if (getId() == R.id.Keyboard_symbol_power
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
        // Same override as the small-window key: a variable font at weight 300 and optical size
        // 22, with ss12 enabled, replaces the id-based choice.
        if (AppVersion.isVersion14NotFoldable()) {
            type = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            setFontFeatureSettings("ss12");
        }
        setmEnvironment(new TextEnvironment(primaryColor, pressedColor, currentColor, type));
        // The text takes the full theme colour; the alpha codes only affect the background.
        setTextColor(BBKCalculatorApplication.themeColor);
    }

      @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
   }

}
