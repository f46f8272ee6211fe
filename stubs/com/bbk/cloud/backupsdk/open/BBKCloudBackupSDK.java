// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): the app registers its
// IBackupRestoreHandler here, and the maker's cloud backup app drives that handler. Off the phone
// this class plays the cloud app as well: backup() asks the handler for its sub-modules and collects
// what it hands over (data stream and attachment files), restore() hands such a backup back to it.
package com.bbk.cloud.backupsdk.open;

import android.util.Log;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BBKCloudBackupSDK {
    private static final String TAG = "BBKCloudBackupSDK";
    /** Size of the buffer handed to onBackup and of the chunks handed to onRestore. */
    private static final int CHUNK_SIZE = 8 * 1024;
    private static final long ANSWER_TIMEOUT_SECONDS = 30;
    private static volatile BBKCloudBackupSDK sInstance;

    private IBackupRestoreHandler dataHandler;
    private boolean debug;

    private BBKCloudBackupSDK() {
    }

    public static BBKCloudBackupSDK getInstance() {
        if (sInstance == null) {
            synchronized (BBKCloudBackupSDK.class) {
                if (sInstance == null) {
                    sInstance = new BBKCloudBackupSDK();
                }
            }
        }
        return sInstance;
    }

    public void registerDataHandler(IBackupRestoreHandler handler) {
        dataHandler = handler;
        log("registerDataHandler " + handler);
    }

    public IBackupRestoreHandler getDataHandler() {
        return dataHandler;
    }

    /** Turns on the SDK's step-by-step log. */
    public void debug() {
        debug = true;
    }

    /** What the host keeps of one sub-module's backup. */
    public static final class ModuleBackup {
        public final SubModuleBackupConfig config;
        public final DataSummaryInfo summary;
        public final byte[] data;
        public final List<AttachmentInfo> attachments;
        /** Content of each attachment, by its absolute path on the backed-up device. */
        public final Map<String, byte[]> attachmentData;

        ModuleBackup(SubModuleBackupConfig config, DataSummaryInfo summary, byte[] data,
                List<AttachmentInfo> attachments, Map<String, byte[]> attachmentData) {
            this.config = config;
            this.summary = summary;
            this.data = data;
            this.attachments = attachments;
            this.attachmentData = attachmentData;
        }
    }

    /** Backs up every sub-module the registered handler names, as the cloud app does. */
    public List<ModuleBackup> backup() throws IOException {
        IBackupRestoreHandler handler = requireHandler();
        Answer<List<SubModuleBackupConfig>> configs = new Answer<>();
        handler.onGetConfigForBackup(configs::set);
        List<ModuleBackup> result = new ArrayList<>();
        for (SubModuleBackupConfig config : configs.await("onGetConfigForBackup")) {
            int moduleId = config.getModuleId();
            Answer<DataSummaryInfo> summary = new Answer<>();
            handler.onGetSummaryForBackup(moduleId, summary::set);
            DataSummaryInfo summaryInfo = summary.await("onGetSummaryForBackup");

            Answer<Integer> init = new Answer<>();
            handler.onInitBackup(moduleId, init::set);
            if (init.await("onInitBackup") != 1) {
                throw new IOException("onInitBackup failed for module " + moduleId);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int length;
            while ((length = handler.onBackup(moduleId, buffer)) > 0) {
                data.write(buffer, 0, length);
            }
            log("module " + moduleId + ": " + data.size() + " bytes of data");

            List<AttachmentInfo> attachments = new ArrayList<>();
            Map<String, byte[]> attachmentData = new HashMap<>();
            if (summaryInfo != null && summaryInfo.isHasAttachment()) {
                Answer<List<AttachmentInfo>> upload = new Answer<>();
                handler.onGetUploadAttachmentInBackup(moduleId, upload::set);
                for (AttachmentInfo info : upload.await("onGetUploadAttachmentInBackup")) {
                    byte[] content = Files.readAllBytes(new File(info.getAttachmentAbsPath()).toPath());
                    attachments.add(info);
                    attachmentData.put(info.getAttachmentAbsPath(), content);
                    log("module " + moduleId + ": attachment " + info.getAttachmentName() + ", "
                            + content.length + " bytes");
                }
            }
            result.add(new ModuleBackup(config, summaryInfo, data.toByteArray(), attachments,
                    attachmentData));
        }
        return result;
    }

    /** Hands a backup made by backup() back to the registered handler; true when every step reported 1. */
    public boolean restore(List<ModuleBackup> backups) throws IOException {
        IBackupRestoreHandler handler = requireHandler();
        for (ModuleBackup backup : backups) {
            int moduleId = backup.config.getModuleId();
            Answer<SubModuleRestoreConfig> config = new Answer<>();
            handler.onGetConfigForRestore(moduleId, backup.summary, config::set);
            config.await("onGetConfigForRestore");

            if (!backup.attachments.isEmpty()) {
                List<AttachmentInfo> offered = new ArrayList<>();
                for (AttachmentInfo info : backup.attachments) {
                    AttachmentInfo copy = new AttachmentInfo();
                    copy.setAttachmentName(info.getAttachmentName());
                    copy.setAttachmentAbsPath(info.getAttachmentAbsPath());
                    copy.setAttachmentSize(info.getAttachmentSize());
                    offered.add(copy);
                }
                Answer<List<AttachmentInfo>> download = new Answer<>();
                handler.onGetDownloadAttachmentInRestore(moduleId, offered, download::set);
                for (AttachmentInfo info : download.await("onGetDownloadAttachmentInRestore")) {
                    File target = new File(info.getDownloadAttachmentAbsPath());
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    Files.write(target.toPath(), backup.attachmentData.get(info.getAttachmentAbsPath()));
                    log("module " + moduleId + ": attachment written to " + target);
                }
            }

            Answer<Integer> init = new Answer<>();
            handler.onInitRestore(moduleId, init::set);
            if (init.await("onInitRestore") != 1) {
                return false;
            }
            for (int offset = 0; offset < backup.data.length; offset += CHUNK_SIZE) {
                handler.onRestore(moduleId, backup.data, offset,
                        Math.min(CHUNK_SIZE, backup.data.length - offset));
            }
            Answer<Integer> after = new Answer<>();
            handler.onDataWriteAfterRestore(moduleId, after::set);
            if (after.await("onDataWriteAfterRestore") != 1) {
                return false;
            }
            log("module " + moduleId + ": restored");
        }
        return true;
    }

    private IBackupRestoreHandler requireHandler() throws IOException {
        if (dataHandler == null) {
            throw new IOException("no data handler registered");
        }
        return dataHandler;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /** One answer of the handler, given through a callback on this or another thread. */
    private static final class Answer<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private T value;

        void set(T value) {
            this.value = value;
            latch.countDown();
        }

        T await(String step) throws IOException {
            try {
                if (!latch.await(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    throw new IOException(step + ": no answer from the handler");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(step + " interrupted", e);
            }
            return value;
        }
    }
}
