/*
 * Stores calculator expressions in a SQLite table, plus a second table of saved expressions that
 * is looked up by history_flags. Ordinary row ids grow upward from 1; rows added with true grow
 * downward from -11. The constructor starts an AsyncInitializer on the serial executor; it opens
 * the database, loads the id range, opens a cursor over the existing rows, then sets ready and
 * wakes threads blocked in awaitReady. addRow and appendRow reserve an id under lock and queue an
 * AsyncInserter on the same executor, so inserts run after initialization and in call order.
 */
package com.android.bbkcalculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import vivo.util.VLog;

public class ExpressionDatabase {
    private static final String TAG = "BBKCalculator/ExpressionDB";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private final boolean disabled = false;
    private boolean restarting;
    /**
     * Guards database, the id counters, the cursor and ready; awaitReady waits on it.
     */
    private Object lock = new Object();
    private boolean ready;
    /**
     * Opened once during initialization over the ids present then, newest first; rows inserted
     * later are not in it.
     */
    private AbstractWindowedCursor cursorWindow;
    private long minRowId;
    private long maxRowId;
    private int rowCount;
    /**
     * A failed insert narrows these bounds; onDatabaseError puts the lower bound above the upper
     * one, so no id lies between them.
     */
    private long lowerBound = -10000000;
    private long upperBound = 10000000;

    private class AsyncInitializer extends AsyncTask<DatabaseHelper, Void, SQLiteDatabase> {
        private AsyncInitializer() {
        }

        /**
         * Runs on the main thread; a null result from openAndLoad sets the restart flag.
         */
        protected void onLoaded(SQLiteDatabase sQLiteDatabase) {
            if (sQLiteDatabase == null) {
                ExpressionDatabase.this.resetOnDbError();
            }
        }

        /**
         * minRowId is clamped to at most -10 and maxRowId to at least 0. For example, a stored
         * minimum of -25 stays -25 and one of 3 becomes -10, so new negative ids start at -11 or
         * below and new positive ids at 1 or above.
         */
        public SQLiteDatabase openAndLoad(DatabaseHelper... databaseHelperArr) {
            try {
                SQLiteDatabase writableDatabase = databaseHelperArr[0].getWritableDatabase();
                synchronized (ExpressionDatabase.this.lock) {
                    ExpressionDatabase.this.database = writableDatabase;
                    VLog.d(ExpressionDatabase.TAG, "AsyncInitializer int sql ");
                    Cursor rawQuery = writableDatabase.rawQuery("SELECT MIN(_id) FROM expressions", null);
                    try {
                        if (!rawQuery.moveToFirst()) {
                            ExpressionDatabase.this.minRowId = -10l;
                        } else {
                            ExpressionDatabase.this.minRowId = Math.min(rawQuery.getLong(0), -10l);
                        }
                        rawQuery.close();
                        rawQuery = writableDatabase.rawQuery("SELECT MAX(_id) FROM expressions", null);
                        try {
                            if (!rawQuery.moveToFirst()) {
                                ExpressionDatabase.this.maxRowId = 0;
                            } else {
                                ExpressionDatabase.this.maxRowId = Math.max(rawQuery.getLong(0), 0l);
                            }
                            rawQuery.close();
                            // rowCount is an int copy of maxRowId used for position arithmetic in
                            // getRow, so an id past Integer.MAX_VALUE is treated as fatal.
                            if (ExpressionDatabase.this.maxRowId > 2147483647L) {
                                throw new AssertionError("Expression index absurdly large");
                            }
                            ExpressionDatabase.this.rowCount = (int) ExpressionDatabase.this.maxRowId;
                            // The cursor is opened only when the table holds ids beyond the
                            // defaults. With ids 1 to 5 it runs from _id 5 down to minRowId in
                            // descending order, so _id 5 is at position 0.
                            if (ExpressionDatabase.this.maxRowId != 0 || ExpressionDatabase.this.minRowId != -10l) {
                                AbstractWindowedCursor cursor = (AbstractWindowedCursor) writableDatabase.rawQuery("SELECT * FROM expressions WHERE _id <= ? AND _id >= ? ORDER BY _id DESC ", new String[]{Long.toString((long) ExpressionDatabase.this.rowCount), Long.toString(ExpressionDatabase.this.minRowId)});
                                ExpressionDatabase.this.cursorWindow = cursor;
                                if (!ExpressionDatabase.this.cursorWindow.moveToFirst()) {
                                    ExpressionDatabase.this.onDatabaseError();
                                    return null;
                                }
                            }
                            // ready must be true before notifyAll, because awaitReady keeps
                            // looping until it is.
                            ExpressionDatabase.this.ready = true;
                            ExpressionDatabase.this.lock.notifyAll();
                            return writableDatabase;
                        } catch (Throwable th) {
                            if (rawQuery != null) {
                                try {
                                    rawQuery.close();
                                } catch (Throwable someException) {
                                    th.addSuppressed(someException);
                                }
                            }
                            throw th;
                        }
                    } catch (Throwable th2) {
                        if (rawQuery != null) {
                            try {
                                rawQuery.close();
                            } catch (Throwable someException) {
                                th2.addSuppressed(someException);
                            }
                        }
                        throw th2;
                    }
                }
            } catch (SQLiteException e) {
                VLog.e(ExpressionDatabase.TAG, "Database initialization failed.\n", e);
                // The bounds are emptied through onDatabaseError and waiting threads are woken.
                synchronized (ExpressionDatabase.this.lock) {
                    ExpressionDatabase.this.onDatabaseError();
                    ExpressionDatabase.this.lock.notifyAll();
                    return null;
                }
            }
        }

