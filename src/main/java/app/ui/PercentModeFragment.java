/*
 * Settings screen for choosing between the value and the input percent modes, with a demo
 * preference showing the chosen mode. onCreatePreferences inflates the screen and loads the saved
 * mode, default value mode. It puts a ColorRadioButton into each of the two checkbox preferences,
 * then sets the radios' starting state and the demo title. A click on either row or a newly
 * checked radio goes to changeMode, which keeps the radios mutually exclusive, refreshes their
 * accessibility text and the demo, passes the mode to CalculatorUtils and
 * LiveDataHolder.getSecond(), and marks the percent tips as shown.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.android.bbkcalculator.R;
import com.android.bbkcalculator.settings.PercentDemoPreference;
import com.android.bbkcalculator.settings.WidgetCheckBoxPreference;
import com.torviria.widget.listitem.ListItemTitleView;
import com.torviria.widget.selection.ColorRadioButton;

import app.util.CalculatorUtils;
import app.util.LiveDataHolder;
import app.util.LogUtils;
import app.util.SpUtils;

public class PercentModeFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Context context;
    private WidgetCheckBoxPreference valueModePreference;
    private WidgetCheckBoxPreference ratioModePreference;
    private PercentDemoPreference demoPreference;
    private PreferenceCategory demoCategory;
    ColorRadioButton valueModeRadio;
    ColorRadioButton ratioModeRadio;
    /**
     * True selects value mode and false selects input (ratio) mode. The same meaning holds for
     * every boolean mode argument in this class.
     */
    private boolean chooseValueMode = true;
    private void changeMode(boolean isChoose) {
        LogUtils.logDebug("PercentModeFragment", "changeMode " + isChoose);
        this.chooseValueMode = isChoose;
        // Checking a radio that was unchecked fires its listener, which calls changeMode again
        // with the same value. The nested call finds both radios already set, so its own
        // setChecked calls fire no further listener.
        this.valueModeRadio.setChecked(isChoose);
        postRadioDescription(this.valueModeRadio);
        this.ratioModeRadio.setChecked(!isChoose);
        postRadioDescription(this.ratioModeRadio);
        // The demo refresh is posted to run after the current event on the UI thread rather than
        // during it.
        valueModeRadio.post(() -> postUpdateDemo(isChoose));
        CalculatorUtils.setPercentMode(isChoose);
        LiveDataHolder.getSecond().setValue(isChoose);
        SpUtils.setPercentTipsShown(true);
    }

    private String getModeDescription(final boolean isCheck) {
        // Returns the localized checked or unchecked wording that updateRadioDescription appends
        // to a row title.
        int state = isCheck ? R.string.a11y_radio_checked
                : R.string.a11y_radio_unchecked;
        return getString(state);
    }

    private void postUpdateDemo(boolean isChoose) {
        updateDemoDisplay(isChoose);
    }

    /**
     * Appends the checked or unchecked wording to the text of the last ListItemTitleView child in the radio's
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
            if (child instanceof ListItemTitleView) {
                String description = ((TextView) child).getText().toString() +
                        getModeDescription(radioButton.isChecked());
                child.setContentDescription(description);
                return;
            }
        }
    }

    private void postRadioDescription(RadioButton radio) {
        // Deferred with post so the lookup runs later on the UI thread, after the radio may have
        // been placed in its preference row; done directly, the parent could still be missing.
        radio.post(() -> updateRadioDescription(radio));
    }

    public void updateDemoDisplay(boolean chooseValueMode) {
        if (this.demoPreference != null) {
            this.demoPreference.setValueMode(chooseValueMode);
        }
        if (this.demoCategory != null) {
            // The demo category title is the example-title string formatted with the name of the
            // chosen mode.
            int modeStringId = (chooseValueMode ? R.string.percent_value_mode : R.string.percent_input_mode);
            CharSequence demoTitle = getString(R.string.percent_example_title, getString(modeStringId));
            this.demoCategory.setTitle(demoTitle);
        }
    }

    /**
     * The context is captured before super.onCreate because preference creation during super may
     * already need it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        this.context = getActivity();
        super.onCreate(bundle);
        LogUtils.logDebug("PercentModeFragment", "onCreate");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtils.logDebug("PercentModeFragment", "onPreferenceChange key=" + preference.getKey() + " value=" + newValue);
        // Returning false rejects the preference's own value change. The mode is stored through
        // changeMode, not through the checkbox value.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getListView() != null) {
            // The vertical scrollbar of the preference list is turned off each time the screen
            // resumes.
            getListView().setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        LogUtils.logDebug("PercentModeFragment", "onPreferenceClick key=" + key);
        // A click on either row selects that row's mode. False is returned in every branch, so the
        // click is not marked as consumed.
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

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // setListInOuterScroll comes from the base fragment and is called before the preferences
        // are inflated.
        setListInOuterScroll(true);
        addPreferencesFromResource(R.xml.percent_mode_setting);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        // The saved mode is read from the "percent_mode_value" key and defaults to true (value
        // mode) when absent.
        this.chooseValueMode = SpUtils.getBooleanWithDefault("percent_mode_value", true);
        LogUtils.logDebug("PercentModeFragment",
                "onCreatePreferences mChooseValueMode=" + this.chooseValueMode);
        if (preferenceScreen != null) {
            this.valueModePreference = (WidgetCheckBoxPreference) preferenceScreen.findPreference("checkbox_value_preferences");
            if (this.valueModePreference != null) {
                // The radio is built with the context captured in onCreate, so that context must
                // already be set.
                this.valueModeRadio = new ColorRadioButton(this.context);
                this.valueModeRadio.setRadioBackgroundColor(this.context.getColor(R.color.percent_mode_radio_color));
                this.valueModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logDebug("PercentModeFragment", "mValueModePreference onCheckedChanged isChecked=" + isChecked);
                        // Only a change to checked acts. The unchecking that changeMode applies to
                        // the other radio is ignored here.
                        if (isChecked) {
                            changeMode(true);
                        }
                    }
                });
                this.valueModePreference.setWidgetView(this.valueModeRadio);
                this.valueModePreference.setOnPreferenceClickListener(this);
                this.valueModePreference.setOnPreferenceChangeListener(this);
                postRadioDescription(this.valueModeRadio);
            }
            this.ratioModePreference = (WidgetCheckBoxPreference) preferenceScreen.findPreference("checkbox_ratio_preference");
            if (this.ratioModePreference != null) {
                this.ratioModeRadio = new ColorRadioButton(this.context);
                this.ratioModeRadio.setRadioBackgroundColor(this.context.getColor(R.color.percent_mode_radio_color));
                this.ratioModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logDebug("PercentModeFragment", "mRatioModePreference onCheckedChanged isChecked=" + isChecked);
                        if (isChecked) {
                            changeMode(false);
                        }
                    }
                });
                this.ratioModePreference.setWidgetView(this.ratioModeRadio);
                this.ratioModePreference.setOnPreferenceClickListener(this);
                this.ratioModePreference.setOnPreferenceChangeListener(this);
                postRadioDescription(this.ratioModeRadio);
            }
            this.demoPreference = (PercentDemoPreference) preferenceScreen.findPreference("percent_demo_preference");
            // The starting state is applied only when both radios exist. Checking the saved mode's
            // radio fires its listener, so changeMode runs once during creation with the saved
            // value.
            if (this.valueModeRadio != null & this.ratioModeRadio != null) {
                this.valueModeRadio.setChecked(this.chooseValueMode);
                this.ratioModeRadio.setChecked(!this.chooseValueMode);
            }
            this.demoCategory = (PreferenceCategory) preferenceScreen.findPreference("percent_demo_category");
            if (this.demoCategory != null) {
                // The demo title and the demo preference are set from the saved mode before any
                // user action.
                updateDemoDisplay(this.chooseValueMode);
            }
        }
    }
}
