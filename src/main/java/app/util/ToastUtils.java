/*
 * Shows short toasts from the application context. The same Toast object is reused while the
 * message repeats, so repeated calls show that object again instead of making new ones.
 * cancelToast hides it and drops the reference so the next call builds afresh.
 */
package app.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.bbkcalculator.BBKCalculatorApplication;

public abstract class ToastUtils {
    private static Toast toast = null;
    private static String lastMessage = "";

    public static void showToast(String message) {
        if (toast == null || !TextUtils.equals(lastMessage, message)) {
            toast = Toast.makeText(BBKCalculatorApplication.getInstance(), message, Toast.LENGTH_SHORT);
            lastMessage = (message);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast == null) {
            return;
        }
        toast.cancel();
        toast = null;
    }

}
