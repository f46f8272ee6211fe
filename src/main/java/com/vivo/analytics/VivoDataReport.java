/*
 * Keeps an older reporting API working by forwarding each call: calls without an appId go to
 * VivoTracker, calls with an appId go to VivoSDKTracker for that app, and trace-stash calls go to
 * VivoTraceStash. Each configuration setter builds a Config with only the option it names and
 * passes it to setConfig, the per-app setConfig or setGlobalConfig. Events follow a delay path or
 * an immediate path. Single and trace events are forwarded as they are, monitor events first pass
 * through b2126.a, and lists of trace events are copied into a List<Event>. Apart from the one
 * shared instance, the class holds no state of its own.
 */
package com.vivo.analytics;

import android.content.Context;
import android.webkit.WebView;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.core.event.b2126;
import com.vivo.analytics.listener.PierceParamsCallback;
import com.vivo.analytics.listener.TraceIdCallback;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧报数
 * @deprecated
 */
@Deprecated
@NoPorGuard
public final class VivoDataReport {

    private static final String TAG = "VivoDataReport";

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private VivoDataReport() {

    }

    /**
     * The JVM initializes this nested class, and so creates INSTANCE, once on the first
     * getInstance call, with no explicit locking.
     */
    private static final class Holder {
        private static final VivoDataReport INSTANCE = new VivoDataReport();
    }

    @Deprecated
    public static VivoDataReport getInstance() {
        return Holder.INSTANCE;
    }

    @Deprecated
    public void setResident(boolean isResident) {

    }

    @Deprecated
    public void initialize() {

    }

    /**
     * Sets up the default tracker. The overload that takes an appId also passes it to
     * VivoTracker.init.
     */
    @Deprecated
    public void init(Context context) {
        VivoTracker.init(context);
    }

    @Deprecated
    public void init(Context context, String appId) {
        VivoTracker.init(context, appId);
    }

    /**
     * Passes appId and token to VivoSDKTracker. Every later method that takes an appId hands it to
     * VivoSDKTracker in the same way, and that is how each call picks its tracker.
     */
    @Deprecated
    public void initBySDK(Context context, String appId, String token) {
        VivoSDKTracker.init(context, appId, token);
    }

    @Deprecated
    public void setUserTag(String userTag) {
        VivoTracker.setUserTag(userTag);
    }

    @Deprecated
    public void setUserTag(String appId, String userTag) {
        VivoSDKTracker.setUserTag(appId, userTag);
    }

    @Deprecated
    public void manualReport() {
        VivoTracker.manualReport();
    }

    @Deprecated
    public void manualReportBySDK(String appId) {
        VivoSDKTracker.manualReport(appId);
    }

    @Deprecated
    public void onExit() {

    }

    @Deprecated
    public void popTraceEvent(String key) {
        VivoTraceStash.popTraceEvent(key);
    }

    @Deprecated
    public void cacheTraceEvent(String key, String params) {
        VivoTraceStash.cacheTraceEvent(key, params);
    }

    /**
     * Builds a Config with only onlyWifiReport set and applies it to the default tracker. The
     * appId overload below applies the same Config to that app through VivoSDKTracker.
     */
    @Deprecated
    public void setWifiReport() {
        final Config config = new Config.Builder()
                .setOnlyWifiReport(true)
                .build();
        VivoTracker.setConfig(config);
    }

    @Deprecated
    public void setWifiReport(String appId) {
        final Config config = new Config.Builder()
                .setOnlyWifiReport(true)
                .build();
        VivoSDKTracker.setConfig(appId, config);
    }

    @Deprecated
    public void refreshImei() {
        VivoTracker.refreshImei();
    }

