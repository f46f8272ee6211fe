// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): a file that travels with a
// backup beside the data stream (where it is read from, and where the host writes it on restore).
package com.bbk.cloud.backupsdk.commondatabean.data;

public class AttachmentInfo {
    private String attachmentName;
    private String attachmentAbsPath;
    private long attachmentSize;
    private String downloadAttachmentAbsPath;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentAbsPath() {
        return attachmentAbsPath;
    }

    public void setAttachmentAbsPath(String attachmentAbsPath) {
        this.attachmentAbsPath = attachmentAbsPath;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public String getDownloadAttachmentAbsPath() {
        return downloadAttachmentAbsPath;
    }

    public void setDownloadAttachmentAbsPath(String downloadAttachmentAbsPath) {
        this.downloadAttachmentAbsPath = downloadAttachmentAbsPath;
    }
}
