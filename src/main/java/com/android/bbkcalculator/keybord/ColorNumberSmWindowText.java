/*
 * Number-key text for the small-window keypad. The constructor sets colours, typeface, font
 * features and text sizes by key id, installs a ButtonEnvironment, and then applies the system
 * night-mode setting. Zero, double zero and dot are the special keys. In deformed mode they first
 * take the primary or secondary theme colour. When isVersion14NotFoldable holds, they get their
 * own fonts and their own tablet or phone text sizes. At the end, all three are set to the
 * application theme colour. Other keys use typeface 7 in bold or typeface 5.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeformedManager;
import app.util.ReflectUtils;
import app.util.TypefaceUtils;

public class ColorNumberSmWindowText extends ColorBaseSmWindowText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Calculator calculator3;
    private View.OnClickListener clickListener;

    public ColorNumberSmWindowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view can only be inflated inside a Calculator activity.
        calculator3 = (Calculator) context;
        if (DeformedManager.getInstance().isDeformedEnabled()
                && (this.getId() == R.id.btn_zero || this.getId() == R.id.btn_double_zero
                || this.getId() == R.id.btn_dot)) {
            // Deformed night mode forces view night mode 0 and uses the primary theme colour,
            // while day mode uses the secondary theme colour. The theme-colour call at the end of
            // the constructor later replaces these text colours for the same three keys.
            if (CalculatorUtils.isNightMode(calculator3)) {
                ReflectUtils.setNightMode(this, 0);
                setTextColor(CalculatorUtils.getPrimaryThemeColor());
            } else {
                setTextColor(CalculatorUtils.getSecondaryThemeColor());
            }
        }
        // These colours come from btn_number_text_color_ss and pressed_color_no_click, not from
        // the resources the full keypad uses.
        mainColor = calculator3.getApplicationContext().getColor(R.color.btn_number_text_color_ss);
        tintColor = mainColor;
        secondaryColor = calculator3.getApplicationContext().getColor(R.color.pressed_color_no_click);
        Typeface typeface;
        if (this.getId() == R.id.btn_zero) {
            // The zero key gets typeface 7 with dlig and a size from the small_window_btn7
            // dimensions, using the pad variant on tablets. Otherwise it uses typeface 3 and keeps
            // the size from XML.
            if (AppVersion.isVersion14NotFoldable()) {
                typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(7);
                setFontFeatureSettings("dlig");
                if (CalculatorUtils.isTablet(calculator3)) {
                    // getDimension already returns pixels, which is why the unit is
                    // COMPLEX_UNIT_PX; a dp or sp unit would scale the value a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                   .getResources().getDimension(R.dimen.small_window_btn7_pad_text_size));
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                   .getResources().getDimension(R.dimen.small_window_btn7_text_size));
                }
            } else {
                typeface = BBKCalculatorApplication.getInstance()
                                                   .getTypeface(3);
            }
        } else {
            if (AppVersion.isVersion14NotFoldable()) {
                if (this.getId() == R.id.btn_dot) {
                    // The dot key changes its label to input_content_description_badless, takes
                    // its size from the small_window_btn8 dimensions, and uses a variable font at
                    // optical size 20, where the full keypad uses 22.
                    setText(R.string.input_content_description_badless);
                    if (CalculatorUtils.isTablet(calculator3)) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                       .getResources().getDimension(R.dimen.small_window_btn8_pad_text_size));
                    } else {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                       .getResources().getDimension(R.dimen.small_window_btn8_text_size));
                    }
                    typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 20");
                } else if (this.getId() == R.id.btn_double_zero) {
                    // Double zero uses typeface 7 with dlig and a size from the small_window_btn0
                    // dimensions.
                    typeface = BBKCalculatorApplication.getInstance().getTypeface(7);
                    setFontFeatureSettings("dlig");
                    if (CalculatorUtils.isTablet(calculator3)) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                       .getResources().getDimension(R.dimen.small_window_btn0_pad_text_size));
                    } else {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, calculator3.getApplicationContext()
                                                                       .getResources().getDimension(R.dimen.small_window_btn0_text_size));
                    }
                } else {
                    // Any other key uses typeface 7 in bold when isVersion14NotFoldable holds.
                    typeface = Typeface.create(BBKCalculatorApplication.getInstance()
                                                                       .getTypeface(7), Typeface.BOLD);
                }
            } else  {
                // When isVersion14NotFoldable does not hold, every key except zero uses typeface
                // 5.
                typeface = BBKCalculatorApplication.getInstance().getTypeface(5);
            }
        }
        setmEnvironment(
                new ButtonEnvironment(mainColor, secondaryColor, tintColor, typeface, clickListener));
        applyNightMode();
        // This comes last, so for these three keys the application theme colour replaces any text
        // colour set earlier, including the deformed-mode colours.
        if (this.getId() == R.id.btn_zero || this.getId() == R.id.btn_dot
                || this.getId() == R.id.btn_double_zero) {
            setTextColor(BBKCalculatorApplication.themeColor);
        }
    }

    private void applyNightMode() {
        // Applies night mode 0 to this view when the system night mode setting is on
        boolean nightModeSettingsIsEnabled = Settings.System.getInt(calculator3.getContentResolver(), "vivo_nightmode_used", -2) == 1;
        if (nightModeSettingsIsEnabled) {
            ReflectUtils.setNightMode(this, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