    /**
     * Uses setGlobalConfig rather than setConfig, as do enableUpload and the screen-off,
     * save-power, low-power and threshold setters below. The WiFi, identifier and id-transform
     * setters use setConfig instead.
     */
    @Deprecated
    public void setAppOverseas(boolean enable) {
        final Config config = new Config.Builder()
                .setAppOverseas(enable)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    @Deprecated
    public void checkBasicConfiguration(Context context) {

    }

    @Deprecated
    public static void setDebug(boolean enable) {

    }

    /**
     * Static, like the screen-off and power setters below, so it can be called without
     * getInstance.
     */
    @Deprecated
    public static void enableUpload(boolean enable) {
        final Config config = new Config.Builder()
                .setReportEnable(enable)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    /**
     * Passes ids to setIdentifiers unchanged. The oversea variant calls setOverseaIdentifiers
     * instead, and the appId overloads send the same kind of Config to VivoSDKTracker.
     */
    @Deprecated
    public void setIdentifiers(int ids) {
        final Config config = new Config.Builder()
                .setIdentifiers(ids)
                .build();
        VivoTracker.setConfig(config);
    }

    @Deprecated
    public void setOverseaIdentifiers(int ids) {
        final Config config = new Config.Builder()
                .setOverseaIdentifiers(ids)
                .build();
        VivoTracker.setConfig(config);
    }

    @Deprecated
    public void setIdentifiers(String appId, int ids) {
        final Config config = new Config.Builder()
                .setIdentifiers(ids)
                .build();
        VivoSDKTracker.setConfig(appId, config);
    }

    @Deprecated
    public void setOverseaIdentifiers(String appId, int ids) {
        final Config config = new Config.Builder()
                .setOverseaIdentifiers(ids)
                .build();
        VivoSDKTracker.setConfig(appId, config);
    }

    @Deprecated
    public void enableIdTransform(boolean flag) {
        final Config config = new Config.Builder()
                .setIdTransformEnable(flag)
                .build();
        VivoTracker.setConfig(config);
    }

    @Deprecated
    public void enableIdTransform(String appId, boolean flag) {
        final Config config = new Config.Builder()
                .setIdTransformEnable(flag)
                .build();
        VivoSDKTracker.setConfig(appId, config);
    }

    @Deprecated
    public static void enableUploadWhenScreenOff(boolean enable) {
        final Config config = new Config.Builder()
                .setReportEnableWhenScreenOff(enable)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    @Deprecated
    public static void enableUploadWhenSavePower(boolean enable) {
        final Config config = new Config.Builder()
                .setReportEnableWhenSavePower(enable)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    @Deprecated
    public static void enableUploadWhenLowPower(boolean enable) {
        final Config config = new Config.Builder()
                .setReportEnableWhenLowPower(enable)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    /**
     * Passes threshold to the builder with no range check at this point.
     */
    @Deprecated
    public static void setLowPowerThreshold(int threshold) {
        final Config config = new Config.Builder()
                .setLowPowerThreshold(threshold)
                .build();
        VivoTracker.setGlobalConfig(config);
    }

    /**
     * Single events are forwarded unchanged. Only the monitor methods below convert the event
     * before forwarding it.
     */
    @Deprecated
    public void onSingleDelayEvent(SingleEvent event) {
        VivoTracker.onDelayEvent(event);
    }

    @Deprecated
    public void onSingleDelayEventBySDK(String appId, SingleEvent event) {
        VivoSDKTracker.onDelayEvent(appId, event);
    }

    @Deprecated
    public void onSingleImmediateEvent(SingleEvent event) {
        VivoTracker.onImmediateEvent(event);
    }

    /**
     * Delegates to onSingleImmediateEventBySDK, so both method names end at
     * VivoSDKTracker.onImmediateEvent.
     */
    @Deprecated
    public void onSingleImemediateEventBySDK(String appId, SingleEvent event) {
        onSingleImmediateEventBySDK(appId, event);
    }

    @Deprecated
    public void onSingleImmediateEventBySDK(String appId, SingleEvent event) {
        VivoSDKTracker.onImmediateEvent(appId, event);
    }

    /**
     * Passes the SingleEvent to b2126.a and forwards the returned Event, not the original, on the
     * delay path. The next three methods follow the same pattern for the per-app and immediate
     * paths.
     */
    @Deprecated
    public void onMonitorDelayEvent(SingleEvent event) {
        final Event converted = b2126.a(event);
        VivoTracker.onDelayEvent(converted);
    }

    @Deprecated
    public void onMonitorDelayEventBySDK(String appId, SingleEvent event) {
        final Event converted = b2126.a(event);
        VivoSDKTracker.onDelayEvent(appId, converted);
    }

    @Deprecated
    public void onMonitorImmediateEvent(SingleEvent event) {
        final Event converted = b2126.a(event);
        VivoTracker.onImmediateEvent(converted);
    }

    @Deprecated
    public void onMonitorImmediateEventBySDK(String appId, SingleEvent event) {
        final Event converted = b2126.a(event);
        VivoSDKTracker.onImmediateEvent(appId, converted);
    }

    @Deprecated
    public void onTraceDelayEvent(TraceEvent traceEvent) {
        VivoTracker.onDelayEvent(traceEvent);
    }

    @Deprecated
    public void onTraceDelayEventBySDK(String appId, TraceEvent traceEvent) {
        VivoSDKTracker.onDelayEvent(appId, traceEvent);
    }

    /**
     * Copies the items into a List<Event> because Java's type system does not treat a
     * List<TraceEvent> as a List<Event>, even though each TraceEvent is an Event. A null or empty
     * list is dropped without calling the tracker. The copy is sized to the input.
     */
    public void onTraceDelayEvent(List<TraceEvent> events) {
        if (events != null && events.size() > 0) {
            List<Event> delayEvent = new ArrayList<Event>(events.size());
            delayEvent.addAll(events);
            VivoTracker.onDelayEvent(delayEvent);
        }
    }

    /**
     * Applies the same null and empty check and the same copy as the list method above, then sends
     * the list to the tracker for appId.
     */
    public void onTraceDelayEventBySDK(String appId, List<TraceEvent> events) {
        if (events != null && events.size() > 0) {
            List<Event> delayEvent = new ArrayList<Event>(events.size());
            delayEvent.addAll(events);
            VivoSDKTracker.onDelayEvent(appId, delayEvent);
        }
    }

    @Deprecated
    public void onTraceImediateEvent(TraceEvent traceEvent) {
        VivoTracker.onImmediateEvent(traceEvent);
    }

    @Deprecated
    public void onTraceImediateEventBySDK(String appId, TraceEvent traceEvent) {
        VivoSDKTracker.onImmediateEvent(appId, traceEvent);
    }

    /**
     * Immediate counterpart of the list delay method. A null or empty list sends nothing;
     * otherwise the items are copied into a List<Event> and forwarded in one call.
     */
    public void onTraceImediateEvent(List<TraceEvent> events) {
        if (events != null && events.size() > 0) {
            List<Event> imediateEvent = new ArrayList<Event>(events.size());
            imediateEvent.addAll(events);
            VivoTracker.onImmediateEvent(imediateEvent);
        }
    }

    public void onTraceImediateEventBySDK(String appId, List<TraceEvent> events) {
        if (events != null && events.size() > 0) {
            List<Event> imediateEvent = new ArrayList<Event>(events.size());
            imediateEvent.addAll(events);
            VivoSDKTracker.onImmediateEvent(appId, imediateEvent);
        }
    }

    /**
     * Registration and unregistration go to VivoTracker with no appId, so they act on the default
     * tracker. The V5 pair below does the same for the other WebView type.
     */
    @Deprecated
    public void registerWebview(WebView view) {
        VivoTracker.registerWebview(view);
    }

    public void unRegisterWebview(WebView view) {
        VivoTracker.unRegisterWebview(view);
    }

    @Deprecated
    public void registerV5Webview(com.vivo.v5.webkit.WebView view) {
        VivoTracker.registerV5Webview(view);
    }

    public void unRegisterV5Webview(com.vivo.v5.webkit.WebView view) {
        VivoTracker.unRegisterV5Webview(view);
    }

    /**
     * Returns nothing itself; the result arrives through the callback that is passed in.
     */
    @Deprecated
    public void getPierceParams(PierceParamsCallback callback) {
        VivoTraceStash.requestCurrentPierceParams(callback);
    }

    @Deprecated
    public void getTraceId(TraceIdCallback callback) {
        VivoTraceStash.requestCurrentTraceId(callback);
    }

    /**
     * Flushes the default tracker. The appId overload flushes that app's tracker instead.
     */
    @Deprecated
    public void flush() {
        VivoTracker.flush();
    }

    @Deprecated
    public void flush(String appId) {
        VivoSDKTracker.flush(appId);
    }
}
