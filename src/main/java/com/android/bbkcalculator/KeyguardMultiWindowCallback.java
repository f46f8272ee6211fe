/*
 * Keyguard dismissal callback for the second tab icon: once the lock screen is dismissed, it asks
 * the calculator to open the external multi-window service; cancel and error only log.
 */
package com.android.bbkcalculator;

import android.app.KeyguardManager;

import app.util.LogUtils;

class KeyguardMultiWindowCallback extends KeyguardManager.KeyguardDismissCallback {


    final Calculator calculator;

    KeyguardMultiWindowCallback(Calculator calculator) {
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
        calculator.openMultiWindow();
    }
}
