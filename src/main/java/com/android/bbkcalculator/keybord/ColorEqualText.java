/*
 * Equals-key text for the standard keypad. The main and tint colours are the application theme
 * colour and the secondary colour is that colour with alpha B; together with a typeface they go to
 * the base class in one TextEnvironment.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.StringUtil;
import app.util.TypefaceUtils;

public class ColorEqualText extends BaseSymbolText {

    private Calculator calculator;
    private int mainColor;
    private int secondaryColor;
    private int tintColor;

    public ColorEqualText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires a Calculator activity context; the field is then passed as the Context
        // to StringUtil.getAlphaHexB.
        calculator = (Calculator) context;
        mainColor = BBKCalculatorApplication.themeColor;
        tintColor = mainColor;
        // colorToHex yields a colour string that Color.parseColor turns back into an ARGB int.
        secondaryColor = Color.parseColor(CalculatorUtils.colorToHex(tintColor, StringUtil.getAlphaHexB(calculator)));
        Typeface typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(2);
        if (AppVersion.isVersion14NotFoldable()) {
            // When isVersion14NotFoldable holds, a variable font at weight 300 and optical size 22
            // with ss12 replaces typeface 2, as on the other equals keys.
            typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            setFontFeatureSettings("ss12");
        }
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
