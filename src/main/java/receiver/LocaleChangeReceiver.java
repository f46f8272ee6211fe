package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.CalculatorUtils;
import app.util.LogUtils;

/**
 * On a language change the decimal and grouping separators that CalculatorUtils caches at class
 * load are computed again for the new locale.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the locale-change broadcast is handled. A null intent or any other action leaves
        // the cached separators as they are.
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        CalculatorUtils.localDot = CalculatorUtils.computeDecimalSeparator();
        CalculatorUtils.localComma = CalculatorUtils.computeGroupSeparator();
        LogUtils.logDebug(TAG, "locale changed, dot=" + CalculatorUtils.localDot
                + " comma=" + CalculatorUtils.localComma);
    }
}
