/*
 * The native button exists only when init finds the named style resource. Until then, or when the
 * style is missing, button stays null. Every call that touches the button first checks for null,
 * so getters return false, getView returns null and setters do nothing. Several settings have no
 * counterpart here and are left empty. Listener registration ends in setOnBBKCheckedChangeListener
 * on the button.
 */
package app.britenor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.BbkMoveBoolButton;

import com.torviria.core.utils.RomCompat;

/**
 * Backs CompatSwitch with the native BbkMoveBoolButton, reaching non-public methods by reflection
 * through RomCompat.invokeMethod.
 */
public class MoveBoolSwitchImpl implements CompatSwitch {
    /**
     * Null until init succeeds. It is package-private, so other classes in this package can reach
     * it directly.
     */
    BbkMoveBoolButton button;

    @Override
    public View getView() {
        return button;
    }

    @Override
    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        if (button != null) {
            button.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            });
        }
    }

    @Override
    public void setCheckedDirectly(boolean bool) {
        if (button != null) {
            button.setChecked(bool);
        }
    }

    @Override
    public void setTouchIntercept(boolean bool) {

    }

    @Override
    public boolean isLoading() {
        if (button != null) {
            // Reflective call with no arguments; its Object result is unboxed as a boolean.
            return (boolean) RomCompat.invokeMethod(button, "isLoading", null, null);
        }
        return false;
    }

    @Override
    public void init(Context context) {
        // Looks the style up by resource name at run time. A zero identifier means it is absent,
        // and then no button is created.
        int nativeStyle = context.getResources().getIdentifier("vivo:style/Vigour.BriteNor.Light", "null", context.getPackageName());
        if (nativeStyle != 0) {
            button = new BbkMoveBoolButton(context, null, 0, nativeStyle);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {

    }

    @Override
    public void setNotWait(boolean bool) {

    }

    @Override
    public boolean performClick() {
        // The button's own result is not passed on; this method returns false in every case.
        if (button != null) {
            button.performClick();
        }
        return false;
    }

    @Override
    public boolean isChecked() {
        // Like most methods, this returns false when init did not create the button.
        return button != null && button.isChecked();
    }

    @Override
    public boolean isEnabled() {
        return button != null && button.isEnabled();
    }

    @Override
    public void setCheckedCallback(boolean isCheckedCallback) {

    }

    @Override
    public void setSwitchColors(ColorStateList... colorStates) {
        if (button != null) {
            // Reads the first six entries, so colorStates must hold at least six or indexing
            // throws ArrayIndexOutOfBoundsException. The explicit Class array selects the
            // six-argument setSwitchColors by reflection.
            RomCompat.invokeMethod(button, "setSwitchColors", new Class[]{ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class}, new Object[]{colorStates[0], colorStates[1], colorStates[2], colorStates[3], colorStates[4], colorStates[5]});
        }
    }

    @Override
    public void setOpenBlurMaterial(boolean bool) {

    }

    @Override
    public void enableFollowSystemColor(boolean bool) {
        if (button != null) {
            // The boolean.class entry selects the primitive-parameter signature; the value is
            // autoboxed into the argument array.
            RomCompat.invokeMethod(button, "enableFollowSystemColor", new Class[]{boolean.class}, new Object[]{bool});
        }
    }

    @Override
    public void setColorFromSystem() {
        if (button != null) {
            RomCompat.invokeMethod(button, "setColorFromSystem", null, null);
        }
    }

    @Override
    public void setExtraData(Object object) {

    }

    /**
     * Wraps the listener in a native one and routes it through setRawCheckedListener, whose type
     * check the anonymous native listener always passes.
     */
    @Override
    public void setCheckedChangeListener(final MoveBoolLayout.OnCheckedChangedListener onCheckedChangedListener) {
        setRawCheckedListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
        });
    }

    @Override
    public void setOpenDiffuseLight(boolean bool) {

    }

    @Override
    public void setAnnounceStatusForAccessibility(boolean bool) {

    }

    @Override
    public void setChecked(boolean bool) {
        if (button != null) {
            button.setChecked(bool);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void setRawCheckedListener(Object object) {
        // An object of any other type is ignored without error.
        if (button != null && object instanceof BbkMoveBoolButton.OnCheckedChangeListener) {
            button.setOnBBKCheckedChangeListener((BbkMoveBoolButton.OnCheckedChangeListener) object);
        }
    }

    @Override
    public void setSwitchColorStates(ColorStateList colorstate1, ColorStateList colorstate2, ColorStateList colorstate3, ColorStateList colorstate4, ColorStateList colorstate5, ColorStateList colorstate6) {
        if (button != null) {
            // Same reflective target as setSwitchColors, but with six named arguments, so there is
            // no array length rule.
            RomCompat.invokeMethod(button, "setSwitchColors", new Class[]{ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class}, new Object[]{colorstate1, colorstate2, colorstate3, colorstate4, colorstate5, colorstate6});
        }
    }

    @Override
    public void setCallbackType(int switchCallback) {

    }

    @Override
    public void setAdaptNightMode(boolean t) {

    }
}
