// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): the handler an app registers
// with BBKCloudBackupSDK; the backup host calls these to back up and restore the app's sub-modules.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.util.List;

public interface IBackupRestoreHandler {
    void onGetConfigForBackup(BackupConfigCallback configCallback);

    void onGetSummaryForBackup(int subModuleId, BackupDataSummaryCallback dataSummaryCallback);

    void onInitBackup(int subModuleId, ResultCallBack resultCallBack);

    /** Fills backupData with the next chunk of the module's data; returns its length, -1 at the end. */
    int onBackup(int subModuleId, byte[] backupData) throws IOException;

    void onGetUploadAttachmentInBackup(int subModuleId, BackupAttachmentInfoCallback attachmentInfoCallback);

    void onGetConfigForRestore(int subModuleId, DataSummaryInfo dataSummaryInfo,
            RestoreConfigCallback configCallback);

    void onGetDownloadAttachmentInRestore(int subModuleId, List<AttachmentInfo> attachmentInfos,
            RestoreAttachmentInfoCallback restoreAttachmentInfoCallback);

    void onInitRestore(int subModuleId, ResultCallBack resultCallBack);

    void onRestore(int subModuleId, byte[] data, int offset, int length) throws IOException;

    void onDataWriteAfterRestore(int subModuleId, ResultCallBack resultCallBack);
}
