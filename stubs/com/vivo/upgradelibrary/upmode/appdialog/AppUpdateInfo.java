// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// answer of a version query. stat 210 means a newer version is listed for the app.
package com.vivo.upgradelibrary.upmode.appdialog;

public class AppUpdateInfo {
    /** A newer version than the installed one is listed. */
    public static final int STAT_NEW_VERSION = 210;
    /** The installed version is the newest listed (or the app is not listed). */
    public static final int STAT_NO_NEW_VERSION = 200;

    public int stat;
    public String packageName;
    public String installedVersion;
    public String newestVersion;

    @Override
    public String toString() {
        return "AppUpdateInfo{stat=" + stat + ", package=" + packageName + ", installed=" + installedVersion
                + ", newest=" + newestVersion + "}";
    }
}
