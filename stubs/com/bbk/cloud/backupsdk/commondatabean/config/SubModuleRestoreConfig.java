// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): what an app tells the backup
// host about one sub-module it restores.
package com.bbk.cloud.backupsdk.commondatabean.config;

public class SubModuleRestoreConfig {
    private int moduleId;
    private String moduleName;
    private int supportCode;

    public static class Builder {
        private final SubModuleRestoreConfig config = new SubModuleRestoreConfig();

        public Builder setModuleId(int moduleId) {
            config.moduleId = moduleId;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            config.moduleName = moduleName;
            return this;
        }

        public Builder setSupportCode(int supportCode) {
            config.supportCode = supportCode;
            return this;
        }

        public SubModuleRestoreConfig build() {
            return config;
        }
    }
}
