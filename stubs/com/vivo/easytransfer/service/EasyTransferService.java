// Stands in for the maker's phone-to-phone transfer SDK (com.vivo.easytransfer): the service an app
// declares for the transfer app to bind. The app names its DataBackupRestore class in the service's
// manifest meta-data (META_DATA_BACKUP_RESTORE). Off the phone the binder plays the transfer app:
// backup() runs the sending side's sessions and collects the data, restore() runs the receiving
// side's sessions with such data.
package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class EasyTransferService extends Service {
    /** Meta-data of the service element: class name of the app's DataBackupRestore. */
    public static final String META_DATA_BACKUP_RESTORE = "com.vivo.easytransfer.DataBackupRestore";
    private static final String TAG = "EasyTransferService";
    private static final int READ_BUFFER_SIZE = 64 * 1024;
    /** How long the host waits for the work the app started while taking the data. */
    private static final long SETTLE_TIMEOUT_MS = 30_000;

    private final TransferBinder binder = new TransferBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The data one side hands over: the info string and the data stream. */
    public static final class Transfer {
        public final String info;
        public final byte[] data;

        public Transfer(String info, byte[] data) {
            this.info = info;
            this.data = data;
        }
    }

    public class TransferBinder extends Binder {
        /** Sending side: returns the app's info and data, or null when a step fails. */
        public Transfer backup() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
            DataBackupRestore backupRestore = createBackupRestore();
            if (!backupRestore.onInit(EasyTransferService.this, DataBackupRestore.MODE_GET_INFO)) {
                return null;
            }
            String info = backupRestore.getInfo(DataBackupRestore.INFO_TYPE_SUMMARY);
            backupRestore.onClose();

            if (!backupRestore.onInit(EasyTransferService.this, DataBackupRestore.MODE_GET_DATA)) {
                return null;
            }
            LoggingProgress progress = new LoggingProgress("backup");
            boolean listed = backupRestore.onBackup(progress);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int length;
            while (listed && (length = backupRestore.onRead(buffer)) > 0) {
                data.write(buffer, 0, length);
            }
            backupRestore.onReadFinish(listed ? 0 : 1);
            backupRestore.onClose();
            Log.d(TAG, "backup: info " + info + ", " + data.size() + " bytes");
            return listed ? new Transfer(info, data.toByteArray()) : null;
        }

        /** Receiving side: hands the sender's info and data to the app; true when every step succeeded. */
        public boolean restore(Transfer transfer)
                throws ReflectiveOperationException, PackageManager.NameNotFoundException, InterruptedException {
            DataBackupRestore backupRestore = createBackupRestore();
            if (!backupRestore.onInit(EasyTransferService.this, DataBackupRestore.MODE_SET_INFO)) {
                return false;
            }
            boolean infoTaken = backupRestore.setInfo(DataBackupRestore.INFO_TYPE_SUMMARY, transfer.info);
            backupRestore.onClose();

            if (!infoTaken || !backupRestore.onInit(EasyTransferService.this, DataBackupRestore.MODE_SET_DATA)) {
                return false;
            }
            // The whole stream is at hand here, so it is handed over in one piece; the host then
            // waits for the threads the app started to take it in before asking it to restore.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            backupRestore.onWrite(transfer.data, 0, transfer.data.length);
            backupRestore.onWriteFinish(0);
            long deadline = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread != Thread.currentThread()) {
                    thread.join(Math.max(1, deadline - System.currentTimeMillis()));
                }
            }
            LoggingProgress progress = new LoggingProgress("restore");
            boolean restored = backupRestore.onRestore(progress);
            backupRestore.onClose();
            Log.d(TAG, "restore: " + restored + ", finish code " + progress.finishCode);
            return restored;
        }
    }

    private DataBackupRestore createBackupRestore()
            throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        ServiceInfo serviceInfo = getPackageManager().getServiceInfo(
                new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
        String className = serviceInfo.metaData == null ? null
                : serviceInfo.metaData.getString(META_DATA_BACKUP_RESTORE);
        if (className == null) {
            throw new ClassNotFoundException("no meta-data " + META_DATA_BACKUP_RESTORE + " on " + getClass().getName());
        }
        return (DataBackupRestore) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static final class LoggingProgress implements ProgressCallBack {
        private final String step;
        int finishCode = -1;

        LoggingProgress(String step) {
            this.step = step;
        }

        @Override
        public void onStart(int code) {
            Log.d(TAG, step + " start " + code);
        }

        @Override
        public void onProgressCount(long total, long done) {
            Log.d(TAG, step + " count " + done + "/" + total);
        }

        @Override
        public void onProgressSize(long total, long done) {
            Log.d(TAG, step + " size " + done + "/" + total);
        }

        @Override
        public void onFinish(int code) {
            finishCode = code;
            Log.d(TAG, step + " finish " + code);
        }
    }
}
