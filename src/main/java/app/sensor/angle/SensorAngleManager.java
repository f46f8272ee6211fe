/*
 * Process-wide singleton that fans smoothed attitude readings out to registered AngleCallbacks.
 * The calculator publishes through an AttitudeUpdateHandler, which reads callbacks, stateMap,
 * handler and stableRunnable directly. Each update reschedules stableRunnable, so 2 s without
 * updates lets each stable callback drop its state. Unregistering the last callback stops the
 * calculator, cancels the pending stable check and unregisters the power-save observer.
 */
package app.sensor.angle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import attitude.AngleState;
import attitude.SensorConfig;
import util.Logger;

public final class SensorAngleManager {
    /**
     * volatile lets the double-checked locking in getInstance hand out a fully built instance.
     */
    private static volatile SensorAngleManager instance;
    private final SensorConfig config = new SensorConfig();
    /**
     * Copy-on-write list, so the loops in onAttitudeUpdate and onAngleStable are not disturbed by
     * a concurrent add or remove.
     */
    final List callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds one AngleState per callback. An entry is dropped when its callback reports stable or
     * is unregistered, and it is recreated on the next update.
     */
    final Map stateMap = new ConcurrentHashMap<>();
    /**
     * Contexts are held as weak keys so they can be collected; only the keys are read.
     */
    private final Map observedContexts = new WeakHashMap<>();
    private final SensorAngleCalculator calculator = new SensorAngleCalculator();
    /**
     * This handler uses the main looper, so stableRunnable and the power-save observer run on the
     * main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final PowerSaveObserver powerSaveObserver = new PowerSaveObserver(handler);
    final Runnable stableRunnable = () -> onAngleStable();
    private final AttitudeListener attitudeListener;

    /**
     * Field initialisers have already run, so the AttitudeUpdateHandler sees callbacks, stateMap,
     * handler and stableRunnable set.
     */
    private SensorAngleManager() {
        attitudeListener = new AttitudeUpdateHandler(this);
        calculator.setAttitudeListener(attitudeListener);
        initDefaults();
    }

    public static SensorAngleManager getInstance() {
        if (instance == null) {
            synchronized (SensorAngleManager.class) {
                if (instance == null) {
                    instance = new SensorAngleManager();
                }
            }
        }
        return instance;
    }

    private void initDefaults() {
        // Every argument is non-negative, so each default is applied.
        setSensorConfig(2, 66629, 1, 3, 0);
    }

    /**
     * Runs 2 s after the last update. A callback that reports stable has its state dropped, so its
     * next update starts a fresh state with zero deltas.
     */
    private void onAngleStable() {
        Logger.debug("SensorAngleManager", "StableRunnable onAngleStable");
        for (final AngleCallback callback : (List<AngleCallback>) callbacks) {
            try {
                final AngleState state = (AngleState) stateMap.get(callback);
                if (state != null && callback.isStable(state)) {
                    stateMap.remove(callback);
                }
            } catch (Exception e) {
                Logger.error("SensorAngleManager", "StableRunnable onAngleStable(): ", e);
            }
        }
    }

    private String describeCallbacks() {
        return "callbackList.size=" + callbacks.size();
    }

    private void stopCalculator(String action) {
        Logger.info("SensorAngleManager", "stopCalculator(): from " + action);
        calculator.stop();
    }

    /**
     * A negative argument leaves that setting unchanged; e.g. (-1, -1, -1, 5, -1) changes only the
     * angle threshold.
     */
    public void setSensorConfig(int delay, int type, int mode, int angle, int axis) {
        if (delay >= 0) {
            config.setDelay(delay);
        }
        if (type >= 0) {
            config.setType(type);
        }
        if (mode >= 0) {
            config.setMode(mode);
        }
        if (angle >= 0) {
            config.setAngle(angle);
        }
        if (axis >= 0) {
            config.setAxis(axis);
        }
        Logger.debug("SensorAngleManager", "setSensorConfig(): delay=" + delay + ", type=" + type +
                ", mode=" + mode + ", angle=" + angle + ", axis=" + axis);
    }

    public void unregisterCallback(Context context, AngleCallback callback) {
        // ConcurrentHashMap rejects null keys, so a null callback must return before
        // stateMap.remove.
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
        stateMap.remove(callback);
        Logger.debug("SensorAngleManager", "unregisterCallback(): context=" + context +
                ", callback=" + callback + ", " + describeCallbacks());
        // Teardown happens only once the last callback is gone.
        if (!callbacks.isEmpty()) {
            return;
        }
        stopCalculator("unregisterCallback");
        handler.removeCallbacks(stableRunnable);
        // When a context is given, its resolver unregisters the observer. Otherwise the first
        // stored context that is still alive is used. Either way, the stored contexts are cleared.
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(powerSaveObserver);
            observedContexts.clear();
            return;
        }
        for (Object ctxObj : observedContexts.keySet()) {
            if (ctxObj instanceof Context ctx && SensorAngleUtils.isContextAlive(ctx)) {
                ctx.getContentResolver().unregisterContentObserver(powerSaveObserver);
                break;
            }
        }
        observedContexts.clear();
    }

    public interface AngleCallback {
        void onAttitudeChanged(AngleState state);

        boolean isStable(AngleState state);
    }

    /**
     * Reports the power-save state to powerSaveCallback when a watched setting changes. It does
     * nothing until resolver and powerSaveCallback are both set.
     */
    private static final class PowerSaveObserver extends ContentObserver {
        private ContentResolver resolver;
        private Consumer powerSaveCallback;

        private PowerSaveObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            try {
                if (resolver == null || powerSaveCallback == null || uri == null) {
                    Logger.warn("SensorAngleManager", "onChange(): return, resolver=" + resolver +
                            ", powerSaveRunnable=,uri=" + uri);
                    return;
                }
                // Only a URI whose text contains power_save_type triggers a reread; errors are
                // logged, not thrown.
                if (uri.toString().contains("power_save_type")) {
                    powerSaveCallback.accept(SensorAngleUtils.isPowerSaveMode(resolver));
                }
            } catch (Exception e) {
                Logger.warn("SensorAngleManager", "onChange(): " + e);
            }
        }
    }
}
