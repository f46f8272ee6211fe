package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Memory keys: M+, M−, MR, MC, and the MR key showing that memory is set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryKeysTest {
    private Calculator activity;

    @Before
    public void startCalculator() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(Calculator.class).setup().get();
        // The engine is shared between tests: start with empty memory and input.
        press(R.id.mrc, R.id.clr);
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private String formula() {
        return ((TextView) activity.findViewById(R.id.formula)).getText().toString();
    }

    private int mrColor() {
        return ((TextView) activity.findViewById(R.id.mr_button)).getCurrentTextColor();
    }

    @Test
    public void memoryAddSubtractRecallClear() {
        assertNotEquals(BBKCalculatorApplication.themeColor, mrColor());
        press(R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.plus);
        assertEquals(BBKCalculatorApplication.themeColor, mrColor());
        press(R.id.digit_5, R.id.mminus, R.id.clr, R.id.mr_button);
        assertEquals("10", formula());
        press(R.id.op_mul, R.id.mr_button);
        assertEquals("10×10", formula());
        press(R.id.mrc, R.id.clr, R.id.mr_button);
        assertEquals("", formula());
        assertNotEquals(BBKCalculatorApplication.themeColor, mrColor());
    }
}
