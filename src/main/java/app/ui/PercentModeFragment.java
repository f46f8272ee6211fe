package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.r_2;
import androidx.preference.u_2;

import com.android.bbkcalculator.settings.PercentDemoPreference;
import com.torviria.widget.listitem.a_2;
import com.torviria.widget.selection.n_2;

import app.util.CalculatorUtils;
import app.util.LiveDataHolder;
import app.util.LogUtils;
import app.util.SpUtils;

/**
 * Settings screen for picking between two percent modes. Each mode is a checkbox preference whose
 * widget is replaced by a radio button, and the two radios are kept mutually exclusive by
 * changeMode.
 */
public class PercentModeFragment extends u_2 implements r_2.e_2, r_2.f_2 {
    private Context context;
    private CheckBoxPreference valueModePreference;
    private CheckBoxPreference ratioModePreference;
    private PercentDemoPreference demoPreference;
    private PreferenceCategory demoCategory;
    n_2 valueModeRadio;
    n_2 ratioModeRadio;
    private boolean chooseValueMode = true;
    /**
     * Single entry point for a mode switch. It is reached from both the preference click handler
     * and the radio listeners, so it can run twice for one tap. Every step only sets state to a
     * fixed value, so repeating it is harmless.
     */
    private void changeMode(boolean isChoose) {
        LogUtils.logDebug("PercentModeFragment", "changeMode " + isChoose);
        this.chooseValueMode = isChoose;
        this.valueModeRadio.setChecked(isChoose);
        // Accessibility text depends on the checked state, so it is refreshed after each
        // setChecked.
        postRadioDescription(this.valueModeRadio);
        this.ratioModeRadio.setChecked(!isChoose);
        postRadioDescription(this.ratioModeRadio);
        // Posted to the radio's queue so the demo updates after the check-state changes have been
        // applied.
        valueModeRadio.post(() -> postUpdateDemo(isChoose));
        // Persists the choice and publishes it to live observers. Marking the tips as shown means
        // any explicit choice counts as having seen them.
        CalculatorUtils.setPercentMode(isChoose);
        LiveDataHolder.getSecond().j(isChoose);
        SpUtils.setPercentTipsShown(true);
    }

    private String getModeDescription(final boolean isCheck) {
        int state = isCheck ? 2131755051
                : 2131755052;
        return g0(state);
    }

    private void postUpdateDemo(boolean isChoose) {
        updateDemoDisplay(isChoose);
    }

    /**
     * Appends the checked or unchecked wording to the text of the last a_2 child in the radio's
     * parent. The list is scanned backwards and the method stops at the first match. If the radio
     * is not attached yet there is no parent, and nothing is done.
     */
    private void updateRadioDescription(RadioButton radioButton) {
        ViewParent parent2 = radioButton.getParent();
        if (parent2 == null) {
            return;
        }
        ViewGroup container = (ViewGroup) parent2;
        int childCount = container.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof a_2) {
                String description = ((TextView) child).getText().toString() +
                        getModeDescription(radioButton.isChecked());
                child.setContentDescription(description);
                return;
            }
        }
    }

    /**
     * Deferred with post because the radio's parent and its sibling title view exist only after
     * the widget has been laid into the preference row.
     */
    private void postRadioDescription(RadioButton radio) {
        radio.post(() -> updateRadioDescription(radio));
    }

    /**
     * Either target may be absent from the XML, and each one is updated on its own.
     */
    public void updateDemoDisplay(boolean chooseValueMode) {
        if (this.demoPreference != null) {
            this.demoPreference.setValueMode(chooseValueMode);
        }
        if (this.demoCategory != null) {
            int modeStringId = (chooseValueMode ? 2131755357 : 2131755352);
            CharSequence demoTitle = h0(2131755350, g0(modeStringId));
            this.demoCategory.j1(demoTitle);
        }
    }

    /**
     * The context is captured before super.G0 because preference creation during super may already
     * need it.
     */
    @Override
    public void G0(Bundle bundle) {
        this.context = z();
        super.G0(bundle);
        LogUtils.logDebug("PercentModeFragment", "onCreate");
    }

    @Override
    public boolean b(r_2 preference, Object newValue) {
        LogUtils.logDebug("PercentModeFragment", "onPreferenceChange key=" + preference.U() + " value=" + newValue);
        // Always returns false so the checkbox preference never toggles its own persisted value.
        // The mode state is owned by the radios and SpUtils instead.
        return false;
    }

    @Override
    public void b1() {
        super.b1();
        if (i2() != null) {
            i2().setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public boolean o(r_2 preference) {
        String key = preference.U();
        LogUtils.logDebug("PercentModeFragment", "onPreferenceClick key=" + key);
        if ("checkbox_value_preferences".equals(key)) {
            changeMode(true);
            return false;
        } else if ("checkbox_ratio_preference".equals(key)) {
            changeMode(false);
            return false;
        } else {
            return false;
        }
    }

    /**
     * The saved mode defaults to value mode when nothing is stored yet.
     */
    @Override
    public void q2(Bundle savedInstanceState, String rootKey) {
        v2(true);
        e2(2131951617);
        PreferenceGroup preferenceScreen = k2();
        this.chooseValueMode = SpUtils.getBooleanWithDefault("percent_mode_value", true);
        LogUtils.logDebug("PercentModeFragment",
                "onCreatePreferences mChooseValueMode=" + this.chooseValueMode);
        if (preferenceScreen != null) {
            this.valueModePreference = (CheckBoxPreference) preferenceScreen.t1("checkbox_value_preferences");
            if (this.valueModePreference != null) {
                this.valueModeRadio = new n_2(this.context);
                this.valueModeRadio.setRadioBackgroundColor(this.context.getColor(2131100395));
                this.valueModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logDebug("PercentModeFragment", "mValueModePreference onCheckedChanged isChecked=" + isChecked);
                        if (isChecked) {
                            changeMode(true);
                        }
                    }
                });
                this.valueModePreference.l1(this.valueModeRadio);
                this.valueModePreference.e1(this);
                postRadioDescription(this.valueModeRadio);
            }
            this.ratioModePreference = (CheckBoxPreference) preferenceScreen.t1("checkbox_ratio_preference");
            if (this.ratioModePreference != null) {
                this.ratioModeRadio = new n_2(this.context);
                this.ratioModeRadio.setRadioBackgroundColor(this.context.getColor(2131100395));
                this.ratioModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logDebug("PercentModeFragment", "mRatioModePreference onCheckedChanged isChecked=" + isChecked);
                        if (isChecked) {
                            changeMode(false);
                        }
                    }
                });
                this.ratioModePreference.l1(this.ratioModeRadio);
                this.ratioModePreference.e1(this);
                postRadioDescription(this.ratioModeRadio);
            }
            this.demoPreference = (PercentDemoPreference) preferenceScreen.t1("percent_demo_preference");
            // The initial check state is applied only when both radios exist, so the pair never
            // shows a half-set state. This setChecked also fires the listener of whichever radio
            // becomes checked.
            if (this.valueModeRadio != null & this.ratioModeRadio != null) {
                this.valueModeRadio.setChecked(this.chooseValueMode);
                this.ratioModeRadio.setChecked(!this.chooseValueMode);
            }
            this.demoCategory = (PreferenceCategory) preferenceScreen.t1("percent_demo_category");
            if (this.demoCategory != null) {
                updateDemoDisplay(this.chooseValueMode);
            }
        }
    }
}
