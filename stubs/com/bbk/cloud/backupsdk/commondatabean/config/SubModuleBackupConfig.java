// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): what an app tells the backup
// host about one sub-module it backs up (id, tag, shown name, support code, package).
package com.bbk.cloud.backupsdk.commondatabean.config;

public class SubModuleBackupConfig {
    private int moduleId;
    private String bizTag;
    private String moduleName;
    private int supportCode;
    private String pkgName;

    public int getModuleId() {
        return moduleId;
    }

    public static class Builder {
        private final SubModuleBackupConfig config = new SubModuleBackupConfig();

        public Builder setModuleId(int moduleId) {
            config.moduleId = moduleId;
            return this;
        }

        public Builder setBizTag(String bizTag) {
            config.bizTag = bizTag;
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

        public Builder setPkgName(String pkgName) {
            config.pkgName = pkgName;
            return this;
        }

        public SubModuleBackupConfig build() {
            return config;
        }
    }
}
