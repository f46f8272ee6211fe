/*
 * Symbol-key text for the expanded keypad. The constructor builds main and secondary colours from
 * a base colour plus StringUtil alpha values and installs them with a typeface in a
 * TextEnvironment. On API 29 and above it also reports the key to accessibility as a text-entry
 * key. In deformed mode, night or day picks the primary or secondary theme colour and also sets
 * the text colour directly. Otherwise the application theme colour is the base, and in pad mode
 * the text colour is reset to it at the end.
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
import app.util.DeviceUtils;
import app.util.StringUtil;
import app.util.TypefaceUtils;

/**
 * Symbol key text for the expanded keypad; its colors use alpha hex values A and C, or D and F in
 * deformed mode.
 */
public class ColorSymbolExText extends BaseSymbolText {
    private int mainColor;
    private int secondaryColor;
    private int tintColor;
    private Context context6;
    public ColorSymbolExText(Context context, AttributeSet attrs) {
        super(context, attrs);
        context6 = context;
        // nightModeOn holds the deformed-mode flag from DeformedManager; the actual night mode is
        // checked separately through CalculatorUtils.isNightMode.
        boolean nightModeOn = DeformedManager.getInstance().isDeformedEnabled();
        int mainColor2 = Color.parseColor(CalculatorUtils.colorToHex(
                context6.getApplicationContext().getColor(R.color.percent), StringUtil.getAlphaHexA(context6)));
        int themeColor2 = Color.parseColor(CalculatorUtils.colorToHex(
                context6.getApplicationContext().getColor(R.color.keypad_equal_text_color), StringUtil.getAlphaHexC(context6)));
        if (nightModeOn) {
            if (CalculatorUtils.isNightMode(context6)) {
                mainColor2 = Color.parseColor(CalculatorUtils.colorToHex(CalculatorUtils.getPrimaryThemeColor(), StringUtil.getAlphaHexD(context6)));
                themeColor2 = Color.parseColor(CalculatorUtils.colorToHex(CalculatorUtils.getPrimaryThemeColor(), StringUtil.getAlphaHexF(context6)));
                // The night variant forces view night mode 0 and sets the text colour to the
                // primary theme colour as returned.
                ReflectUtils.setNightMode(this, 0);
                setTextColor(CalculatorUtils.getPrimaryThemeColor());
            } else {
                mainColor2 = Color.parseColor(CalculatorUtils.colorToHex(CalculatorUtils.getSecondaryThemeColor(), StringUtil.getAlphaHexD(context6)));
                themeColor2 = Color.parseColor(CalculatorUtils.colorToHex(CalculatorUtils.getSecondaryThemeColor(), StringUtil.getAlphaHexF(context6)));
                // The day variant sets the text colour to the secondary theme colour without
                // forcing any night mode.
                setTextColor(CalculatorUtils.getSecondaryThemeColor());
            }
        }
        mainColor = nightModeOn ? mainColor2 : Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexA(context6)));
        // tintColor copies mainColor, so secondaryColor is the only colour built with the second
        // alpha value.
        tintColor = mainColor;
        secondaryColor = nightModeOn ? themeColor2 : Color.parseColor(CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexC(context6)));
        Typeface typeface = BBKCalculatorApplication.getInstance()
                                                    .getTypeface(2);
        // When isVersion14NotFoldable holds, a variable font at weight 300 and optical size 22
        // with ss12 replaces typeface 2.
        if (AppVersion.isVersion14NotFoldable()) {
            typeface = TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22");
            setFontFeatureSettings("ss12");
        }
        setmEnvironment(new TextEnvironment(mainColor, secondaryColor, tintColor, typeface));
        // This runs after the environment and after any deformed-mode text colour, so in pad mode
        // the application theme colour is the text colour left in place.
        if (DeviceUtils.isPadMode()) {
            setTextColor(BBKCalculatorApplication.themeColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // setTextEntryKey exists only from API 29 (Q), which is why the version check is there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.setTextEntryKey(true);
        }
    }

}
