// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): callback the app calls back
// into when the backup host asks it for the backed-up files to download, each with its download path.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

public interface RestoreAttachmentInfoCallback {
    void onAttachmentInfoFinish(List<AttachmentInfo> attachmentInfos);
}
