/*
 * Robolectric tests that drive the calculator activity by clicking its views and then read the
 * events that EventTransfer has collected, checking which event ids arrive, their module id and
 * the params map each carries. The helpers filter the collected events by id and pull one field
 * out of them. Every click is followed by idling the main looper, so posted work has run before
 * the next step.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.VTabLayoutWithIcon;
import com.vivo.vcodetransbase.EventTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.util.SpUtils;

/** Analytics: events of user actions reach the platform's event transport (its stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsEventsTest {
    /** Parameters of the events received under the id, oldest first. */
    private static List<Map<?, ?>> received(String eventId) {
        List<Map<?, ?>> params = new ArrayList<>();
        // Order is kept as collected, and every matching event must carry module id "345", so an
        // event with the wrong module fails the test here rather than being skipped.
        for (EventTransfer.Event event : EventTransfer.getInstance().getEvents()) {
            if (event.eventId.equals(eventId)) {
                assertEquals("345", event.moduleId);
                // The event's parameters sit in its fields under the key "params" and are read
                // back as a map.
                params.add((Map<?, ?>) event.fields.get("params"));
            }
        }
        return params;
    }

    private static List<Object> buttonNames(String eventId) {
        List<Object> names = new ArrayList<>();
        for (Map<?, ?> params : received(eventId)) {
            names.add(params.get("btn_name"));
        }
        return names;
    }

    private static void press(Calculator activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // Clicks post work to the main looper; idling after each one keeps the events in click
            // order.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void calculatorKeysOfBothKeypadsReportTheirNames() {
        // Clearing first drops events sent by startup or by earlier tests.
        EventTransfer.getInstance().clearEvents();
        // Of these four keys only three appear under USAGE_BUTTON_CLICK; the digit key is not
        // expected there.
        press(Robolectric.buildActivity(Calculator.class).setup().get(),
                R.id.digit_7, R.id.op_add, R.id.dec_point, R.id.clr);
        // The landscape qualifier gives the second activity the other keypad, whose keys report
        // under USAGE_MEM_BUTTON_CLICK.
        RuntimeEnvironment.setQualifiers("+land");
        press(Robolectric.buildActivity(Calculator.class).setup().get(),
                R.id.toggle_inv, R.id.fun_sin, R.id.toggle_inv, R.id.fun_sin, R.id.digit_3);
        assertEquals(List.of("+", ".", "AC"), buttonNames(VcdUtils.EventId.USAGE_BUTTON_CLICK));
        // The toggle changes the name the sin key reports: the sin press after the first toggle
        // reports a different name than the one after the second toggle, and digit 3 adds no
        // entry.
        assertEquals(List.of("2nd", "sin\u207b\u00b9", "2nd", "sin"), buttonNames(VcdUtils.EventId.USAGE_MEM_BUTTON_CLICK));
    }

    @Test
    public void tabSwitchesAndTheDailySettingsReportReachThePlatform() {
        // Key tone is turned on so that the settings report below carries sound_sw "1".
        SpUtils.putBoolean("preferences_button_tone", true);
        EventTransfer.getInstance().clearEvents();
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        VTabLayout tabs = ((VTabLayoutWithIcon) controller.get().findViewById(R.id.view_tab_layout))
                .getVTabLayout();
        // Tab indices are zero-based while top_click values are one-based: index 1 reports "2" and
        // index 0 reports "1".
        tabs.getTabAt(1).view.performClick();
        ShadowLooper.idleMainLooper();
        tabs.getTabAt(0).view.performClick();
        ShadowLooper.idleMainLooper();

        List<Map<?, ?>> tabEvents = received(VcdUtils.EventId.TOP_SWITCH_CLICK);
        assertEquals(2, tabEvents.size());
        assertEquals("2", tabEvents.get(0).get("top_click"));
        assertEquals("1", tabEvents.get(1).get("top_click"));

        // Leaving the app sends the day's settings report once.
        controller.pause().stop();
        // Exactly one report must arrive after pause and stop, and it must also carry a uuid key.
        List<Map<?, ?>> status = received(VcdUtils.EventId.VCODE_SEND_SOUND);
        assertEquals(1, status.size());
        assertEquals("1", status.get(0).get("sound_sw"));
        assertTrue(status.get(0).containsKey("uuid"));
    }
}
