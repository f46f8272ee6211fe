/*
 * An abstract activity base that prepares each window before subclasses build their content.
 * onCreate checks for a freeform window, turns on window, dialog and popup blur when WindowBlur
 * allows it, applies the window style, and then installs an insets listener. On Android R and
 * later, that listener pads the decor view so content stays clear of the navigation bar. The
 * freeform check runs again on every configuration change.
 */
package app.base;

import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;

import com.torviria.core.utils.WindowBlur;

import java.util.Arrays;

import app.util.CalculatorUtils;
import app.util.LogUtils;
import app.util.StatusBarUtils;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "ExampleCalculator/BaseActivity";

    /**
     * Set DecorView padding with navigationBars height when the window insets changed.
     */
    protected void setupWindowInsets() {
        // The listener is installed only on API 30 and later, because WindowInsets.Type and Insets
        // are not available earlier. Older devices get no padding from this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                // Side padding depends on rotation and on the decor view's x position on screen.
                // With ROTATION_270 and x at 0, the navigation bar height goes on the left. With
                // ROTATION_90 and x above 0, it goes on the right. In every other case both sides
                // stay 0. The top is always 0.
                private void applyPadding(View view, Insets navigationBarInset) {
                    int paddingLeft = 0;
                    int paddingRight = 0;
                    int rotationValue = getWindowManager().getDefaultDisplay().getRotation();
                    int[] decorViewLocationInScreen = {0, 0};
                    view.getLocationOnScreen(decorViewLocationInScreen);
                    LogUtils.logDebug(TAG, "rotation " + rotationValue + " decorViewLocationInScreen0" + " " + Arrays.toString(decorViewLocationInScreen));
                    if (Surface.ROTATION_270 == rotationValue && decorViewLocationInScreen[0] == 0) {
                        // 横屏场景，系统导航显示在左侧
                        LogUtils.logDebug(TAG, "270 and left.");
                        paddingLeft = CalculatorUtils.getNavigationBarHeight();
                    } else if (Surface.ROTATION_90 == rotationValue && decorViewLocationInScreen[0] > 0) {
                        // 横屏场景，系统导航显示在右侧
                        LogUtils.logDebug(TAG, "90 and right");
                        paddingRight = CalculatorUtils.getNavigationBarHeight();
                    }
                    LogUtils.logDebug(TAG, "onApplyWindowInsets .paddingLeft=" + paddingLeft + " paddingRight=" + paddingRight + " navigationBarInset.bottom=" + (navigationBarInset == null ? "null" : navigationBarInset.bottom));
                    getWindow().getDecorView().setPadding(paddingLeft, 0, paddingRight, navigationBarInset == null ? 0 : navigationBarInset.bottom);
                }

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    LogUtils.logDebug(TAG, "set DecorView padding bottom navigationBars height.");
                    Insets navigationBarInset = insets.getInsets(WindowInsets.Type.navigationBars());
                    // The padding is posted to the decor view's queue, so the screen location and
                    // rotation are read after this insets dispatch returns, not during it.
                    getWindow().getDecorView().post(() -> applyPadding(v, navigationBarInset));
                    // The insets are passed unchanged to the view's default handling, so the
                    // listener only adds padding and leaves the normal insets processing in place.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CalculatorUtils.checkFreeformWindow(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalculatorUtils.checkFreeformWindow(this);
        LogUtils.logDebug(TAG, "onCreate.");
        // The three WindowBlur flags are set only when WindowBlur.canBlurWindow accepts this activity, before the window
        // style and insets listener are set up.
        if (WindowBlur.canBlurWindow(this)) {
            WindowBlur.setBlurEnabled(true);
            WindowBlur.setDialogBlurEnabled(true);
            WindowBlur.setPopupBlurEnabled(true);
        }
        StatusBarUtils.setWindowStyle(getWindow(), this);
        setupWindowInsets();
    }

}
