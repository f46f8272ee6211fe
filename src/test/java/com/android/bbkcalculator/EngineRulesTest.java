package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;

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

/** Engine rules behind the keys: exact results and the error paths (not a number, too large). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class EngineRulesTest {
    private Calculator activity;

    @Before
    public void startCalculator() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(Calculator.class).setup().get();
        press(R.id.clr);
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
    public void exactResults() {
        press(R.id.digit_1, R.id.op_div, R.id.digit_3, R.id.op_mul, R.id.digit_3, R.id.eq);
        assertEquals("1", text(R.id.formula));
        press(R.id.clr, R.id.op_sqrt, R.id.digit_2, R.id.op_sqr, R.id.eq);
        assertEquals("2", text(R.id.formula));
        press(R.id.clr, R.id.dec_point, R.id.digit_1, R.id.op_add, R.id.dec_point, R.id.digit_2, R.id.eq);
        assertEquals("0.3", text(R.id.formula));
    }

    @Test
    public void notANumberAndTooLargeShowTheErrorText() {
        press(R.id.op_sqrt, R.id.digit_4, R.id.op_negate, R.id.eq);
        assertEquals("\u221a(\u22124)", text(R.id.formula));
        assertEquals(activity.getString(R.string.error), text(R.id.result));
        press(R.id.clr, R.id.digit_9, R.id.op_pow_xy, R.id.digit_9, R.id.op_pow_xy, R.id.digit_9,
                R.id.op_pow_xy, R.id.digit_9, R.id.eq);
        assertEquals(activity.getString(R.string.error), text(R.id.result));
    }
}
