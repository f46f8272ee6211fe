package app.diffuselight;

import android.content.Context;

import com.torviria.core.utils.SystemProps;

/**
 * Whether the ROM offers the diffuse light effect on its controls.
 */
public final class DiffuseLightSupport {
    private DiffuseLightSupport() {
    }

    /** The ROM announces the effect with the system property persist.vivo.support.diffuselight=1. */
    public static boolean isSupported(Context context) {
        // A null context counts as unsupported; an absent property reads as "0", which is off.
        return context != null && "1".equals(SystemProps.get("persist.vivo.support.diffuselight", "0"));
    }
}
