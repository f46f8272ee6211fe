/*
 * Opens and migrates the SQLite database that keeps calculator history in history_table. onCreate
 * builds the three-column table and then runs onUpgrade from 1 to 2, which adds datetime, so a
 * fresh database ends with history, result, degrad and datetime. onDowngrade instead drops the
 * table and recreates the target version's schema, with tableExists guarding each creation.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.LogUtils;

public class HistoryDbHelper extends SQLiteOpenHelper {
    public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs sql only when history_table is missing, whatever table sql names; any exception is
     * logged and swallowed.
     */
    private void createTableIfMissing(SQLiteDatabase db, String sql, int version) {
        LogUtils.logVerbose("CalculatorHistoryDbHelper", "bootstrap DB from version " + version);
        try {
            if (!this.tableExists("history_table", db)) {
                db.execSQL(sql);
            }
        } catch (Exception e) {
            LogUtils.logError("CalculatorHistoryDbHelper", e.getMessage());
        }
    }

    private void dropTable(SQLiteDatabase db, int version) {
        LogUtils.logVerbose("CalculatorHistoryDbHelper", "dropTable DB from version " + version);
        // Dropping deletes every stored history row.
        db.execSQL("DROP TABLE IF EXISTS history_table;");
    }

    /**
     * Counts sqlite_master entries for a table with the trimmed name; a null name, a zero count or
     * any query exception gives false, and the cursor is closed in every case.
     */
    private boolean tableExists(String tableName, SQLiteDatabase db) {
        if (tableName == null) {
            return false;
        } else {
            Cursor c = null;

            boolean result;
            try {
                c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tableName.trim()});
                if (c.moveToNext()) {
                    int count = c.getInt(0);
                    if (count > 0) {
                        return true;
                    }
                }

                result = false;
            } catch (Exception e) {
                LogUtils.logVerbose("CalculatorHistoryDbHelper", "tabIsExist e=" + e);
                return false;
            } finally {
                if (c != null) {
                    c.close();
                }

            }

            return result;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        if (!this.tableExists("history_table", db)) {
            db.execSQL("create table history_table(history text, result text,degrad text )");
        }

        onUpgrade(db, 1, 2);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logVerbose("CalculatorHistoryDbHelper", "onDowngrade DB from version " + oldVersion + " to " + newVersion);
        // Downgrades to version 1 or 2 discard existing rows and rebuild that version's columns;
        // any other target leaves the database unchanged.
        if (newVersion == 1) {
            this.dropTable(db, newVersion);
            this.createTableIfMissing(db, "create table history_table(history text, result text,degrad text )", newVersion);
        } else if (newVersion == 2) {
            this.dropTable(db, newVersion);
            this.createTableIfMissing(db, "create table history_table(history text, result text,degrad text,datetime text)", newVersion);
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps through each version in turn, so a jump such as 1 to 3 still runs the step from 1;
        // only that step has work, adding datetime.
        for (int iVersion = oldVersion; iVersion < newVersion; ++iVersion) {
            if (iVersion == 1) {
                db.execSQL("ALTER TABLE history_table ADD COLUMN datetime VARCHAR");
            }
        }

    }
}
