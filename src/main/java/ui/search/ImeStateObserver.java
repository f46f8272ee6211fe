/*
 * Watches the system setting input_method_state and tells one listener whether its integer value
 * is non-zero, which the listener receives as shown. The ContentObserver runs on the main looper,
 * reads the value through SystemSettings and stays silent once the context is collected or the
 * listener is cleared. register stores the listener before subscribing and unregister clears it
 * before unsubscribing, so the calls are meant to be paired.
 */
package ui.search;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.torviria.core.utils.SystemSettings;

import java.lang.ref.WeakReference;

public class ImeStateObserver {
    /**
     * Holds the application context weakly, so this object does not keep it alive.
     */
    private WeakReference<Context> contextRef;
    private Uri imeStateUri = Settings.System.getUriFor("input_method_state");
    private ContentObserver contentObserver;
    private ImeStateListener callback;

    public ImeStateObserver(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        imeStateUri = Settings.System.getUriFor("input_method_state");
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                Context ctx = contextRef.get();
                if (ctx != null) {
                    // A missing setting reads as 0, which is reported as not shown.
                    final int val = SystemSettings.getInt(ctx, "input_method_state", 0);
                    if (callback != null) {
                        callback.onImeStateChanged(val != 0);
                    }
                }
            }
        };
    }

    public void register(ImeStateListener callback) {
        this.callback = callback;
        Context ctx = contextRef.get();
        if (ctx != null) {
            ctx.getContentResolver().registerContentObserver(imeStateUri, false,
                    contentObserver);
        }
    }

    public void unregister() {
        // With the listener cleared, any later onChange is ignored.
        callback = null;
        Context ctx = contextRef.get();
        if (contentObserver != null && ctx != null) {
            ctx.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public interface ImeStateListener {
        void onImeStateChanged(boolean shown);
    }
}
