/*
 * Stand-in for the maker's fault-report SDK class ffpm.FfpmEventBuilder (not available off the
 * device). It collects the event's fields and report() writes the event to the log instead of
 * sending it to the maker's fault service.
 */
package ffpm;

import android.util.Log;

import java.util.TreeMap;

public class FfpmEventBuilder {
    private static final String TAG = "FfpmEvent";
    private final int eventId;
    private final String deviceInfo;
    private final int level;
    private final int flags;
    private String subCode;
    private String reason;
    private final TreeMap<Integer, String> params = new TreeMap<>();

    public FfpmEventBuilder(int eventId, String deviceInfo, int level, int flags) {
        this.eventId = eventId;
        this.deviceInfo = deviceInfo;
        this.level = level;
        this.flags = flags;
    }

    public FfpmEventBuilder setSubCode(String subCode) {
        this.subCode = subCode;
        return this;
    }

    public FfpmEventBuilder setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public FfpmEventBuilder setParam(int index, String value) {
        params.put(index, value);
        return this;
    }

    public void report() {
        Log.i(TAG, "event=" + eventId + " device=" + deviceInfo + " level=" + level + " flags=" + flags
                + " subCode=" + subCode + " reason=" + reason + " params=" + params);
    }
}
