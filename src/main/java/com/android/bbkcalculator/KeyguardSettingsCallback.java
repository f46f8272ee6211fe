/*
 * Keyguard dismissal callback for the settings icon: once the lock screen is dismissed, it asks
 * the calculator to start the settings activity; cancel and error only log.
 */
package com.android.bbkcalculator;

import android.app.KeyguardManager;

import app.util.LogUtils;

class KeyguardSettingsCallback extends KeyguardManager.KeyguardDismissCallback {


    final Calculator calculator;

    KeyguardSettingsCallback(Calculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void onDismissCancelled() {
        LogUtils.logDebug("Calculator", "onDismissCancelled: ");
    }

    @Override
    public void onDismissError() {
        LogUtils.logDebug("Calculator", "onDismissError: ");
    }

    @Override
    public void onDismissSucceeded() {
        LogUtils.logDebug("Calculator", "onDismissSucceeded: ");
        calculator.startSettingActivity();
    }
}
