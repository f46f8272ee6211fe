/*
 * Number-key text for the expanded keypad. The constructor takes resource colours, picks a
 * typeface by key id, and installs a TextEnvironment. The zero and dot keys get a typeface that
 * depends on freeform mode, are overridden in pad mode or when isVersion14NotFoldable holds, and
 * in pad mode are drawn in the application theme colour; all other keys use typeface 7 in bold,
 * with typeface 5 as the fallback.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.TypefaceUtils;

public class ColorNumberExText extends BaseSymbolText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Context context4;

    public ColorNumberExText(Context context, AttributeSet attrs) {
        super(context, attrs);
        context4 = context;
        mainColor = context.getApplicationContext().getColor(R.color.btn_number_text_color);
        tintColor = mainColor;
        secondaryColor = context4.getApplicationContext().getColor(R.color.pressed_color);
        Typeface typeface;
        // For zero and dot, freeform windows use typeface 3 and other windows typeface 2, before
        // the override below.
        if (this.getId() == R.id.btn_zero_ex || this.getId() == R.id.btn_dot_ex) {
            if (CalculatorUtils.isFreeformWindow) {
                typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(3);
            } else {
                typeface = BBKCalculatorApplication.getInstance().getTypeface(2);
            }
            // In pad mode or under isVersion14NotFoldable, typeface 7 replaces that choice, and
            // the zero key also gets dlig.
            if (DeviceUtils.isPadMode() || AppVersion.isVersion14NotFoldable()) {
                    typeface = BBKCalculatorApplication.getInstance()
                                                            .getTypeface(7);
                    if (this.getId() == R.id.btn_zero_ex) {
                        setFontFeatureSettings("dlig");
                    }
                    if (this.getId() == R.id.btn_dot_ex) {
                        // The dot key also changes its label to input_content_description_badless
                        // and uses a variable font at weight 300 and optical size 22 instead of
                        // typeface 7.
                        setText(R.string.input_content_description_badless);
                        typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
                    }
            } 
        } else {
            typeface = Typeface.create(BBKCalculatorApplication.getInstance()
                                                .getTypeface(7), Typeface.BOLD);
            if (typeface == null) {
                typeface = BBKCalculatorApplication.getInstance()
                                                   .getTypeface(5);
            }
        }
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
        // This runs after the environment is set, so in pad mode the zero and dot text colour is
        // set to the application theme colour last.
        if (DeviceUtils.isPadMode()
                && (this.getId() == R.id.btn_zero_ex || this.getId() == R.id.btn_dot_ex)) {
            setTextColor(BBKCalculatorApplication.themeColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
