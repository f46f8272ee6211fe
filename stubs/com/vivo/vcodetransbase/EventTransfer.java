// Stands in for the phone ROM's analytics transport com.vivo.vcodetransbase.EventTransfer, whose
// presence EventTransferProxy checks before it sends anything. It receives each event, logs it and
// keeps it in memory (the last MAX_EVENTS) where the ROM would pass it on to the analytics service.
package com.vivo.vcodetransbase;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class EventTransfer {
    private static final String TAG = "EventTransfer";
    private static final int MAX_EVENTS = 500;
    private static final EventTransfer INSTANCE = new EventTransfer();

    private final LinkedList<Event> events = new LinkedList<>();

    private EventTransfer() {
    }

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    /** One received event: kind ("data", "single", "trace"), sender module id, event id, fields. */
    public static final class Event {
        public final String kind;
        public final String moduleId;
        public final String eventId;
        public final Map<String, Object> fields;

        Event(String kind, String moduleId, String eventId, Map<String, Object> fields) {
            this.kind = kind;
            this.moduleId = moduleId;
            this.eventId = eventId;
            this.fields = Collections.unmodifiableMap(fields);
        }

        @Override
        public String toString() {
            return kind + " " + moduleId + " " + eventId + " " + fields;
        }
    }

    public void dataEvent(String moduleId, String eventId, String action, byte[] data, int length) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("length", length);
        fields.put("data", data == null ? null : Arrays.copyOf(data, Math.max(0, Math.min(length, data.length))));
        receive(new Event("data", moduleId, eventId, fields));
    }

    public void singleEvent(String moduleId, String eventId, long occurTime, long savePriority, Map params) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("occurTime", occurTime);
        fields.put("savePriority", savePriority);
        fields.put("params", params == null ? null : new HashMap<Object, Object>(params));
        receive(new Event("single", moduleId, eventId, fields));
    }

    public void traceEvent(String moduleId, String eventId, Map pierceParams, Map params) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("pierceParams", pierceParams == null ? null : new HashMap<Object, Object>(pierceParams));
        fields.put("params", params == null ? null : new HashMap<Object, Object>(params));
        receive(new Event("trace", moduleId, eventId, fields));
    }

    /** The events received so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    private void receive(Event event) {
        Log.i(TAG, event.toString());
        synchronized (events) {
            events.add(event);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
    }
}
