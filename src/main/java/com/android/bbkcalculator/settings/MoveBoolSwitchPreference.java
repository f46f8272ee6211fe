package com.android.bbkcalculator.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import app.britenor.MoveBoolLayout;

import com.android.bbkcalculator.R;

/**
 * A switch row whose switch is the app's MoveBoolLayout. The row, not the switch, takes the taps;
 * the switch shows the row's state. A click listener can be told after each tap on the row.
 */
public class MoveBoolSwitchPreference extends SwitchPreference {
    private MoveBoolLayout switchView;
    private View.OnClickListener switchClickListener;

    public MoveBoolSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The widget layout supplies the move_bool_container that onBindViewHolder puts the switch
        // into.
        setWidgetLayoutResource(R.layout.preference_widget_move_bool);
    }

    public MoveBoolSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MoveBoolSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.switchPreferenceStyle);
    }

    public MoveBoolSwitchPreference(Context context) {
        this(context, null);
    }

    /**
     * The row's switch; null until the row has been shown.
     */
    public MoveBoolLayout getSwitchView() {
        return switchView;
    }

    /**
     * Told after each tap on the row, once the row has taken the new state.
     */
    public void setOnSwitchClickListener(View.OnClickListener listener) {
        this.switchClickListener = listener;
    }

    @Override
    protected void performClick(View view) {
        // The superclass click toggles the checked state first, so the listener always sees the
        // row's new state.
        super.performClick(view);
        if (switchClickListener != null) {
            switchClickListener.onClick(view);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup container = (ViewGroup) holder.findViewById(R.id.move_bool_container);
        // With no container in the bound layout, the row shows no switch.
        if (container == null) {
            return;
        }
        // The switch is made once and reused, so across recycled rows the same view moves from
        // holder to holder.
        if (switchView == null) {
            switchView = new MoveBoolLayout(getContext());
            // The row takes the touches; the switch only shows the state.
            switchView.setTouchIntercept(false);
            switchView.setClickable(false);
            switchView.setFocusable(false);
            switchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        // A view can have only one parent, so the switch leaves its old container before it is
        // added here. Clearing the container drops whatever another row left in it.
        if (switchView.getParent() != container) {
            ViewParent parent = switchView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(switchView);
            }
            container.removeAllViews();
            container.addView(switchView);
        }
        // Synced on every bind because the state may have changed while the row was off screen.
        switchView.setChecked(isChecked());
    }
}
