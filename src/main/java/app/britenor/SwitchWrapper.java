/*
 * Passes CompatSwitch calls on to a BriteNor view, renaming where the view's methods differ, as
 * for follow-system color, color states and the checked callback. init chooses between
 * ThemedBriteNor and plain BriteNor, and it must run first. Null checks make most calls harmless
 * before init, but isChecked and isEnabled read the view directly. All three listener setters
 * register through the same setOnBBKCheckedChangeListener on the view.
 */
package app.britenor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.DeviceInfo;

/**
 * Backs CompatSwitch with the bundled BriteNor; every call is a no-op until init sets
 * switchView.
 */
public class SwitchWrapper implements CompatSwitch {
    /**
     * Null until init; package-private.
     */
    BriteNor switchView;

    @Override
    public View getView() {
        return switchView;
    }

    @Override
    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        if (switchView != null) {
            // Adapts the view's two events: onStateChanged goes to onToggled, and onCheckedChanged
            // goes to onCheckedChanged along with the view. A null listener still gets an adapter
            // registered, and that adapter drops the events.
            switchView.setOnBBKCheckedChangeListener(new BriteNor.OnCheckedChangeListener() {
                @Override
                public void onStateChanged(boolean state) {
                    if (listener != null) {
                        listener.onToggled(state);
                    }
                }

                @Override
                public void onCheckedChanged(BriteNor buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void setCheckedDirectly(boolean bool) {
        if (switchView != null) {
            switchView.setCheckedDirectly(bool);
        }
    }

    @Override
    public void setTouchIntercept(boolean bool) {
        if (switchView != null) {
            switchView.setTouchIntercept(bool);
        }
    }

    @Override
    public boolean isLoading() {
        // Returns false before init, and also when the view reports no active loading.
        return switchView != null && switchView.isLoadingActive();
    }

    @Override
    public void init(Context context) {
        // ThemedBriteNor is chosen only when RomCompat.isRom15OrLater() holds and DeviceInfo.getRomVersion is below 6.
        if (RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) < 6f) {
            switchView = new ThemedBriteNor(context);
        } else {
            switchView = new BriteNor(context);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (switchView != null) {
            switchView.setFocusable(focusable);
        }
    }

    @Override
    public void setNotWait(boolean bool) {
        if (switchView != null) {
            switchView.setNotWait(bool);
        }
    }

    @Override
    public boolean performClick() {
        if (switchView != null) {
            return switchView.performClick();
        }
        return false;
    }

    /**
     * Overrides the interface's default no-op so the view receives the setting.
     */
    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        if (switchView != null) {
            switchView.setFocusableInTouchMode(focusable);
        }
    }

    @Override
    public boolean isChecked() {
        // Requires init to have run; unlike the setters, this method has no null check.
        return switchView.isChecked();
    }

    @Override
    public boolean isEnabled() {
        return switchView.isEnabled();
    }

    @Override
    public void setCheckedCallback(boolean isCheckedCallback) {
        if (switchView != null) {
            switchView.setCheckedCallBack(isCheckedCallback);
        }
    }

    @Override
    public void setSwitchColors(ColorStateList... colorStates) {
        if (switchView != null) {
            // Passes the array through whole, so BriteNor decides how many entries it uses;
            // MoveBoolSwitchImpl reads exactly six.
            switchView.setSwitchColors(colorStates);
        }
    }

    @Override
    public void setOpenBlurMaterial(boolean bool) {
        if (switchView != null) {
            switchView.setOpenBlurMaterial(bool);
        }
    }

    @Override
    public void enableFollowSystemColor(boolean bool) {
        if (switchView != null) {
            // The view's method has a different name; setColorFromSystem maps to
            // applyFollowSystemColor in the same way.
            switchView.setFollowSystemColorEnabled(bool);
        }
    }

    @Override
    public void setColorFromSystem() {
        if (switchView != null) {
            switchView.applyFollowSystemColor();
        }

    }

    /**
     * Accepted to satisfy the interface, but the object is neither stored nor used.
     */
    @Override
    public void setExtraData(Object object) {

    }

    @Override
    public void setCheckedChangeListener(final MoveBoolLayout.OnCheckedChangedListener onCheckedChangedListener) {
        // Forwards both events to the given listener without a null check, so the listener passed
        // in must not be null.
        setRawCheckedListener(new BriteNor.OnCheckedChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                onCheckedChangedListener.onStateChanged(state);
            }

            @Override
            public void onCheckedChanged(BriteNor buttonView, boolean isChecked) {
                onCheckedChangedListener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void setOpenDiffuseLight(boolean bool) {
        if (switchView != null) {
            switchView.setOpenDiffuseLight(bool);
        }
    }

    @Override
    public void setAnnounceStatusForAccessibility(boolean bool) {
        if (switchView != null) {
            switchView.setAnnounceStatusForAccessibility(bool);
        }
    }

    @Override
    public void setChecked(boolean bool) {
        if (switchView != null) {
            switchView.setChecked(bool);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
    }

    @Override
    public void setRawCheckedListener(Object object) {
        // Anything that is not a BriteNor listener is ignored, including the native listener type
        // that MoveBoolSwitchImpl uses.
        if (switchView != null && object instanceof BriteNor.OnCheckedChangeListener) {
            final BriteNor.OnCheckedChangeListener listener = (BriteNor.OnCheckedChangeListener) object;
            switchView.setOnBBKCheckedChangeListener(listener);
        }
    }

    @Override
    public void setSwitchColorStates(ColorStateList colorstate1, ColorStateList colorstate2, ColorStateList colorstate3, ColorStateList colorstate4, ColorStateList colorstate5, ColorStateList colorstate6) {
        if (switchView != null) {
            switchView.applySwitchColors(colorstate1, colorstate2, colorstate3, colorstate4, colorstate5, colorstate6);
        }
    }

    @Override
    public void setCallbackType(int switchCallback) {
        if (switchView != null) {
            switchView.setCallbackType(switchCallback);
        }
    }

    @Override
    public void setImportantForAccessibility(int mode) {
        if (switchView != null) {
            switchView.setImportantForAccessibility(mode);
        }
    }

    @Override
    public void setAdaptNightMode(boolean t) {
        if (switchView != null) {
            switchView.setAdaptNightMode(t);
        }
    }

}
