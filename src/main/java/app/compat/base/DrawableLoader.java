/*
 * Static wrappers that forward straight to Context for permission checks, the device-protected
 * storage context, colors, color state lists, drawables and starting activities. No caching or
 * fallback is added.
 */
package app.compat.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public abstract class DrawableLoader {
    private static final Object lock = new Object();

    /**
     * Checks against this process's own pid and uid. A null permission is rejected with
     * IllegalArgumentException before Context is called.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static Context getDeviceProtectedContext(final Context context) {
        return context.createDeviceProtectedStorageContext();
    }

    public static int getColorCompat(Context context, int id) {
        return context.getColor(id);
    }

    public static ColorStateList getColorStateListCompat(Context context,
                                                         int id) {
        return context.getColorStateList(id);
    }

    public static Drawable getDrawableCompat(Context context, int id) {
        return context.getDrawable(id);
    }

    public static void startActivityCompat(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }
}
