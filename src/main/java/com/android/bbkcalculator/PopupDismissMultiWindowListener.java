/*
 * Deferred action for the second tab icon: when the help popup closes, the calculator opens the
 * multi-window service.
 */
package com.android.bbkcalculator;

import android.widget.PopupWindow;

class PopupDismissMultiWindowListener implements PopupWindow.OnDismissListener {

    final Calculator calculator;

    PopupDismissMultiWindowListener(Calculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void onDismiss() {
        calculator.openMultiWindow();
    }
}
