/*
 * Keyguard dismiss callback that logs each outcome; only on success does it tell the
 * CalculatorFragment to build its history layout, so history appears only after the lock screen is
 * dismissed.
 */
package com.android.bbkcalculator;

import android.app.KeyguardManager;

import app.util.LogUtils;

class HistoryDismissCallback extends KeyguardManager.KeyguardDismissCallback {
   final CalculatorFragment fragment;

   HistoryDismissCallback(CalculatorFragment calculatorFragment) {
       this.fragment = calculatorFragment;
   }

   @Override
   public void onDismissCancelled() {
       LogUtils.logDebug("CalculatorFragment", "initHistory onDismissCancelled: ");
   }

   @Override
   public void onDismissError() {
       LogUtils.logDebug("CalculatorFragment", "initHistory onDismissError: ");
   }

   @Override
   public void onDismissSucceeded() {
       LogUtils.logDebug("CalculatorFragment", "initHistory onDismissSucceeded: ");
       fragment.initHistoryLayout();
   }
}
