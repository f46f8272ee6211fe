// Stands in for the maker's UI core utilities (com.torviria.core.utils): ROM style and canvas helpers.
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.os.FtBuild;
import android.view.View;

public class RomCompat {
    /** The newer ROM style (ROM 15 and later). */
    public static boolean isRom15OrLater() {
        return FtBuild.getRomVersion() >= 15f;
    }

    /** Sets the canvas draw mode; mode 0 is the plain mode without a draw filter. */
    public static void setDrawMode(Canvas canvas, int mode) {
        if (canvas != null && mode == 0) {
            canvas.setDrawFilter(null);
        }
    }

    /**
     * Calls a method of the object by name through reflection and returns its result (settings:
     * the ROM switch of app/britenor). A failing call is thrown on as an IllegalStateException.
     */
    public static Object invokeMethod(Object target, String method, Class<?>[] types, Object[] args) {
        try {
            java.lang.reflect.Method m = target.getClass().getMethod(method, types == null ? new Class<?>[0] : types);
            m.setAccessible(true);
            return m.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("RomCompat.invokeMethod " + method + ": " + e, e);
        }
    }

    /** The vendor View.setNightMode(int) where the platform has it. */
    public static void setNightMode(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }
}
