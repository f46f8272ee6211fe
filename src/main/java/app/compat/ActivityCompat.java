package app.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

import app.compat.base.DrawableLoader;

/**
 * Helper for accessing features in {@link Activity}.
 */
public abstract class ActivityCompat extends DrawableLoader {

    /**
     * Implemented by activities that want to be told the request code
     * before permissions are requested.
     */
    public interface PermissionRequestValidator {
        void validateRequestCode(int requestCode);
    }

    public static void recreateActivity(Activity activity) {
        activity.recreate();
    }

    /**
     * Starts an activity for a result with the given options.
     *
     * @param intent The intent to start.
     * @param requestCode Code returned with the result.
     * @param options Additional options for how the Activity should be started. May be null.
     */
    public static void startActivityForResultCompat(
            Activity activity, Intent intent, int requestCode,
            Bundle options) {
        // options is passed through unchanged, including null.
        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Starts the activity described by an {@link IntentSender} for a result.
     *
     * @param intent The IntentSender to launch.
     * @param requestCode Code returned with the result.
     * @param fillInIntent If non-null, this will be provided as the
     * intent parameter to {@link android.content.IntentSender#sendIntent}.
     * @param flagsMask Intent flags in the original IntentSender that you
     * would like to change.
     * @param flagsValues Desired values for any bits set in
     * <var>flagsMask</var>
     */
    public static void startIntentSenderForResultCompat(
            Activity activity, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,
            Bundle options)
            throws IntentSender.SendIntentException {
        // SendIntentException from the activity propagates to the caller unchanged.
        activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags, options);
    }

    /**
     * Requests permissions after checking that none of them is null or empty.
     *
     * @param activity The target activity.
     * @param permissions The requested permissions.
     * @param requestCode Application specific request code to match with a result.
     */
    public static void requestPermissionsWithCheck(final Activity activity,
                                          String[] permissions, final int requestCode) {
        // Every entry is validated before anything else runs. A null array itself fails here with
        // NullPointerException.
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                // One bad entry rejects the whole request, so nothing is requested and the
                // validator is not called.
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }

        // The validator runs before the request, so an exception it throws stops the request from
        // being made.
        if (activity instanceof PermissionRequestValidator) {
            ((PermissionRequestValidator) activity).validateRequestCode(
                    requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }
}
