/*
 * Runs the app's main screen. A tab bar switches it between a calculator fragment and an exchange
 * fragment. The screen inflates one of three layouts: a tabless one for multi-window or freeform
 * windows, a pad one for an expanded foldable, and a phone one otherwise. onCreate hands off to
 * initActivity, which styles the window, inflates the layout, wires the tabs in initView and
 * builds the fragments with initFragments or initUnNormalModeView; it also registers content
 * observers and receivers that onDestroy unregisters. The chosen tab is kept in the "tabIndex"
 * preference, and "is_first" keeps the exchange tab behind a permission dialog until it is
 * accepted. A weakly referencing Handler carries delayed layout rebuilds, orientation unlocks and
 * upgrade checks until onDestroy clears it.
 */
package com.android.bbkcalculator;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import callback.ToggleListener;
import helper.LifecycleHelper;
import app.net.NetUtils;
import receiver.LocaleChangeReceiver;
import receiver.ScreenStateReceiver;
import analytics.VcdUtils;
import app.tips.CalcDialog;
import app.tips.DialogViews;
import app.upgrade.UpgradeManager;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.IconUtils;
import app.util.LogUtils;
import app.util.MultiWindowUtils;
import app.util.ReflectUtils;
import app.util.SpUtils;
import app.util.StatusBarUtils;
import app.util.TalkBackUtils;

import com.android.bbkcalculator.exchange.ExchangeFragment;
import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.VTabLayoutWithIcon;
import com.torviria.widget.tabs.internal.BaseTabLayout;

import androidx.appcompat.content.res.AppCompatResources;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Gets ToggleListener callbacks from the application object, which initActivity registers at its
 * end and onDestroy clears; each onToggle is handled as a window focus change.
 */
public class Calculator extends BaseActivity implements ToggleListener {
    private static final String LOG_TAG = "Calculator";
    private static final String PREF_KEY_IS_FIRST_ENTER_CALCULATOR = "is_first_enter_calculator";

    /**
     * Root view of whichever layout initActivity or showFullScreenContentView inflated. In
     * landscape on an expanded foldable in a full window, applyInsetPadding gives it the top and
     * bottom system-window insets.
     */
    public RelativeLayout mRootLayout;
    private VTabLayout mTabLayout;
    private VTabLayoutWithIcon mTabLayoutWithIcon;
    private ExchangeFragment mExchangeFragment;
    private FragmentManager mFragmentManager;
    private CalculatorFragment mCalculatorFragment;
    /**
     * Process-wide copy of the multi-window state, written in initActivity and
     * onMultiWindowModeChanged. While true, tab wiring, scheme handling, auto-rotation and the
     * full-window rebuild are all skipped.
     */
    public static boolean sInMultiWindow;
    /**
     * initActivity sets it to true when it builds the full tabbed layout. It becomes false at the
     * start of every setCurrentFragment call, even calls that return early.
     */
    public static boolean isNormalLayout = true;
    /** Set by the calculator fragment while its keypad is the landscape (scientific) layout. */
    public static boolean isLandscapeLayout = false;
    /**
     * Cached result of CalculatorUtils.isTaskbarShown, taken at the end of initActivity and
     * refreshed by mTaskbarObserver.
     */
    public boolean mTaskbarShown;
    /**
     * Read from the launching intent. While true, the saved exchange tab is not restored; onResume
     * resets it, so only the first resume after a lock-screen launch is affected.
     */
    public boolean mIsFromKeyguard;
    private KeyguardManager mKeyguardManager;
    /**
     * True from onResume until onStop, not onPause; handleFocusChange saves tab and screen state
     * only while it is set.
     */
    private boolean mIsResumed;
    private Context mContext;
    /**
     * Display rotation captured in initActivity; it stays -1 until an instance has run that
     * method.
     */
    public static int sLastRotation = -1;
    /**
     * Delay in milliseconds before the layout is rebuilt after a multi-window change.
     */
    private static int sPostDelayMs = 50;
    private CalcDialog mPopupWindow;
    /**
     * Created in initActivity. scheduleAutoRotate posts it, and selecting the exchange tab removes
     * the pending post so the converter stays in portrait.
     */
    private OrientationUnlockRunnable mOrientationRunnable;
    /**
     * Updated only below Android R, from onTopResumedActivityChanged, and returned by
     * isForeground.
     */
    private boolean mForeground;
    public boolean mHasWindowFocus;

