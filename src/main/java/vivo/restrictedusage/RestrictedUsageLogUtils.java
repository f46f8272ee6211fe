/*
 * Writes a warning naming which of three bits are set in a flag, as a braced, comma-separated
 * list, followed by the caller chain from Debug.getCallers(4).
 */
package vivo.restrictedusage;

import android.os.Debug;

import vivo.util.VLog;

public class RestrictedUsageLogUtils {
    public static final String TAG = "$SHARED_LINE$$ONLY-SUPPORT$";

    /**
     * Log restrictedUsage to help find out usages
     */
    public static void logRestrictedUsage(int flag) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Records whether a name was already written, so commas go only between names. For
        // example, flag 0x5 gives {DOMESTIC,GDPR_OVERSEAS}, and flag 0 gives {}.
        boolean multi = false;

        //domestic
        if ((flag & 0x0001) != 0) {
            builder.append("DOMESTIC");
            multi = true;
        }

        //general overseas
        if ((flag & 0x0002) != 0) {
            if (multi) {
                builder.append(",");
            }
            builder.append("GENERAL_OVERSEAS");
            multi = true;
        }

        //gdpr overseas
        if ((flag & 0x0004) != 0) {
            if (multi) {
                builder.append(",");
            }
            builder.append("GDPR_OVERSEAS");
            multi = true;
        }
        builder.append("}");
        // The caller chain follows on a new line. Bits other than the three tested are ignored.
        VLog.w(TAG, builder + "\n" + Debug.getCallers(4));
    }
}
