package helper;

import analytics.VcdUtils;
import app.util.LogUtils;

/**
 * Follows the launcher activity's life: the first resume of each activity instance reports one
 * usage event, and the destroy of that instance arms the report again for the next instance.
 */
public class LifecycleHelper {
    private static final String TAG = "LifecycleHelper";
    private static volatile LifecycleHelper instance;
    /**
     * True from the first resume until the next destroy. While it is true, further resumes report
     * nothing.
     */
    private boolean usageReported = false;

    private LifecycleHelper() {
    }

    public static LifecycleHelper getInstance() {
        if (instance == null) {
            synchronized (LifecycleHelper.class) {
                if (instance == null) {
                    instance = new LifecycleHelper();
                }
            }
        }
        return instance;
    }

    public void onActivityResume() {
        if (!usageReported) {
            usageReported = true;
            LogUtils.logDebug(TAG, "onActivityResume: report usage");
            VcdUtils.reportUsage();
        }
    }

    public void onActivityDestroy() {
        LogUtils.logDebug(TAG, "onActivityDestroy");
        // The singleton outlives the activity, so without this reset no later activity instance
        // would ever report.
        usageReported = false;
    }
}
