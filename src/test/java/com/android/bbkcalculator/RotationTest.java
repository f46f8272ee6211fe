/*
 * Builds the calculator in portrait, types 12+3, then changes the resource qualifiers and pushes
 * each configuration change through the controller, which recreates the activity. After every
 * change the test fetches the controller's new activity, because the old reference no longer shows
 * the screen. The sin key tells which keypad was inflated: absent in portrait, present in
 * landscape, and absent again in the half-height split-screen window.
 */
package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A rotation or a split-screen change rebuilds the calculator with the other keypad and keeps the input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotationTest {

    /**
     * Takes the activity as a parameter because each configuration change replaces it.
     */
    private static String text(Calculator activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rotationAndSplitScreenKeepTheInput() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        Calculator activity = controller.get();
        for (int id : new int[] {R.id.clr, R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3}) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The portrait keypad has no sin key.
        assertNull(activity.findViewById(R.id.fun_sin));

        // The leading "+" adds landscape to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        // The configuration change recreated the activity, so the reference is fetched again.
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.fun_sin));
        assertEquals("12+3", text(activity, R.id.formula));
        // The rebuilt screen shows the same live result, 12 + 3 = 15, as before the change.
        assertEquals("15", text(activity, R.id.result));

        // Split screen: the window shrinks to half the height and the layout is rebuilt again.
        shadowOf(activity).setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        // These qualifiers replace the set with a portrait window 411dp wide and 450dp high.
        RuntimeEnvironment.setQualifiers("w411dp-h450dp-port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        assertNull(activity.findViewById(R.id.fun_sin));
        assertEquals("12+3", text(activity, R.id.formula));
        assertEquals("15", text(activity, R.id.result));
    }
}