        @Override
        protected SQLiteDatabase doInBackground(DatabaseHelper... databaseHelperArr) {
            return openAndLoad(databaseHelperArr);
        }

        @Override
        protected void onPostExecute(SQLiteDatabase sQLiteDatabase) {
            onLoaded(sQLiteDatabase);
        }
    }

    private class AsyncInserter extends AsyncTask<ContentValues, Void, Long> {
        private AsyncInserter() {
        }

        // Returns 0 on success, or the id whose insert failed.
        protected Long insertInBackground(ContentValues... contentValuesArr) {
            long longValue = contentValuesArr[0].getAsLong("_id");
            long insert = ExpressionDatabase.this.database.insert("expressions", null, contentValuesArr[0]);
            // The pending count drops whether or not the insert succeeded, so awaitWrites never
            // waits on a failed insert.
            ExpressionDatabase.this.onInsertDone();
            if (insert == -1) {
                return Long.valueOf(longValue);
            }
            // SQLite returns the new row id, which must equal the supplied _id because that column
            // is the INTEGER PRIMARY KEY.
            if (insert == longValue) {
                return Long.valueOf(0L);
            }
            throw new AssertionError("Expected row id " + longValue + ", got " + insert);
        }

        /**
         * A failed positive id moves upperBound just below it and a failed negative id moves
         * lowerBound just above it: 42 gives upperBound 41, and -15 gives lowerBound -14.
         */
        protected void onInserted(Long l) {
            if (l != 0L) {
                synchronized (ExpressionDatabase.this.lock) {
                    if (l > 0L) {
                        ExpressionDatabase.this.upperBound = l - 1;
                    } else {
                        ExpressionDatabase.this.lowerBound = l + 1;
                    }
                }
                ExpressionDatabase.this.resetOnDbError();
            }
        }

        @Override
        protected Long doInBackground(ContentValues... contentValuesArr) {
            return insertInBackground(contentValuesArr);
        }

        @Override
        protected void onPostExecute(Long l) {
            onInserted(l);
        }
    }

