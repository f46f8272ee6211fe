// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): callback the app calls back
// into when the backup host asks it for the sub-module it restores.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;

public interface RestoreConfigCallback {
    void onConfigFinish(SubModuleRestoreConfig subModuleRestoreConfig);
}
