/*
 * Leaves freeform window mode by reflection. It fetches the window's controller callback, builds a
 * freeform event object whose action field is set from its maximize constant, and passes that
 * object to the callback's freeform event method. The looked-up classes and getter are cached in
 * static fields across calls. The callback and event object are reassigned on each successful
 * lookup. Every reflection failure is logged and not rethrown.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class MultiWindowUtils {
    private static Class sWindowClass = null;
    private static Class sFreeformEventClass = null;
    private static Method sGetControllerCallbackMethod = null;
    private static Object sWindowControllerCallback = null;
    private static Object sFreeformEventInfo = null;

    public static void exitFreeformWindowMode(Activity activity) {
        LogUtils.logDebug("MultiWindowUtils", "exitWindowModeFreeForm activity= " + activity);
        // A null activity returns before any lookup.
        if (activity == null) {
            return;
        }
        try {
            if (sWindowClass == null) {
                sWindowClass = Class.forName("android.view.Window");
            }
            if (sGetControllerCallbackMethod == null) {
                sGetControllerCallbackMethod = sWindowClass.getDeclaredMethod("getWindowControllerCallback", new Class[0]);
            }
            // setAccessible lets the declared getter be invoked even if it is not public; it is
            // repeated on each call, including when the method comes from the cache.
            sGetControllerCallbackMethod.setAccessible(true);
            sWindowControllerCallback = sGetControllerCallbackMethod.invoke(activity.getWindow(), new Object[0]);
            if (sFreeformEventClass == null) {
                sFreeformEventClass = Class.forName("vivo.app.vivofreeform.VivoFreeformEventInfo");
            }
            sFreeformEventInfo = sFreeformEventClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            // The maximize action value is read from a static field of the event class and then
            // written into the new instance's action field.
            Field actionField = sFreeformEventClass.getDeclaredField("EVENT_MAXIMIZE");
            actionField.setAccessible(true);
            int action = ((Integer) actionField.get(null)).intValue();
            Field mActionField = sFreeformEventClass.getDeclaredField("mAction");
            mActionField.setAccessible(true);
            mActionField.set(sFreeformEventInfo, Integer.valueOf(action));
        } catch (Exception e) {
            LogUtils.logError("MultiWindowUtils", "exitWindowModeFreeForm Exception" + e);
        }
        // Finds the callback type among Window's nested types by simple name and invokes its
        // freeform event method with the event object; this loop runs whether or not the first
        // block succeeded, and catches its own exceptions.
        for (Class<?> innerClass : Window.class.getDeclaredClasses()) {
            if (TextUtils.equals("WindowControllerCallback", innerClass.getSimpleName())) {
                try {
                    LogUtils.logDebug("MultiWindowUtils", "get inner class: WindowControllerCallback");
                    Method vivoFreeformEventMethod = innerClass.getDeclaredMethod("onVivoFreeformEvent",
                            sFreeformEventClass);
                    vivoFreeformEventMethod.invoke(sWindowControllerCallback, sFreeformEventInfo);
                } catch (Exception e2) {
                    LogUtils.logError("MultiWindowUtils", "exitWindowModeFreeForm innerClass Exception" + e2);
                }
            }
        }
    }
}