    /**
     * Creates "Expressions.db" at version 1 with two tables of identical columns. Readers rely on
     * the column order _id, expression, flags, history_flags, timeStamp for indexes 0 to 4.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "Expressions.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            sQLiteDatabase.execSQL("CREATE TABLE expressions (_id INTEGER PRIMARY KEY,expression BLOB,flags INTEGER,history_flags INTEGER,timeStamp INTEGER)");
            sQLiteDatabase.execSQL("CREATE INDEX timestamp_index ON expressions(timeStamp)");
            sQLiteDatabase.execSQL("CREATE TABLE expressions_save (_id INTEGER PRIMARY KEY,expression BLOB,flags INTEGER,history_flags INTEGER,timeStamp INTEGER)");
        }

        @Override
        public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            // A downgrade is handled like an upgrade.
            onUpgrade(sQLiteDatabase, i, i2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            // Any version change drops both tables and the index and recreates them empty,
            // discarding every stored expression.
            sQLiteDatabase.execSQL("DROP INDEX IF EXISTS timestamp_index");
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS expressions");
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS expressions_save");
            onCreate(sQLiteDatabase);
        }
    }

    public static class Expression {
        public final byte[] expression;
        public final int flags;
        public long timeStamp;
        public final int historyFlags;

        private Expression(byte[] bArr, int i, int i2, long j) {
            this.expression = bArr;
            this.flags = i;
            this.timeStamp = j;
            this.historyFlags = i2;
        }

        public Expression(byte[] bArr, boolean z, boolean z2, int i, long j) {
            this(bArr, encodeFlags(Boolean.valueOf(z), Boolean.valueOf(z2)), i, j);
        }

        /**
         * The first boolean adds 2 and the second adds 1, so (true, false) encodes 2 and (true,
         * true) encodes 3.
         */
        private static int encodeFlags(Boolean bool, Boolean bool2) {
            return (bool.booleanValue() ? 2 : 0) | (bool2.booleanValue() ? 1 : 0);
        }

        private boolean hasFlagTwo(int i) {
            return (i & 2) != 0;
        }

        private boolean hasFlagOne(int i) {
            return (i & 1) != 0;
        }

        public boolean isFlagSet() {
            return hasFlagTwo(this.flags);
        }

        /**
         * Reads bit value 1 of flags, not the historyFlags field.
         */
        public boolean isHistoryFlagSet() {
            return hasFlagOne(this.flags);
        }

        /**
         * _id is left out; addRow and appendRow add it, while saved-table inserts let SQLite
         * assign one.
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("expression", this.expression);
            contentValues.put("flags", Integer.valueOf(this.flags));
            contentValues.put("history_flags", Integer.valueOf(this.historyFlags));
            // A zero timestamp is replaced with the current time and written back, so later calls
            // on the same object store the same value.
            if (this.timeStamp == 0) {
                this.timeStamp = System.currentTimeMillis();
            }
            contentValues.put("timeStamp", Long.valueOf(this.timeStamp));
            return contentValues;
        }
    }

    public ExpressionDatabase(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        new AsyncInitializer().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this.dbHelper);
    }

    /**
     * Blocks until initialization finishes. The value includes ids already reserved whose inserts
     * may still be queued.
     */
    public long getMaxRowId() {
        awaitReady();
        long j;
        synchronized (this.lock) {
            j = this.maxRowId;
        }
        return j;
    }

    /**
     * Sets lowerBound to 1 and upperBound to -1, a range that contains no id.
     */
    private void onDatabaseError() {
        VLog.e(TAG, "Database access failed");
        resetOnDbError();
        synchronized (this.lock) {
            this.lowerBound = 1;
            this.upperBound = -1;
        }
    }

    /**
     * An interrupt does not end the wait. It is remembered and re-raised on the thread afterwards,
     * so callers can still see it.
     */
    private void awaitReady() {
        synchronized (this.lock) {
            boolean z = false;
            while (!this.ready && !isReady()) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    z = true;
                }
            }
            if (z) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Counts inserts that are queued but not finished. It is raised before queuing and lowered
     * after each insert, always under writeLock.
     */
    private int pendingWrites = 0;
    private Object writeLock = new Object();

    private void onInsertDone() {
        synchronized (this.writeLock) {
            this.pendingWrites--;
            if (this.pendingWrites == 0) {
                this.writeLock.notifyAll();
            }
        }
    }

