package com.android.bbkcalculator.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;
import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.tabs.VTabLayoutWithIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import app.currency.CountryDatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ratesserver.RatesServer;

/**
 * The exchange tab of the Calculator activity against the rates server replacement, the app started
 * as StartApp starts it. Expected rates are worked out from the server's data file (a copy per test,
 * so a test can change it). NATIVE graphics: the result views size their digits by measured text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeRatesTest {
    private RatesServer server;
    private File data;
    private Calculator activity;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh process on a phone: drop the singletons an earlier test left
        // holding its (gone) application and database.
        for (Field field : new Field[] {CountryDatabaseHelper.class.getDeclaredField("instance"),
                CalculatorEngine.class.getDeclaredField("sLocalInstance"),
                CalculatorEngine.class.getDeclaredField("sExchangeInstance"),
                CalculatorEngine.class.getDeclaredField("sInstance")}) {
            // The fields are private and static. setAccessible is needed, and the null receiver is
            // allowed because they are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        BBKCalculatorApplication.setSupportEmbedded(true);
        // Each test gets its own copy, so tests that rewrite the file never change the shared file
        // or another test's data.
        data = File.createTempFile("currencies", ".txt");
        Files.copy(new File("stubs/ratesserver/currencies.txt").toPath(), data.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Later requests are expected to follow edits to this copy. pullToRefreshRefetches and
        // failedRefreshKeepsCachedRates depend on that.
        server = RatesServer.start(0, data);
        // Must be set before openExchangeTab builds the activity.
        ShadowSystemProperties.override("com.android.bbkcalculator.host", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Temporary copy. Some tests have already stopped the server themselves before this runs.
        data.delete();
    }

    /** Launches the app, taps the exchange tab and agrees in the consent dialog. */
    private void openExchangeTab() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.bbkcalculator", Calculator.class.getName());
        activity = Robolectric.buildActivity(Calculator.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VTabLayoutWithIcon tabs = activity.findViewById(R.id.view_tab_layout);
        // Tab index 1 is the exchange tab.
        tabs.getVTabLayout().getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent dialog must be the latest dialog shown, and the cast requires a
        // MessageDialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog on first use", consent);
        assertTrue(consent.isShowing());
        ((MessageDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
    }

    /** Idles the main looper until the condition holds, at most 10 s (replies come from Volley's threads). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. The looper is idled before each check so that
        // replies posted from other threads get delivered. On timeout this returns false, and
        // callers assert on it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The rate cached in CountryBase.db / CurrencyBase for a code, or null. */
    private static String cachedRate(String code) {
        // The database file does not exist before the first fetch, so absence means "not cached".
        File db = RuntimeEnvironment.getApplication().getDatabasePath("CountryBase.db");
        if (!db.exists()) {
            return null;
        }
        // Opens a separate read-only connection, leaving the app's own helper untouched.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("select exchange from CurrencyBase where curr=?", new String[]{code})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Units per 1 USD of each code in the data file. */
    private Map<String, BigDecimal> perUsd() throws Exception {
        Map<String, BigDecimal> map = new HashMap<>();
        // Data lines hold five '|'-separated fields, and the fifth is units per USD. Lines
        // starting with '#' and lines of any other shape are skipped.
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 5) {
                map.put(f[0].trim(), new BigDecimal(f[4].trim()));
            }
        }
        return map;
    }

    /** Worth of one unit of code in CNY (the default local currency), from the data file. */
    private double inCny(String code) throws Exception {
        Map<String, BigDecimal> m = perUsd();
        // Example: with 7.2 CNY and 0.9 EUR per USD, one EUR is 7.2 / 0.9 = 8 CNY. DECIMAL64 keeps
        // non-terminating quotients from throwing. A code missing from the file gives a
        // NullPointerException.
        return m.get("CNY").divide(m.get(code), MathContext.DECIMAL64).doubleValue();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double number(String shown) {
        // Shown amounts carry grouping commas, so "1,234.5" parses as 1234.5.
        return Double.parseDouble(shown.replace(",", ""));
    }

    /**
     * Idles after every key so each press is handled before the next one arrives.
     */
    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the exchange panel down and lets go, as a finger would. */
    private void pullToRefresh() {
        View layout = activity.findViewById(R.id.nested_refreshLayout);
        // All events share down time t. Event times grow with y, so the moves are in time order.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // Twelve moves from y = 150 to 700 in steps of 50, after a down at 100. The up at 700 ends
        // a 600 px drag.
        for (int y = 150; y <= 700; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 200, 700, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job: first-use consent, then the rates come from the server and stay in the SQLite cache;
    // the screen opens on "1 USD = rate CNY".
    @Test
    public void consentThenRatesFetchedAndCached() throws Exception {
        openExchangeTab();
        assertTrue("rates cached", await(() -> cachedRate("USD") != null));
        // The cached rate is the worth of one unit in CNY, so it must match inCny within 1e-6.
        assertEquals(inCny("USD"), number(cachedRate("USD")), 1e-6);
        assertEquals(inCny("EUR"), number(cachedRate("EUR")), 1e-6);
        assertEquals("USD", text(R.id.oth_select_hint));
        assertEquals("CNY", text(R.id.main_select_country));
        // The screen opens on an amount of 1 USD.
        assertEquals("1", text(R.id.oth_expression));
        // The converted value arrives after the fetch, so wait until more than one character
        // shows.
        assertTrue(await(() -> text(R.id.main_expression).length() > 1));
        assertEquals(inCny("USD"), number(text(R.id.main_expression)), 1e-6);
    }

    // Job: typing an amount in one currency fills the other with amount x rate.
    @Test
    public void typingAnAmountFillsTheOtherSide() throws Exception {
        openExchangeTab();
        assertTrue(await(() -> cachedRate("USD") != null));
        tap(R.id.digit_2_ex, R.id.digit_5_ex, R.id.digit_0_ex);
        assertEquals("250", text(R.id.oth_expression));
        // 250 USD times one USD's worth in CNY. A tolerance of 1e-4 allows for display rounding.
        double expected = 250 * inCny("USD");
        assertTrue(await(() -> !text(R.id.main_expression).isEmpty()
                && Math.abs(number(text(R.id.main_expression)) - expected) < 1e-4));
    }

    // Job: pull to refresh asks the server again (the data file's rate changes in between).
    @Test
    public void pullToRefreshRefetches() throws Exception {
        openExchangeTab();
        assertTrue(await(() -> cachedRate("USD") != null));
        String before = cachedRate("USD");
        String file = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // (?m) makes ^ and $ match per line, and only the last field of the first CNY line
        // changes. The 8.5 asserted below assumes the file lists USD at 1 per USD.
        Files.write(data.toPath(), file.replaceFirst("(?m)^CNY\\|(.*)\\|[0-9.]+$", "CNY|$1|8.5")
                .getBytes(StandardCharsets.UTF_8));
        pullToRefresh();
        // Waits for any change first, then checks the exact value.
        assertTrue("refetched", await(() -> !before.equals(cachedRate("USD"))));
        assertEquals(8.5, number(cachedRate("USD")), 1e-6);
    }

    // Job: no server and no cache: the blank view shows, with its retry and settings buttons.
    @Test
    public void noServerNoCacheShowsBlankView() throws Exception {
        // Stopped before launch, so the first fetch fails with nothing cached.
        server.stop();
        openExchangeTab();
        View blank = activity.findViewById(R.id.exchange_blank_view);
        assertTrue("blank view", await(() -> blank.getVisibility() == View.VISIBLE));
        assertTrue(((com.torviria.widget.blank.VBlankView) blank).getBlankTextView().getText().toString()
                .equals(activity.getString(R.string.exchange_blank_load_failed)));
        // A failed first fetch must leave the cache empty.
        assertEquals(null, cachedRate("USD"));
    }

    // Job: the content provider answers a query for the cached currencies.
    @Test
    public void contentProviderAnswersCachedCurrencies() throws Exception {
        openExchangeTab();
        assertTrue(await(() -> cachedRate("USD") != null));
        Uri uri = Uri.parse("content://com.android.bbkcalculator.CountryProvide/CurrencyBase");
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{"curr", "exchange"},
                "curr=?", new String[]{"EUR"}, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            assertEquals(inCny("EUR"), number(c.getString(1)), 1e-6);
        }
        try (Cursor all = activity.getContentResolver().query(uri, null, null, null, null)) {
            // The cache holds one row per currency line of the data file.
            assertEquals(perUsd().size(), all.getCount());
        }
    }

    // Rules: with a cache, a failed refresh keeps the cached rates on screen and says why
    // (the server no longer knows the chosen currency; then no server at all).
    @Test
    public void failedRefreshKeepsCachedRates() throws Exception {
        openExchangeTab();
        assertTrue(await(() -> cachedRate("USD") != null));
        String rate = cachedRate("USD");
        String shown = text(R.id.main_expression);
        String file = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Removes the USD line with its newline, so the server no longer knows the chosen
        // currency.
        Files.write(data.toPath(), file.replaceFirst("(?m)^USD\\|.*\\n", "").getBytes(StandardCharsets.UTF_8));
        pullToRefresh();
        assertTrue("unknown currency reply", await(() ->
                activity.getString(R.string.exchange_update_failed).equals(text(R.id.main_unit))));
        // Neither failure may touch the cached rate or the shown amount.
        assertEquals(rate, cachedRate("USD"));
        assertEquals(shown, text(R.id.main_expression));

        // The second failure kind: nothing answers at all.
        server.stop();
        pullToRefresh();
        assertTrue("no connection", await(() ->
                activity.getString(R.string.exchange_no_connection).equals(text(R.id.main_unit))));
        assertEquals(rate, cachedRate("USD"));
        assertEquals(shown, text(R.id.main_expression));
    }

    // Rules: a reply without currencies and no cache shows the server-error blank view.
    @Test
    public void emptyCurrencyListShowsServerErrorBlankView() throws Exception {
        String file = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Keeps only the '#' lines, so the reply lists no currencies.
        Files.write(data.toPath(), file.replaceAll("(?m)^[^#].*\\n", "").getBytes(StandardCharsets.UTF_8));
        openExchangeTab();
        View blank = activity.findViewById(R.id.exchange_blank_view);
        assertTrue("blank view", await(() -> blank.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.exchange_blank_server_error),
                ((com.torviria.widget.blank.VBlankView) blank).getBlankTextView().getText().toString());
    }

    // Rules: on either side, "=" then an operator goes on from the result and a digit after "="
    // starts a new number; the other side shows the amount at the rate.
    @Test
    public void keysAfterEqualsOnEitherSide() throws Exception {
        openExchangeTab();
        assertTrue(await(() -> cachedRate("USD") != null));
        // The same keys run on both sides. From the CNY side the other side shows USD, so the rate
        // is inverted.
        for (int side : new int[] {R.id.oth_expression, R.id.main_expression}) {
            int other = side == R.id.oth_expression ? R.id.main_expression : R.id.oth_expression;
            double rate = side == R.id.oth_expression ? inCny("USD") : 1 / inCny("USD");
            // Tapping a side makes it the input and e_clr empties it. Then 2 + 3 shows 5 × rate on
            // the other side even before "=".
            tap(side, R.id.e_clr, R.id.digit_2_ex, R.id.op_add_ex, R.id.digit_3_ex);
            assertTrue(await(() -> Math.abs(number(text(other)) - 5 * rate) < 1e-4));
            tap(R.id.e_eq);
            assertTrue(await(() -> "5".equals(text(side))));
            tap(R.id.op_mul_ex, R.id.digit_4_ex);
            assertTrue(await(() -> Math.abs(number(text(other)) - 20 * rate) < 1e-4));
            assertEquals("5\u00d74", text(side));
            tap(R.id.e_eq);
            assertTrue(await(() -> "20".equals(text(side))));
            // A digit after "=" replaces 20 with 7 instead of appending to it.
            tap(R.id.digit_7_ex);
            assertTrue(await(() -> Math.abs(number(text(other)) - 7 * rate) < 1e-4));
            assertEquals("7", text(side));
        }
    }
}
