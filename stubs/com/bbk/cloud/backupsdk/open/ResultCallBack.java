// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): callback the app calls back
// into when the backup host asks it for the result of a step (1 = done, 0 = failed).
package com.bbk.cloud.backupsdk.open;

public interface ResultCallBack {
    void onFinish(int result);
}
