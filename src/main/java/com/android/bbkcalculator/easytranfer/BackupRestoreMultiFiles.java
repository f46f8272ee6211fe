/*
 * Moves the calculator's history and two settings between devices through the easy-transfer chunk
 * API. For backup, onInit in mode 2 copies every row of history.db3 into a freshly emptied
 * history_new.db3 and copies the tone and percent settings into the _new preferences file.
 * onBackup then queues those two files on the shared MultiFileHelper singleton, and onRead streams
 * them out. For restore, modes 4 and 5 prepare the helper's buffers and pipe, and onWrite feeds
 * received bytes to it. onRestore then appends the staged rows to history.db3 and applies the
 * staged settings, and onClose closes the helper and drops its instance.
 */
package com.android.bbkcalculator.easytranfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import app.util.CalculatorUtils;
import app.util.SpUtils;
import app.zip.MultiFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

public class BackupRestoreMultiFiles extends DataBackupRestore {

    private static final String TAG = "BBKCalculator/BackupRestoreMultiFiles";
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Last mode passed to onInit; onClose reads it to choose which stream to close.
     */
    private int mode;
    /**
     * Set by onInit; restoreToneButtonStatus returns early while it is still null.
     */
    private Context context;

    /**
     * Queues file paths on the MultiFileHelper singleton and descends into subdirectories
     * recursively. A plain path is queued as it is, with no progress call; both paths that
     * onBackup passes take this branch.
     */
    private void backupFiles(File file, ProgressCallBack progressCallBack) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int totalCount = 0;
                for (File file1:files) {
                    if(file1.isFile()) {
                        MultiFileHelper.getInstance().addFile(file1.getAbsolutePath());
                        totalCount++;
                        // The total is the directory's entry count including subdirectories, and
                        // the count starts again at zero in each recursive call. For a directory
                        // with 3 files and 1 subfolder, the reports run 1, 2, 3 of 4.
                        progressCallBack.onProgressCount(files.length,totalCount);

                    } else {
                        backupFiles(file1, progressCallBack);
                    }
                }
        } else {
            MultiFileHelper.getInstance().addFile(file.getAbsolutePath());
        }
    }


    /**
     * Stages the local history for backup. history_new.db3 is emptied, or is created with its
     * table and user version 2, and then every row of history.db3's history_table is copied into
     * it. If history.db3 has no such table, the staging table stays empty; any failure is logged
     * and not rethrown.
     */
    private void getLocalHistoryData() {
        try {
        SQLiteDatabase dbnew = BBKCalculatorApplication.getInstance().openOrCreateDatabase("history_new.db3", Context.MODE_PRIVATE, null);
        if (tableExists("history_table", dbnew)) {
            dbnew.execSQL("delete from history_table");
        } else {
            dbnew.execSQL("create table history_table(history text, result text,degrad text,datetime text)"); //建表
            //增加版本号
            dbnew.setVersion(2);
        }

        SQLiteDatabase db = BBKCalculatorApplication.getInstance().openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);
        Cursor cursor = null;

        try {
            if (tableExists("history_table", db)) {
                cursor = db.rawQuery("select * from history_table", null);

                if (cursor != null && cursor.getCount() != 0) {

                    while (cursor.moveToNext()) {
                        // Values are read by column position 0 to 3, so both tables must keep the
                        // column order history, result, degrad, datetime.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("history", cursor.getString(0));
                        map.put("result", cursor.getString(1));
                        map.put("degrad", cursor.getString(2));
                        map.put("datetime", cursor.getString(3));

                        // Values are passed as bound arguments rather than pasted into the SQL
                        // text.
                        dbnew.execSQL("insert into history_table values( ? ,?,?,?)",
                                new String[]{map.get("history"),
                                        map.get("result"),
                                        map.get("degrad"),
                                        map.get("datetime")});
                    }
                }

            }

        } catch (Exception e) {
            VLog.e(TAG, "getLocalHistoryData,exception1:" + e );
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception exception) {
                    VLog.e(TAG, "getLocalHistoryData,exception2:" + exception);
                }
        }

        // The inner catch and finally let both databases close even when copying fails; a failure
        // while opening skips these closes.
        dbnew.close();
        db.close();
        } catch (Exception e) {
            VLog.e(TAG, "getLocalHistoryData,exception3:" + e);
        }
    }

    /**
     * Applies the restored history by copying every row of history_new.db3 into history.db3, first
     * creating the local table with version 2 if it is absent. Rows are appended, so local rows
     * already present remain and identical rows can appear twice.
     */
    private void insertHistoryData() {
        try {
        SQLiteDatabase dbnew = BBKCalculatorApplication.getInstance().openOrCreateDatabase("history_new.db3", Context.MODE_PRIVATE, null);
        SQLiteDatabase db = BBKCalculatorApplication.getInstance().openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);

        Cursor cursor = null;
        try {

            if (!tableExists("history_table", db)) {
                db.execSQL("create table history_table(history text, result text,degrad text,datetime text)"); //建表
                //增加版本号
                db.setVersion(2);
            }
            if (tableExists("history_table", dbnew)) {
                cursor = dbnew.rawQuery("select * from history_table", null);

                if (cursor != null && cursor.getCount() != 0) {

                    while (cursor.moveToNext()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("history", cursor.getString(0));
                        map.put("result", cursor.getString(1));
                        map.put("degrad", cursor.getString(2));
                        map.put("datetime", cursor.getString(3));

                        db.execSQL("insert into history_table values( ? ,?,?,?)",
                                new String[]{map.get("history"),
                                        map.get("result"),
                                        map.get("degrad"),
                                        map.get("datetime")});
                    }
                }

            }

        } catch (Exception e) {
            VLog.e(TAG, "insetHistoryData,exception1:" + e );
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception exception) {
                    VLog.e(TAG, "insetHistoryData,exception2:" + exception);
                }
        }
        dbnew.close();
        db.close();
        } catch (Exception e) {
            VLog.e(TAG, "insetHistoryData,exception3:" + e);
        }

    }

    /**
     * Reads both settings from the _new preferences file, with tone off and percent mode on when a
     * key is absent. It writes them into the app's own settings through SpUtils and
     * CalculatorUtils.
     */
    private void restoreToneButtonStatus() {
        if (context == null) {
            VLog.d(TAG, "restoreToneButtonStatus mContext = null, return ");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.android.bbkcalculator_preferences_new", Context.MODE_MULTI_PROCESS);
        boolean toneButtonStatus = sharedPreferences.getBoolean("preferences_button_tone", false);
        boolean percentValueMode = sharedPreferences.getBoolean("percent_mode_value", true);
        VLog.d(TAG, "MODE_DATA_RESTORE buttonStatus = " + toneButtonStatus + " percentValueMode =" + percentValueMode);
        SpUtils.putBoolean("preferences_button_tone", toneButtonStatus);
        CalculatorUtils.setPercentMode(percentValueMode);
    }


    /**
     * The app's data directory from the Context: /data/data/<package> on the phone (the canonical
     * form of the Context's directory), a host's own directory elsewhere.
     */
    private String dataDir() {
        try {
            return context.getDataDir().getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the non-canonical path when resolving the canonical one throws.
            return context.getDataDir().getPath();
        }
    }

    /**
     * Counts the sqlite_master entries of type table that have the trimmed name. A null name, an
     * empty result or any query exception gives false.
     */
    private boolean tableExists(String tableName, SQLiteDatabase db) {
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' " + "and name = ? ";

            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getInfo(int type) {
        VLog.i(TAG, "getInfo:" + type);
        // Only type 256 is answered, with {"data_total_count":10, "data_total_size":2048000},
        // where the size is 2000 * 1024 bytes. Every other type gets an empty string.
        switch (type) {
            case 256:
                return "{\"data_total_count\":" + 10 + ", " +
                        "\"data_total_size\":" + 2000 * 1024 +
                        "}";
            default:
                return "";
        }
    }

    /**
     * Queues the staged database and preferences files for reading. It relies on onInit in mode 2
     * having run first, so that both files hold current data; it always returns true.
     */
    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        VLog.d(TAG, "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(0);

        File file = new File(dataDir() + "/databases/" + "history_new.db3");

        File file1 = new File(dataDir() + "/shared_prefs/com.android.bbkcalculator_preferences_new" + ".xml" );

        backupFiles(file,progressCallBack);
        backupFiles(file1,progressCallBack);

        progressCallBack.onFinish(0);
        return true;
    }


    @Override
    public void onClose() {
        try {
            // Closing and then clearing the singleton gives the next session a fresh helper.
            MultiFileHelper.getInstance().close();
            MultiFileHelper.clearInstance();
            if (mode == 2 && inputStream != null) {
                inputStream.close();
                inputStream = null;
            } else if (mode == 3 && inputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        }  catch (IOException e) {
            VLog.e(TAG,"error in onClose. " + e.getMessage());
        }
    }


    /**
     * Records mode and context, then prepares according to the mode. Mode 2 stages backup data, 4
     * sets up the helper's buffers, and 5 creates its pipe, returning false on IOException. Modes
     * 0, 1 and 3 need nothing, and any other mode is rejected.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public boolean onInit(Context context, int mode) {
        VLog.d(TAG,"onInit() called with: mode = [" + mode + "]");
        this.mode = mode;
        this.context = context;
        switch (mode) {
            case 0:
            case 1:
            case 3:
                return true;
            case 2:
                // Drops paths queued by an earlier session before onBackup queues new ones.
                MultiFileHelper.getInstance().getFiles().clear();
                getLocalHistoryData();
                // This staged file is the one onBackup sends and restoreToneButtonStatus later
                // reads.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.android.bbkcalculator_preferences_new", context.MODE_PRIVATE);
                boolean toneButtonStatus = SpUtils.getBooleanWithDefault("preferences_button_tone", false);
                VLog.d(TAG, "MODE_GET_INFO toneButtonStatus = " + toneButtonStatus);
                sharedPreferences.edit().putBoolean("preferences_button_tone", toneButtonStatus).apply();
                // The percent value is exported only where the percent setting exists (not on a
                // pad); otherwise the file keeps whatever value it already had.
                if (CalculatorUtils.isNotPad()) {
                    // Inside this branch isNotPad() is true, so an unset value defaults to true.
                    boolean percentValueMode = SpUtils.getBooleanWithDefault("percent_mode_value", CalculatorUtils.isNotPad());
                    VLog.d(TAG, "MODE_GET_INFO percentValueMode = " + percentValueMode);
                    sharedPreferences.edit().putBoolean("percent_mode_value", percentValueMode).apply();
                }
                return true;
            case 4:
                MultiFileHelper.getInstance().initBuffers();
                return true;
            case 5:
                try {
                    MultiFileHelper.getInstance().createPipe();
                } catch (IOException e) {
                    VLog.e(TAG,"error in MODE_SET_DATA. " + e.getMessage());
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public int onRead(byte[] bytes) {
        try {
            // Returns the helper's byte count for this chunk; any exception becomes -1.
            return MultiFileHelper.getInstance().readFiles(bytes);
        } catch (Exception e) {
            VLog.e(TAG,"error in onRead. " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void onReadFinish(int i) {
        VLog.d(TAG,"onReadFinish() called with: code = [" + i + "]");
        // Hands the framework's finish code on to the helper.
        MultiFileHelper.getInstance().onProgress(i);
    }

    /**
     * Reports ten steps, counting 1 to 10 of 10 with a size of 1 of 10 each time, which matches
     * the total count that getInfo gives. This happens before the received data is applied to the
     * history database and the settings; it always returns true.
     */
    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        VLog.d(TAG, "onRestore() called. ");
        progressCallBack.onStart(0);
        int totalCount = 0;
        for (int i =0; i < 10; i++) {
            totalCount++;
            progressCallBack.onProgressCount(10, totalCount);
            progressCallBack.onProgressSize(10, 1);
        }
        insertHistoryData();
        restoreToneButtonStatus();
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        VLog.d(TAG,"onWrite() called with: bytes = [" + bytes + "], off = [" + off + "], len = [" + len + "]");
        try {
            // An IOException is logged and swallowed, so the caller sees no failure for this
            // chunk.
            MultiFileHelper.getInstance().writeData(bytes, off, len);
        } catch (IOException e) {
            VLog.e(TAG,"error in onWrite. " + e.getMessage());
        }
    }

    @Override
    public void onWriteFinish(int i) {
        VLog.d(TAG,"onWriteFinish() called with: code = [" + i + "]");
        // Hands the framework's finish code to the helper to end the write side.
        MultiFileHelper.getInstance().finishWrite(i);
    }

    @Override
    public boolean setInfo(int i, String s) {
        // Logs the pair and always accepts it.
        VLog.i(TAG,"type:" + i + ", value:" + s);
        return true;
    }
}
