/*
 * Starts a local rates server and overrides the app's host system property with its URL, then
 * launches the Calculator through a launcher intent. openSettings clicks the first icon of the tab
 * bar, checks the recorded intent, pauses the calculator and builds the settings activity from
 * that intent. backToCalculator finishes and destroys any screens above, then settings, and
 * resumes the calculator, as a back navigation would. Settings rows are found by their title text
 * and walked up to the list child that holds them. The update-check tests set the listed version
 * through a system property that points at a temporary properties file, and wait for the
 * asynchronous answer by polling the row's arrow icon.
 */
package com.android.bbkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.britenor.MoveBoolLayout;
import app.util.SpUtils;

import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.tabs.VTabLayoutWithIcon;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import ratesserver.RatesServer;

/**
 * Settings jobs through the app as it is joined: the Calculator screen's settings icon opens the
 * settings screen; key tone, percent mode screen, check for update, help link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * listVersion sets this property to a temporary file; stop clears it so one test's list does
     * not reach the next.
     */
    private static final String VERSIONS = "com.vivo.upgradelibrary.versions";
    private RatesServer server;
    private ActivityController<Calculator> calculator;
    private ActivityController<CalculatorSettingActivity> settings;

    @Before
    public void startApp() throws Exception {
        server = RatesServer.start(0);
        // The override is in place before any activity is built.
        ShadowSystemProperties.override("com.android.bbkcalculator.host", server.getUrl());
        // Played tones are recorded for the whole process, so this count starts at zero in each
        // test.
        ShadowToneGenerator.reset();
        // A launcher intent, as when the app is opened from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.bbkcalculator", Calculator.class.getName());
        calculator = Robolectric.buildActivity(Calculator.class, launch).setup();
        idle();
    }

    @After
    public void stop() {
        System.clearProperty(VERSIONS);
        server.stop();
    }

    @Test
    public void keyToneTapIsSavedAndReadBack() {
        touchKey(R.id.digit_1);
        // The key is driven by touch events through the keypad, not by performClick; with the
        // default setting no tone plays.
        assertTrue("tone off by default", ShadowToneGenerator.getPlayedTones().isEmpty());

        openSettings();
        row(settings.get(), R.string.button_tone).performClick();
        idle();
        // A tap anywhere on the row flips both the stored preference and the switch.
        assertTrue(SpUtils.getBooleanWithDefault("preferences_button_tone", false));
        assertTrue(find(row(settings.get(), R.string.button_tone), MoveBoolLayout.class).isChecked());
        backToCalculator();
        touchKey(R.id.digit_1);
        // One key touch after resume plays exactly one tone.
        assertEquals("the main screen's key tone reads it", 1, ShadowToneGenerator.getPlayedTones().size());

        openSettings();
        View toneRow = row(settings.get(), R.string.button_tone);
        // This switch reference is kept across the pause and resume below, so the final check
        // reads the same view after it has been refreshed.
        MoveBoolLayout toneSwitch = find(toneRow, MoveBoolLayout.class);
        assertTrue("shown on when reopened", toneSwitch.isChecked());
        toneRow.performClick();
        idle();
        assertFalse(SpUtils.getBooleanWithDefault("preferences_button_tone", true));
        assertFalse(toneSwitch.isChecked());
        // on resume the switch shows the stored value again (here one a restore wrote meanwhile)
        settings.pause().stop();
        SpUtils.putBoolean("preferences_button_tone", true);
        settings.restart().resume();
        idle();
        assertTrue(toneSwitch.isChecked());
    }

    @Test
    public void percentModeScreenChangesWhatPercentDoes() {
        openSettings();
        row(settings.get(), R.string.percent_mode_entry_title).performClick();
        idle();
        // The test runner records the started activity rather than launching it, so the test
        // builds PercentModeActivity from the recorded intent.
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PercentModeActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PercentModeActivity> percent =
                Robolectric.buildActivity(PercentModeActivity.class, started).setup();
        idle();

        row(percent.get(), R.string.percent_input_mode).performClick();
        idle();
        backToCalculator(percent);
        // In input mode, 100 + 20% takes 20% of 100, giving 100 + 20 = 120.
        assertEquals("120", typeHundredPlusTwentyPercent());

        openSettings();
        row(settings.get(), R.string.percent_mode_entry_title).performClick();
        idle();
        percent = Robolectric.buildActivity(PercentModeActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        row(percent.get(), R.string.percent_value_mode).performClick();
        idle();
        backToCalculator(percent);
        // In value mode, 20% is the value 0.2, giving 100 + 0.2 = 100.2.
        assertEquals("100.2", typeHundredPlusTwentyPercent());
    }

    @Test
    public void checkForUpdateAsksConsentThenAnswersThroughTheUpgradeService() throws Exception {
        listVersion("9.9");
        openSettings();
        View upgradeRow = row(settings.get(), R.string.check_upgrade_title);
        upgradeRow.performClick();
        idle();
        // The first tap shows a consent dialog before any check starts.
        MessageDialog consent = (MessageDialog) ShadowDialog.getLatestDialog();
        assertNotNull("first tap shows the consent dialog", consent);
        assertTrue(consent.isShowing());
        consent.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the check, whose answer arrives asynchronously.
        waitForAnswer();
        assertFalse(consent.isShowing());
        // Once consent is given, "is_first" turns false; that is why the second tap below goes
        // straight to waitForAnswer without a dialog.
        assertFalse(SpUtils.getBooleanWithDefault("is_first", true));
        // The row is looked up again because the list may have rebound its row views.
        upgradeRow = row(settings.get(), R.string.check_upgrade_title);
        String summary = ((TextView) upgradeRow.findViewById(android.R.id.summary)).getText().toString();
        String installed = settings.get().getPackageManager()
                .getPackageInfo(settings.get().getPackageName(), 0).versionName;
        // The summary is the upgrade label followed by the installed version name.
        assertEquals(settings.get().getString(R.string.softwareUpgrade) + installed, summary);
        // With 9.9 listed, the title's end drawable (the red dot) is set.
        assertNotNull("red dot for the newer version", redDot(upgradeRow));

        // With 1.0 listed, the test expects no newer version to be reported.
        listVersion("1.0");
        upgradeRow.performClick();
        waitForAnswer();
        upgradeRow = row(settings.get(), R.string.check_upgrade_title);
        assertNull("no red dot without a newer version", redDot(upgradeRow));
        // The summary still shows the installed version, as before.
        assertEquals(summary, ((TextView) upgradeRow.findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    public void helpLinkOpensTheIpcUrl() throws Exception {
        openSettings();
        settings.get().findViewById(R.id.help_link).performClick();
        Intent view = shadowOf(settings.get()).getNextStartedActivity();
        ApplicationInfo info = settings.get().getPackageManager()
                .getApplicationInfo(settings.get().getPackageName(), PackageManager.GET_META_DATA);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opens a VIEW intent whose data is the URL stored in the manifest metadata.
        assertEquals(Uri.parse(info.metaData.getString("calculatorIpcUrl")), view.getData());
    }

    @Test
    public void updateCheckRejectKeepsAskingAndNoNetworkOnlyToasts() {
        openSettings();
        row(settings.get(), R.string.check_upgrade_title).performClick();
        idle();
        MessageDialog consent = (MessageDialog) ShadowDialog.getLatestDialog();
        consent.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(consent.isShowing());
        // Rejecting leaves "is_first" true, so consent is still missing.
        assertTrue(SpUtils.getBooleanWithDefault("is_first", true));

        shadowOf((ConnectivityManager) settings.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        View upgradeRow = row(settings.get(), R.string.check_upgrade_title);
        upgradeRow.performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different, showing dialog instance proves that the rejection was not recorded as
        // consent.
        assertTrue("reject leaves the consent to be asked again", again != consent && again.isShowing());
        ((MessageDialog) again).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SpUtils.getBooleanWithDefault("is_first", true));
        // Offline, accepting still records the consent, and only a toast answers.
        assertEquals(settings.get().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The arrow stays visible; waitForAnswer treats a visible arrow as no check in progress.
        assertEquals("no check started", View.VISIBLE, upgradeRow.findViewById(R.id.ic_arrow).getVisibility());
    }

    // ---------------------------------------------------------------- shared steps

    private void openSettings() {
        VTabLayoutWithIcon tabs = calculator.get().findViewById(R.id.view_tab_layout);
        // The first icon of the tab bar is the settings entry; its click is recorded as a started
        // activity.
        tabs.getFirstIconView().performClick();
        Intent started = shadowOf(calculator.get()).getNextStartedActivity();
        assertEquals(CalculatorSettingActivity.class.getName(), started.getComponent().getClassName());
        // The calculator is paused and stopped, as if the settings screen covered it.
        calculator.pause().stop();
        settings = Robolectric.buildActivity(CalculatorSettingActivity.class, started).setup();
        idle();
    }

    private void backToCalculator(ActivityController<?>... above) {
        for (ActivityController<?> controller : above) {
            // finish comes before destroy, so the activity is finishing when it is torn down, as
            // on back.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        settings.get().finish();
        settings.pause().stop().destroy();
        // restart runs the calculator's restart, start and resume callbacks, so the checks that
        // follow see it running with the changed settings.
        calculator.restart().resume();
        idle();
    }

    private String typeHundredPlusTwentyPercent() {
        int[] keys = {R.id.clr, R.id.digit_1, R.id.digit_0, R.id.digit_0, R.id.op_add,
                R.id.digit_2, R.id.digit_0, R.id.op_pct};
        for (int key : keys) {
            calculator.get().findViewById(key).performClick();
            idle();
        }
        TextView result = calculator.get().findViewById(R.id.result);
        // A leading "=" and surrounding spaces are stripped, so "=120" compares as "120".
        return result.getText().toString().replace("=", "").trim();
    }

    private void touchKey(int id) {
        View key = calculator.get().findViewById(id);
        ViewGroup keypad = (ViewGroup) key.getParent();
        // These are the key's centre in parent coordinates, because the events go to the parent
        // keypad.
        float x = (key.getLeft() + key.getRight()) / 2f;
        float y = (key.getTop() + key.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, a short tap.
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void listVersion(String version) throws Exception {
        // The temporary file is deleted when the JVM exits.
        File file = File.createTempFile("app_store_versions", ".properties");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            // The file holds one properties line, mapping the package name to the listed version.
            out.write("com.android.bbkcalculator=" + version + "\n");
        }
        System.setProperty(VERSIONS, file.getPath());
    }

    /** The upgrade service answers from its own thread, later, on the main thread. */
    private void waitForAnswer() throws InterruptedException {
        View arrow;
        // There are at most 100 rounds with 20 ms sleeps, about 2 s of real time before the test
        // fails.
        for (int i = 0; i < 100; i++) {
            idle();
            // The row is found again each round because its view may be replaced while the answer
            // is bound.
            arrow = row(settings.get(), R.string.check_upgrade_title).findViewById(R.id.ic_arrow);
            if (arrow.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the upgrade service");
    }

    private static Object redDot(View upgradeRow) {
        TextView title = upgradeRow.findViewById(R.id.title);
        // Compound drawables come in left, top, right, bottom order, so index 2 is the right-hand
        // slot.
        return title.getCompoundDrawables()[2];
    }

    /** The list row (a direct child of the preference list) that shows the given title. */
    private static View row(Activity activity, int titleRes) {
        View title = findText(activity.getWindow().getDecorView(), activity.getString(titleRes));
        assertNotNull("row " + activity.getString(titleRes), title);
        View view = title;
        // Climbing until the parent is the RecyclerView yields the row itself, not an inner view
        // of it.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        // The search is depth-first in child order, so the first matching text view wins;
        // contentEquals compares characters, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a matching root is returned directly.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // idle runs only the tasks due now and does not advance the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
