// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): callback the app calls back
// into when the backup host asks it for the sub-modules it backs up.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;

import java.util.List;

public interface BackupConfigCallback {
    void onConfigFinish(List<SubModuleBackupConfig> subModuleBackupConfigs);
}