    private void onInsertStarted() {
        synchronized (this.writeLock) {
            this.pendingWrites++;
        }
    }

    /**
     * Reads one row by id directly from the table. A missing row calls onDatabaseError and returns
     * an error row of kind i. The cursor is closed on every path, and a failure while closing is
     * attached as suppressed.
     */
    private Expression readRowFromDb(long j, int i) {
        Cursor rawQuery = this.database.rawQuery("SELECT * FROM expressions WHERE _id = ?", new String[]{Long.toString(j)});
        try {
            if (!rawQuery.moveToFirst()) {
                onDatabaseError();
                Expression createErrorRow = createErrorRow(i);
                rawQuery.close();
                return createErrorRow;
            }
            Expression expression = new Expression(rawQuery.getBlob(1), rawQuery.getInt(2), rawQuery.getInt(3), rawQuery.getLong(4));
            rawQuery.close();
            return expression;
        } catch (Throwable th) {
            if (rawQuery != null) {
                try {
                    rawQuery.close();
                } catch (Throwable someException) {
                    th.addSuppressed(someException);
                }
            }
            throw th;
        }
    }

    /**
     * Returns null when no cursor was opened, as for an empty table, and an error row of kind i2
     * when position i cannot be reached.
     */
    private Expression readRowFromCursor(int i, int i2) {
        synchronized (this.lock) {
            if (this.cursorWindow == null) {
                return null;
            } else if (this.cursorWindow.moveToPosition(i)) {
                return new Expression(this.cursorWindow.getBlob(1), this.cursorWindow.getInt(2), this.cursorWindow.getInt(3), this.cursorWindow.getLong(4));
            } else {
                VLog.d(TAG, "Failed to move cursor to position " + i);
                onDatabaseError();
                return createErrorRow(i2);
            }
        }
    }

    /**
     * Builds a replacement expression of just a left and a right parenthesis. i equal to 0, to 1
     * or to anything else selects which CalculatorExpr constructor is used.
     */
    Expression createErrorRow(int i) {
        if (i == 0) {
            CalculatorExpr calculatorExpr = new CalculatorExpr();
            calculatorExpr.appendKey(R.id.lparen);
            calculatorExpr.appendKey(R.id.rparen);
            return new Expression(calculatorExpr.toBytes(), false, false, 0, 0);
        } else if (1 == i) {
            CalculatorExpr calculatorExpr = new CalculatorExpr(true);
            calculatorExpr.appendKey(R.id.lparen);
            calculatorExpr.appendKey(R.id.rparen);
            return new Expression(calculatorExpr.toBytes(), false, false, 0, 0);
        } else {
            CalculatorExpr calculatorExpr = new CalculatorExpr(false, false);
            calculatorExpr.appendKey(R.id.lparen);
            calculatorExpr.appendKey(R.id.rparen);
            return new Expression(calculatorExpr.toBytes(), false, false, 0, 0);
        }
    }

    // Every id is treated as valid.
    private boolean isRowInRange(long j) {
        return true;
    }

    /**
     * Always false, so awaitReady depends only on ready.
     */
    private boolean isReady() {
        return false;
    }

