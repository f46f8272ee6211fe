package sdk;

import android.content.Context;

import app.util.LogUtils;

/**
 * Start-up point of the SDK pieces the application uses: called once from
 * BBKCalculatorApplication.onCreate, it keeps the application context for them. A second call
 * keeps the first context.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    private static volatile SdkManager instance;
    /**
     * Holds the application context, so the singleton never keeps an activity alive.
     */
    private Context appContext;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // The first non-null context wins. Later calls and null contexts are ignored.
        if (appContext != null || context == null) {
            return;
        }
        // Uses the given context itself when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LogUtils.logDebug(TAG, "init: " + appContext.getPackageName());
    }
}
