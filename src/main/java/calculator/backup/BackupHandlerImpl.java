/*
 * Backs up and restores calculator history and two settings through a cloud backup SDK's handler
 * callbacks, for submodule id 123101 only. On backup, onInitBackup copies history.db3 rows into
 * history_cloud_backup.db3 and writes the tone and percent-mode flags to a tone_cloud_backup
 * preferences file. onBackup then streams that file out in chunks, while the snapshot database is
 * offered as an attachment. On restore, onInitRestore or onRestore rebuild the preferences file
 * from the incoming chunks, and the attachment download path is set to the snapshot's own path.
 * onDataWriteAfterRestore then closes the file, merges the snapshot rows into history.db3 and
 * applies the flags.
 */
package calculator.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataCompatInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.bbk.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.BackupConfigCallback;
import com.bbk.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;
import com.bbk.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.RestoreConfigCallback;
import com.bbk.cloud.backupsdk.open.ResultCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.LogUtils;
import app.util.CalculatorUtils;
import app.util.SpUtils;

import vivo.util.VLog;

/**
 * Holds per-session state between SDK callbacks, so a backup or restore needs its init call, its
 * data calls and its finishing call on the same instance.
 */
public class BackupHandlerImpl implements IBackupRestoreHandler {
    /**
     * Application context, used for preference files, localized strings, the version code and the
     * data directory.
     */
    private final Context context;
    /**
     * Opened on the preferences snapshot by onInitBackup and read chunk by chunk in onBackup; it
     * stays null if the file could not be opened, which makes onBackup throw.
     */
    private InputStream inputStream;
    /**
     * Receives restored preference bytes; opened by onInitRestore or lazily by onRestore, and
     * closed in onDataWriteAfterRestore before the file is read back.
     */
    private OutputStream outputStream;
    /**
     * Rows already in history.db3, loaded by queryHistoryData during a restore and used as the
     * comparison set for duplicate detection.
     */
    private final ArrayList<Map<String, String>> localHistory = new ArrayList<>();
    /**
     * Backup rows not found in localHistory, staged during the scan and inserted after it.
     */
    private final ArrayList<Map<String, String>> pendingHistory = new ArrayList<>();

    public BackupHandlerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    // <<通用备份
    @Override
    public void onInitBackup(int subModuleId, ResultCallBack resultCallBack) {
        // For id 123101 this refreshes the history snapshot, writes the flags file, then opens it
        // for onBackup; other ids skip every step. The result is 1 in all cases, even when the
        // file fails to open, so that failure only surfaces as onBackup's IOException.
        int ret;
        if (subModuleId == 123101) {
            copyHistoryToBackupDb();
            // Must run before the stream opens below, because commit writes the XML file
            // synchronously and the stream reads exactly that file.
            saveToneButtonStatus();
            // Built from dataDir so it points at the file that
            // getSharedPreferences("tone_cloud_backup") keeps under shared_prefs.
            File pathFile = new File(dataDir() + "/shared_prefs/tone_cloud_backup.xml");
            try {
                inputStream = new FileInputStream(pathFile);
            } catch (FileNotFoundException e) {
                VLog.e("BBKCalculator/BackupHandlerImpl", "onInitBackup, " + e.getMessage());
            }
        }
        ret = 1;
        resultCallBack.onFinish(ret);
    }

