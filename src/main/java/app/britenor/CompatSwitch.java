/*
 * create picks the backing. It returns a SwitchWrapper whenever the ROM version counts as
 * compatible. Otherwise it returns a MoveBoolSwitchImpl only for a version below 13 where both the
 * caller's flag and the device check are true. The returned object has no view until init is
 * called with a context, and getView then returns that view for layout.
 */
package app.britenor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import com.torviria.core.utils.DeviceType;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DeviceInfo;

/**
 * One switch API over two backings: the native BbkMoveBoolButton or the bundled BriteNor.
 */
public interface CompatSwitch {
    View getView();

    void setOnCheckedChangeListener(CheckedChangeListener listener);

    /**
     * Default no-op, which MoveBoolSwitchImpl keeps and SwitchWrapper overrides;
     * setImportantForAccessibility works the same way.
     */
    default void setFocusableInTouchMode(boolean focusable) {
    }

    void setCheckedDirectly(boolean bool);

    void setTouchIntercept(boolean bool);

    boolean isLoading();

    void init(Context context);

    void setFocusable(boolean focusable);

    void setNotWait(boolean bool);

    boolean performClick();

    boolean isChecked();

    boolean isEnabled();

    void setCheckedCallback(boolean isCheckedCallback);

    void setSwitchColors(ColorStateList... colorStates);

    void setOpenBlurMaterial(boolean bool);

    void enableFollowSystemColor(boolean bool);

    void setColorFromSystem();

    void setExtraData(Object object);

    void setCheckedChangeListener(MoveBoolLayout.OnCheckedChangedListener onCheckedChangedListener);

    void setOpenDiffuseLight(boolean bool);

    void setAnnounceStatusForAccessibility(boolean bool);

    void setChecked(boolean bool);

    void setEnabled(boolean enabled);

    void setRawCheckedListener(Object object);

    void setSwitchColorStates(ColorStateList colorstate1, ColorStateList colorstate2, ColorStateList colorstate3, ColorStateList colorstate4, ColorStateList colorstate5, ColorStateList colorstate6);

    void setCallbackType(int switchCallback);

    void setAdaptNightMode(boolean t);

    default void setImportantForAccessibility(int mode) {
    }

    static boolean isCompatibleVersion(Context context) {
        return DeviceType.isCompatibleVersion(DeviceInfo.getRomVersion(context));
    }

    /**
     * Example: with the ROM check false, the device check true and isCompatible true, a vosVersion
     * of 12 yields MoveBoolSwitchImpl, while 13 yields SwitchWrapper.
     */
    static CompatSwitch create(Context context, float vosVersion, boolean isCompatible) {
        DebugLog.debug("vcomponents_6.0.1.4 romVersion=" + vosVersion + " isCompatible=" + isCompatible + " isVivoPhone=" + DeviceType.isMakerPhone());
        if (isCompatibleVersion(context)) {
            return new SwitchWrapper();
        }
        // The isCompatible argument counts only when DeviceType.isMakerPhone() also returns true.
        isCompatible = DeviceType.isMakerPhone() && isCompatible;
        return vosVersion < 13f && isCompatible ? new MoveBoolSwitchImpl() : new SwitchWrapper();
    }

    /**
     * Depends only on the ROM check, not on which backing create would choose.
     */
    static boolean isSupported(Context context) {
        return DeviceInfo.isRom14OrLater(context);
    }
}
