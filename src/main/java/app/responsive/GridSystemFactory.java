/*
 * Picks a column grid for a window width. Width thresholds of 200, 480 and 920 dp are turned into
 * pixels using the device's initial display density, which is read by reflection from the hidden
 * WindowManagerGlobal. If that read fails, the current system density is used instead. The
 * singleton holds no state. The reflection handles and the density are cached in static fields.
 * The margin tables in the nested classes are fixed once, when each class is first initialized,
 * based on RomCompat and the device's foldable property.
 */
package app.responsive;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torviria.core.utils.RomCompat;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class GridSystemFactory {

    /**
     * A value of -1 means not yet read or failed. While it stays -1, every dpToPx call repeats the
     * reflective lookup.
     */
    public static int defaultDensity = -1;

    private static Method windowManagerServiceMethod;
    private static Method initialDensityMethod;
    private static Class windowManagerGlobalClass;
    private volatile static GridSystemFactory instance;

    /**
     * Worked example: an initial density of 480 gives a scale of 3, so 100 dp becomes 300 px.
     * Densities below 160 are ignored, and the current system density is kept.
     */
    public static int dpToPx(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        if (defaultDensity == -1) {
            refreshDefaultDensity();
        }
        if (defaultDensity != -1 && defaultDensity >= 160) {
            scale = defaultDensity / 160f;
        }
        return Math.round(dpValue * scale);
    }

    /**
     * Double-checked locking. The volatile field makes sure other threads see the instance only
     * once it is fully built.
     */
    public static GridSystemFactory getInstance() {
        if (instance == null) {
            synchronized (GridSystemFactory.class) {
                if (instance == null) {
                    instance = new GridSystemFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Any Throwable during the reflective chain is caught and logged, and -1 is returned. Method
     * and Class handles are looked up once and reused after that.
     */
    public static int getDefaultDisplayDensity() {
        int value = -1;
        try {
            if (windowManagerGlobalClass == null) {
                windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            }
            if (windowManagerServiceMethod == null) {
                windowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            }
            windowManagerServiceMethod.setAccessible(true);
            Object iwm = windowManagerServiceMethod.invoke(windowManagerGlobalClass);
            if (initialDensityMethod == null) {
                initialDensityMethod = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            }
            initialDensityMethod.setAccessible(true);
            // Asks for the initial density of display 0, Android's default display, not the
            // density currently in effect.
            value = (Integer) initialDensityMethod.invoke(iwm, 0);
            ResponsiveLog.debug("GridSystemFactory", "getDefaultDisplayDensity sucess , " + "value : " + value + ", density : " + Resources.getSystem().getDisplayMetrics().density);
        } catch (Throwable e) {
            ResponsiveLog.debug("GridSystemFactory", "getDefaultDisplayDensity error , " + e.getMessage());
        }
        return value;
    }

    public static boolean isFoldable() {
        // TextUtils.equals returns false for a null property instead of throwing.
        return TextUtils.equals("foldable", ResponsiveUtils.getDeviceProperty());
    }


    public static void refreshDefaultDensity() {
        defaultDensity = getDefaultDisplayDensity();
    }

    /**
     * Card style always returns the 4-column 480 grid, whatever the width. Example at density 480:
     * the thresholds are 600, 1440 and 2760 px, so a 1080 px window without card style falls in
     * the 4-column, layout 2 grid.
     */
    public GridLayoutInfo createGridInfo(int windowWidth, boolean cardStyle) {
        if (cardStyle) {
            return new GridLayoutInfo(windowWidth, 2, 480, 4, 8, Grid480Margins.margins, Grid480Margins.cardMargins);
        }
        if (windowWidth <= dpToPx(200)) {
            return new GridLayoutInfo(windowWidth, 1, 200, 2, 8, 8, 8);
        } else if (windowWidth <= dpToPx(480)) {
            return new GridLayoutInfo(windowWidth, 2, 480, 4, 8, Grid480Margins.margins, Grid480Margins.cardMargins);
        } else if (windowWidth <= dpToPx(920)) {
            return new GridLayoutInfo(windowWidth, 4, 920, 8, 8, Grid920Margins.margins, Grid920Margins.cardMargins);
        }
        return new GridLayoutInfo(windowWidth, 8, 2000, 12, 8, Grid2000Margins.margins, Grid2000Margins.cardMargins);
    }

    public static abstract class Grid480Margins {
        /**
         * Margin values in dp, fixed once when the class is initialized; RomCompat.isRom15OrLater picks the larger
         * value.
         */
        public final static int margins = RomCompat.isRom15OrLater() ? 26 : 24;
        public final static int cardMargins = RomCompat.isRom15OrLater() ? 22 : 20;
    }

    public static abstract class Grid920Margins {
        /**
         * On foldable devices, the 920 grid uses the 480 grid's plain margins for both its margins
         * and its card margins.
         */
        public final static int margins = isFoldable() ? Grid480Margins.margins : RomCompat.isRom15OrLater() ? 32 : 30;
        public final static int cardMargins = isFoldable() ? Grid480Margins.margins : RomCompat.isRom15OrLater() ? 26 : 24;
    }

    public static abstract class Grid2000Margins {

        public final static int margins = RomCompat.isRom15OrLater() ? 32 : 30;
        public final static int cardMargins = RomCompat.isRom15OrLater() ? 26 : 24;

    }

}
