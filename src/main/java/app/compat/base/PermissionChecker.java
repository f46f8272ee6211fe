package app.compat.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.compat.AppOpsCompat;

/**
 * Helper for accessing features in {@link Context}.
 */
public abstract class PermissionChecker {

    /**
     * Checks whether a app has a given permission and whether the app op
     * that corresponds to this permission is allowed.
     *
     * @param context Context for accessing resources.
     * @param permission The permission to check.
     * @param pid The process id for which to check.
     * @param uid The uid for which to check.
     * @param packageName The package name for which to check. If null the
     *     the first package for the given UID will be used.
     * @return {@link PackageManager#PERMISSION_GRANTED} if granted,
     *     {@link PackageManager#PERMISSION_DENIED} if the permission is denied,
     *     -2 if the permission is granted but its app op is not allowed.
     */
    public static int checkPermissionForPackage(Context context, String permission,
                                                int pid, int uid, String packageName) {
        // The plain permission check comes first, and a denial returns at once without noting the
        // app op.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsCompat.permissionToOp(permission);
        // A permission with no app op is decided by the permission check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        } else if (packageName == null) {
            // With no package name, the first package of the uid is used; a uid with no packages
            // counts as denied.
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        // noteProxyOp records an access, not just a check. Any mode other than MODE_ALLOWED,
        // including MODE_DEFAULT and MODE_IGNORED, yields -2.
        if (AppOpsCompat.noteProxyOp(context, op, packageName) != AppOpsManager.MODE_ALLOWED) {
            return -2;
        }

        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether you app has a given permission and whether the app op
     * that corresponds to this permission is allowed.
     *
     * @param context Context for accessing resources.
     * @param permission The permission to check.
     * @return the same values as {@link #checkPermissionForPackage}.
     */
    public static int checkPermissionForSelf(Context context, String permission) {
        // Passes this app's package name, so the uid package lookup is skipped.
        return checkPermissionForPackage(context, permission, android.os.Process.myPid(),
                android.os.Process.myUid(), context.getPackageName());
    }
}
