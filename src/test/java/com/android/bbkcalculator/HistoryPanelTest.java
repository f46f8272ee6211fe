/*
 * Exercises the history feature on a real activity, where history rows are written by database
 * workers on the shared thread pool. For that reason settle alternates looper idling with short
 * real sleeps until the pool reports no active or pending tasks, and every key press goes through
 * settle. The rows helper reads the store's list size directly, while row and firstRow read the
 * visible children of the list view. The restart check destroys the activity and builds a new one
 * to show that rows persist. The percent-tip test replaces a static live-data field by reflection
 * before it starts the screen.
 */
package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.ui.HistoryStore;
import androidx.lifecycle.MutableLiveData;
import app.util.LiveDataHolder;
import app.util.SpUtils;
import com.torviria.widget.dialog.MessageDialog;
import app.util.ThreadPoolManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** History: rows from equals, the panel newest first, reuse of a row, clear with confirmation, restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryPanelTest {
    /**
     * The controller is kept so the restart check can destroy this activity before start builds a
     * new one.
     */
    private ActivityController<Calculator> controller;
    private Calculator activity;

    private void start() {
        // AsyncTasks run inline, but the store's database work still runs on the thread pool,
        // which is why settle is needed.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        controller = Robolectric.buildActivity(Calculator.class).setup();
        activity = controller.get();
        settle();
    }

    /** Runs the main looper (animations included) until the store's database workers are done. */
    private void settle() {
        // The cached executor is cast to ThreadPoolExecutor so that its task counters can be read.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) ThreadPoolManager.getInstance().getCachedExecutor();
        // There are at most 100 rounds, each idling 500 ms of looper time and sleeping 20 ms of
        // real time, so a worker that never finishes ends the wait after about 2 s of real time
        // instead of hanging the test.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Both checks are needed: a task can be submitted but not yet running, and only
            // completed == submitted proves that the queue is empty too.
            if (workers.getActiveCount() == 0 && workers.getCompletedTaskCount() == workers.getTaskCount()) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle delivers whatever the last worker posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            settle();
        }
    }

    private String formula() {
        return ((TextView) activity.findViewById(R.id.formula)).getText().toString();
    }

    private int rows() {
        return HistoryStore.getInstance(activity).getHistoryList().size();
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.scroll_list);
        // getChildAt counts the rows currently laid out, so position 0 is the top row on screen.
        return list.getChildAt(position);
    }

    private View firstRow() {
        return row(0);
    }

    private boolean percentTipShowing() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Another popup may be the latest one, so it counts as the tip only while it is showing
        // and its content description equals the tip text.
        return popup != null && popup.isShowing()
                && activity.getString(R.string.percent_mode_tip).contentEquals(popup.getContentView().getContentDescription());
    }

    @Test
    public void firstPercentShowsTheTipOnceAndTheHistoryHintDismissesIt() throws Exception {
        // Screens left open by earlier tests observe the process-wide live data too: this one gets its own.
        Field first = LiveDataHolder.class.getDeclaredField("sFirst");
        first.setAccessible(true);
        // sFirst is static, so the field is set with a null receiver; the fresh MutableLiveData
        // has no observers from earlier activities.
        first.set(null, new MutableLiveData<Boolean>());
        start();
        // Resetting the stored flag makes the next percent count as the first one ever.
        SpUtils.setPercentTipsShown(false);
        press(R.id.clr, R.id.digit_5, R.id.op_add, R.id.digit_5, R.id.op_pct);
        assertTrue(percentTipShowing());
        PopupWindow tip = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Opening the history panel must dismiss the tip that was showing.
        press(R.id.eq, R.id.history_image_button);
        assertFalse(tip.isShowing());
        // The first history press closes the panel again; after the tip has been shown once,
        // another percent must not bring it back.
        press(R.id.history_image_button, R.id.clr, R.id.digit_5, R.id.op_add, R.id.digit_5, R.id.op_pct);
        assertFalse(percentTipShowing());
    }

    @Test
    public void equalsAddsRowsPanelReusesClearsAndSurvivesRestart() {
        start();
        press(R.id.clr);
        // The store may already hold rows from earlier tests, so the growth is measured against
        // this count.
        int before = rows();
        press(R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq, R.id.clr, R.id.digit_3, R.id.op_mul, R.id.digit_4, R.id.eq);
        assertEquals(before + 2, rows());

        press(R.id.clr, R.id.history_image_button);
        HistoryLayout panel = activity.findViewById(R.id.history_layout);
        assertTrue(panel.getHistoryListOpen());
        TextView expr = firstRow().findViewById(R.id.history_expr);
        TextView result = firstRow().findViewById(R.id.already_result);
        // The newest row is on top: "3×4" sits above "1+2", and the result column carries a
        // leading "=".
        assertEquals("3×4", expr.getText().toString());
        assertEquals("=12", result.getText().toString());
        assertEquals("1+2", ((TextView) row(1).findViewById(R.id.history_expr)).getText().toString());

        // The row's formula goes back into the input and the panel closes; then the result.
        firstRow().findViewById(R.id.root_layout).performClick();
        settle();
        assertEquals("3×4", formula());
        assertFalse(panel.getHistoryListOpen());
        press(R.id.op_add, R.id.history_image_button);
        // Tapping the result part appends the value 12 after the existing "3×4+".
        firstRow().findViewById(R.id.already_result).performClick();
        settle();
        assertEquals("3×4+12", formula());

        press(R.id.history_image_button, R.id.clear_button_inner);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((MessageDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, rows());

        press(R.id.clr, R.id.digit_6, R.id.op_sub, R.id.digit_1, R.id.eq);
        // A full teardown followed by start builds a new activity, so the single row must come
        // from what the store kept.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, rows());
        press(R.id.history_image_button);
        // The display uses U+2212, the minus sign, not the ASCII hyphen.
        assertEquals("6\u22121", ((TextView) firstRow().findViewById(R.id.history_expr)).getText().toString());
    }
}
