/*
 * A settings checkbox row that takes its background from a selector drawable and, on each bind,
 * removes the row view's click listener. When accessibility is enabled, it sets the row's spoken
 * description to the button-tone label followed by an open or closed word, chosen from the stored
 * button-tone preference.
 */
package com.android.bbkcalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.VivoCheckBoxPreference;
import android.preference.VivoPreferenceBackground;
import android.util.AttributeSet;
import android.view.View;

import util.A11yHelper;

public class CalculatorCheckBox extends VivoCheckBoxPreference implements VivoPreferenceBackground {
    public CalculatorCheckBox(Context context) {
        super(context);
    }

    public CalculatorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getBackgroundRes() {
        return R.drawable.setting_item_selector;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Clears whatever click listener the row view carries after the superclass has bound it.
        view.setOnClickListener(null);

        if (A11yHelper.isAccessibilityEnabled()) {
            A11yHelper.applyCheckBoxAccessibility(view);
            String buttonTone = getContext().getResources().getString(R.string.button_tone);
            SharedPreferences defaultSharedPreferences
                    = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            // A missing preferences_button_tone value reads as false, so the description says
            // closed until the tone is switched on. Both branches join the label and the state
            // with the same separator character.
            if (defaultSharedPreferences.getBoolean("preferences_button_tone", false)) {
                String open = getContext().getResources().getString(R.string.talkback_key_tone_open);
                view.setContentDescription(buttonTone + "\uff0c" + open);
            } else {
                String closed = getContext().getResources().getString(R.string.talkback_key_tone_closed);
                view.setContentDescription(buttonTone + "\uff0c" + closed);
            }
        }
    }
}
