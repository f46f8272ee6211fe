/*
 * Memory-recall key text that keeps one TextEnvironment in environment2, changes it in place on
 * each press, release or state change, and passes it back through setmEnvironment. Press-down sets
 * the main and tint colours to pressed_color, and press-up restores btn_number_text_color.
 * setSelectState changes only the visible text colour. The typeface depends on pad mode, foldable
 * expansion, orientation and isVersion14NotFoldable, and can be recomputed by setClearState or
 * replaced through setTypefaces.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.LogUtils;

public class ColorMrText extends BaseSymbolText {

    private static final String TAG = "BBKCalculator/ColorMrText";

    private Calculator calculator;
    private TextEnvironment environment2;
    /**
     * Read only by setClearState and its log line; it never changes the environment colours
     * directly.
     */
    private boolean isSelected = false;
    private Typeface typeface;
    private int mainColor;
    private int secondaryColor;
    private int tintColor;

    public ColorMrText(Context context, AttributeSet attrs) {
        super(context, attrs);
        calculator = (Calculator) context;
        mainColor = calculator.getApplicationContext().getColor(R.color.btn_number_text_color);
        tintColor = mainColor;
        secondaryColor = calculator.getApplicationContext().getColor(R.color.pressed_color);
        typeface = getTypeFaceByDevice();
        // This one instance is reused by every later update, each of which passes it to
        // setmEnvironment again after changing it.
        environment2 = new TextEnvironment(mainColor, secondaryColor, tintColor, typeface);
        setmEnvironment(environment2);
    }

    @Override
    public void onPressUp(View view) {
        // The chained assignment gives both fields the same resource colour; the environment is
        // updated before super.onPressUp runs.
        mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.btn_number_text_color);
        environment2.setColors(mainColor, tintColor);
        setmEnvironment(environment2);
        super.onPressUp(view);
    }

    @Override
    public void onTypefaceChanged(Typeface typeFace) {
        // Sets the typeface on the view only; environment2 and the typeface field keep their
        // previous value.
        this.setTypeface(typeFace);
    }

    @Override
    public void onPressDown(View view) {
        // The pressed colours are placed in the environment before super.onPressDown runs.
        mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.pressed_color);
        environment2.setColors(mainColor, tintColor);
        setmEnvironment(environment2);
        super.onPressDown(view);
    }

    //Set memory key status
    public void setSelectState(String s, boolean isSelected) {
        // s is used only in this debug log.
        LogUtils.logDebug(TAG, "setSelect isSelect=" + isSelected + ", tag=" + s);
        this.isSelected = isSelected;
        if (isSelected) {
            // Selected keys show the application theme colour and unselected keys
            // btn_mrm_text_color. In both cases the environment's main and tint colours are reset
            // to btn_number_text_color.
            setTextColor(BBKCalculatorApplication.themeColor);
        } else {
            setTextColor(calculator.getApplicationContext().getColor(R.color.btn_mrm_text_color));
        }
        mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.btn_number_text_color);
        environment2.setColors(mainColor, tintColor);
        setmEnvironment(environment2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setClearState(boolean isClear) {
        LogUtils.logDebug(TAG, "setSelect isClear=" + isClear + ", mIsSelected=" + isSelected);
        // This branch picks the disable colour only when the key is not cleared and is selected.
        // Whatever it picks, the next assignment sets both fields to btn_number_text_color, which
        // is the colour the environment receives.
        if(isClear||(!isClear&&!isSelected)){
            mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.btn_number_text_color);
        }else{
            mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.btn_fun_text_disable_color);
        }
        mainColor = tintColor = calculator.getApplicationContext().getColor(R.color.btn_number_text_color);
        environment2.setColors(mainColor, tintColor);
        // Only a non-clear update recomputes the typeface, so it reflects orientation or fold
        // state at the time of the call.
        if (!isClear) {
            typeface = getTypeFaceByDevice();
            environment2.setTypeface(typeface);
        }
        setmEnvironment(environment2);
    }

    public void setTypefaces(Typeface typeface) {
        // Stored so that setClearState(true) leaves it in place, while setClearState(false)
        // replaces it with the device-derived typeface.
        this.typeface = typeface;
        environment2.setTypeface(typeface);
        setmEnvironment(environment2);
    }

    private Typeface getTypeFaceByDevice() {
        Typeface typeface;
        // Pad mode returns early with typeface 7 and dlig, skipping every later check.
        if (DeviceUtils.isPadMode()) {
            setFontFeatureSettings("dlig");
            typeface = BBKCalculatorApplication.getInstance().getTypeface(7);
            return typeface;
        }
        // Outside pad mode, an expanded foldable or portrait orientation gives typeface 2 and
        // landscape gives typeface 0. The isVersion14NotFoldable check then overrides either
        // choice with typeface 7 and dlig.
        if (CalculatorUtils.isFoldableExpanded(calculator)) {
            typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(2);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                typeface = BBKCalculatorApplication.getInstance()
                                                        .getTypeface(2);
            } else {
                typeface = BBKCalculatorApplication.getInstance().getTypeface(0);
            }
        }
        if (AppVersion.isVersion14NotFoldable()) {
            setFontFeatureSettings("dlig");
            typeface = BBKCalculatorApplication.getInstance().getTypeface(7);
        }
        return typeface;
    }
}
