/*
 * Equals-key text for the expanded keypad. The constructor works out three colours and a typeface
 * once and passes them to the base class as a TextEnvironment. Without deformed mode, the colours
 * come from BBKCalculatorApplication.themeColor. With it, night mode uses the primary theme colour
 * and day mode the secondary one. When isVersion14NotFoldable holds, the typeface and font
 * features are swapped, and on API 29 and above accessibility reports the key as a text-entry key.
 */
package com.android.bbkcalculator.keybord;

import app.util.ReflectUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeformedManager;
import app.util.StringUtil;
import app.util.TypefaceUtils;

public class ColorEqualExText extends BaseSymbolText {

    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Context context2;

    public ColorEqualExText(Context context, AttributeSet attrs) {
        super(context, attrs);
        context2 = context;
        boolean deformedEnabled = DeformedManager.getInstance().isDeformedEnabled();
        // mainColor2 and tintColor2 are only read when deformed mode is on; otherwise both are
        // replaced below by values built from the application theme colour.
        int mainColor2 = context2.getApplicationContext().getColor(R.color.btn_equal_text_color);
        // The default secondary color is the equals text color with the alpha hex B
        // applied through colorToHex.
        int tintColor2 = Color.parseColor(CalculatorUtils.colorToHex(
                context2.getColor(R.color.keypad_equal_text_color), StringUtil.getAlphaHexB(context2)));
        if (deformedEnabled) {
            if (CalculatorUtils.isNightMode(context2)) {
                mainColor2 = Color.parseColor(
                        CalculatorUtils.colorToHex(CalculatorUtils.getPrimaryThemeColor(), StringUtil.getAlphaHexE(context2)));
                tintColor2 = Color.parseColor(
                        CalculatorUtils.colorToHex(CalculatorUtils.getPrimaryThemeColor(), StringUtil.getAlphaHexB(context2)));
                // Deformed night mode takes the primary theme colour with alpha E for the main
                // colour and alpha B for the secondary colour, then forces this view to night mode
                // 0 through ReflectUtils.
                ReflectUtils.setNightMode(this, 0);
            } else {
                // In deformed day mode, the main colour is the secondary theme colour as returned,
                // and only the secondary colour gets alpha B applied.
                mainColor2 = CalculatorUtils.getSecondaryThemeColor();
                tintColor2 = Color.parseColor(
                        CalculatorUtils.colorToHex(CalculatorUtils.getSecondaryThemeColor(), StringUtil.getAlphaHexB(context2)));
            }
        }
        mainColor = deformedEnabled ? mainColor2 : BBKCalculatorApplication.themeColor;
        // tintColor is always equal to mainColor, so secondaryColor, the alpha-B variant, is the
        // only colour that differs.
        tintColor = mainColor;
        secondaryColor = deformedEnabled ? tintColor2 : Color
                .parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexB(context2)));
        Typeface typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(2);
        // When isVersion14NotFoldable holds, typeface 2 gives way to a variable font at weight 300
        // and optical size 22, and the ss12 feature is switched on.
        if (AppVersion.isVersion14NotFoldable()) {
            typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            setFontFeatureSettings("ss12");
        }
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setTextEntryKey exists only from API 29 (Q), which is why the version check is
            // there. It lets accessibility services treat the view as a keyboard key.
            info.setTextEntryKey(true);
        }
    }
}
