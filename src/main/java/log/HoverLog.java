package log;

import vivo.util.VLog;

/**
 * Log of the hover-effect views (com.vivo.widget.hover.view.TargetView), under one tag.
 */
public abstract class HoverLog {
    private static final String TAG = "HoverEffect";

    /**
     * Error level only, always under one tag, so hover messages can be filtered together.
     */
    public static void e(String msg) {
        VLog.e(TAG, msg);
    }
}
