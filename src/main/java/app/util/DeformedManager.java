/*
 * Lazy singleton that reports whether the deformed mode is enabled. The constructor obtains
 * ThemeIconManager only when AppVersion.isVersion13Plus() is true. Otherwise the color mode reads
 * as -1 and isSupportSystemMode returns false. isDeformedEnabled combines that result with the
 * phone-only ROM 14 check from AppVersion.
 */
package app.util;

import com.vivo.framework.themeicon.ThemeIconManager;

import vivo.util.VLog;

public final class DeformedManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile DeformedManager instance;
    private ThemeIconManager themeIconManager;

    private DeformedManager() {
        // On older systems the manager stays null, and every later color-mode read returns -1.
        if (!AppVersion.isVersion13Plus()) {
            return;
        }
        themeIconManager = ThemeIconManager.getInstance();
    }

    public static DeformedManager getInstance() {
        if (instance == null) {
            synchronized (DeformedManager.class) {
                if (instance == null) {
                    instance = new DeformedManager();
                }
            }
        }
        return instance;
    }

    private int getSystemColorMode() {
        // -1 is the value reported when no theme manager was obtained.
        int systemColorMode = -1;
        if (themeIconManager != null) {
            systemColorMode = themeIconManager.getSystemColorMode();
        }

        VLog.d("SR/DeformedManager", "getSystemColorMode systemMode:" + systemColorMode);
        return systemColorMode;
    }


    /**
     * 判断是否开启deformed模式：
     * 1. 支持system mode
     * 2. 非pad+rom14+
     *
     * @return true：开启，false：不开启
     */
    public boolean isDeformedEnabled() {
        return isSupportSystemMode() && AppVersion.isVersion14NotFoldable();
    }

    public boolean isSupportSystemMode() {
        int mode = getSystemColorMode();
        VLog.i("SR/DeformedManager", "isSupportSystemMode mode:" + mode);
        // Both -1 and 0 mean unsupported. Any other mode value counts as supported.
        switch (mode) {
            case -1:
            case 0:
                return false;
            default:
                return true;
        }
    }
}
