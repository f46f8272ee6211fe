/*
 * Opens and owns a local SQLite database holding one currency table, handed out as a single
 * process-wide instance. Creation runs the table's CREATE statement, and a version upgrade drops
 * and recreates the table, discarding every stored row; SQL failures in either path are logged,
 * not thrown.
 */
package app.currency;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vivo.util.VLog;

public class CountryDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "BBKCalculator/CountryDataBaseHelper";

    private static final String DATABASE_NAME = "CountryBase.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing databases, which wipes
     * the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "CurrencyBase";

    /**
     * Only _id has a declared type; the other columns are left typeless, which SQLite accepts, so
     * values are stored as given.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, id,curr,code,currency_name,exchange,currency_name_py)";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static CountryDatabaseHelper instance;

    public CountryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first context passed builds the instance; later calls return that same instance and
     * ignore their context.
     */
    public static synchronized CountryDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            VLog.d(TAG, "getInstance: ");
            instance = new CountryDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VLog.d(TAG, "onCreate: " + CREATE_TABLE);
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            VLog.e(TAG, "create Table  err," + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    private void dropTable(SQLiteDatabase db) {
        VLog.d(TAG, "dropTable TABLE_NAME == " + TABLE_NAME);
        VLog.d(TAG, "dropTable db == " + db);
        try {
            db.execSQL(DROP_TABLE);
        } catch (Exception e) {
            VLog.e(TAG, "dropTable  err," + e.getMessage());
        }
    }

    private void createTable(SQLiteDatabase db) {
        VLog.d(TAG, "createTable" + CREATE_TABLE);
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            VLog.e(TAG, "onUpgrade createTable  err," + e.getMessage());
        }
    }
}
