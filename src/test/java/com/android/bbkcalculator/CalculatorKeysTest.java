/*
 * Drives a freshly built Calculator activity with simulated key clicks, then reads back the
 * formula and result text views and the MR key's text color. Each test starts from a cleared
 * input. The press helper clicks each key id in turn and idles the main looper after every click,
 * so the screen is read only after the queued UI work has run. The memory test uses the
 * application's theme color on the MR key as the sign that memory holds a value.
 */
package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The calculator tab: keys build the formula and the live result; equals, clear, backspace, errors;
 * memory keys M+, M−, MR, MC, and the MR key showing that memory is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorKeysTest {
    /**
     * The activity under test, rebuilt before every test by startCalculator.
     */
    private Calculator activity;

    @Before
    public void startCalculator() {
        // The engine evaluates in AsyncTasks: run them in place so the screen is read after them.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(Calculator.class).setup().get();
        // Clearing first gives every test an empty formula, whatever the shared engine kept from
        // an earlier test.
        press(R.id.clr);
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // Idling after each click, rather than once at the end, lets each key's posted updates
            // finish before the next key arrives.
            ShadowLooper.idleMainLooper();
        }
    }

    private String formula() {
        return ((TextView) activity.findViewById(R.id.formula)).getText().toString();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    private int mrColor() {
        return ((TextView) activity.findViewById(R.id.mr_button)).getCurrentTextColor();
    }

    @Test
    public void keysGiveLiveResultAndEqualsTheFinalOne() {
        press(R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.op_mul, R.id.digit_4);
        assertEquals("12+3×4", formula());
        // The live result follows operator precedence: 3×4 is 12, and 12 + 12 gives 24, not
        // (12+3)×4 = 60.
        assertEquals("24", result());
        press(R.id.eq);
        // After equals, the result replaces the formula.
        assertEquals("24", formula());
    }

    @Test
    public void backspaceAndClear() {
        press(R.id.digit_7, R.id.digit_8, R.id.del);
        assertEquals("7", formula());
        press(R.id.btn_double_zero);
        // Backspace removed the 8 and left "7"; the double-zero key then appended two zeros.
        assertEquals("700", formula());
        press(R.id.clr);
        assertEquals("", formula());
    }

    // Holding delete clears the whole formula, also when the finger moves a little on the key.
    @Test
    public void holdingDeleteClearsAllThoughTheFingerJitters() {
        press(R.id.digit_7, R.id.digit_8);
        View del = activity.findViewById(R.id.del);
        ViewGroup keypad = (ViewGroup) del.getParent();
        // These are the key's centre in its parent's coordinates, which is where the events are
        // dispatched.
        float x = (del.getLeft() + del.getRight()) / 2f;
        float y = (del.getTop() + del.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        keypad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten 100 ms steps hold the key for about one second of looper time, and x alternates
        // between x+1 and x, a one-pixel jitter.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            keypad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + i % 2, y, 0));
        }
        keypad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // A single tap on delete removes one character (see backspaceAndClear), so an empty
        // formula here comes from the hold.
        assertEquals("", formula());
    }

    @Test
    public void divisionByZeroShowsTheErrorText() {
        press(R.id.digit_5, R.id.op_div, R.id.digit_0, R.id.eq);
        assertEquals(activity.getString(R.string.error), result());
    }

    @Test
    public void memoryAddSubtractRecallClear() {
        // The engine is shared between tests: start with empty memory.
        press(R.id.mrc, R.id.clr);
        // Before any memory add, the MR key is not drawn in the theme color.
        assertNotEquals(BBKCalculatorApplication.themeColor, mrColor());
        // R.id.plus is the memory-add key here, not op_add; it adds the live result 15 to memory,
        // which the next steps confirm: 15 − 5 leaves 10.
        press(R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.plus);
        assertEquals(BBKCalculatorApplication.themeColor, mrColor());
        // M− subtracts the live result 5, so memory holds 15 − 5 = 10; after clear, MR puts 10
        // into the empty formula.
        press(R.id.digit_5, R.id.mminus, R.id.clr, R.id.mr_button);
        assertEquals("10", formula());
        // MR after an operator appends the stored value to the formula.
        press(R.id.op_mul, R.id.mr_button);
        assertEquals("10×10", formula());
        // Memory clear empties memory, so MR after clear inserts nothing and the key leaves the
        // theme color.
        press(R.id.mrc, R.id.clr, R.id.mr_button);
        assertEquals("", formula());
        assertNotEquals(BBKCalculatorApplication.themeColor, mrColor());
    }
}
