package app.compat;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsCompat {

    /**
     * Notes an app op on behalf of the given package without throwing.
     *
     * @param context The context which makes the call.
     * @param op The op to note.
     * @param proxiedPackageName The package to which this op should be attributed.
     * @return The result of the attribution.
     */
    public static int noteProxyOp(Context context, String op,
                                  String proxiedPackageName) {
        // The NoThrow variant returns a mode such as MODE_ERRORED instead of throwing
        // SecurityException.
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        return  appOpsManager.noteProxyOpNoThrow(op, proxiedPackageName);
    }

    public static String permissionToOp(String permission) {
        // Returns null when the permission has no app op; PermissionChecker treats that as
        // granted.
        return  AppOpsManager.permissionToOp(permission);
    }
}