    private boolean mIsActive = false;
    public boolean mAllowRotation = false;
    /**
     * Orientation at initActivity time; analytics reporting is switched on only when the activity
     * starts in portrait.
     */
    private boolean mIsPortrait = true;
    /**
     * Together with mMaxHeight, holds the largest display width and height seen; updateMaxSize
     * only ever grows them.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    private MessageDialog mAlertTipDialog;
    private BroadcastReceiver mScreenStateReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver mLocaleReceiver = new LocaleChangeReceiver();
    /**
     * Set in onCreate when the default shared preferences hold the update key; on pads it stops
     * the popup tip from ever showing.
     */
    private boolean mIsCalculatorUpdate = false;
    /**
     * Whenever the watched system setting changes, stores the currently selected tab position
     * under "tabIndex", provided the tab bar exists.
     */
    private ContentObserver mNightModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (mTabLayout != null) {
                CalculatorUtils.saveIntPref(Calculator.this, "tabIndex", mTabLayout.getSelectedTabPosition());
            }
        }
    };
    // created before mHandler is assigned, so the observer gets no handler
    private RotationObserver mRotationObserver = new RotationObserver(this);
    private Handler mHandler = new CalculatorHandler(this);

    /**
     * Reacts to the accessibility setting. A value of 1 hides the second icon outright; any other
     * value lets showOrHideSecondIcon re-show it when its conditions hold.
     */
    private final ContentObserver mAccessibilityObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            LogUtils.logDebug(LOG_TAG, "ContentObserver: onchange: " + result);

            if (mTabLayoutWithIcon != null) {
                if (result == 1) {
                    mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
                } else {
                    if (mTabLayout != null) {
                        showOrHideSecondIcon();
                    }
                }
            }

        }
    };

    /**
     * Can only make the second icon visible, never hide it. It needs smart multi-window support,
     * the calculator tab (position 0) selected, and either an expanded foldable or portrait
     * orientation. Callers must make sure mTabLayout is non-null.
     */
    private void showOrHideSecondIcon() {
        if (CalculatorUtils.isSmartMultiWindowSupported(mContext)
                && mTabLayout.getSelectedTabPosition() == 0 && (CalculatorUtils.isFoldableExpanded(mContext)
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            mTabLayoutWithIcon.setSecondIconVisible(View.VISIBLE);
        }
    }

    /**
     * Keeps mTaskbarShown current when the taskbar setting changes and lets an added exchange
     * fragment recompute its margins.
     */
    private ContentObserver mTaskbarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.logDebug(LOG_TAG, "Taskbar ContentObserver: onchange: " + selfChange);
            mTaskbarShown = CalculatorUtils.isTaskbarShown(mContext);
            if (mExchangeFragment != null && mExchangeFragment.isAdded()) {
                mExchangeFragment.adjustLayoutMargins();
            }
        }
    };
    /**
     * Re-evaluates the second icon whenever the multi-task setting changes, the same way onResume
     * does.
     */
    private ContentObserver mMultiTaskObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.logDebug(LOG_TAG, "MultiTaskMode ContentObserver: onchange: " + selfChange);
            updateSecondIcon();
        }
    };


    /**
     * Order matters here. The freeform check must come before every read of
     * CalculatorUtils.isFreeformWindow, and setContentView must come before the view lookups in
     * initView. initView must come before initFragments, which selects tabs on mTabLayout.
     * mOrientationRunnable is created only here, and scheduleAutoRotate relies on it.
     */
    private void initActivity() {
        final Intent intent = getIntent();
        try {
            // If reading the extra fails, the failure is logged and mIsFromKeyguard stays false.
            mIsFromKeyguard = intent.getBooleanExtra("isFromKeyguard", false);
        } catch (ActivityNotFoundException anfe) {
            LogUtils.logError(LOG_TAG, "get isFromKeyguard error : " + anfe.getMessage());
        }
        if (mIsFromKeyguard) {
            // Lets the activity appear above the lock screen when the intent says it was launched
            // from the keyguard.
            setShowWhenLocked(true);
        }

        mKeyguardManager = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        CalculatorUtils.checkFreeformWindow(this);
        LogUtils.logDebug(LOG_TAG, "onCreate()  isFromKeyguard: " + mIsFromKeyguard + " mIsFromFreeForm: "
                + CalculatorUtils.isFreeformWindow + " isKeyguardLocked: "
                + mKeyguardManager.isKeyguardLocked());

        // A freeform window opened from the keyguard while the device is still locked is taken out
        // of freeform mode.
        if (mIsFromKeyguard && CalculatorUtils.isFreeformWindow
                && mKeyguardManager.isKeyguardLocked()) {
            MultiWindowUtils.exitFreeformWindowMode(this);
        }
        setupWindowStyle();
        CalculatorUtils.loadFilletLevel();
        // The real display size seeds mMaxWidth and mMaxHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        updateMaxSize(dm.widthPixels, dm.heightPixels);
        sInMultiWindow = isInMultiWindowMode();
        sLastRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Full windows keep the soft keyboard from taking focus; freeform windows are pinned to
        // portrait instead.
        if (!CalculatorUtils.isFreeformWindow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LogUtils.logDebug(LOG_TAG, "onCreate: isInMultiWindowMode "
                + sInMultiWindow + ", IS_WINDOW_MODE_FREE_FORM : "
                + CalculatorUtils.isFreeformWindow);
        mIsPortrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;


        // Any multi-window or freeform window gets the tabless layout. Otherwise an expanded
        // foldable gets the pad layout and everything else gets the phone layout.
        if (sInMultiWindow || CalculatorUtils.isFreeformWindow) {
            // multi window mode or freeform window mode.
            setContentView(R.layout.activity_calculator_multi_window);
        } else {
            if (CalculatorUtils.isFoldableExpanded(mContext)) {
                setContentView(R.layout.activity_calculator_main_pad);
            } else {
                setContentView(R.layout.activity_calculator_main);
            }
        }
        VcdUtils.setReportEnabled(mIsPortrait);
        mIsActive = true;
        initView();
        final ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // Watches the auto-rotate setting, including descendant URIs, through the application's
        // resolver; onDestroy unregisters it through that same resolver.
        contentResolver.registerContentObserver(uri, true, mRotationObserver);
        // Multi-window and freeform get only a calculator fragment; full windows get both
        // fragments with the saved tab applied.
        if (sInMultiWindow || CalculatorUtils.isFreeformWindow) { // multi window mode or freeform window mode
            initUnNormalModeView();
        } else {
            isNormalLayout = true;
            initFragments();
        }
        mOrientationRunnable = new OrientationUnlockRunnable(this);
        // These four observers are registered with the activity's resolver, and onDestroy
        // unregisters each of them.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), false, mNightModeObserver);

        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), false,
                mAccessibilityObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                        "pref_task_bar_show_for_others"),
                false, mTaskbarObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                        "vivo_multi_task_mode"),
                false, mMultiTaskObserver);

        registerLocaleReceiver();
        registerScreenReceiver();
        // Once the first-run flag is cleared, this can schedule the Wi-Fi upgrade check.
        reportFirstEnter();
        mTaskbarShown = CalculatorUtils.isTaskbarShown(mContext);
        BBKCalculatorApplication.getInstance().setListener(this);
    }

    /**
     * Index 0 shows the calculator fragment; any other index shows the exchange fragment. Pending
     * transactions run first so getFragments reflects committed adds. The method returns unchanged
     * when nothing is attached yet or the target is already visible. Otherwise it adds the target
     * if needed, hides the other fragment, shows the target and pushes a back-stack entry.
     * commitAllowingStateLoss lets the switch commit even after state has been saved.
     */
    private void setCurrentFragment(int index) {
        // Cleared even when the method returns early below.
        isNormalLayout = false;
        mFragmentManager.executePendingTransactions();
        final int fragmentSize = mFragmentManager.getFragments().size();
        LogUtils.logDebug(LOG_TAG, "setCurrentFragment index =" + index + ", mCalculatorFragment =" + mCalculatorFragment + ", size=" + fragmentSize);
        if (fragmentSize == 0) {
            return;
        }
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (index == 0) {
            mCalculatorFragment = getCalculatorFragment();
            if (mCalculatorFragment != null && mCalculatorFragment.isVisible() && mCalculatorFragment.isAdded()) {
                return;
            }
            if (mCalculatorFragment == null) {
                mCalculatorFragment = new CalculatorFragment();
                fragmentTransaction.add(R.id.main_fragment, mCalculatorFragment, "calculator");
            } else if (!mCalculatorFragment.isAdded()) {
                fragmentTransaction.add(R.id.main_fragment, mCalculatorFragment, "calculator");
            }
            // getExchangeFragment can return null on pads, so hiding is guarded.
            mExchangeFragment = getExchangeFragment();
            if (mExchangeFragment != null && mExchangeFragment.isAdded()) {
                fragmentTransaction.hide(mExchangeFragment);
            }
            fragmentTransaction.show(mCalculatorFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            mExchangeFragment = getExchangeFragment();
            LogUtils.logDebug(LOG_TAG, "setCurrentFragment mExchangeFragment =" + mExchangeFragment);
            if (mExchangeFragment != null && mExchangeFragment.isVisible() && mExchangeFragment.isAdded()) {
                return;
            }
            if (mExchangeFragment == null) {
                mExchangeFragment = new ExchangeFragment();
                fragmentTransaction.add(R.id.main_fragment, mExchangeFragment, "exchange");
            } else if (!mExchangeFragment.isAdded()) {
                fragmentTransaction.add(R.id.main_fragment, mExchangeFragment, "exchange");
            }
            mCalculatorFragment = getCalculatorFragment();
            if (mCalculatorFragment != null && mCalculatorFragment.isAdded()) {
                fragmentTransaction.hide(mCalculatorFragment);
            }
            fragmentTransaction.show(mExchangeFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Keeps the maximum of each dimension separately; for example, 1080x2400 followed by 2400x1080
     * leaves 2400x2400.
     */
    private void updateMaxSize(int width, int height) {
        if (width > mMaxWidth) {
            mMaxWidth = width;
        }
        if (height > mMaxHeight) {
            mMaxHeight = height;
        }
    }


    /**
     * The status bar text colour is set first for every non-freeform window. Portrait rotations (0
     * and 180) clear FLAG_FULLSCREEN. Landscape rotations in a full, non-freeform window on a
     * non-expanded screen draw edge to edge and, outside multi-window, hide the system bars;
     * freeform and expanded-foldable landscape windows keep their decorations.
     */
    private void adjustWindowForRotation() {
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();

        if (!CalculatorUtils.isFreeformWindow) {
            StatusBarUtils.setStatusBarTextColor(getWindow());
        }
        if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
            LogUtils.logDebug(LOG_TAG, "ROTATION_0/180 , clearFlags FLAG_FULLSCREEN");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            LogUtils.logDebug(LOG_TAG, "ROTATION_90/270 , FLAG_FULLSCREEN : " + CalculatorUtils.isFreeformWindow);
            if (!CalculatorUtils.isFreeformWindow && !CalculatorUtils.isFoldableExpanded(mContext)) {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                if (!sInMultiWindow) {
                    WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                    if (controller != null) {
                        controller.hide(WindowInsetsCompat.Type.systemBars());
                        controller.setSystemBarsBehavior(2);
                    }
                }
            }

        }
    }

    /**
     * The dialog does not dismiss on button click. Each handler and the cancel listener dismiss it
     * themselves, only while it is showing and the activity is alive, and log any exception.
     * Accepting clears "is_first", starts the upgrade helper and moves to the exchange tab;
     * declining or cancelling returns to the calculator tab and unlocks orientation.
     */
    private void showPermissionDialog() {
        LogUtils.logDebug(LOG_TAG, "showDialogRequestPermission.");
        mAlertTipDialog = new com.torviria.widget.dialog.MessageDialogBuilder(this, DialogInterface.BUTTON_NEGATIVE).setIcon(R.drawable.vd_setting)
                .setMessage(getResources().getString(DeviceUtils.isPadMode() ? R.string.permission_setting_hint1_v14 : R.string.permission_setting_hint1))
                .setPositiveButton(getResources().getString(R.string.hint_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing this flag is what lets later exchange-tab selections, resumes
                        // and scheme intents skip the dialog.
                        SpUtils.putBoolean("is_first", false);
                        UpgradeManager.getInstance().initUpgradeHelper();
                        mTabLayout.setSelectTab(1);
                        setCurrentFragment(1);
                        // Relies on setCurrentFragment(1) having assigned mExchangeFragment.
                        mExchangeFragment.initState();
                        CalculatorUtils.saveIntPref(Calculator.this, "tabIndex", mTabLayout.getSelectedTabPosition());
                        if (mTabLayoutWithIcon != null) {
                            mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
                        }
                        try {
                            if (mAlertTipDialog.isShowing()
                                    && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                                mAlertTipDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            LogUtils.logError(LOG_TAG, "mAlertTipDialog.dismiss exception1 : " + ex.getMessage());
                        }
                    }
                })

                .setNegativeButton(getResources().getString(R.string.hint_not_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the portrait lock applied when the exchange tab was selected or a
                        // scheme intent arrived.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        setCurrentFragment(0);
                        mTabLayout.getTabAt(0).select();
                        try {
                            if (mAlertTipDialog.isShowing()
                                    && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                                mAlertTipDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            LogUtils.logError(LOG_TAG, "mAlertTipDialog.dismiss exception2 : " + ex.getMessage());
                        }
                    }
                }).create();
        mAlertTipDialog.setDismissOnButtonClick(false);
        // Touches outside the dialog are ignored, so a cancel can only come from back, and it is
        // handled like the negative button.
        mAlertTipDialog.setCanceledOnTouchOutside(false);
        mAlertTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mTabLayout.getTabAt(0).select();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                setCurrentFragment(0);
                try {
                    if (mAlertTipDialog.isShowing()
                            && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {
                        mAlertTipDialog.dismiss();
                    }
                } catch (Exception ex) {
                    LogUtils.logError(LOG_TAG, "mAlertTipDialog.dismiss exception3 : " + ex.getMessage());
                }
            }
        });
        try {
            // Shows the dialog only when it is not already showing and the activity is neither
            // destroyed nor finishing.
            if (!mAlertTipDialog.isShowing() && !Calculator.this.isDestroyed() && !Calculator.this.isFinishing()) {

                mAlertTipDialog.show();
                // With system colours on, the positive button follows them; otherwise it gets a
                // fixed text and stroke colour.
                if (BBKCalculatorApplication.useSystemColor) {
                    mAlertTipDialog.getButton(DialogInterface.BUTTON_POSITIVE).setFollowColor(true);
                } else {
                    mAlertTipDialog.getButton(DialogInterface.BUTTON_POSITIVE).setFollowColor(false);
                    mAlertTipDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getColor(R.color.button_water_color));
                    mAlertTipDialog.getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(mContext.getColor(R.color.button_water_color));
                }
                if (TalkBackUtils.isTalkBackEnabled()) {
                    // Gives TalkBack a window title to announce.
                    mAlertTipDialog.getWindow().setTitle(mContext.getString(R.string.please_cautions));
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, "mAlertTipDialog Exception " + e);
        }
        ReflectUtils.setNightMode(mAlertTipDialog.getDecorView(), 0);
    }

    /**
     * Called from every onResume to reapply the saved tab to the fragments built earlier. It does
     * nothing in freeform or multi-window, where only the calculator fragment exists. The exchange
     * fragment is shown only when the saved tab is 1, "is_first" is cleared and the launch did not
     * come from the keyguard, the same rule initFragments uses. Any exception from the transaction
     * is logged, not rethrown.
     */
    private void showFragment() {
        LogUtils.logDebug(LOG_TAG, "showFragment mIsFromFreeForm=" + CalculatorUtils.isFreeformWindow
                + " IS_MULTI_WINDOW_MODE=" + sInMultiWindow);
        if (CalculatorUtils.isFreeformWindow || sInMultiWindow) {
            return;
        }
        try {
            final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (1 == CalculatorUtils.getIntPref(this, "tabIndex")
                    && !SpUtils.getBooleanWithDefault("is_first", true)
                    && !mIsFromKeyguard) {
                fragmentTransaction.hide(mCalculatorFragment);
                LogUtils.logDebug(LOG_TAG, "initFragment show(mExchangeFragment)");
                fragmentTransaction.show(mExchangeFragment);
                if (mTabLayout != null) {
                    mTabLayout.getTabAt(1).select();
                }
            } else {
                fragmentTransaction.hide(mExchangeFragment);
                LogUtils.logDebug(LOG_TAG, "initFragment show(mCalculatorFragment)");
                fragmentTransaction.show(mCalculatorFragment);
                if (mTabLayout != null) {
                    mTabLayout.getTabAt(0).select();
                }
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            LogUtils.logDebug(LOG_TAG, "commitAllowingStateLoss size=" + mFragmentManager.getFragments().size());
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "showFragment error! " + e);
        }
    }

    /**
     * Does nothing once onDestroy has nulled mHandler; otherwise the layout rebuild runs
     * sPostDelayMs (50 ms) later.
     */
    private void postShowFullScreenContent() {
        if (mHandler == null) {
            return;
        }
        mHandler.postDelayed(() -> Calculator.this.showFullScreenContentView(), sPostDelayMs);
    }

    /**
     * Also reached from KeyguardSettingsCallback once the lock screen is dismissed. Request code 2
     * is stored in preferences as well as passed to startActivityForResult.
     */
    final void startSettingActivity() {
        LogUtils.logDebug(LOG_TAG, "start setting activity: ");
        final Intent intent = new Intent(this, CalculatorSettingActivity.class);
        try {
            SpUtils.putInt("REQUEST_CODE", 2);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException anfe) {
            LogUtils.logError(LOG_TAG, anfe.getMessage());
        }
    }

    /**
     * Both receivers were registered through CalculatorUtils.registerReceiverCompat and are
     * removed through its matching helper.
     */
    private void unregisterReceivers() {
        if (mLocaleReceiver != null) {
            CalculatorUtils.unregisterReceiverSafely(this, mLocaleReceiver);
        }
        if (mScreenStateReceiver != null) {
            CalculatorUtils.unregisterReceiverSafely(this, mScreenStateReceiver);
        }
    }

    /**
     * Posts mOrientationRunnable after delayMills only when auto-rotate is on and the application
     * is in split mode, and never in multi-window. onResume passes 3000 ms on the calculator tab,
     * and selecting the exchange tab removes the pending post.
     */
    private void scheduleAutoRotate(int delayMills) {
        if (sInMultiWindow) {
            return;
        }
        final int autoRotateFlag = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotateFlag == 1 && BBKCalculatorApplication.isSplitMode()) {
            mHandler.postDelayed(mOrientationRunnable, delayMills);
        }
    }

    /**
     * Names this activity by its fixed class name plus the package name; openMultiWindow hands
     * these extras to the external multi-window service.
     */
    private Bundle buildMultiWindowBundle() {
        final String CALCULATOR_CLASSNAME = "com.android.bbkcalculator.Calculator";
        final ComponentName cName = new ComponentName(getPackageName(), CALCULATOR_CLASSNAME);
        final Bundle bundle = new Bundle();
        bundle.putString("source_package_name", this.getPackageName());
        bundle.putParcelable("component_name", cName);
        bundle.putInt("mirror_type", 0);
        return bundle;
    }

    /**
     * Below Android R, the top-resumed state doubles as the foreground flag. In multi-window,
     * every change, gained or lost, clears the calculator's pending keys and the exchange history.
     */
    @Override
    public void onTopResumedActivityChanged(boolean resume) {
        super.onTopResumedActivityChanged(resume);
        LogUtils.logDebug(LOG_TAG, "onTopResumedActivityChanged:" + resume);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mForeground = resume;
        }

        if (sInMultiWindow) {
            if (mCalculatorFragment != null) {
                mCalculatorFragment.clearPendingKeys();
            }
            if (mExchangeFragment != null) {
                mExchangeFragment.clearHistory();
            }
        }
    }


    /**
     * Acts only when the intent carries a data URI and the window is full, not freeform or
     * multi-window; it locks the screen to portrait first. On first run the calculator tab is
     * selected and the permission dialog is shown. Otherwise the exchange tab opens and the intent
     * goes to the exchange fragment. Called from onCreate and from onNewIntent after setIntent.
     */
    private void handleSchemeIntent() {
        LogUtils.logDebug(LOG_TAG, "handleScheme");
        if (getIntent().getData() != null && !CalculatorUtils.isFreeformWindow && !sInMultiWindow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (SpUtils.getBooleanWithDefault("is_first", true)) {
                mTabLayout.selectTab(0, false);
                showPermissionDialog();
            } else {

                CalculatorUtils.saveIntPref(this, "tabIndex", mTabLayout.getSelectedTabPosition());
                mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
                mTabLayout.setSelectTab(1);
                setCurrentFragment(1);
                if (getExchangeFragment() != null) {
                    getExchangeFragment().handleIncomingIntent(getIntent());
                }
            }
        }
    }

    /**
     * Runs on each resume and each multi-task change, and does nothing until the tab bar and its
     * second icon exist. The icon is hidden without smart multi-window support or with TalkBack
     * on. Otherwise it is shown with one of two drawables chosen by multi-task mode, and the popup
     * tip is posted 100 ms later when shouldShowPopupTip allows it.
     */
    private void updateSecondIcon() {
        boolean isMultiTask = CalculatorUtils.isMultiTaskMode(this);
        if (mTabLayoutWithIcon != null && mTabLayoutWithIcon.getSecondIconView() != null) {

            if (!CalculatorUtils.isSmartMultiWindowSupported(mContext) || TalkBackUtils.isTalkBackEnabled()) {
                mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
            } else {
                mTabLayoutWithIcon.setSecondIconVisible(View.VISIBLE);
                if (isMultiTask) {
                    // multi task is checked
                    mTabLayoutWithIcon.getSecondIconView().setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.vd_minitx));
                } else {
                    // multi task is not checked
                    mTabLayoutWithIcon.getSecondIconView().setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.vd_minitxtx));
                }
                if (shouldShowPopupTip()) {
                    mHandler.postDelayed(() -> showPopupTip(), 100);
                }
            }
        }
    }


    /**
     * Rebuilds the full-window fragments. Tagged fragments are removed in the same transaction
     * that adds the new ones, and the whole back stack is popped before that transaction commits.
     * The calculator fragment is always a fresh instance. The exchange fragment is reused or
     * created, except on pads, where it can stay null. The show/hide choice matches showFragment.
     */
    private void initFragments() {
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mCalculatorFragment = getCalculatorFragment();
        mExchangeFragment = getExchangeFragment();

        if (mCalculatorFragment != null) {
            fragmentTransaction.remove(mCalculatorFragment);
            mCalculatorFragment = null;
        }

        if (mExchangeFragment != null) {
            fragmentTransaction.remove(mExchangeFragment);
        }


        // Popping after onSaveInstanceState throws; that case is only logged and the rebuild
        // continues.
        try {
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, "Can not perform popBackStackImmediate after onSaveInstanceState!");
        }
        final int size = mFragmentManager.getFragments().size();
        LogUtils.logDebug(LOG_TAG, "initFragment  fragmentManager.getFragments().size()=" + size);
        final int tabIndex = CalculatorUtils.getIntPref(Calculator.this, "tabIndex");
        LogUtils.logDebug(LOG_TAG, "initFragment tabIndex =" + tabIndex);
        LogUtils.logDebug(LOG_TAG, "initFragment mExchangeFragment =" + mExchangeFragment);
        if (mCalculatorFragment == null) {
            mCalculatorFragment = new CalculatorFragment();
        }
        if (!mCalculatorFragment.isAdded()) {
            fragmentTransaction.add(R.id.main_fragment, mCalculatorFragment, "calculator");
        }

        if (mExchangeFragment == null && !DeviceUtils.isPadMode()) {
            mExchangeFragment = new ExchangeFragment();
        }

        if (mExchangeFragment != null) {
            if (!mExchangeFragment.isAdded()) {
                fragmentTransaction.add(R.id.main_fragment, mExchangeFragment, "exchange");
            }
        }
        // Same rule as showFragment: saved tab 1, "is_first" cleared, and not launched from the
        // keyguard.
        if (tabIndex == 1 && !SpUtils.getBooleanWithDefault("is_first", true)
                && !mIsFromKeyguard) {
            fragmentTransaction.hide(mCalculatorFragment);
            LogUtils.logDebug(LOG_TAG, "initFragment show(mExchangeFragment)");
            fragmentTransaction.show(mExchangeFragment);
            if (mTabLayout != null) {
                mTabLayout.getTabAt(1).select();
            }
        } else {
            // On pads nothing is hidden or shown here and no tab is selected.
            if (!DeviceUtils.isPadMode()) {
                fragmentTransaction.hide(mExchangeFragment);
                LogUtils.logDebug(LOG_TAG, "initFragment show(mCalculatorFragment)");
                fragmentTransaction.show(mCalculatorFragment);
                if (mTabLayout != null && !DeviceUtils.isPadMode()) {
                    mTabLayout.getTabAt(0).select();
                }
            }
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        LogUtils.logDebug(LOG_TAG, "commitAllowingStateLoss size=" + mFragmentManager.getFragments().size());
    }

    /**
     * The soft keyboard stays hidden in every window; full windows also draw white status and
     * navigation bar backgrounds.
     */
    private void setupWindowStyle() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (!CalculatorUtils.isFreeformWindow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Hides the tab bar in landscape unless the screen is an expanded foldable; this method never
     * makes it visible again.
     */
    private void updateTabVisibility() {
        if (mTabLayoutWithIcon != null && !CalculatorUtils.isFoldableExpanded(mContext)
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            mTabLayoutWithIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only full windows get tabs; in multi-window or freeform this just finds the root layout. The
     * first icon opens settings and the second requests multi-window. Two tabs are added unless in
     * pad mode. The first selection comes from preferences, and the listener added afterwards
     * handles every later selection.
     */
    private void initView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.activity_calculator_main);
        if (!sInMultiWindow && !CalculatorUtils.isFreeformWindow) {
            mTabLayoutWithIcon = (VTabLayoutWithIcon) findViewById(R.id.view_tab_layout);
            updateTabVisibility();
            if (mTabLayoutWithIcon != null) {
                mTabLayoutWithIcon.setBackground(null);
                mTabLayoutWithIcon.getFirstIconView().setBackground(null);
                mTabLayoutWithIcon.getSecondIconView().setBackground(null);
                mTabLayoutWithIcon.setFirstIcon(R.drawable.vd_set, getString(R.string.setting_tts));
                IconUtils.applyIconStyleWithColor(mTabLayoutWithIcon.getFirstIconView(),
                        1060927,
                        R.drawable.vd_set, getColor(R.color.icon_color));
                mTabLayoutWithIcon.setFirstIconListener(this::onSettingsIconClick);
                mTabLayoutWithIcon.setSecondIcon(R.drawable.vd_minitxtx, getString(R.string.kaiqifenping));
                IconUtils.applyIconStyleWithColor(
                        mTabLayoutWithIcon.getSecondIconView(),
                        1060976,
                        R.drawable.vd_minitxtx, getColor(R.color.icon_color));
                mTabLayoutWithIcon.setSecondIconListener(this::onExchangeIconClick);

                mTabLayout = mTabLayoutWithIcon.getVTabLayout();
            }

            // Non-null only when the icon tab layout was found above.
            if (mTabLayout != null) {
                mTabLayout.setMoveType(1);
                mTabLayout.setIndicatorColor(getColor(R.color.vigour_highlight_indicator_line));
                mTabLayout.setFollowSystemColor(true);
                mTabLayout.setScroll(false);
                mTabLayout.setBackgroundColorResId(R.color.white);
                ReflectUtils.setNightMode(mTabLayout, 0);
                mTabLayoutWithIcon.getVTabLayout().setDividerAlpha(0f);
                // Pads get no tabs, and the strip is hidden from accessibility services.
                if (!DeviceUtils.isPadMode()) {
                    mTabLayout.addTab(mContext.getString(R.string.calculator_upper), false);
                    mTabLayout.addTab(mContext.getString(R.string.huanju), false);
                } else {
                    mTabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                // the saved tab index is reset when the pad state changed since it was stored
                int tabIndex;
                // saveTabIndex stores ScreenAsPad as the inverse of the expanded state, so this
                // branch runs when the fold state has not changed since that save. Example: a save
                // while folded stores true; folded here again, true differs from false, so
                // TAB_INDEX is used, reset to 0, and ScreenAsPad becomes false. The next call
                // without a new save reads "tabIndex" instead.
                if (!sInMultiWindow && SpUtils.getBooleanWithDefault("ScreenAsPad", false) != CalculatorUtils.isFoldableExpanded(mContext)) {
                    tabIndex = SpUtils.getInt("TAB_INDEX", 0);
                    LogUtils.logDebug(LOG_TAG, "initView:tabIndex ==  " + tabIndex);
                    SpUtils.putInt("TAB_INDEX", 0);
                    SpUtils.putBoolean("ScreenAsPad", CalculatorUtils.isFoldableExpanded(mContext));
                } else {
                    tabIndex = CalculatorUtils.getIntPref(this, "tabIndex");
                }

                // Starting on the exchange tab before the first run is accepted shows the
                // permission dialog at once.
                if (1 == tabIndex) {
                    mTabLayout.selectTab(1, false);
                    if (SpUtils.getBooleanWithDefault("is_first", true)) {
                        showPermissionDialog();
                    }
                } else {
                    mTabLayout.selectTab(0, false);
                }
                mTabLayout.addTabSelectedListener(new BaseTabLayout.TabSelectedListener() {
                    @Override
                    public void onTabReselected(BaseTabLayout.TabItem tab) {

                    }

                    @Override
                    public void onTabSelected(BaseTabLayout.TabItem tab) {
                        // Exchange tab: cancels the pending orientation unlock and locks portrait.
                        // Before first-run acceptance only the dialog appears, and the fragment
                        // stays as it is until the user accepts. After acceptance the fragment
                        // switches, the second icon hides and the position is saved.
                        if (tab.getPosition() == 1) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mOrientationRunnable);
                            }
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            if (SpUtils.getBooleanWithDefault("is_first", true)) {
                                showPermissionDialog();
                            } else {
                                setCurrentFragment(1);
                                mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
                                CalculatorUtils.saveIntPref(Calculator.this, "tabIndex", mTabLayout.getSelectedTabPosition());
                            }
                            VcdUtils.writeButtonData(17);
                        } else {
                            // Calculator tab: unlocks orientation, switches the fragment and
                            // reports pending exchange info. The second icon is shown again when
                            // supported and not hidden by CalculatorUtils.shouldHideSecondIcon.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            setCurrentFragment(0);
                            VcdUtils.writeButtonData(16);
                            if (mExchangeFragment != null) {
                                mExchangeFragment.reportExchangeInfoIfNeeded();
                            }
                            if (CalculatorUtils.isSmartMultiWindowSupported(mContext) && !CalculatorUtils.shouldHideSecondIcon(mContext)) {
                                mTabLayoutWithIcon.setSecondIconVisible(View.VISIBLE);
                            }
                            CalculatorUtils.saveIntPref(Calculator.this, "tabIndex", mTabLayout.getSelectedTabPosition());
                        }
                    }

                    @Override
                    public void onTabUnselected(BaseTabLayout.TabItem tab) {

                    }
                });
            }

            // At large display density the tab bar uses a taller height from resources.
            if (null != mTabLayoutWithIcon && CalculatorUtils.isLargeDensity(mContext)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabLayoutWithIcon.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen.calculator_main_bottom_navigation_tabs_layout_height);
                mTabLayoutWithIcon.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Marks the tip as shown, so shouldShowPopupTip returns false from then on.
     */
    private void showPopupTip() {
        showMoreMenu();
        SpUtils.putBoolean("popup_tip_showed", true);
    }

    /**
     * While locked, the keyguard is dismissed first, and KeyguardSettingsCallback opens settings
     * if that succeeds.
     */
    private void onSettingsIconClick(View view) {
        if (mKeyguardManager.isKeyguardLocked()) {
            LogUtils.logDebug(LOG_TAG, "requestDismissKeyguard");
            mKeyguardManager.requestDismissKeyguard(this, new KeyguardSettingsCallback(this));
        } else {
            startSettingActivity();
        }
    }

    /**
     * In multi-task mode only a toast appears. While locked, multi-window opens after keyguard
     * dismissal succeeds. If the help popup is showing, opening waits for its dismissal rather
     * than closing it.
     */
    private void onExchangeIconClick(View view) {
        VcdUtils.reportStartup();
        if (CalculatorUtils.isMultiTaskMode(this)) {
            CalculatorUtils.showToast(mContext, R.string.multiwindow_fold_toast);
            return;
        }

        if (mKeyguardManager.isKeyguardLocked()) {
            LogUtils.logDebug(LOG_TAG, "requestDismissKeyguard");
            mKeyguardManager.requestDismissKeyguard(this, new KeyguardMultiWindowCallback(this));
        } else {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.setOnDismissListener(new PopupDismissMultiWindowListener(this));
            } else {
                openMultiWindow();
            }
        }
    }

    /**
     * Click handler for the popup's single item.
     */
    private void dismissPopup(View view) {
        mPopupWindow.dismiss();
    }

    /**
     * Called after a multi-window change. It rebuilds the full-window layout only when the
     * activity is back in a single full window.
     */
    private void showFullScreenContentView() {
        LogUtils.logDebug(LOG_TAG, "showFullScreenContentView,mForeground:" + mForeground
                + ",isInMultiWindowMode:" + sInMultiWindow);
        if (sInMultiWindow || CalculatorUtils.isFreeformWindow) {
            return;
        }
        // Layout, tabs and fragments are rebuilt from scratch; orientation is unlocked only when
        // the saved tab is the calculator.
        if (CalculatorUtils.isFoldableExpanded(mContext)) {
            setContentView(R.layout.activity_calculator_main_pad);
        } else {
            setContentView(R.layout.activity_calculator_main);
        }
        int tabIndex = CalculatorUtils.getIntPref(mContext, "tabIndex");
        if (0 == tabIndex) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        initView();
        initFragments();
    }

    /**
     * The checks run in order. Pads after an update never show the tip, and non-pads must be a
     * newer product. Unless the fold screen acts as a pad, the screen must be portrait with no
     * permission dialog showing. Finally the tip shows only once; for example, a newer phone in
     * portrait, with no dialog and no "popup_tip_showed" flag, returns true.
     */
    private boolean shouldShowPopupTip() {
        if (DeviceUtils.isPadMode() && mIsCalculatorUpdate) {
            return false;
        }
        if (!DeviceUtils.isPadMode() && !DeviceUtils.isNewerProduct()) {
            return false;
        }
        if (!DeviceUtils.isFoldScreenAsPad()) {
            if (!CalculatorUtils.isPortrait(mContext)) {
                return false;
            }
            if (mAlertTipDialog != null && mAlertTipDialog.isShowing()) {
                return false;
            }
        }
        return !SpUtils.getBooleanWithDefault("popup_tip_showed", false);
    }

    /**
     * Starts the external multi-window manager service with the bundle from
     * buildMultiWindowBundle. Reached from the second icon, KeyguardMultiWindowCallback and
     * PopupDismissMultiWindowListener.
     */
    final void openMultiWindow() {
        LogUtils.logDebug(LOG_TAG, "openMultiWindow: ");
        final Bundle bundle = buildMultiWindowBundle();
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.smartmultiwindow",
                "com.vivo.smartmultiwindow.services.ManagerStateService"));
        intent.putExtras(bundle);
        getApplicationContext().startService(intent);
    }


    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        CalculatorUtils.registerReceiverCompat(this, mLocaleReceiver, intentFilter, true);
    }

    /**
     * Listens for screen-on, screen-off and user-present broadcasts; unregisterReceivers removes
     * it in onDestroy.
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        CalculatorUtils.registerReceiverCompat(this, mScreenStateReceiver, filter, true);
    }

    /**
     * Runs on every onStop, but reports the button-tone switch only when the stored day differs
     * from CalculatorUtils.getCurrentDate. It then stores the new day, so at most one report goes
     * out per day.
     */
    private void reportStatusIfNeeded() {
        String lastReportDay = SpUtils.getString("preferences_report_day", "");
        String currentReportDay = CalculatorUtils.getCurrentDate();
        LogUtils.logDebug(LOG_TAG, "reportStatusIfNeeded,lastReportDay:" + lastReportDay
                + ",currentReportDay:" + currentReportDay);
        if (!TextUtils.equals(lastReportDay, currentReportDay)) {
            //report once one day
            VcdUtils.reportSoundSwitchStatus
                    (SpUtils.getBooleanWithDefault("preferences_button_tone", false));
            SpUtils.putString("preferences_report_day", currentReportDay);
        }

    }

    /**
     * Stores ScreenAsPad inverted from the current expanded state, plus the selected tab (0 when
     * there is no tab bar); the comparison in initView relies on this inversion.
     */
    public void saveTabIndex() {
        SpUtils.putBoolean("ScreenAsPad", !CalculatorUtils.isFoldableExpanded(mContext));
        if (mTabLayout != null) {
            SpUtils.putInt("TAB_INDEX", mTabLayout.getSelectedTabPosition());
        } else {
            SpUtils.putInt("TAB_INDEX", 0);
        }
    }

    /**
     * Entry point for onToggle. Records focus and sets TalkBack's focus-changing flag, which
     * onResume clears 500 ms after resuming. With focus while resumed, it saves tab and screen
     * state. Unless the exchange fragment is visible, TalkBack users in a full window hear the
     * current orientation announced.
     */
    public void handleFocusChange(boolean hasFocus) {
        mHasWindowFocus = hasFocus;
        TalkBackUtils.focusChanging = true;

        if (hasFocus && mIsResumed) {
            if (null != mTabLayout) {
                saveTabIndex();
            }
            if (null != mCalculatorFragment) {
                mCalculatorFragment.saveScreenDevice();
            }
        }

        if (mExchangeFragment != null && mExchangeFragment.isVisible()) {
            return;
        }
        if (TalkBackUtils.isTalkBackEnabled() && !sInMultiWindow && !CalculatorUtils.isFreeformWindow) {
            if (mCalculatorFragment != null && mCalculatorFragment.getView() != null) {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    mCalculatorFragment.getView().announceForAccessibility(getString(R.string.direction_with_portrait_talkback));
                } else {
                    mCalculatorFragment.getView().announceForAccessibility(getString(R.string.direction_with_landscape_talkback));
                }
            }
        }
    }

    public void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Keeps the fragment fields pointing at whichever instance the fragment manager attaches.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if ((fragment != null) && (fragment instanceof CalculatorFragment)) {
            mCalculatorFragment = (CalculatorFragment) fragment;
        } else if ((fragment != null) && (fragment instanceof ExchangeFragment)) {
            mExchangeFragment = (ExchangeFragment) fragment;
        }
    }

    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Only on Android R and later. The listener defers the padding work with post, so it runs on a
     * later pass of the main thread, and returns the view's own inset handling.
     */
    @Override
    protected void setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                // Computes horizontal decor padding. Cutout insets apply in multi-window, on an
                // expanded foldable in a full non-multi-task window, at rotation 270, or at
                // rotation 90 when not expanded. In full-screen phone landscape, each side gets
                // the navigation bar size plus both cutout insets; for example, 96 + 0 + 80 gives
                // 176 on each side.
                private void applyInsetPadding(View view, WindowInsets insets) {
                    int paddingLeft = 0;
                    int paddingRight = 0;
                    boolean isFoldScreenAsPad = CalculatorUtils.isFoldableExpanded(Calculator.this);
                    int[] decorViewLocationInScreen = new int[2];
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    DisplayCutout displayCutout = getWindowManager().getDefaultDisplay().getCutout();
                    view.getLocationOnScreen(decorViewLocationInScreen);
                    boolean isInMultiWindowMode = isInMultiWindowMode();
                    boolean isMultiTaskMode = CalculatorUtils.isMultiTaskMode(Calculator.this);
                    if (isInMultiWindowMode || (isFoldScreenAsPad && !CalculatorUtils.isFreeformWindow && !isMultiTaskMode)
                            || Surface.ROTATION_270 == rotation || (Surface.ROTATION_90 == rotation && !isFoldScreenAsPad)) {
                        if (null != displayCutout) {
                            final List<Rect> rects = displayCutout.getBoundingRects();
                            if (null != rects && !rects.isEmpty()) {
                                paddingLeft = displayCutout.getSafeInsetLeft();
                                paddingRight = displayCutout.getSafeInsetRight();
                                LogUtils.logDebug(LOG_TAG, "onApplyWindowInsets -> has default display cutout." + "paddingLeft:" + paddingLeft + " paddingRight:" + paddingRight);
                            }
                            if (Surface.ROTATION_270 == rotation || (Surface.ROTATION_90 == rotation && !isInMultiWindowMode && !isFoldScreenAsPad
                                    && !CalculatorUtils.isFreeformWindow && !isMultiTaskMode)) {
                                paddingLeft = ((int) getResources().getDimension(R.dimen.bottom_navigationbar_size_height) + displayCutout.getSafeInsetLeft() + displayCutout.getSafeInsetRight());
                                paddingRight = paddingLeft;
                            }
                        }
                    }
                    LogUtils.logDebug(LOG_TAG, "onApplyWindowInsets -> decorViewLocationInScreen0 rotation "
                            + rotation + Arrays.toString(decorViewLocationInScreen));
                    // In a landscape split, the window at x 0 at rotation 270, or at x above 0 at
                    // rotation 90, gets no padding; freeform windows never get any.
                    if (!CalculatorUtils.isFreeformWindow) {
                        if (isInMultiWindowMode() && Surface.ROTATION_270 == rotation
                                && decorViewLocationInScreen[0] == 0) {
                            // calculator is on the left side of a landscape split screen
                            LogUtils.logDebug(LOG_TAG, "onApplyWindowInsets -> rotation = ROTATION_270 and calculator on left.");
                            paddingLeft = 0;
                            paddingRight = 0;
                        } else if (isInMultiWindowMode() && Surface.ROTATION_90 == rotation
                                && decorViewLocationInScreen[0] > 0) {
                            // calculator is on the right side of a landscape split screen
                            LogUtils.logDebug(LOG_TAG, "onApplyWindowInsets -> rotation = ROTATION_90 and calculator on right.");
                            paddingLeft = 0;
                            paddingRight = 0;
                        }
                    } else {
                        paddingLeft = 0;
                        paddingRight = 0;
                    }
                    // Expanded foldables never get left padding.
                    if (isFoldScreenAsPad) {
                        paddingLeft = 0;
                    }
                    LogUtils.logInfo(LOG_TAG, "onApplyWindowInsets -> onApplyWindowInsets ." + "paddingLeft=" + paddingLeft + " paddingRight=" + paddingRight);
                    getWindow().getDecorView().setPadding(paddingLeft, 0, paddingRight, 0);

                    // In a landscape full window on an expanded foldable, the root layout takes
                    // the system window's top and bottom insets.
                    if (!CalculatorUtils.isFreeformWindow && !isInMultiWindowMode() && isFoldScreenAsPad
                            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mRootLayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
                    }
                }

                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    LogUtils.logDebug(LOG_TAG, "set DecorView padding bottom navigationBars height.");
                    getWindow().getDecorView().post(() -> applyInsetPadding(view, insets));
                    return view.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Shows the calculator help popup above the second tab icon.
     */
    public void showMoreMenu() {
        // The width is the screen width minus 148 dp. The X offset is half the measured width with
        // fixed corrections, width/2 - 115 in LTR and -width/2 + 90 in RTL, so a 400 px popup gets
        // 85 or -110. It shows only when the activity is alive and the second icon is visible,
        // after closing the calculator's hint popup. It is raised by a third of the icon height,
        // e.g. -32 for a 96 px icon.
        int mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels - CalculatorUtils.dpToPx(mContext, 148f);
        mPopupWindow = new CalcDialog(mContext, mWidthPixels);
        mPopupWindow.setPopupGravity(Gravity.END | Gravity.TOP);
        String items1 = mContext.getString(R.string.calculator_help);

        DialogViews dialogViews = mPopupWindow.addItem(items1);
        if (dialogViews != null) {
            dialogViews.getContentView().setOnClickListener(this::dismissPopup);
        }
        Size viewSize = mPopupWindow.measureSize();
        if (CalculatorUtils.isLayoutRtl()) {
            int xOff = (viewSize.getWidth() * -1) / 2 + 90;
            mPopupWindow.setOffsetX(xOff);
        } else {
            int xOff = (viewSize.getWidth()) / 2 - 115;
            mPopupWindow.setOffsetX(xOff);
        }
        if (!isDestroyed() && !isFinishing()) {
            if (mTabLayoutWithIcon != null && mTabLayoutWithIcon.getSecondIconView() != null
                    && mTabLayoutWithIcon.getSecondIconView().getVisibility() == View.VISIBLE) {
                mCalculatorFragment.dismissHintPopup();
                int yOffset = -(mTabLayoutWithIcon.getSecondIconView().getHeight() / 3);
                mPopupWindow.showAtAnchor(mTabLayoutWithIcon.getSecondIconView(), 0, yOffset);
            }
        }
    }

    @Override
    public void onToggle(boolean open) {
        handleFocusChange(open);
    }

    /**
     * Multi-window and freeform path: existing fragments are removed, the back stack is popped,
     * and a fresh calculator fragment is added and shown, with no back-stack entry pushed.
     */
    public void initUnNormalModeView() {
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mExchangeFragment = (ExchangeFragment) mFragmentManager.findFragmentByTag("exchange");
        if (mExchangeFragment != null) {
            fragmentTransaction.remove(mExchangeFragment);
        }
        if (mCalculatorFragment != null) {
            fragmentTransaction.remove(mCalculatorFragment);
            mCalculatorFragment = null;
        }
        mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mCalculatorFragment = new CalculatorFragment();

        fragmentTransaction.add(R.id.main_fragment, mCalculatorFragment, "calculator");
        LogUtils.logDebug(LOG_TAG, "initUnNormalModeView add calculatorFragment");
        fragmentTransaction.show(mCalculatorFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks the fragment up by tag and falls back to a new, unattached instance, so it never
     * returns null; the field is overwritten either way.
     */
    public CalculatorFragment getCalculatorFragment() {
        mCalculatorFragment = (CalculatorFragment) getSupportFragmentManager().findFragmentByTag("calculator");
        if (mCalculatorFragment == null) {
            LogUtils.logDebug(LOG_TAG, "getCalculatorFragment from FragmentManager is null.");
            mCalculatorFragment = new CalculatorFragment();
        }
        return mCalculatorFragment;
    }

    /**
     * Same lookup for the exchange fragment, except that on pads with none tagged it returns null.
     */
    public ExchangeFragment getExchangeFragment() {

        mExchangeFragment = (ExchangeFragment) getSupportFragmentManager().findFragmentByTag("exchange");
        if (mExchangeFragment == null && !DeviceUtils.isPadMode()) {
            LogUtils.logDebug(LOG_TAG, "getExchangeFragment from FragmentManager is null.");
            mExchangeFragment = new ExchangeFragment();
        }
        return mExchangeFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean isForeground() {
        return mForeground;
    }


    /**
     * True only in multi-window on an expanded foldable.
     */
    public boolean isPadMultiWindow() {
        return sInMultiWindow && CalculatorUtils.isFoldableExpanded(this);
    }

    public boolean isTabLayoutVisible() {
        return mTabLayout != null && (mTabLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    /**
     * Every back press resets the saved tab to the calculator. The calculator fragment may consume
     * the press; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        LogUtils.logDebug(LOG_TAG, "onBackPressed");
        CalculatorUtils.saveIntPref(this, "tabIndex", 0);
        BBKCalculatorApplication.setSupportEmbedded(true);
        if (mCalculatorFragment != null && mCalculatorFragment.shouldInterceptBackPressed()) {
            mCalculatorFragment.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Every configuration change delivered here recreates the activity and reruns onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.logError(LOG_TAG, "onConfigurationChanged newConfig : " + newConfig);
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @Override
    public void onContextMenuClosed(Menu menu) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On relaunch in a phone full window after an orientation change flagged by the
        // application, the current orientation is reported before the bundle is dropped.
        if (savedInstanceState != null) {
            LogUtils.logDebug(LOG_TAG, "relaunch");
            if (!CalculatorUtils.isFreeformWindow && !sInMultiWindow && !CalculatorUtils.isFoldableExpanded(this)) {
                if (BBKCalculatorApplication.getInstance().orientationChanged) {
                    boolean prot = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    String now, landscapeC, portraitC;

                    if (prot) {
                        now = "1";
                        landscapeC = "2";
                        portraitC = "1";
                    } else {
                        now = "2";
                        landscapeC = "2";
                        portraitC = "2";
                    }
                    VcdUtils.reportModelScreen(now, landscapeC, portraitC);
                }
            }
            savedInstanceState = null; // on create don't restore data from the fragment save instance
        }
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(LOG_TAG, "onCreate");
        mContext = this;
        mFragmentManager = getSupportFragmentManager();

        // The upgrade helper starts only once first-run consent has been given.
        boolean isFirst = SpUtils.getBooleanWithDefault("is_first", true);
        if (!isFirst) {
            UpgradeManager.getInstance().initUpgradeHelper();
        }

        // One-time migration: button tone moves from the default shared preferences into SpUtils,
        // and the presence of the update key there sets mIsCalculatorUpdate.
        if (!SpUtils.contains("preferences_button_tone")) {
            SharedPreferences oldPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            if (oldPref.contains("preferences_button_tone")) {
                SpUtils.putBoolean("preferences_button_tone", oldPref.getBoolean("preferences_button_tone", false));
            }
            mIsCalculatorUpdate = oldPref.contains("IS_CALCULATOR_UPDATE");
        }
        initActivity();
        adjustWindowForRotation();

        isFirst = SpUtils.getBooleanWithDefault("is_first", true);
        if (!isFirst) {
            UpgradeManager.getInstance().initUpgradeHelper();
        }
        handleSchemeIntent();
        // Relies on mCalculatorFragment having been set during initActivity.
        mCalculatorFragment.setValueAnimatorView();
    }

    /**
     * Posted work is cancelled and mHandler is nulled, which turns postShowFullScreenContent and
     * dispatchMessage into no-ops. The receivers and the remaining three observers are released
     * after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logDebug(LOG_TAG, "onDestroy");

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        LifecycleHelper.getInstance().onActivityDestroy();
        if (mRotationObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mRotationObserver);
        }
        if (mNightModeObserver != null) {
            getContentResolver().unregisterContentObserver(mNightModeObserver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (null != mAlertTipDialog && mAlertTipDialog.isShowing()) {
            mAlertTipDialog.dismiss();
            mAlertTipDialog = null;
        }
        mRotationObserver = null;
        mCalculatorFragment = null;
        mExchangeFragment = null;
        BBKCalculatorApplication.getInstance().setListener(null);
        UpgradeManager.getInstance().stopQuery();
        super.onDestroy();
        unregisterReceivers();
        getContentResolver().unregisterContentObserver(mAccessibilityObserver);
        getContentResolver().unregisterContentObserver(mTaskbarObserver);
        getContentResolver().unregisterContentObserver(mMultiTaskObserver);
        System.gc();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.logDebug(LOG_TAG, "onMultiWindowModeChanged, isInMultiWindowMode : "
                + isInMultiWindowMode);
        // The static flag is updated before the rebuild that reads it is posted.
        sInMultiWindow = isInMultiWindowMode;
        postShowFullScreenContent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logDebug(LOG_TAG, "onNewIntent");
        // handleSchemeIntent reads getIntent, so the new intent must be set first.
        setIntent(intent);
        handleSchemeIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(LOG_TAG, "onPause");
        int tabIndex = CalculatorUtils.getIntPref(this, "tabIndex");
        // Orientation is unlocked on pause unless the app is in split mode, on the exchange tab,
        // or in multi-window.
        if (!BBKCalculatorApplication.isSplitMode() && tabIndex != 1
                && !sInMultiWindow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        mIsActive = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CalculatorFragment calculatorFragment = getCalculatorFragment();
        // On an expanded foldable the calculator restores its keyboard state;
        // getCalculatorFragment never returns null here.
        if (calculatorFragment != null && CalculatorUtils.isFoldableExpanded(mContext)) {
            LogUtils.logDebug(LOG_TAG, "onRestoreInstanceState: setNeedRestoreKeyBoard = true");
            calculatorFragment.restoreKeyboardState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        updateSecondIcon();
        updateTabVisibility();

        if (TalkBackUtils.isTalkBackEnabled()) {
            SpUtils.putInt("REQUEST_CODE", 3);
        }
        LifecycleHelper.getInstance().onActivityResume();
        LogUtils.logDebug(LOG_TAG, "onResume: ");
        int tabIndex = CalculatorUtils.getIntPref(this, "tabIndex");
        // On the calculator tab, scheduleAutoRotate may switch to sensor orientation 3 s later.
        if (tabIndex == 0) {
            scheduleAutoRotate(3000);
        }
        // Re-selects the exchange tab under the same rule as showFragment and hides the second
        // icon.
        if (tabIndex == 1 && !SpUtils.getBooleanWithDefault("is_first", true)
                && !mIsFromKeyguard) {
            if (mTabLayout != null) {
                mTabLayout.getTabAt(1).select();
            }
            if (mTabLayoutWithIcon != null) {
                mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
            }
        }
        mIsFromKeyguard = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TalkBackUtils.focusChanging = false;
            }
        }, 500);

        showFragment();

        // On a simple default launcher the second icon is hidden, overriding updateSecondIcon
        // above.
        if (CalculatorUtils.isSimpleLauncherDefault(this)) {
            if (mTabLayoutWithIcon != null) {
                mTabLayoutWithIcon.setSecondIconVisible(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsResumed = false;
        // Exchange info and the daily status report are sent on every stop.
        if (mExchangeFragment != null) {
            mExchangeFragment.reportExchangeInfoIfNeeded();
        }
        reportStatusIfNeeded();
        LogUtils.logDebug(LOG_TAG, "onStop");
        int tabIndex = CalculatorUtils.getIntPref(this, "tabIndex");
        // A freeform window with auto-rotate on, getRomVersion at least 14.0 and the calculator
        // tab selected is unlocked to unspecified orientation.
        if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1
                && CalculatorUtils.isFreeformWindow && FtBuild.getRomVersion() >= 14.0f && tabIndex != 1) {
            LogUtils.logDebug(LOG_TAG, "onStop SCREEN_ORIENTATION_UNSPECIFIED");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Acts only after first-run consent. It clears the first-enter flag and, on Wi-Fi, sends
     * MSG_CHECK_UPGRADE a second later, which dispatchMessage handles.
     */
    public void reportFirstEnter() {
        boolean isFirst = SpUtils.getBooleanWithDefault("is_first", true);
        if (!isFirst) {
            SpUtils.putBoolean(PREF_KEY_IS_FIRST_ENTER_CALCULATOR, false);
            if (NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.WIFI) {
                // only check for upgrades on wifi
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, 1000);
            }
        }
    }

    /**
     * Rotation observer when auto rotation config changed.
     *
     */
    final class RotationObserver extends ContentObserver {
        /**
         * Weak reference to the activity; onChange returns early once it has been collected.
         */
        WeakReference calculatorRef;

        private RotationObserver(Calculator calculator) {
            super(mHandler);
            calculatorRef = new WeakReference(calculator);
        }

        /**
         * Leaves orientation alone while the exchange fragment is visible. Otherwise auto-rotate
         * off sets unspecified orientation and auto-rotate on sets sensor orientation.
         */
        @Override
        public void onChange(boolean selfChange) {
            Calculator calculator = (Calculator) calculatorRef.get();
            if (calculator == null) {
                return;
            }

            if (mExchangeFragment != null && mExchangeFragment.isVisible()) {
                // Currently in Unit converter, do not refresh orientation
                return;
            }

            final int autoRotate = Settings.System.getInt(calculator.mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (autoRotate == 0) {
                calculator.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                calculator.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            super.onChange(selfChange);
        }
    }

    /**
     * Message code for the upgrade check, routed through CalculatorHandler to dispatchMessage.
     */
    private static final int MSG_CHECK_UPGRADE = 3;

    /**
     * Holds the activity weakly and drops messages once it is gone or finishing. Runnables posted
     * with postDelayed never reach handleMessage, because Handler runs a message's callback
     * directly, so this check does not cover them.
     */
    private static final class CalculatorHandler extends Handler {

        private WeakReference calculatorRef = null;

        private CalculatorHandler(Calculator calculator) {
            this.calculatorRef = new WeakReference(calculator);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Calculator activity = (Calculator) calculatorRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dispatchMessage(msg);
        }
    }

    /**
     * Code 1 refreshes the exchange fragment, and MSG_CHECK_UPGRADE starts the self-update check;
     * both are ignored once onDestroy has nulled mHandler.
     */
    public void dispatchMessage(Message msg) {
        if (mHandler == null) {
            return;
        }
        if (1 == msg.what) {
            mExchangeFragment.refreshOnTouch();
        }
        if (MSG_CHECK_UPGRADE == msg.what) {
            UpgradeManager.getInstance().checkSelfUpdate(mContext, 2);
        }
    }


    /**
     * Posted by scheduleAutoRotate. It switches to sensor orientation and clears the application's
     * split-mode flag, so scheduleAutoRotate stops posting it until split mode is set again.
     */
    private static class OrientationUnlockRunnable implements Runnable {
        private WeakReference calculatorRef;

        OrientationUnlockRunnable(Calculator calculator) {
            calculatorRef = new WeakReference(calculator);
        }

        @Override
        public void run() {
            final Calculator activity = (Calculator) calculatorRef.get();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                BBKCalculatorApplication.setSplitMode(false);
            }
        }
    }
}
