// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// builder of the library's options; only the option the app sets is kept.
package com.vivo.upgradelibrary;

public class UpgradeModleBuilder {
    private boolean useThemeMapping = true;

    public UpgradeModleBuilder setIsUseThemeMapping(boolean useThemeMapping) {
        this.useThemeMapping = useThemeMapping;
        return this;
    }
}
