/*
 * Caches whether the system bold font weight setting is on, reading it once and then keeping it
 * current. One shared instance is created lazily. The first isBoldFontWeightEnabled call with a
 * usable context keeps the application context, reads the setting through
 * readBoldFontWeightSetting and registers a ContentObserver on that setting's URI. Each callback
 * from the observer re-reads the setting into the cached flag, and later calls return that flag
 * without using their context argument.
 */
package app.font;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.torviria.core.utils.DebugLog;

/**
 * font weight system setting to manage current font weight
 *
 */
public class FontWeightManager {

    private static final String TAG = "VFontWeightManger";

    /**
     * Name of the Secure setting that is both read and observed. Its stored integer level is
     * reduced to on or off, and any nonzero level means bold.
     */
    private static final String ACTION_FONT_CHANGED = "font_weight_adjustment";
    private Context context;
    private boolean boldFontWeight;
    private ContentObserver observer;
    /**
     * Indicates if initialiaze before
     */
    private boolean initialized = false;
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile FontWeightManager instance;

    private FontWeightManager() {
    }

    public static FontWeightManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (FontWeightManager.class) {
            if (instance == null) {
                instance = new FontWeightManager();
            }
        }
        return instance;
    }

    public static boolean readBoldFontWeightSetting(Context context) {
        boolean isBoldFontWeightOpen = false;
        try {
            // A missing setting yields the default 0, and so false. Any exception is logged and
            // also yields false.
            int boldFontWeightLevel = Settings.Secure.getInt(context.getContentResolver(), ACTION_FONT_CHANGED, 0);
            isBoldFontWeightOpen = boldFontWeightLevel != 0;
        } catch (Exception err) {
            DebugLog.error(TAG, "isBoldFontWeightOpen error" + err.getMessage());
        }
        return isBoldFontWeightOpen;
    }
    /**
     * 获取ui当前字体粗细设置是否开启
     *
     * @param context
     * @return 是否开启字体粗细
     */
    public boolean isBoldFontWeightEnabled(Context context) {
        if (initialized) {
            return boldFontWeight;
        }
        // Without a usable context the call returns false and leaves initialized unset, so a later
        // call that has a context still does the setup.
        if (context == null || context.getApplicationContext() == null) {
            DebugLog.debug(TAG, "context is null");
            return false;
        }
        if (!initialized) {
            initialized = true;
            this.context = context.getApplicationContext();
            boldFontWeight = readBoldFontWeightSetting(this.context);
            DebugLog.debug(TAG, "isBoldFontWeightOpen init:" + boldFontWeight);
            // The no-argument Handler binds to the calling thread's Looper, so onChange runs on
            // that thread, and the first initializing call must come from a thread that has a
            // Looper.
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    boolean newBoldFontWeightEnabled = FontWeightManager.readBoldFontWeightSetting(FontWeightManager.this.context);
                    DebugLog.debug(TAG, "isBoldFontWeightOpen:" + newBoldFontWeightEnabled);
                    if (FontWeightManager.this.boldFontWeight != newBoldFontWeightEnabled) {
                        FontWeightManager.this.boldFontWeight = newBoldFontWeightEnabled;
                    }
                }
            };
            FontWeightManager.this.context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(ACTION_FONT_CHANGED), false, observer);
        }
        return boldFontWeight;
    }
}
