package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.bbkcalculator.Calculator;

import app.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Screen on/off and unlock events for the calculator. A calculator shown over the lock screen
 * stops showing there once the screen turns off.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";
    /**
     * Held weakly so the registered receiver does not keep the calculator activity in memory.
     */
    private final WeakReference<Calculator> calculatorRef;

    public ScreenStateReceiver(Calculator calculator) {
        calculatorRef = new WeakReference<>(calculator);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is tolerated: the action stays null and matches nothing.
        String action = intent == null ? null : intent.getAction();
        LogUtils.logDebug(TAG, "onReceive action = " + action);
        Calculator calculator = calculatorRef.get();
        if (calculator == null || calculator.isFinishing()) {
            return;
        }
        // Only screen-off acts. Every other action is logged and ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            calculator.setShowWhenLocked(false);
        }
    }
}
