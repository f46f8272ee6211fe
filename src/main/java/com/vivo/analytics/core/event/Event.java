/*
 * Base type for analytics events. At construction each instance gets a sequential id shared across
 * the whole process, a creation time, a trimmed event id, a type code and its own copy of the
 * parameters. Code in the same package fills in origin, user, network and foreground details,
 * attaches tags and marks the event processed. After that mark getParams still returns a copy, but
 * it logs a warning when debug logging is on. isParamsIllegal checks the encoded size of the
 * parameters against LIMIT_PARAMS_LENGTH.
 */
package com.vivo.analytics.core.event;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import vivo.util.VLog;

@NoPorGuard
public abstract class Event {

    public static final int EVENT_TYPE_TRACE = 101;
    public static final int EVENT_TYPE_SINGLE = 102;
    public static final int EVENT_TYPE_MONITOR = 103;
    public static final int EVENT_TYPE_WARN = 104;
    public static final int EVENT_TYPE_UN_KNOW = -1;

    public static final int ORIGIN_TYPE_IMMEDIATE = 10;
    public static final int ORIGIN_TYPE_DELAY = 11;

    public static final int UPLOAD_TYPE_DELAY = 0;
    public static final int UPLOAD_TYPE_IMMEDIATE = 1;

    /**
     * Shared by all events. getAndIncrement hands out 1, 2, 3 and so on in construction order, and
     * no two threads get the same value.
     */
    private static AtomicInteger sIdGenerator = new AtomicInteger(1);

    private final int id;
    private final int eventType;
    private final String eventId;
    private int originType;
    private final long createTime;
    private String userId;
    private String netType;
    private String netName;
    private boolean isForeground;
    public static final int LIMIT_PARAMS_LENGTH = 20000;
    private Map<String, String> params;
    /**
     * A ConcurrentHashMap, so tags can be set and read from different threads. A null key or tag
     * makes put throw NullPointerException.
     */
    private Map<String, Object> tags = new ConcurrentHashMap<String, Object>(4);
    /**
     * Declared volatile so that a processed mark set on one thread is seen by readers on other
     * threads.
     */
    private volatile boolean processed = false;

    /**
     * eventId must not be null, because trim() would throw NullPointerException. Surrounding
     * whitespace is removed, so " open " is stored as "open".
     */
    protected Event(String eventId, Map<String, String> params, int eventType) {
        this.id = sIdGenerator.getAndIncrement();
        this.createTime = System.currentTimeMillis();
        this.eventId = eventId.trim();
        this.eventType = eventType;
        assignmentParams(params);
    }

    public int getId() {
        return id;
    }

    void setOriginType(int originType) {
        this.originType = originType;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setNetType(String networkType) {
        this.netType = networkType;
    }

    void setNetName(String netName) {
        this.netName = netName;
    }

    void setForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public int getEventType() {
        return eventType;
    }

    public String getEventId() {
        return this.eventId;
    }

    public int getOriginType() {
        return originType;
    }

    public String getUserId() {
        return userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getNetType() {
        return netType;
    }

    public String getNetName() {
        return netName;
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Returns the stored map without copying, so subclasses and package code see later changes.
     * When no params were given it is the immutable empty map, and writing to it throws
     * UnsupportedOperationException.
     */
    protected Map<String, String> getParamsInternal() {
        return this.params;
    }

    public Map<String, String> getParams() {
        if (processed) {
            if (com.vivo.analytics.core.e.LogSwitches.debugLog) {
                VLog.e("VivoData.Event",
                        "该参数已被内部逻辑处理过，可能已被清空");
            }
        }
        // params is never null after construction, so this copy always succeeds, and callers
        // cannot change the event's own map through it.
        return new HashMap<String, String>(params);
    }

    /**
     * Null input and empty input both become Collections.emptyMap(), so no event holds a null map.
     */
    private void assignmentParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            // make the params can not be modified outside
            this.params = new HashMap<String, String>(params);
        } else {
            // use constant empty map to save memory
            this.params = Collections.emptyMap();
        }
    }

    /**
     * Adds up the default-charset byte lengths of the non-empty keys and values, and returns true
     * only when the total is above LIMIT_PARAMS_LENGTH. For example, two entries with 5-byte keys
     * and 10000-byte values total 20010 and fail, while exactly 20000 passes. Non-ASCII text is
     * counted by encoded bytes, not by characters.
     */
    public boolean isParamsIllegal() {
        int length = 0;
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                if (!TextUtils.isEmpty(key)) {
                    length += key.getBytes(Charset.defaultCharset()).length;
                }
                if (!TextUtils.isEmpty(value)) {
                    length += value.getBytes(Charset.defaultCharset()).length;
                }
            }
        }
        if (length > LIMIT_PARAMS_LENGTH) {
            return true;
        }
        return false;
    }

    void setTag(String key, Object tag) {
        tags.put(key, tag);
    }

    Object getTag(String key) {
        return tags.get(key);
    }

    void removeTag(String key) {
        tags.remove(key);
    }

    void setProcessed() {
        processed = true;
    }

    public boolean isProcessed() {
        return processed;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("[").append("id:").append(id).append("]");
        output.append("eventId:").append(eventId).append("]");
        output.append("[").append("originType:").append(originType).append("]");
        output.append("[").append("createTime:").append(createTime).append("]");
        // Prints the parameter contents only when LogSwitches.logParams is on; otherwise it prints
        // a dash.
        output.append("[").append("params:")
                .append(com.vivo.analytics.core.e.LogSwitches.logParams ? params : "-").append("]");
        return output.toString();
    }
}
