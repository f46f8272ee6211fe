// Stands in for the maker's cloud backup SDK (com.bbk.cloud.backupsdk): the data format version of a
// backup and the lowest version that may restore it.
package com.bbk.cloud.backupsdk.commondatabean.data;

public class DataCompatInfo {
    private int resolveVersion;
    private int minRsvVerWhenRestore;
    private int appVerCode;

    public static class Builder {
        private final DataCompatInfo info = new DataCompatInfo();

        public Builder setResolveVersion(int resolveVersion) {
            info.resolveVersion = resolveVersion;
            return this;
        }

        public Builder setMinRsvVerWhenRestore(int minRsvVerWhenRestore) {
            info.minRsvVerWhenRestore = minRsvVerWhenRestore;
            return this;
        }

        public Builder setAppVerCode(int appVerCode) {
            info.appVerCode = appVerCode;
            return this;
        }

        public DataCompatInfo build() {
            return info;
        }
    }
}
