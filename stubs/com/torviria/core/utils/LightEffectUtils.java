// Stands in for the maker's UI core utilities (com.torviria.core.utils): light effects of indicators.
package com.torviria.core.utils;

import android.content.Context;
import android.os.FtBuild;

public class LightEffectUtils {
    /** The glowing indicator is a ROM 15 effect. */
    public static boolean isLightEffectEnabled(Context context) {
        return FtBuild.getRomVersion() >= 15f;
    }

    public static boolean isShadowEnabled() {
        return FtBuild.getRomVersion() >= 15f;
    }

    /** Bounds {left, top, right, bottom} of a border around an indicator of the given size. */
    public static float[] computeBorderBounds(float width, float height) {
        return new float[]{0f, 0f, width, height};
    }
}
