// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// options of one version query, made from the flag the app passes (e.g. 67108864 for a check the
// user started in the settings, 0 for the quiet check at start).
package com.vivo.upgradelibrary;

public class UpgradeConfigure {
    private final int flag;

    private UpgradeConfigure(int flag) {
        this.flag = flag;
    }

    public static UpgradeConfigure getConfigure(int flag) {
        return new UpgradeConfigure(flag);
    }

    public int getFlag() {
        return flag;
    }
}
