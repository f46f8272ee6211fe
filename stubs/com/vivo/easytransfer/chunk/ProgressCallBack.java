// Stands in for the maker's phone-to-phone transfer SDK (com.vivo.easytransfer): the transfer host's
// progress listener that an app's DataBackupRestore reports its backup and restore steps to.
package com.vivo.easytransfer.chunk;

public interface ProgressCallBack {
    void onStart(int code);

    void onProgressCount(long total, long done);

    void onProgressSize(long total, long done);

    void onFinish(int code);
}
