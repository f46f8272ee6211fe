package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.util.CalculatorUtils;

/** The backup and transfer tests' view of the history table: sorted "history=result@datetime" rows. */
public final class HistoryRows {
    private HistoryRows() {
    }

    /** Process-wide singletons of the app outlive a test's Application: start each test afresh. */
    public static Context freshApp() throws Exception {
        // Resets the static fields through reflection. The names must match fields in HistoryStore
        // and CalculatorUtils, or getDeclaredField throws.
        for (Field field : new Field[] {HistoryStore.class.getDeclaredField("instance"),
                CalculatorUtils.class.getDeclaredField("percentMode")}) {
            field.setAccessible(true);
            // For static fields, the target argument of set is ignored.
            field.set(null, null);
        }
        return BBKCalculatorApplication.getInstance();
    }

    public static List<String> read(Context app) {
        List<String> rows = new ArrayList<>();
        // Opening the file before the app's first write creates it empty.
        SQLiteDatabase db = app.openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);
        // The table is made by the app's first write.
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'history_table'") == 0) {
            db.close();
            return rows;
        }
        try (Cursor c = db.rawQuery("select history, result, datetime from history_table", null)) {
            while (c.moveToNext()) {
                // A null column shows up as "null" in the string.
                rows.add(c.getString(0) + "=" + c.getString(1) + "@" + c.getString(2));
            }
        } finally {
            db.close();
        }
        // Sorted so comparisons do not depend on insertion order.
        Collections.sort(rows);
        return rows;
    }

    /** History rows are stored on a worker thread: waits (bounded) until the table has n rows. */
    public static List<String> await(Context app, int n) throws InterruptedException {
        List<String> rows = read(app);
        // At most 100 tries, 50 ms apart (about 5 s). It then returns whatever is there, so
        // callers must assert the size.
        for (int i = 0; i < 100 && rows.size() != n; i++) {
            Thread.sleep(50);
            // Runs work posted to the main thread while waiting.
            ShadowLooper.idleMainLooper();
            rows = read(app);
        }
        return rows;
    }

    /** Works out 1+2 and 6×7 on the calculator tab: their two history rows. */
    public static List<String> typeTwoSums(Context app) throws InterruptedException {
        Calculator activity = Robolectric.buildActivity(Calculator.class).setup().get();
        // clr comes first so each sum starts from an empty display.
        for (int id : new int[] {R.id.clr, R.id.digit_1, R.id.op_add, R.id.digit_2, R.id.eq,
                R.id.clr, R.id.digit_6, R.id.op_mul, R.id.digit_7, R.id.eq}) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        List<String> saved = await(app, 2);
        assertEquals(2, saved.size());
        assertTrue(saved.toString(), saved.get(0).startsWith("1+2=3@"));
        // The stored multiplication sign is ×, and after sorting 1+2 comes before 6×7.
        assertTrue(saved.toString(), saved.get(1).startsWith("6×7=42@"));
        return saved;
    }
}
