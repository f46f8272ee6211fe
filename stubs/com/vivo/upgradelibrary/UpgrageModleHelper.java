// Stands in for the maker's upgrade library (com.vivo.upgradelibrary.UpgrageModleHelper, the client
// of the app store's upgrade service). A query compares the installed versionName of the app with
// the newest version listed for it in app_store_versions.properties beside this file (path
// overridable with the system property com.vivo.upgradelibrary.versions), off the main thread, and
// answers later on the main thread through the registered listener: stat 210 when the listed
// version is newer. The exit callback is never called.
package com.vivo.upgradelibrary;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;
import com.vivo.upgradelibrary.utils.ContentProviderAppStoreCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UpgrageModleHelper {
    private static final String TAG = "UpgrageModleHelper";
    public static final String VERSIONS_PROPERTY = "com.vivo.upgradelibrary.versions";
    private static final String VERSIONS_FILE = "app_store_versions.properties";
    private static volatile UpgrageModleHelper instance;

    private final UpgradeModleBuilder builder = new UpgradeModleBuilder();
    private Context appContext;
    private Identifier identifier;
    /** Raised by doStopQuery, so answers of queries started before it are dropped. */
    private volatile int generation;

    private UpgrageModleHelper() {
    }

    public static UpgrageModleHelper getInstance() {
        if (instance == null) {
            synchronized (UpgrageModleHelper.class) {
                if (instance == null) {
                    instance = new UpgrageModleHelper();
                }
            }
        }
        return instance;
    }

    public void initialize(Application application, Identifier identifier) {
        this.appContext = application == null ? null : application.getApplicationContext();
        this.identifier = identifier;
        Log.i(TAG, "initialize " + (appContext == null ? "without context" : appContext.getPackageName()));
    }

    public UpgradeModleBuilder getBuilder() {
        return builder;
    }

    /**
     * Starts a version query; the answer reaches the listener later, on the main thread. The
     * configure and the exit callback may be null.
     */
    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener,
            OnExitApplicationCallback exitCallback) {
        if (appContext == null) {
            Log.e(TAG, "doQueryProgress before initialize, ignored");
            return;
        }
        Log.i(TAG, "doQueryProgress flag=" + (configure == null ? "none" : configure.getFlag()));
        new QueryCommand(appContext, listener, generation).execute();
    }

    /**
     * The app store's download and install screen for the version found; no package is served
     * here, so this only records the request.
     */
    public void doDownloadProgress(AppUpdateInfo info, OnExitApplicationCallback exitCallback) {
        Log.i(TAG, "doDownloadProgress " + info + ": no package is served by this stand-in");
    }

    public void doStopQuery() {
        generation++;
        Log.i(TAG, "doStopQuery");
    }

    /** Newest version listed for the package, or null when it is not listed or the list is unreadable. */
    static String newestListedVersion(String packageName) {
        Properties versions = new Properties();
        try (InputStream in = openVersions()) {
            if (in == null) {
                Log.e(TAG, "no " + VERSIONS_FILE + " found");
                return null;
            }
            versions.load(in);
        } catch (IOException e) {
            Log.e(TAG, "reading " + VERSIONS_FILE + " failed: " + e);
            return null;
        }
        String version = versions.getProperty(packageName);
        return version == null ? null : version.trim();
    }

    private static InputStream openVersions() throws IOException {
        String path = System.getProperty(VERSIONS_PROPERTY);
        if (path != null && !path.isEmpty()) {
            return new FileInputStream(path);
        }
        InputStream in = UpgrageModleHelper.class.getResourceAsStream(VERSIONS_FILE);
        if (in != null) {
            return in;
        }
        File beside = new File("stubs/com/vivo/upgradelibrary/" + VERSIONS_FILE);
        return beside.isFile() ? new FileInputStream(beside) : null;
    }

    /** Compares dotted version names part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("[.\\-_ ]");
        String[] pb = b.split("[.\\-_ ]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private final class QueryCommand extends ContentProviderAppStoreCommand<Boolean> {
        private final Context context;
        private final OnUpgradeQueryListener listener;
        private final int startedIn;
        private final AppUpdateInfo info = new AppUpdateInfo();

        QueryCommand(Context context, OnUpgradeQueryListener listener, int startedIn) {
            this.context = context;
            this.listener = listener;
            this.startedIn = startedIn;
        }

        @Override
        protected Boolean runInBackground() {
            info.packageName = context.getPackageName();
            try {
                info.installedVersion = context.getPackageManager().getPackageInfo(info.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                info.installedVersion = null;
            }
            info.newestVersion = newestListedVersion(info.packageName);
            return info.installedVersion != null && info.newestVersion != null
                    && compareVersions(info.newestVersion, info.installedVersion) > 0;
        }

        @Override
        protected void onResult(Object result) {
            info.stat = Boolean.TRUE.equals(result) ? AppUpdateInfo.STAT_NEW_VERSION : AppUpdateInfo.STAT_NO_NEW_VERSION;
            Log.i(TAG, "query answered " + info);
            if (startedIn != generation || listener == null) {
                return;
            }
            listener.onUpgradeQueryResult(info);
        }
    }
}
