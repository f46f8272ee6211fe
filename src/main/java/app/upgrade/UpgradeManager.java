/*
 * Wraps the upgrade library's helper behind a lazily created singleton and reports results to one
 * registered UpdateCallback. initUpgradeHelper sets the static initialized flag, and stopQuery,
 * checkSelfUpdate and the private flag-based check return early until it is set; queryUpgrade is
 * the only entry that initializes on demand. checkSelfUpdate maps a check type to a configure flag
 * and queries the helper. When the result's status is 210 it starts the download and reports true,
 * otherwise false. The callback stays referenced until clearCallback, and the shared exitCallback
 * ends the process when the library asks the app to exit.
 */
package app.upgrade;

import android.content.Context;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import app.util.LogUtils;

public final class UpgradeManager {

    private static final String TAG = "VersionUpgradeManager";

    /**
     * Passed to both the query and the download, so the library can end the app at either stage;
     * System.exit(0) stops the process without running activity lifecycle callbacks.
     */
    private static final OnExitApplicationCallback exitCallback = new OnExitApplicationCallback() {
        @Override
        public void onExitApplication() {
            try {
                System.exit(0);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "onExitApplication exception:" + e.getMessage());
            }
        }
    };
    /**
     * Static and not volatile; only initUpgradeHelper sets it, and it is never reset, so one
     * initialization serves the whole process.
     */
    private static boolean initialized = false;
    private static volatile UpgradeManager instance = null;
    private UpdateCallback callback;

    private UpgradeManager() {

    }

    /**
     * Double-checked locking: the volatile field lets a second thread see the fully built instance
     * without taking the lock after the first creation.
     */
    public static UpgradeManager getInstance() {
        LogUtils.logVerbose(TAG, "getInstance...");
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The flag goes unchanged into UpgradeConfigure.getConfigure; before initialization the call
     * silently does nothing and the callback is never told.
     */
    private void checkUpgradeWithFlag(int flag) {
        if (!initialized)
            return;
        LogUtils.logDebug(TAG, "userUpgradeCheck flag= " + flag);
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(flag),
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo updateInfo) {
                        LogUtils.logDebug(TAG, "<onUpgradeQueryResult> state: " + updateInfo.stat);
                        // Only status 210 starts the download and reports true; every other status
                        // reports false. The null checks matter because clearCallback may run
                        // before the asynchronous result arrives.
                        if (updateInfo.stat == 210) {
                            UpgrageModleHelper.getInstance().doDownloadProgress(
                                    updateInfo, exitCallback);
                            if (callback != null) {
                                callback.setUpdateAvailable(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.setUpdateAvailable(false);
                            }
                        }
                    }
                }
                , exitCallback);
    }

    /**
     * The context is only null-checked and never passed on; the query runs with a null configure
     * and a null exit callback, and its result goes straight to the listener, so the registered
     * UpdateCallback is not informed.
     */
    public synchronized void queryUpgrade(Context context, OnUpgradeQueryListener listener) {
        if (!initialized) {
           initUpgradeHelper();
        }
        if (context == null ) {
            return;
        }
        UpgrageModleHelper.getInstance().doQueryProgress(null, listener, null);
    }

    /**
     * Uses the application instance rather than a caller's context, and the identifier answers
     * null for all three ids. Calling it again initializes the library a second time, since
     * nothing checks the flag here.
     */
    public void initUpgradeHelper() {
        LogUtils.logDebug(TAG, "UpgrageModleHelper init.");
        UpgrageModleHelper.getInstance().initialize(BBKCalculatorApplication.getInstance(), new Identifier() {
            @Override
            public String getImei() {
                return null;
            }

            @Override
            public String getVaid() {
                return null;
            }

            @Override
            public String getGuid() {
                return null;
            }
        });
        UpgrageModleHelper.getInstance().getBuilder().setIsUseThemeMapping(false);
        initialized = true;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void stopQuery() {
        if (!initialized)
            return;
        LogUtils.logVerbose(TAG, "stopDialogActivity ********");
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    /**
     * checkType 0 queries with flag 67108864 and 2 with flag 0; any other value, a null context or
     * a missing initialization does nothing.
     */
    public synchronized void checkSelfUpdate(Context context, int checkType) {
        LogUtils.logVerbose(TAG, "check self update start.., checkType = " + checkType);
        if (!initialized || context == null) {
            return;
        }
        switch (checkType) {
            case 0:
                checkUpgradeWithFlag(67108864);
                break;
            case 2:
                checkUpgradeWithFlag(0);
                break;
        }
    }

    /**
     * Implemented by the owner to learn whether the last self-update check found an available
     * update.
     */
    public interface UpdateCallback {
        void setUpdateAvailable(boolean isAvailable);
    }
}