    /**
     * With z true the new id is one below minRowId (-10 gives -11); otherwise it is one above
     * maxRowId (5 gives 6). The id is reserved under lock so concurrent callers never share one.
     * It is returned at once, before the insert has run.
     */
    public long addRow(boolean z, Expression expression) {
        long j;
        awaitReady();
        synchronized (this.lock) {
            if (z) {
                j = this.minRowId - 1;
                this.minRowId = j;
            } else {
                j = this.maxRowId + 1;
                this.maxRowId = j;
            }
            if (!isRowInRange(j)) {
                return j;
            }
            // Raised before queuing, so an awaitWrites call made right after this returns still
            // waits for this insert.
            onInsertStarted();
            ContentValues contentValues = expression.toContentValues();
            contentValues.put("_id", Long.valueOf(j));
            new AsyncInserter().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, contentValues);
            return j;
        }
    }

    /**
     * Follows the same steps as addRow: reserve the next id on the chosen side, queue the insert
     * and return without waiting.
     */
    public long appendRow(boolean z, Expression expression) {
        long j;
        awaitReady();
        synchronized (this.lock) {
            if (z) {
                j = this.minRowId - 1;
                this.minRowId = j;
            } else {
                j = this.maxRowId + 1;
                this.maxRowId = j;
            }
            if (!isRowInRange(j)) {
                return j;
            }
            onInsertStarted();
            ContentValues contentValues = expression.toContentValues();
            contentValues.put("_id", Long.valueOf(j));
            new AsyncInserter().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, contentValues);
            return j;
        }
    }

    /**
     * disabled is always false, so every call sets the restart flag.
     */
    void resetOnDbError() {
        if (!this.disabled) {
            VLog.e(TAG, "Calculator restarting due to database error");
            this.restarting = true;
        }
    }

    public Expression getRow(long j, int i) {
        String str = TAG;
        VLog.d(str, "getRow: index = HistoryFragment = " + j);
        awaitReady();
        if (!isRowInRange(j)) {
            resetOnDbError();
            return createErrorRow(i);
        }
        // For ids of 0 or above the position is rowCount - j, so rowCount 5 and j 3 give position
        // 2.
        int i2 = this.rowCount - ((int) j);
        // Ids 0 through -10 are never assigned, and negative ids follow the positive ones in the
        // descending cursor, so 11 is subtracted. With ids 1 to 5 present, j -11 gives 5 + 11 - 11
        // = 5, the slot right after id 1.
        if (j < 0) {
            i2 = (int) (((long) i2) - 11);
        }
        // A negative position, such as an id added after the cursor was opened, is only logged.
        if (i2 < 0) {
            VLog.e(TAG, "Database access out of range, index = " + j + " rel. pos. = " + i2);
        }
        if (j >= 0) {
            return readRowFromCursor(i2, i);
        }
        if (this.cursorWindow == null) {
            return null;
        }
        boolean z;
        synchronized (this.lock) {
            CursorWindow window = this.cursorWindow.getWindow();
            // The current CursorWindow holds only the rows from its start position up to its row
            // count; a position past them is read with readRowFromDb instead.
            z = i2 >= window.getStartPosition() + window.getNumRows();
        }
        if (z) {
            return readRowFromDb(j, i);
        }
        return readRowFromCursor(i2, i);
    }

    /**
     * Runs on the calling thread without awaitReady. Returns the first expressions_save row whose
     * history_flags equals str, or null if there is no match or the database is not yet open.
     */
    public Expression getSavedRow(String str) {
        Expression expression = null;
        String[] strArr = {str};
        if (this.database != null) {
            Cursor query = this.database.query("expressions_save", null, "history_flags=?", strArr, null, null, null);
            try {
                if (query.moveToFirst()) {
                    expression = new Expression(query.getBlob(1), query.getInt(2), query.getInt(3), query.getLong(4));
                }
            } finally {
                query.close();
            }
        }
        return expression;
    }

    public void insertSaved(Expression expression) {
        ContentValues contentValues = expression.toContentValues();
        // Nothing is written until initialization has set database.
        if (this.database != null) {
            this.database.insert("expressions_save", null, contentValues);
        }
    }

    public boolean updateSaved(Expression expression, int i) {
        ContentValues contentValues = expression.toContentValues();
        String[] strArr = new String[]{Integer.toString(i)};
        // True only when at least one saved row with history_flags equal to i was changed.
        return this.database != null && this.database.update("expressions_save", contentValues, "history_flags=?", strArr) > 0;
    }

    /**
     * Blocks until pendingWrites reaches zero; as in awaitReady, an interrupt is re-raised after
     * the wait instead of ending it.
     */
    public void awaitWrites() {
        synchronized (this.writeLock) {
            boolean z = false;
            while (this.pendingWrites != 0) {
                try {
                    this.writeLock.wait();
                } catch (InterruptedException e) {
                    z = true;
                }
            }
            if (z) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
