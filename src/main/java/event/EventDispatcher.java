/*
 * One dispatcher serves the whole process. dispatch calls every registered listener on the main
 * thread: at once when the caller is already there, otherwise through a posted task.
 */
package event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands app events (plain int codes) to the listeners registered for them, on the main thread.
 * Event 5 is "clear history confirmed" (HistoryLayout).
 */
public final class EventDispatcher {
    public static final int EVENT_CLEAR_HISTORY = 5;

    public interface EventListener {
        void onEvent(int event);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();
    /**
     * Copy-on-write, so listeners may register or unregister during a delivery; each delivery
     * walks the list as it was when it began.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(int event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(int event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
