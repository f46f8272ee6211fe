package com.android.bbkcalculator.easytranfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;
import com.vivo.easytransfer.service.EasyTransferService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.ui.HistoryStore;
import app.util.CalculatorUtils;
import app.util.SpUtils;

/** Phone-to-phone transfer: the manifest's MultiFilesService bound by the transfer stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneTransferTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons of the app outlive a test's Application: start each test afresh.
        for (Field field : new Field[] {HistoryStore.class.getDeclaredField("instance"),
                CalculatorUtils.class.getDeclaredField("percentMode")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        app = BBKCalculatorApplication.getInstance();
    }

    private List<String> historyRows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = app.openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);
        // The table is made by the app's first write.
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'history_table'") == 0) {
            db.close();
            return rows;
        }
        try (Cursor c = db.rawQuery("select history, result, datetime from history_table", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1) + "@" + c.getString(2));
            }
        } finally {
            db.close();
        }
        Collections.sort(rows);
        return rows;
    }

    /** History rows are stored on a worker thread: waits (bounded) until the table has n rows. */
    private List<String> awaitRows(int n) throws InterruptedException {
        List<String> rows = historyRows();
        for (int i = 0; i < 100 && rows.size() != n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            rows = historyRows();
        }
        return rows;
    }

    private EasyTransferService.TransferBinder bind() {
        Intent intent = new Intent().setClassName(app, MultiFilesService.class.getName());
        MultiFilesService service = Robolectric.buildService(MultiFilesService.class, intent).create().get();
        return (EasyTransferService.TransferBinder) service.onBind(intent);
    }

    @Test
    public void transferBringsHistoryAndSettingsToTheOtherPhone() throws Exception {
        Calculator activity = Robolectric.buildActivity(Calculator.class).setup().get();
        for (int id : new int[] {R.id.clr, R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq,
                R.id.clr, R.id.digit_6, R.id.op_mul, R.id.digit_7, R.id.eq}) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        List<String> saved = awaitRows(2);
        assertEquals(2, saved.size());
        assertTrue(saved.toString(), saved.get(0).startsWith("1+2=3@"));
        assertTrue(saved.toString(), saved.get(1).startsWith("6×7=42@"));
        SpUtils.putBoolean("preferences_button_tone", true);
        CalculatorUtils.setPercentMode(false);

        EasyTransferService.Transfer sent = bind().backup();
        assertNotNull(sent);

        // The receiving phone: no history, other settings, none of the transfer files.
        HistoryStore.getInstance(app).clearHistory();
        assertEquals(0, awaitRows(0).size());
        SpUtils.putBoolean("preferences_button_tone", false);
        CalculatorUtils.setPercentMode(true);
        app.deleteDatabase("history_new.db3");
        app.deleteSharedPreferences("com.android.bbkcalculator_preferences_new");

        assertTrue(bind().restore(sent));
        assertEquals(saved, historyRows());
        assertTrue(SpUtils.getBooleanWithDefault("preferences_button_tone", false));
        assertFalse(CalculatorUtils.isPercentMode());
    }
}
