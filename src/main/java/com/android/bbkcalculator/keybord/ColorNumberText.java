/*
 * Number and operator key text for the standard keypad. The constructor takes colours from
 * resources and chooses a typeface by key id, pad mode, freeform state, orientation and
 * isVersion14NotFoldable. It then applies per-key OpenType features and installs a
 * TextEnvironment. Zero, dot and double zero are drawn in the application theme colour afterwards.
 * onTypefaceChanged sets a new typeface on the view directly.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.TypefaceUtils;

public class ColorNumberText extends BaseSymbolText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Context context5;

    public ColorNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
        context5 = context;
        mainColor = context.getApplicationContext().getColor(R.color.btn_number_text_color);
        tintColor = mainColor;
        secondaryColor = context5.getApplicationContext().getColor(R.color.pressed_color);
        Typeface typeface;
        // For zero and dot, pad mode uses typeface 8. Otherwise freeform windows use typeface 3
        // and other windows typeface 2.
        if (this.getId() == R.id.btn_zero || this.getId() == R.id.btn_dot) {
            if (DeviceUtils.isPadMode()) {
                typeface = BBKCalculatorApplication.getInstance().getTypeface(8);
            } else {
                if (CalculatorUtils.isFreeformWindow) {
                    typeface = BBKCalculatorApplication.getInstance()
                                                       .getTypeface(3);
                } else {
                    typeface = BBKCalculatorApplication.getInstance()
                                                        .getTypeface(2);
                }
                if ((DeviceUtils.isPadMode()
                        || AppVersion.isVersion14NotFoldable())
                        && BBKCalculatorApplication.getInstance().getTypeface(7) != null) {
                        typeface = BBKCalculatorApplication.getInstance()
                                                                .getTypeface(7);
                }
            }
            // The dot key always ends with the replacement label and the variable font at weight
            // 300 and optical size 22, whatever was chosen above.
            if (this.getId() == R.id.btn_dot) {
                setText(R.string.input_content_description_badless);
                typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            }
        } else if (getId() == R.id.btn_double_zero) {
            // For double zero, typeface 3 requires both a non-landscape layout and portrait
            // orientation; anything else gets typeface 0. For example, a portrait phone with
            // Calculator.isLandscapeLayout true still takes typeface 0. Either choice gives way to
            // typeface 7 when isVersion14NotFoldable holds.
            if (!Calculator.isLandscapeLayout && getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                typeface = BBKCalculatorApplication.getInstance()
                                                       .getTypeface(3);
            } else {
                typeface = BBKCalculatorApplication.getInstance()
                                                       .getTypeface(0);
            }
            if (AppVersion.isVersion14NotFoldable()) {
                typeface = BBKCalculatorApplication.getInstance()
                                                       .getTypeface(7);
            }
        } else if (getId() == R.id.mrc || getId() == R.id.mminus || getId() == R.id.minus
                || getId() == R.id.plus || getId() == R.id.divide) {
            // For mrc, mminus, minus, plus and divide, an expanded foldable or portrait
            // orientation gives typeface 2 and landscape gives typeface 0. Pad mode or
            // isVersion14NotFoldable then overrides this with typeface 7.
            if (CalculatorUtils.isFoldableExpanded(context5)) {
                typeface = BBKCalculatorApplication.getInstance()
                                                        .getTypeface(2);
            } else {
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    typeface = BBKCalculatorApplication.getInstance()
                                                           .getTypeface(2);
                } else {
                    typeface = BBKCalculatorApplication.getInstance()
                                                            .getTypeface(0);
                }
            }
            if (DeviceUtils.isPadMode() || AppVersion.isVersion14NotFoldable()) {
                typeface = BBKCalculatorApplication.getInstance()
                                                        .getTypeface(7);
            }
        } else {
            // All remaining keys are bold: typeface 8 in pad mode, typeface 7 under
            // isVersion14NotFoldable, otherwise plain typeface 5.
            if (DeviceUtils.isPadMode()) {
                typeface = Typeface.create(BBKCalculatorApplication.getInstance()
                                                                       .getTypeface(8), Typeface.BOLD);
            } else if (AppVersion.isVersion14NotFoldable()) {
                typeface = Typeface.create(BBKCalculatorApplication.getInstance()
                                                                       .getTypeface(7), Typeface.BOLD);
            } else {
                typeface = BBKCalculatorApplication.getInstance()
                                                       .getTypeface(5);
            }
        }
        // The feature settings change something only when isVersion14NotFoldable holds.
        applyFontFeatures();
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
        // This runs after the environment is installed, so these three keys end with the
        // application theme colour as their text colour.
        if (this.getId() == R.id.btn_zero || this.getId() == R.id.btn_dot
                || this.getId() == R.id.btn_double_zero) {
            setTextColor(BBKCalculatorApplication.themeColor);
        }
    }

    private void applyFontFeatures() {
        if (!AppVersion.isVersion14NotFoldable()) {
            return;
        }
        // Zero, mminus, plus, mrc, minus and double zero get dlig and btn1 gets ss12; divide, dot
        // and every other key get no feature setting.
        switch (getId()) {
            case R.id.btn_zero:
            case R.id.mminus:
            case R.id.plus:
            case R.id.mrc:
            case R.id.minus:
            case R.id.btn_double_zero:
                setFontFeatureSettings("dlig");
                break;
            case R.id.btn1:
                setFontFeatureSettings("ss12");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTypefaceChanged(Typeface typeFace) {
        // Sets the typeface on the view only; the environment keeps the typeface chosen in the
        // constructor.
        this.setTypeface(typeFace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
