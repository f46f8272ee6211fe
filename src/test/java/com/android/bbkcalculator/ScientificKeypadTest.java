/*
 * Runs in landscape, the only orientation whose keypad has the scientific keys. Before each test
 * it clears the input and forces degree mode, reading the mode from the deg key's label because
 * the mode lives in the shared engine between tests. Live values are read from the result view,
 * and values after equals from the formula view.
 */
package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The landscape scientific keypad: 2nd toggle, Deg/Rad, the function keys and ±; the engine rules
 * behind the keys: exact results and the error paths (not a number, too large).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ScientificKeypadTest {
    private Calculator activity;

    @Before
    public void startCalculator() {
        // The engine evaluates in an AsyncTask: run it in place so each key's result is on screen after idling.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(Calculator.class).setup().get();
        press(R.id.clr);
        // The engine is shared between tests: start in degrees (the key then offers "Rad").
        if (!text(R.id.deg).equals(activity.getString(R.string.str_bt_rad))) {
            press(R.id.deg);
        }
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void secondToggleDegRadAndFunctionKeys() {
        press(R.id.fun_sin, R.id.digit_3, R.id.digit_0, R.id.rparen);
        // sin(30°) = 0.5.
        assertEquals("0.5", text(R.id.result));
        press(R.id.deg);
        assertEquals(activity.getString(R.string.str_bt_deg), text(R.id.deg));
        // In radians, sin(30) ≈ −0.988. The pattern accepts an ASCII hyphen or U+2212 and fixes
        // only the leading digits, so rounding of later digits does not matter.
        assertTrue(text(R.id.result), text(R.id.result).matches("[-\u2212]0\\.98803162\\d*"));
        // Pressing again returns to degrees for the rest of the test.
        press(R.id.deg, R.id.clr);

        // 2nd turns sin into its inverse: asin(1) = 90 degrees; pressed again, sin is back.
        press(R.id.toggle_inv, R.id.fun_sin, R.id.digit_1, R.id.rparen);
        // In degrees, asin(1) = 90.
        assertEquals("90", text(R.id.result));
        press(R.id.clr, R.id.toggle_inv, R.id.fun_sin, R.id.digit_9, R.id.digit_0, R.id.rparen);
        // The second press of 2nd restores sin, and sin(90°) = 1.
        assertEquals("1", text(R.id.result));

        press(R.id.clr, R.id.op_sqrt, R.id.digit_8, R.id.digit_1, R.id.op_add, R.id.digit_5, R.id.op_sqr);
        // √81 + 5² = 9 + 25 = 34; the square key applies only to the 5 before it.
        assertEquals("34", text(R.id.result));
        press(R.id.clr, R.id.fun_ln, R.id.const_e, R.id.rparen, R.id.op_add, R.id.digit_1);
        // ln(e) + 1 = 1 + 1 = 2.
        assertEquals("2", text(R.id.result));
        press(R.id.clr, R.id.const_pi, R.id.op_mul, R.id.digit_2);
        // π × 2 ≈ 6.283185307…; only the prefix is checked, so the displayed length does not
        // matter.
        assertTrue(text(R.id.result), text(R.id.result).startsWith("6.28318530"));

        press(R.id.clr, R.id.digit_5, R.id.op_negate, R.id.op_add, R.id.digit_2);
        // Negate turns 5 into −5, and −5 + 2 gives −3, shown with an ASCII hyphen.
        assertEquals("-3", text(R.id.result));
    }

    @Test
    public void exactResults() {
        press(R.id.digit_1, R.id.op_div, R.id.digit_3, R.id.op_mul, R.id.digit_3, R.id.eq);
        // 1/3 × 3 shows exactly 1, not 0.999…, so the engine keeps exact values.
        assertEquals("1", text(R.id.formula));
        press(R.id.clr, R.id.op_sqrt, R.id.digit_2, R.id.op_sqr, R.id.eq);
        // √2 squared shows exactly 2.
        assertEquals("2", text(R.id.formula));
        press(R.id.clr, R.id.dec_point, R.id.digit_1, R.id.op_add, R.id.dec_point, R.id.digit_2, R.id.eq);
        // .1 + .2 shows 0.3, not the 0.30000000000000004 that binary doubles give.
        assertEquals("0.3", text(R.id.formula));
    }

    @Test
    public void notANumberAndTooLargeShowTheErrorText() {
        press(R.id.op_sqrt, R.id.digit_4, R.id.op_negate, R.id.eq);
        // Negate entered inside the square root yields √(−4), written with U+221A and U+2212.
        assertEquals("\u221a(\u22124)", text(R.id.formula));
        assertEquals(activity.getString(R.string.error), text(R.id.result));
        // This test expects the stacked powers of nines to pass the engine's range and show the
        // error text.
        press(R.id.clr, R.id.digit_9, R.id.op_pow_xy, R.id.digit_9, R.id.op_pow_xy, R.id.digit_9,
                R.id.op_pow_xy, R.id.digit_9, R.id.eq);
        assertEquals(activity.getString(R.string.error), text(R.id.result));
    }
}
