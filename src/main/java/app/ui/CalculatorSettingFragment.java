/*
 * Settings screen of the calculator with three entries: a key tone switch, a percent mode page
 * and, on phone screens only, an app upgrade check. The tone state is stored in SpUtils under
 * preferences_button_tone. onPreferenceChange writes it, and restoreToneState copies it back onto
 * the switch view on resume and on switch clicks. The upgrade check is gated by the is_first flag:
 * while it is true, a click shows a consent dialog whose positive button clears the flag, and
 * after that clicks go straight to checkVersionUpgrade. checkVersionUpgrade registers this
 * fragment as the UpgradeManager callback, so setUpdateAvailable can end the loading state.
 * onDestroy dismisses the dialog and clears that callback.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.britenor.MoveBoolLayout;
import app.net.NetUtils;
import app.upgrade.UpgradeManager;
import app.util.CalculatorUtils;
import app.util.DeformedManager;
import app.util.DeviceUtils;
import app.util.MaterialUtils;
import app.util.SpUtils;
import analytics.VcdUtils;

import com.android.bbkcalculator.PercentModeActivity;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.settings.MoveBoolSwitchPreference;
import com.android.bbkcalculator.upgrade.UpgradePreference;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.dialog.MessageDialogBuilder;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import vivo.util.VLog;

public class CalculatorSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, UpgradeManager.UpdateCallback {
    /**
     * Consent dialog built by showPermissionDialog; it is null until then and reset in onDestroy
     * if it was still showing.
     */
    private MessageDialog mAlertDialog;
    private Context mContext;
    private PreferenceScreen mPercentModePreference;
    private VProgressBar mProgressBar;
    private MoveBoolLayout mToneSwitch;
    private MoveBoolSwitchPreference mToneSwitchPreference;
    /**
     * The three tint lists are loaded by initColors and applied to the tone switch only when
     * MaterialUtils reports the theme as not enabled.
     */
    private ColorStateList mTintDisabled;
    private ColorStateList mTintHighlight;
    private ColorStateList mTintNormal;
    private UpgradePreference mUpgradePreference;
    private View mUpgradeView;

    /**
     * Without a network only a toast appears. Otherwise it starts the self update check and
     * switches the upgrade entry to loading. mProgressBar is set whenever this runs, because every
     * path here starts from a click on the upgrade entry, and that click listener is registered in
     * the same phone screen branch that inflates the progress bar.
     */
    private void checkVersionUpgrade() {
        VLog.i("BBKCalculator/CalculatorSettingFragment", "checkVersionUpgrade.");
        NetUtils.NetworkType networkType = NetUtils.getNetworkType(this.mContext);
        VLog.i("BBKCalculator/CalculatorSettingFragment", "checkVersionUpgrade. type : " + networkType);
        if (NetUtils.NetworkType.NULL != networkType) {
            UpgradeManager.getInstance().checkSelfUpdate(this.mContext, 0);
            UpgradeManager.getInstance().setCallback(this);
            if (this.mUpgradePreference != null) {
                this.mUpgradePreference.setSummary(null);
                this.mUpgradePreference.setShowRedPoint(false);
                this.mUpgradePreference.setLoading(true);
                this.mProgressBar.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        CalculatorUtils.showToast(this.mContext, R.string.no_network);
    }

    private void initColors() {
        // onCreate assigns mContext only after super.onCreate returns, so if preferences are built
        // inside that call, mContext is still null here. Filling it now covers its use when
        // onCreatePreferences builds the upgrade summary.
        if (this.mContext == null) {
            this.mContext = getActivity();
        }
        this.mTintNormal = getResources().getColorStateList(R.color.switch_track_tint, null);
        this.mTintHighlight = getResources().getColorStateList(R.color.switch_status_on, null);
        this.mTintDisabled = getResources().getColorStateList(R.color.switch_button_disabled, null);
    }

    private void onToneSwitchClick(View view) {
        // The switch view is taken from the preference at click time and then reset from the
        // stored value, so the view shows what SpUtils holds.
        this.mToneSwitch = this.mToneSwitchPreference.getSwitchView();
        restoreToneState();
    }

    private void onFirstDialogPositive(DialogInterface dialogInterface, int i) {
        // Accepting initializes the upgrade helper before the check and stores is_first as false,
        // so onPreferenceClick skips this dialog from then on.
        UpgradeManager.getInstance().initUpgradeHelper();
        SpUtils.putBoolean("is_first", false);
        checkVersionUpgrade();
        try {
            if (this.mAlertDialog.isShowing()) {
                this.mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            VLog.e("BBKCalculator/CalculatorSettingFragment", "mAlertDialog.dismiss exception1 : " + e.getMessage());
        }
    }

    private void updateScreenTitle(PreferenceScreen preferenceScreen) {
        if (preferenceScreen != null) {
            // This also runs on every resume, so returning from PercentModeActivity shows the mode
            // that was just chosen.
            preferenceScreen.setSummary(getString(CalculatorUtils.isPercentMode() ? R.string.percent_mode_switch_title_new : R.string.percent_mode_switch_title));
        }
    }

    private void restoreToneState() {
        // Defaults to off when the tone was never stored.
        boolean z = SpUtils.getBooleanWithDefault("preferences_button_tone", false);
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onCreatePreferences,statusBackUp : " + z);
        MoveBoolLayout moveBoolLayout = this.mToneSwitch;
        if (moveBoolLayout != null) {
            moveBoolLayout.setChecked(z);
            if (!MaterialUtils.isThemeEnabled(requireContext())) {
                this.mToneSwitch.setSwitchColorLists(null, this.mTintDisabled, this.mTintNormal, this.mTintHighlight, null, null);
            }
        }
    }

    private void showPermissionDialog() {
        VLog.d("BBKCalculator/CalculatorSettingFragment", "showDialogRequestPermission.");
        MessageDialogBuilder builder = new MessageDialogBuilder(this.mContext, -2).setIcon(com.android.bbkcalculator.R.mipmap.ic_app_icon).setMessage(getResources().getString(DeviceUtils.isPadMode() ? R.string.first_launch_permission_dialog_message_pad : R.string.first_launch_permission_dialog_message));
        Resources resources = getResources();
        int i = R.string.first_launch_permission_dialog_button_allow;
        // Each dismiss below is wrapped in try and catch, so a dismiss that fails is logged rather
        // than propagated.
        MessageDialog dialog = builder.setPositiveButton(resources.getString(i), (dialogInterface, i2) -> onFirstDialogPositive(dialogInterface, i2)).setNegativeButton(getResources().getString(R.string.first_launch_permission_dialog_button_reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i2) {
                try {
                    if (CalculatorSettingFragment.this.mAlertDialog.isShowing()) {
                        CalculatorSettingFragment.this.mAlertDialog.dismiss();
                    }
                } catch (Exception e) {
                    VLog.e("BBKCalculator/CalculatorSettingFragment", "mAlertDialog.dismiss exception2 : " + e.getMessage());
                }
            }
        }).create();
        this.mAlertDialog = dialog;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    if (CalculatorSettingFragment.this.mAlertDialog.isShowing()) {
                        CalculatorSettingFragment.this.mAlertDialog.dismiss();
                    }
                } catch (Exception e) {
                    VLog.e("BBKCalculator/CalculatorSettingFragment", "mAlertDialog.dismiss exception3 : " + e.getMessage());
                }
            }
        });
        try {
            // The dialog is shown only if it is not already visible. The positive button (-1) is
            // recolored after show, and only when DeformedManager reports deformed mode as
            // disabled.
            if (!this.mAlertDialog.isShowing()) {
                this.mAlertDialog.show();
                if (!DeformedManager.getInstance().isDeformedEnabled()) {
                    this.mAlertDialog.getButton(-1).setFollowColor(false);
                    this.mAlertDialog.getButton(-1).setTextColor(this.mContext.getColor(R.color.dialog_button_color));
                    this.mAlertDialog.getButton(-1).setStrokeColor(this.mContext.getColor(R.color.dialog_button_color));
                }
                VLog.d("BBKCalculator/CalculatorSettingFragment", "mAlertDialog.show.");
            }
        } catch (Exception e) {
            VLog.d("BBKCalculator/CalculatorSettingFragment", "mAlertDialog Exception " + e);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onCreate.");
        this.mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onDestroy.");
        super.onDestroy();
        MessageDialog alertDialog = this.mAlertDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.mAlertDialog.dismiss();
            this.mAlertDialog = null;
        }
        // Clearing the callback stops UpgradeManager from calling setUpdateAvailable, which reads
        // mContext and the upgrade views, after this fragment is gone.
        UpgradeManager.getInstance().clearCallback();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Only the tone key is handled: the change is stored, mirrored on the preference and
        // reported with code 14 for on or 15 for off. The value is cast to Boolean, which holds
        // because this listener is registered only on the tone switch preference. Returning true
        // lets the preference accept every change.
        String key = preference.getKey();
        boolean enabled = ((Boolean) obj).booleanValue();
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onPreferenceChange,key:" + key + ",status:" + enabled);
        if ("preferences_button_tone".equals(key)) {
            SpUtils.putBoolean("preferences_button_tone", enabled);
            this.mToneSwitchPreference.setChecked(enabled);
            if (enabled) {
                VcdUtils.writeButtonData(14);
            } else {
                VcdUtils.writeButtonData(15);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreToneState();
        updateScreenTitle(this.mPercentModePreference);
        if (getListView() != null) {
            getListView().setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void setUpdateAvailable(boolean z) {
        VLog.i("BBKCalculator/CalculatorSettingFragment", "upgradeQueryResult. needUpdate : " + z);
        UpgradePreference preferenceScreen = this.mUpgradePreference;
        if (preferenceScreen != null) {
            preferenceScreen.setSummary(this.mContext.getResources().getString(R.string.softwareUpgrade) + CalculatorUtils.getVersionName(this.mContext));
            this.mUpgradePreference.setShowRedPoint(z);
            this.mUpgradePreference.setLoading(false);
            this.mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Always returns false. For the upgrade entry, is_first defaults to true, so the consent
        // dialog appears until it is accepted. The percent mode entry opens PercentModeActivity.
        String key = preference.getKey();
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onPreferenceClick,key:" + key);
        if ("preferences_check_upgrade".equals(key)) {
            ((UpgradePreference) preference).getViewHolder().setDividerAllowedAbove(true);
            ((UpgradePreference) preference).getViewHolder().setDividerAllowedBelow(true);
            if (!SpUtils.getBooleanWithDefault("is_first", true)) {
                checkVersionUpgrade();
                return false;
            }
            showPermissionDialog();
            return false;
        }
        if (!"preferences_switch_percent_mode".equals(key)) {
            return false;
        }
        startActivity(new Intent(requireContext(), PercentModeActivity.class));
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        VLog.d("BBKCalculator/CalculatorSettingFragment", "onCreatePreferences.");
        setListInOuterScroll(true);
        initColors();
        // Preference storage is switched to device protected storage before inflating, so the
        // inflated preferences use that storage.
        getPreferenceManager().setStorageDeviceProtected();
        addPreferencesFromResource(R.xml.calculator_setting);
        PreferenceGroup group = getPreferenceScreen();
        if (group != null) {
            this.mToneSwitchPreference = (MoveBoolSwitchPreference) group.findPreference("preferences_button_tone");
            if (this.mToneSwitchPreference != null) {
                this.mToneSwitchPreference.setOnPreferenceChangeListener(this);
                this.mToneSwitchPreference.setOnSwitchClickListener(view -> onToneSwitchClick(view));
            }
            this.mUpgradePreference = (UpgradePreference) group.findPreference("preferences_check_upgrade");
            if (this.mUpgradePreference != null) {
                // The upgrade entry works only on phone screens; elsewhere it is hidden and gets
                // no click listener.
                if (CalculatorUtils.isPhoneScreen()) {
                    this.mUpgradePreference.setOnPreferenceClickListener(this);
                    this.mUpgradePreference.setSummary(this.mContext.getResources().getString(R.string.softwareUpgrade) + CalculatorUtils.getVersionName(this.mContext));
                    View upgradeView = View.inflate(this.mContext, R.layout.custom_preference_layout, null);
                    this.mUpgradeView = upgradeView;
                    this.mProgressBar = (VProgressBar) upgradeView.findViewById(R.id.progress_bar);
                    // The background query runs only after consent was given, and the red point
                    // shows only when the returned stat equals 210.
                    if (!SpUtils.getBooleanWithDefault("is_first", true)) {
                        UpgradeManager.getInstance().queryUpgrade(this.mContext.getApplicationContext(), new OnUpgradeQueryListener() {
                            @Override
                            public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                                VLog.d("BBKCalculator/CalculatorSettingFragment", "<onUpgradeQueryResult> state: " + appUpdateInfo.stat);
                                CalculatorSettingFragment.this.mUpgradePreference.setShowRedPoint(appUpdateInfo.stat == 210);
                            }
                        });
                    }
                } else {
                    this.mUpgradePreference.setVisible(false);
                }
            }
            this.mPercentModePreference = (PreferenceScreen) group.findPreference("preferences_switch_percent_mode");
            if (this.mPercentModePreference != null) {
                // Percent mode is offered only when CalculatorUtils.isNotPad is true; otherwise
                // the entry is hidden.
                if (CalculatorUtils.isNotPad()) {
                    this.mPercentModePreference.setOnPreferenceClickListener(this);
                    updateScreenTitle(this.mPercentModePreference);
                } else {
                    this.mPercentModePreference.setVisible(false);
                }
            }
        }
    }
}
