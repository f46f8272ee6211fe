/*
 * Lazily created singleton that caches whether high-contrast text is enabled. The first call to
 * isAccessHighTextOpen with a usable context reads the setting and registers a ContentObserver on
 * the secure high_text_contrast_enabled setting. Later calls return the cached value, which the
 * observer refreshes when the setting changes.
 */
package app.ui.resources;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.torviria.core.utils.HighContrastText;
import com.torviria.core.utils.DebugLog;

public final class AccessHighTextManager {
    private static volatile AccessHighTextManager instance;

    private ContentObserver observer;
    private boolean observing = false;
    private boolean highTextOpen;
    private Context appContext;

    private AccessHighTextManager() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static AccessHighTextManager getInstance() {
        if (instance == null) {
            synchronized (AccessHighTextManager.class) {
                if (instance == null) {
                    instance = new AccessHighTextManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context, or one without an application context, returns false and does not start
     * observing. The application context is stored so the observer does not hold an activity.
     */
    public boolean isAccessHighTextOpen(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            DebugLog.debug("VAccessHighTextManager", "context is null");
            return false;
        }
        if (!observing) {
            observing = true;
            appContext = context.getApplicationContext();
            highTextOpen = HighContrastText.isEnabled(appContext);
            DebugLog.debug("VAccessHighTextManager", "isAccessOpen isAccessHighTextOpen:" + highTextOpen);
            // The no-argument Handler binds to the calling thread's Looper, so the first
            // successful call must happen on a thread that has one.
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    boolean isAccessOpen = HighContrastText.isEnabled(appContext);
                    DebugLog.debug("VAccessHighTextManager", "isAccessOpen:" + isAccessOpen);
                    if (highTextOpen != isAccessOpen) {
                        highTextOpen = isAccessOpen;
                    }
                }
            };
            appContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("high_text_contrast_enabled"), false, observer);
        }
        return highTextOpen;
    }
}
