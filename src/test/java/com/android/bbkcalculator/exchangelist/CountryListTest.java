package com.android.bbkcalculator.exchangelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.helper.CountryProvide;
import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.search.VSearchView;
import com.torviria.widget.tabs.VTabLayoutWithIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import app.currency.CountryDatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ratesserver.RatesServer;

/**
 * The currency picker as the exchange tab joins it: the app started as StartApp starts it, the
 * exchange tab's currency panel tapped, the intent it starts handed to a separately started
 * CountryList, and CountryList's result handed back to the exchange screen as Android would.
 * Phone-sized screen so the A-Z bar fits without grouping letters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CountryListTest {
    private RatesServer server;
    private Calculator activity;

    @Before
    public void setUp() throws Exception {
        // A fresh process on a phone: no singleton left holding an earlier test's application/database.
        for (Field field : new Field[] {CountryDatabaseHelper.class.getDeclaredField("instance"),
                CalculatorEngine.class.getDeclaredField("sLocalInstance"),
                CalculatorEngine.class.getDeclaredField("sExchangeInstance"),
                CalculatorEngine.class.getDeclaredField("sInstance")}) {
            // Same reset as in ExchangeRatesTest. It must run before the activity is built.
            field.setAccessible(true);
            field.set(null, null);
        }
        BBKCalculatorApplication.setSupportEmbedded(true);
        // Default data file. These tests never edit it.
        server = RatesServer.start(0);
        ShadowSystemProperties.override("com.android.bbkcalculator.host", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app, opens the exchange tab, agrees to the consent dialog, waits for the rates. */
    private void openExchangeTab() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.bbkcalculator", Calculator.class.getName());
        activity = Robolectric.buildActivity(Calculator.class, launch).setup().get();
        idle();
        VTabLayoutWithIcon tabs = activity.findViewById(R.id.view_tab_layout);
        tabs.getVTabLayout().getTabAt(1).view.performClick();
        idle();
        // Each test starts with fresh app data, so the consent dialog shows every time.
        Dialog consent = ShadowDialog.getLatestDialog();
        ((MessageDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker lists cached currencies, so the rates must be fetched before it opens.
        assertTrue("rates shown", await(() -> text(R.id.main_expression).length() > 1));
    }

    /** Taps a currency panel of the exchange screen and starts the picker it asks for. */
    private CountryList openPicker(int panel, ShadowActivity.IntentForResult[] started) throws InterruptedException {
        // The tap only records the start. The picker is then built from that intent, and the
        // intent is kept for receiveResult.
        activity.findViewById(panel).performClick();
        idle();
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("picker started for a result", started[0]);
        assertEquals(CountryList.class.getName(), started[0].intent.getComponent().getClassName());
        CountryList picker = Robolectric.buildActivity(CountryList.class, started[0].intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.country_lists);
        // The list fills asynchronously, so wait until the adapter has rows.
        assertTrue("list loaded", await(() -> list.getAdapter().getItemCount() > 0));
        return picker;
    }

    /** Opens the search box through the toolbar's search item and types the text. */
    private static void search(CountryList picker, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // The search item is found by its content description.
        picker.findViewById(R.id.toolbar).findViewsWithText(found,
                picker.getString(R.string.content_description_search), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The item is tapped only while the box is closed, so a second search reuses the open box
        // instead of toggling it shut.
        if (picker.findViewById(R.id.search_container).getVisibility() != View.VISIBLE) {
            found.get(0).performClick();
            // idle() runs only tasks due now. Advancing the clock 400 ms lets the opening
            // animation's delayed steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        ((VSearchView) picker.findViewById(R.id.search_view)).getSearchEdit().setText(text);
        idle();
    }

    /** Currency codes of the rows the list shows (header and letter rows have none). */
    private static ArrayList<String> shownCodes(CountryList picker) {
        RecyclerView list = picker.findViewById(R.id.country_lists);
        // Re-measures and lays out so the rows reflect the current adapter data. Only rows that
        // are laid out are read, so off-screen codes are missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.country_code);
            // Header and letter rows have no country_code view.
            if (code != null) {
                codes.add(code.getText().toString());
            }
        }
        return codes;
    }

    /**
     * Reads the rows from the last layout, for example the one done by shownCodes. Fails with the
     * codes that are shown.
     */
    private static View rowOf(CountryList picker, String code) {
        RecyclerView list = picker.findViewById(R.id.country_lists);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.country_code);
            if (shown != null && code.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(code + " not shown: " + shownCodes(picker));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, at most 10 s (replies come from other threads). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double number(String shown) {
        return Double.parseDouble(shown.replace(",", ""));
    }

    /** The cached rate of a code (worth of one unit in the local currency), as the provider answers it. */
    private double cachedRate(String code) {
        try (Cursor c = activity.getContentResolver().query(CountryProvide.contentUri,
                new String[] {"exchange"}, "curr=?", new String[] {code}, null)) {
            assertTrue(c.moveToFirst());
            return number(c.getString(0));
        }
    }

    // Job: tapping the USD side opens the picker; searching by code and tapping the row returns the
    // choice; the exchange screen shows the new currency and converts with its rate.
    @Test
    public void pickedCurrencyReplacesTheSideAndItsRate() throws Exception {
        openExchangeTab();
        assertEquals("USD", text(R.id.oth_select_hint));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CountryList picker = openPicker(R.id.oth_input, started);

        search(picker, "jpy");
        // The search must leave exactly one row.
        assertEquals("[JPY]", shownCodes(picker).toString());
        rowOf(picker, "JPY").performClick();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("JPY", result.getStringExtra("other_currency_code"));

        // Hands the result back with the intent the exchange screen started, as Android would.
        shadowOf(activity).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), result);
        idle();
        assertEquals("JPY", text(R.id.oth_select_hint));
        assertEquals("CNY", text(R.id.main_select_country));
        double rate = cachedRate("JPY");
        // The amount stays 1, so the CNY side shows one JPY's cached rate.
        assertTrue("1 JPY in CNY", await(() -> Math.abs(number(text(R.id.main_expression)) - rate) < 1e-6));
    }

    // Job: the search box matches names, codes and pinyin; the A-Z bar jumps the list to a letter.
    @Test
    @Config(qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
    public void searchByNameCodeOrPinyinAndIndexBarJump() throws Exception {
        openExchangeTab();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CountryList picker = openPicker(R.id.main_input, started);

        VToastThumb bar = picker.findViewById(R.id.thumbView);
        assertEquals(View.VISIBLE, bar.getVisibility());
        RecyclerView list = picker.findViewById(R.id.country_lists);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());
        // A finger on the letter H (rows are centred in the bar, one per letter of "#A..Z").
        int letters = bar.getAlphabet().size();
        // The rows span the drawn height minus padding, centred in the padded height. With 27
        // letters, H (index 8) is at top + rows / 27 × 8.5.
        float rows = bar.getDrawHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        float top = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom() - rows) / 2;
        float y = top + rows / letters * (("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('H')) + 0.5f);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
        // Forces a layout after the jump, before child 0 is read.
        shownCodes(picker);
        TextView first = list.getChildAt(0).findViewById(R.id.country_header_text);
        assertEquals("H", first.getText().toString());
        assertEquals("KRW", shownCodes(picker).get(0)); // 韩元, hanyuan

        search(picker, "日元");
        assertEquals("[JPY]", shownCodes(picker).toString());
        search(picker, "riyuan");
        assertEquals("[JPY]", shownCodes(picker).toString());
    }

    // Rules: a cached currency without a rate is not offered; a search without a match empties the
    // list and shows the blank view, and closing the search brings the list back.
    @Test
    public void rowsWithoutRateHiddenAndNoMatchShowsBlankView() throws Exception {
        openExchangeTab();
        ContentValues noRate = new ContentValues();
        // A rate of "0" counts as no rate, so EUR must not be offered.
        noRate.put("exchange", "0");
        assertEquals(1, activity.getContentResolver().update(CountryProvide.contentUri, noRate,
                "curr=?", new String[] {"EUR"}));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CountryList picker = openPicker(R.id.oth_input, started);

        search(picker, "ur"); // Euro, Turkish Lira
        assertEquals("[TRY]", shownCodes(picker).toString());
        VBlankView blank = picker.findViewById(R.id.blank_view);
        // The blank view stays hidden while any row matches.
        assertFalse(blank.getVisibility() == View.VISIBLE);

        search(picker, "qqq");
        // The adapter itself is empty, not merely scrolled past.
        assertEquals(0, list(picker).getAdapter().getItemCount());
        assertTrue("blank view", await(() -> blank.getVisibility() == View.VISIBLE));

        ((VSearchView) picker.findViewById(R.id.search_view)).getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(await(() -> list(picker).getAdapter().getItemCount() > 10));
        assertFalse(blank.getVisibility() == View.VISIBLE);
    }

    private static RecyclerView list(CountryList picker) {
        return picker.findViewById(R.id.country_lists);
    }
}