    //保存历史数据到备份数据库
    private void copyHistoryToBackupDb(){
        // Rebuilds the snapshot as a copy of history.db3's history_table, ordered by datetime
        // ascending. Old snapshot rows are deleted first, so rows from earlier backups do not pile
        // up; if the table is missing, it is created with four text columns at version 2. Errors
        // are logged and swallowed, which can leave a partial or empty snapshot.
        SQLiteDatabase backupDb;
        SQLiteDatabase history;
        Cursor cursor = null;
        try {
            backupDb = BBKCalculatorApplication.getInstance()
                    .openOrCreateDatabase("history_cloud_backup.db3",
                            Context.MODE_PRIVATE, null);
            if(tableExists("history_table",backupDb)){
                backupDb.execSQL("delete from history_table");
            }else {
                String sql = "create table history_table(history text, result text,"
                        + "degrad text,datetime text)";
                backupDb.execSQL(sql);
                backupDb.setVersion(2);
            }
            history = BBKCalculatorApplication.getInstance()
                    .openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);
            try {
                if (tableExists("history_table", history)) {
                    // select * relies on the column order history, result, degrad, datetime, which
                    // matches indexes 0 to 3 below and the positional insert.
                    String sql = "select * from history_table ORDER BY datetime ASC ";
                    cursor = history.rawQuery(sql, null);
                    // An empty source table leaves the snapshot table present but empty.
                    if (cursor != null && cursor.getCount() != 0) {
                        Map<String, String> map;
                        while (cursor.moveToNext()) {
                            map = new HashMap<String, String>();
                            map.put("history", cursor.getString(0));
                            map.put("result", cursor.getString(1));
                            map.put("degrad", cursor.getString(2));
                            map.put("datetime", cursor.getString(3));
                            // A positional insert with bound arguments, so the snapshot table must
                            // have exactly these four columns in this order, as created above.
                            backupDb.execSQL("insert into history_table values( ? ,?,?,?)",
                                    new String[] { map.get("history"), map.get("result"),
                                            map.get("degrad"), map.get("datetime") });
                        }

                    }

                }
            } catch (Exception e) {
                VLog.e("BBKCalculator/BackupHandlerImpl", "getLocalHistoryData," + "exception1:" +e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/BackupHandlerImpl", "getLocalHistoryData,"
                                + "exception2:" + e);
                    }
                }
            }
            // Reached after the inner finally, so the cursor is already closed when the databases
            // close.
            backupDb.close();
            history.close();
        } catch (Exception e) {
            VLog.e("BBKCalculator/BackupHandlerImpl", "getLocalHistoryData," +"exception3:" +e);
        }
    }

    //保存键盘音开关状态
    private void saveToneButtonStatus() {
        // Copies the tone switch and the percent mode from the app's own settings into the
        // separate tone_cloud_backup file, which is what gets streamed. An unset tone counts as
        // false; an unset percent mode counts as CalculatorUtils.isNotPad(). commit is
        // synchronous, so the file is on disk when this returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences("tone_cloud_backup",
                Context.MODE_PRIVATE);
        boolean buttonStatus = SpUtils.getBooleanWithDefault("preferences_button_tone",
                false);
        boolean percentValueMode = SpUtils.getBooleanWithDefault("percent_mode_value",
                CalculatorUtils.isNotPad());
        LogUtils.logDebug("BBKCalculator/BackupHandlerImpl","MODE_GET_INFO toneButtonStatus = "
                + buttonStatus + " percentValueMode = " + percentValueMode);
        sharedPreferences.edit().putBoolean("preferences_button_tone", buttonStatus)
                .putBoolean("percent_mode_value", percentValueMode).commit();
    }

    /**
     * Fills backupData with the next chunk of the preferences snapshot and returns the byte count,
     * or -1 at end of stream, as InputStream.read does. For a 300-byte file and a 256-byte buffer,
     * the calls return 256, then 44, then -1. Other ids return 0 without reading. A null stream or
     * a read failure throws IOException.
     */
    @Override
    public int onBackup(int subModuleId, byte[] backupData) throws IOException {
        int length = 0;
        if (subModuleId != 123101) {
            return length;
        }
        if (inputStream == null) {
            VLog.w("BBKCalculator/BackupHandlerImpl", "onBackup no data inputStream");
            throw new IOException("onBackup fail, no data inputStream");
        }
        try {
            length = inputStream.read(backupData);
        } catch (IOException e) {
            VLog.d("BBKCalculator/BackupHandlerImpl", "onBackup error: " + e.getMessage());
            throw new IOException("onBackup exception");
        }
        VLog.d("BBKCalculator/BackupHandlerImpl", "onBackup length: " + length);
        return length;
    }

    /**
     * Finishes a restore of 123101: it closes the preferences output so the file is complete,
     * merges history, applies the flags and reports 1. For other ids, resultCallBack is not
     * called.
     */
    @Override
    public void onDataWriteAfterRestore(int subModuleId, ResultCallBack resultCallBack) {
        if (subModuleId == 123101) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                VLog.d("BBKCalculator/BackupHandlerImpl",
                        "onDataWriteAfterRestore IOException: " + e.getMessage());
            }
            restoreHistoryData();
            restoreToneButtonStatus();
            resultCallBack.onFinish(1);

        }
    }

    //恢复历史数据到历史数据库
    private void restoreHistoryData() {
        // Each restore compares with and inserts only the rows it reads itself.
        localHistory.clear();
        // Merges the downloaded snapshot into history.db3. When history.db3 has no rows, each
        // snapshot row is inserted at once. Otherwise a snapshot row is skipped when its datetime,
        // history and degrad all match a local row, and it is staged in pendingHistory when they
        // do not. Example: local holds (1+1, 2, d, t1) and the snapshot holds that row plus (2*3,
        // 6, d, t2), so only the second row is inserted.
        pendingHistory.clear();
        try {
            SQLiteDatabase backupDb = BBKCalculatorApplication.getInstance()
                    .openOrCreateDatabase("history_cloud_backup.db3",Context.MODE_PRIVATE, null);

            SQLiteDatabase historyDb = BBKCalculatorApplication.getInstance()
                    .openOrCreateDatabase("history.db3",Context.MODE_PRIVATE, null);
            Cursor cursor =  null;
            try{
                // Creating the table first gives queryHistoryData and the inserts a target on a
                // device that has no history yet.
                if (!tableExists("history_table",historyDb)){
                    String str = "create table history_table(history text, result text,"
                            + "degrad text,datetime text)";
                    historyDb.execSQL(str);
                    historyDb.setVersion(2);
                }
                queryHistoryData(historyDb);
                if (tableExists("history_table",backupDb)){
                    // The size is taken before the scan and staged rows go to a separate list, so
                    // snapshot rows are compared only with local rows. Duplicates within the
                    // snapshot itself are therefore not collapsed.
                    int historyDataCursor = localHistory.size();

                    String sql = "select * from history_table";
                    cursor = backupDb.rawQuery(sql, null);
                    if (cursor != null && cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            String datetime = cursor.getString(3);
                            String history = cursor.getString(0);
                            String degrad = cursor.getString(2);
                            String result = cursor.getString(1);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("history", history);
                            map.put("result", result);
                            map.put("degrad", degrad);
                            map.put("datetime", datetime);
                            // With no local rows there is nothing to compare against, so the row
                            // goes straight in.
                            if(historyDataCursor > 0){
                                boolean isSame = false;
                                // Each snapshot row scans every local row, so the cost grows with
                                // snapshot rows times local rows; result is not compared.
                                for (int i = 0;i < historyDataCursor; i++){
                                    String historyItem = localHistory.get(i).get("datetime");
                                    String historyItem2 = localHistory.get(i).get("history");
                                    String historyItem3 = localHistory.get(i).get("degrad");
                                    // TextUtils.equals treats two nulls as equal, so rows with
                                    // null columns can still match.
                                    if(TextUtils.equals(datetime,historyItem) && TextUtils.equals
                                            (history,historyItem2) && TextUtils.equals(degrad,
                                            historyItem3)){
                                        isSame = true;
                                        break;
                                    }
                                }
                                if(!isSame){
                                    VLog.d("BBKCalculator/BackupHandlerImpl","insetHistoryData, add to mInsetHistoryData"
                                            + " processRestore : " + history);
                                    pendingHistory.add(map);
                                }
                            }else {
                                historyDb.execSQL("insert into history_table values( ? ,?,?,?)",
                                        new String[] { history, result, degrad, datetime });
                            }

                        }
                        VLog.d("BBKCalculator/BackupHandlerImpl","insetHistoryData, mInsetHistoryData size : "
                                + pendingHistory.size());
                        // Staged rows are inserted in cursor order after the whole snapshot has
                        // been compared.
                        if (pendingHistory.size() > 0) {
                            for (int i = 0; i < pendingHistory.size(); i++) {
                                historyDb.execSQL("insert into history_table values( ? ,?,?,?)",
                                        new String[]{
                                                pendingHistory.get(i).get("history"),
                                                pendingHistory.get(i).get("result"),
                                                pendingHistory.get(i).get("degrad"), pendingHistory.get(i).get("datetime")});
                            }
                        }
                    }
                }

            }catch (Exception e) {
                VLog.e("BBKCalculator/BackupHandlerImpl","insetHistoryData,exception1:" +e);
            }finally {
                if (cursor != null) {
                    try{
                        cursor.close();
                    }catch (Exception e) {
                        VLog.e("BBKCalculator/BackupHandlerImpl","insetHistoryData,exception2:" +e);
                    }}
            }
            backupDb.close();
            historyDb.close();
        } catch (Exception e) {
            VLog.e("BBKCalculator/BackupHandlerImpl","insetHistoryData,exception3:" +e);
        }
    }

    /**
     * Reads the flags back from the restored file and writes them into the app's settings: the
     * tone through SpUtils and the percent mode through CalculatorUtils.setPercentMode.
     */
    private void restoreToneButtonStatus() {
        if (context == null) {
            VLog.d("BBKCalculator/BackupHandlerImpl","restoreToneButtonStatus mContext = null, return ");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("tone_cloud_backup",
                Context.MODE_PRIVATE);
        // Missing keys default to false.
        boolean buttonStatus = sharedPreferences.getBoolean("preferences_button_tone", false);
        // A file without this key restores false, unlike the isNotPad default that
        // saveToneButtonStatus uses.
        boolean percentValueMode = sharedPreferences.getBoolean("percent_mode_value", false);
        LogUtils.logDebug("BBKCalculator/BackupHandlerImpl","MODE_DATA_RESTORE buttonStatus = "
                + buttonStatus + " percentValueMode = " + percentValueMode);
        SpUtils.putBoolean("preferences_button_tone", buttonStatus);
        CalculatorUtils.setPercentMode(percentValueMode);

    }

    /**
     * For 123101 this hands the SDK a summary with the attachment flag set, fixed count and size,
     * and compatibility info using resolve version 1, minimum restore version 1 and the app's
     * version code. Other ids receive null.
     */
    @Override
    public void onGetSummaryForBackup(int subModuleId, BackupDataSummaryCallback dataSummaryCallback) {
        DataSummaryInfo dataSummaryInfo = null;
        if (subModuleId == 123101) {
            DataCompatInfo dataCompatInfo = new DataCompatInfo.Builder()
            .setResolveVersion(1)
            .setMinRsvVerWhenRestore(1)
            .setAppVerCode(CalculatorUtils.getVersionCode(context))
            .build();
            dataSummaryInfo = new DataSummaryInfo.Builder()
            .setModuleId(123101)
            .setHasAttachment(true)
            .setDataCount(2)
            .setDataSize(6000200)
            .setDataCompatInfo(dataCompatInfo)
            .build();
        }
        dataSummaryCallback.onDataSummaryFinish(dataSummaryInfo);
    }

    /**
     * Offers the snapshot database as the single attachment for 123101, and an empty list for
     * other ids. The reported size is the fixed 6000000, not the file's actual length.
     */
    @Override
    public void onGetUploadAttachmentInBackup(int subModuleId, BackupAttachmentInfoCallback attachmentInfoCallback) {
        List<AttachmentInfo> attachmentInfos = new ArrayList<>();
        if (subModuleId == 123101) {
            AttachmentInfo attachmentInfo = new AttachmentInfo();
            attachmentInfo.setAttachmentName("history_cloud_backup.db3");
            // Must match where openOrCreateDatabase placed the file, which is the databases folder
            // under the data directory.
            attachmentInfo.setAttachmentAbsPath(dataDir() + "/databases/history_cloud_backup.db3");
            attachmentInfo.setAttachmentSize(6000000);

            attachmentInfos.add(attachmentInfo);
        }
        attachmentInfoCallback.onAttachmentFinish(attachmentInfos);
    }

    /**
     * Builds, on each call, the one backup submodule description the SDK sees: id, biz tag,
     * localized app name, support code 1 and package name.
     */
    @Override
    public void onGetConfigForBackup(BackupConfigCallback configCallback) {
        List<SubModuleBackupConfig> subModuleBackupConfigs = new ArrayList<>();
        SubModuleBackupConfig calculatortSubModuleBackupConfig = new SubModuleBackupConfig.Builder()
        .setModuleId(123101)
        .setBizTag("WP_CALCULATOR")
        .setModuleName(context.getString(R.string.calculator_app_name))
        .setSupportCode(1)
        .setPkgName("com.android.bbkcalculator")
        .build();

        subModuleBackupConfigs.add(calculatortSubModuleBackupConfig);
        configCallback.onConfigFinish(subModuleBackupConfigs);
    }

    // 通用备份>>

    // <<通用恢复

    @Override
    public void onInitRestore(int subModuleId, ResultCallBack resultCallBack) {
        // Runs for any subModuleId. It creates shared_prefs if needed and opens the preferences
        // file for writing, which truncates existing content. It reports 1 on success and 0 when
        // the file cannot be opened.
        VLog.d("BBKCalculator/BackupHandlerImpl","onInitRestore,  : ");
        int i = 1;
        File file = new File(dataDir() + "/shared_prefs/tone_cloud_backup.xml");
        // FileOutputStream does not create missing parent directories, so they are made first.
        if (file.getParentFile() != null) {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        }
        try {
            File outputFile = new File(dataDir() + "/shared_prefs/tone_cloud_backup.xml");
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            VLog.d("BBKCalculator/BackupHandlerImpl",
                    "onInitRestore FileNotFoundException: " + e.getMessage());
            i = 0;
        }
        resultCallBack.onFinish(i);
    }

    /**
     * Writes bytes offset to offset+length of data to the preferences file for 123101. If the
     * stream is null because onInitRestore was skipped or failed, it is opened here, truncating
     * the file only at that point. Write failures are rethrown as IOException with the cause
     * attached.
     */
    @Override
    public void onRestore(int subModuleId, byte[] data, int offset, int length) throws IOException {
        if (subModuleId != 123101) {
            return;
        }
        try {
            if (outputStream == null) {
                File file = new File(dataDir() + "/shared_prefs/tone_cloud_backup.xml");
                if (file.getParentFile() != null) {
                    File parentFile = file.getParentFile();
                    parentFile.mkdirs();
                }
                File outputFile = new File(dataDir() + "/shared_prefs/tone_cloud_backup.xml");
                outputStream = new FileOutputStream(outputFile);
            }
            // A length of -1 writes nothing.
            if (length != -1) {
                outputStream.write(data, offset, length);
            }
        } catch (IOException e) {
            VLog.e("BBKCalculator/BackupHandlerImpl", "onRestore error: " + e.getMessage());
            throw new IOException("onRestore exception", e);
        } finally {
            try {
                if (outputStream != null) {
                    // Each chunk is flushed to the file as it arrives; a flush failure is only
                    // logged, so it does not replace an exception from the write.
                    outputStream.flush();
                }
            } catch (IOException e2) {
                VLog.d("BBKCalculator/BackupHandlerImpl", "onRestore IOException: " + e2.getMessage());
            }
        }
    }

    /**
     * Builds the restore configuration for 123101 without reading subModuleId or the summary.
     */
    @Override
    public void onGetConfigForRestore(int subModuleId, DataSummaryInfo dataSummaryInfo,
            RestoreConfigCallback configCallback) {
        SubModuleRestoreConfig subModuleRestoreConfig = new SubModuleRestoreConfig.Builder()
        .setModuleId(123101)
        .setModuleName(context.getString(R.string.calculator_app_name))
        .setSupportCode(1)
        .build();
        configCallback.onConfigFinish(subModuleRestoreConfig);
    }

    /**
     * For 123101 this filters the backup's attachment list: entries whose path is outside the
     * databases folder are dropped, and each remaining entry downloads to its own path. The list
     * is copied so removals leave the caller's list unchanged, but the AttachmentInfo objects are
     * shared and updated in place. For other ids the callback is not invoked.
     */
    @Override
    public void onGetDownloadAttachmentInRestore(int subModuleId, List<AttachmentInfo> attachmentInfos,
            RestoreAttachmentInfoCallback restoreAttachmentInfoCallback) {
        if (subModuleId == 123101) {
            List<AttachmentInfo> restoreAttachmentInfos = new ArrayList(attachmentInfos);
            Iterator<AttachmentInfo> iterator = restoreAttachmentInfos.iterator();
            while (iterator.hasNext()) {
                AttachmentInfo attachmentInfo = iterator.next();
                // A null path is rejected here too, because isInDatabaseDir returns false for
                // null.
                if (!isInDatabaseDir(attachmentInfo.getAttachmentAbsPath())) {
                    VLog.w("BBKCalculator/BackupHandlerImpl",
                            "onGetDownloadAttachmentInRestore, skip attachment outside databases dir");
                    iterator.remove();
                } else if (new File(attachmentInfo.getAttachmentAbsPath()).exists()) {
                    // The local snapshot is replaced by the selected backup.
                    new File(attachmentInfo.getAttachmentAbsPath()).delete();
                    attachmentInfo.setDownloadAttachmentAbsPath(attachmentInfo.getAttachmentAbsPath());
                } else {
                    //手机上路径和备份路径一样
                    attachmentInfo.setDownloadAttachmentAbsPath(attachmentInfo.getAttachmentAbsPath());
                }
            }
            restoreAttachmentInfoCallback.onAttachmentInfoFinish(restoreAttachmentInfos);
        }
    }

    /**
     * The app's data directory from the Context: /data/data/com.android.bbkcalculator on the phone
     * (the canonical form of the Context's directory), a host's own directory elsewhere.
     */
    private String dataDir() {
        // The canonical form resolves symbolic links, so built paths and isInDatabaseDir's
        // comparison agree; the raw path is the fallback if resolution fails.
        try {
            return context.getDataDir().getCanonicalPath();
        } catch (IOException e) {
            return context.getDataDir().getPath();
        }
    }

    /**
     * True only when path resolves strictly below dataDir/databases. Both sides are canonicalized,
     * so "databases/../shared_prefs/x" resolves outside and is rejected. The appended separator
     * rejects a sibling such as "databases2/x" and the folder itself. Null paths and resolution
     * errors give false.
     */
    private boolean isInDatabaseDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(dataDir() + "/databases")
                    .getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            VLog.e("BBKCalculator/BackupHandlerImpl", "isInDatabaseDir, Exception:" + e);
            return false;
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name and returns true when the
     * count is above 0. A null name or any query error gives false, which callers treat as a
     * missing table.
     */
    private boolean tableExists(String tableName, SQLiteDatabase sqlDatabase) {
        boolean flag = false;
        if (null == tableName) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            Cursor cursor = sqlDatabase.rawQuery(sql, new String[] { tableName.trim() });
            if(cursor.moveToNext() && cursor.getInt(0) > 0){
                flag = true;
            }
        } catch (Exception e) {
            VLog.e("BBKCalculator/BackupHandlerImpl", "tabIsExist, Exception:" + e);
        }
        return flag;
    }

    /**
     * Appends every history_table row of sqldb to localHistory as a four-key map without clearing
     * it first, so the caller clears beforehand. Errors are logged, and any rows read before the
     * error stay in the list.
     */
    private void queryHistoryData(SQLiteDatabase sqldb) {

        try {
            Cursor cursor = null;
            try {
                String sql= "select * from history_table";
                cursor = sqldb.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("history", cursor.getString(0));
                        map.put("result", cursor.getString(1));
                        map.put("degrad", cursor.getString(2));
                        map.put("datetime", cursor.getString(3));
                        localHistory.add(map);
                    }
                }
                VLog.i("BBKCalculator/BackupHandlerImpl", "getHistoryDataList Data "+" mLocalHistoryData="+localHistory.size());
            } catch (Exception e) {
                VLog.e("BBKCalculator/BackupHandlerImpl", "queryHistoryData,exception1:"+e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        VLog.e("BBKCalculator/BackupHandlerImpl", "queryHistoryData,exception2:"+ex);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e("BBKCalculator/BackupHandlerImpl", "queryHistoryData,exception3:"+e);
        }
    }

}
