// Stands in for the maker's UI core utilities (com.torviria.core.utils): ROM style and canvas helpers.
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.os.FtBuild;
import android.view.View;

public class u_2 {
    /** The newer ROM style (ROM 15 and later). */
    public static boolean u() {
        return FtBuild.getRomVersion() >= 15f;
    }

    /** Sets the canvas draw mode; mode 0 is the plain mode without a draw filter. */
    public static void w(Canvas canvas, int mode) {
        if (canvas != null && mode == 0) {
            canvas.setDrawFilter(null);
        }
    }

    /**
     * Calls a method of the object by name through reflection and returns its result (settings:
     * the ROM switch of app/britenor). A failing call is thrown on as an IllegalStateException.
     */
    public static Object n(Object target, String method, Class<?>[] types, Object[] args) {
        try {
            java.lang.reflect.Method m = target.getClass().getMethod(method, types == null ? new Class<?>[0] : types);
            m.setAccessible(true);
            return m.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("u_2.n " + method + ": " + e, e);
        }
    }

    /** The vendor View.setNightMode(int) where the platform has it. */
    public static void y(View view, int mode) {
        RomUtils.setNightMode(view, mode);
    }
}
