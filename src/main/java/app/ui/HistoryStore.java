/*
 * Keeps calculator history both in a shared in-memory list and in a SQLite table, each capped at
 * 1000 records. Public calls update the list at once under the object's lock and pass database
 * work to ThreadPoolManager. initHistory reloads from the database on a worker, trims the oldest
 * rows, then posts a HistoryRefreshTask to the attached layout. addRecord appends to the list and
 * persists in the background. clearHistory empties both stores. Each database helper opens a
 * database for one statement and closes it afterwards.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.bbkcalculator.HistoryLayout;

import app.history.HistoryDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ThreadPoolManager;
import app.util.LogUtils;

public final class HistoryStore
{
    /**
     * Ordered oldest first, so index 0 is the record removed when a cap is exceeded.
     */
    private ArrayList<Map<String, String>> historyList;
    HistoryLayout layout = null;
    private HistoryDbHelper dbHelper;
    /**
     * Rows believed to be in the table. queryRows sets it, and saveRecord and reloadHistory change
     * it to keep the table at 1000 rows.
     */
    private int recordCount = 0;

    private static volatile HistoryStore instance;

    private HistoryStore(Context context)
    {
        this.historyList = new ArrayList<Map<String, String>>();
        // Database file name and schema version 2 are passed to HistoryDbHelper.
        this.dbHelper = new HistoryDbHelper(context, "history.db3", null, 2);
    }

    private void clearList()
    {
        synchronized (this) {
            if ((this.historyList != null) && (!this.historyList.isEmpty()))
                this.historyList.clear();
        }
    }

    private void deleteAllRows()
    {
        SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        try {
            localSQLiteDatabase.execSQL("delete from history_table");
        } catch (Exception localSQLiteException1) {
            LogUtils.logError("History", "deleteAllRowData execSQL catch exception:" + localSQLiteException1);
        }
        try {
            localSQLiteDatabase.close();
        } catch (Exception localSQLiteException2) {
            LogUtils.logError("History", "deleteAllRowData close db catch exception:" + localSQLiteException2);
        }
    }

    private void deleteFirstRow()
    {
        SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        try {
            // Removes the oldest inserted row, found by the smallest rowid; an empty table is left
            // unchanged.
            localSQLiteDatabase.execSQL("delete from history_table where rowid = (select min(rowid) from history_table)");
        } catch (Exception localSQLiteException1) {
            LogUtils.logError("History", "deleteFirstRowData execSQL catch exception:" + localSQLiteException1);
        }
        try {
            localSQLiteDatabase.close();
        } catch (Exception localSQLiteException2) {
            LogUtils.logError("History", "deleteFirstRowData close db catch exception:" + localSQLiteException2);
        }
    }

    public static HistoryStore getInstance(Context context)
    {
        if (instance == null) {
            // Holds the application context rather than the caller's context; later calls reuse
            // the first instance and ignore their argument.
            instance = new HistoryStore(
                    context.getApplicationContext());
        }
        return instance;
    }

    /**
     *
     * @param history history calc
     * @param result  history result
     * @param degrad  history degrad
     * @param datetime  History datetime
     */
    private void insertRow(String history, String result,
                                     String degrad, String datetime) {
        LogUtils.logDebug("History", "insert Data " + history + "="
                + result + "(" + degrad + ")" + "datetime:"
                + datetime);
        SQLiteDatabase localSQLiteDatabase = this.dbHelper
                .getWritableDatabase();
        try {
            // Values are bound positionally, so the table's column order must be history, result,
            // degrad, datetime, the same order queryRows reads back.
            localSQLiteDatabase
                    .execSQL(
                            "insert into history_table values( ? ,?,?,?)",
                            new String[] { history, result,
                                    degrad, datetime });
        } catch (Exception localSQLiteException1) {
            LogUtils.logError("History",
                    "insertData execSQL catch exception:"
                            + localSQLiteException1);
        }
        try {
            localSQLiteDatabase.close();
        } catch (Exception localSQLiteException2) {
            LogUtils.logError("History", "insertData close db catch exception:"
                    + localSQLiteException2);
        }
    }

    private void clearDatabase() {
        deleteAllRows();
        recordCount = 0;
        return;
    }

    private void reloadHistory() {
        // Reset first because queryRows adds one per row read.
        recordCount = 0;

        queryRows();
        if (recordCount > 1000) {
            // Example: 1003 rows loaded gives three passes, each dropping the list head and the
            // lowest-rowid row, leaving 1000.
            while (recordCount > 1000) {
                synchronized (this) {
                    historyList.remove(0);
                }
                deleteFirstRow();
                recordCount--;
            }
        }
        // The view refresh is posted to the layout so it runs on the layout's thread, not on this
        // worker.
        if (layout != null)
            layout.post(new HistoryRefreshTask(this));
    }

    private void saveRecord(Map map) {
        try {
            insertRow((String) map.get("history"), (String) map.get("result"),
                    (String) map.get("degrad"), (String) map.get("datetime"));
            recordCount++;
            // The insert is followed by deleting the lowest-rowid row, so the table stays at 1000
            // rows once full.
            if (recordCount > 1000) {
                deleteFirstRow();
                recordCount--;
            }
        } catch (Exception exception) {
            LogUtils.logError("History",
                    "putMapToHistoryData e" + exception);
        }
    }

    private void queryRows()
    {
        try {
            SQLiteDatabase localSQLiteDatabase = this.dbHelper.getReadableDatabase();
            Cursor localCursor = null;
            try {
                // Ascending datetime puts the oldest record at index 0, matching the order
                // addRecord appends in.
                localCursor = localSQLiteDatabase.rawQuery("select * from history_table ORDER BY datetime ASC ", null);
                // An empty table leaves the current list as it is.
                if ((localCursor != null) && (localCursor.getCount() != 0)) {
                    ArrayList localArrayList = new ArrayList();
                    while (localCursor.moveToNext()) {
                        HashMap<String, String> localHashMap = new HashMap<String, String>();
                        localHashMap.put("history", localCursor.getString(0));
                        localHashMap.put("result", localCursor.getString(1));
                        localHashMap.put("degrad", localCursor.getString(2));
                        localHashMap.put("datetime", localCursor.getString(3));
                        localArrayList.add(localHashMap);
                        this.recordCount += 1;
                        LogUtils.logDebug("History", "query Data " + localCursor.getString(0) + "=" + localCursor.getString(1) + " mHistoryDataCountInDB=" + this.recordCount);
                    }
                    // The list is replaced, not filled, so references returned earlier by
                    // getHistoryList no longer see updates. Entries added meanwhile are kept.
                    synchronized (this) {
                        for (Map<String, String> entry : this.historyList) {
                            // Map equality compares all four values, so a record already read from
                            // the table is not added twice.
                            if (!localArrayList.contains(entry))
                                localArrayList.add(entry);
                        }
                        this.historyList = localArrayList;
                    }
                }
            }
            catch (Exception localException1) {
                LogUtils.logError("History", "queryHistoryData,exception1:" + localException1);
            }
            finally
            {
                if (localCursor != null) {
                    try {
                        localCursor.close();
                    } catch (Exception localException5) {
                        LogUtils.logError("History", "queryHistoryData,exception2:" + localException5);
                    }
                }
            }
            localSQLiteDatabase.close();
        } catch (Exception localException2) {
            LogUtils.logError("History", "queryHistoryData,exception3:" + localException2);
        }
    }

    public void clearHistory() {
        clearList();
        // The list is emptied on the caller's thread; the table delete and count reset follow on a
        // worker.
        ThreadPoolManager.getInstance().execute(()-> {clearDatabase();});
    }

    public ArrayList<Map<String, String>> getHistoryList() {
        // Returns the live list, which queryRows may later replace with a new one.
        return this.historyList;
    }

    public void initHistory() {
        LogUtils.logDebug("History", "initHistoryData start");
        // Emptied before reloading so the worker's query rebuilds it from the table plus any
        // records added in between.
        clearList();
        ThreadPoolManager.getInstance().execute(() -> {reloadHistory();});
    }

    public void addRecord(Map map) {
        LogUtils.logDebug("History",
                "putMapToHistoryData=" + map);
        if (map == null) {
            return;
        }
        synchronized (this) {
            historyList.add(map);
            // The in-memory list is trimmed here, separately from the database cap applied in
            // saveRecord.
            if (historyList.size() > 1000)
                historyList.remove(0);
        }
        ThreadPoolManager.getInstance().execute(()-> {saveRecord(map);});
    }

    public void setLayout(HistoryLayout historyLayout)
    {
        this.layout = historyLayout;
    }
}
