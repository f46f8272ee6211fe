// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): callback the app calls back
// into when the backup host asks it for the files to upload with a backup.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

public interface BackupAttachmentInfoCallback {
    void onAttachmentFinish(List<AttachmentInfo> attachmentInfos);
}
