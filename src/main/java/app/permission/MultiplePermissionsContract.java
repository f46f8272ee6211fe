/*
 * Activity result contract that asks for several runtime permissions at once and returns a map
 * from each permission name to whether it was granted. createIntent and getSynchronousResult cast
 * their input to a String array and delegate to buildIntent and checkPermissions. parseResult
 * decodes the intent that comes back.
 */
package app.permission;

import app.compat.base.DrawableLoader;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MultiplePermissionsContract extends ActivityResultContract {
    static Intent createPermissionIntent(String[] strArr) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", strArr);
    }

    public Intent buildIntent(Context context, String[] strArr) {
        return createPermissionIntent(strArr);
    }

    // Returns a result right away only when every permission is already granted
    public SynchronousResult checkPermissions(Context context, String[] strArr) {
        // A null or empty request is answered at once with an empty map, so no request intent has
        // to be launched.
        if (strArr == null || strArr.length == 0) {
            return new SynchronousResult(Collections.emptyMap());
        }
        ArrayMap arrayMap = new ArrayMap();
        boolean z = true;
        for (String str : strArr) {
            boolean granted = DrawableLoader.checkSelfPermission(context, str) == 0;
            arrayMap.put(str, Boolean.valueOf(granted));
            if (!granted) {
                z = false;
            }
        }
        if (z) {
            return new SynchronousResult(arrayMap);
        }
        // Returning null when any permission is still missing tells the caller that the request
        // intent must be launched; the partial map built above is discarded.
        return null;
    }

    @Override
    public Intent createIntent(Context context, Object obj) {
        return buildIntent(context, (String[]) obj);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object obj) {
        return checkPermissions(context, (String[]) obj);
    }

    @Override
    public Map parseResult(int i, Intent intent) {
        Map result;
        // Any result code other than RESULT_OK (-1), or a missing intent or extra, yields an empty
        // map.
        if (i != -1) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            result = Collections.emptyMap();
        } else {
            result = new HashMap();
            // Names and grant codes are paired by index: names [CAMERA, RECORD_AUDIO] with codes
            // [0, -1] give CAMERA true and RECORD_AUDIO false.
            for (int i2 = 0; i2 < stringArrayExtra.length; i2++) {
                result.put(stringArrayExtra[i2], Boolean.valueOf(intArrayExtra[i2] == 0));
            }
        }
        return result;
    }
}
