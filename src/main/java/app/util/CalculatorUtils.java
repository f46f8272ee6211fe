package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.framework.themeicon.ThemeIconManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CalculatorUtils {
    private static final String TAG = "BBKCalculator/CalculatorUtils";
    public static String localDot = computeDecimalSeparator();
    private static final Pattern digitPattern = Pattern.compile("[0-9]*");
    public static String localComma = computeGroupSeparator();
    private static String minusCode = "2212";
    private static String plusCode = "2b";
    private static String sqrtCode = "221A";
    private static String openParenCode = "28";
    private static String hyphenCode = "2d";
    public static int sizeUnused = 0;
    public static boolean flagUnused = false;
    private static boolean isOverseas = "yes".equals(ReflectUtils.getSystemProperty("ro.vivo.product.overseas", ""));
    public static boolean isFreeformWindow = false;
    private static Toast toast = null;
    private static Boolean percentMode = null;
    public static String deviceType = "";

    private static int navBarHeightCache = -1;
    private static int gestureBarHeightCache = -1;

    public static int filletLevel = -1;

    public static boolean isFoldableDevice() {
        return getDeviceTypeCode() == 1;
    }

    public static boolean isFoldableExpanded(final Context context) {
        return isFoldableDevice() && !isFolderState(context);
    }

    public static boolean isPhone() {
        return getDeviceTypeCode() == 0;
    }

    public static boolean isLargeDensity(Context context) {
        int densityRatio = Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index",
                DeviceUtils.isPadMode() ? 1 : 2);
        int standardDensityRatio = DeviceUtils.isPadMode() ? 1 : 2;
        return densityRatio > standardDensityRatio;
    }

    /**
     * 判断当前是否处于折叠屏的外屏（副屏）显示状态。
     */
    private static boolean isFolderState(final Context context) {
        boolean isFolderState = false;
        try {
            Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0);
            Field fd = Display.class.getDeclaredField("mDisplayInfo");
            fd.setAccessible(true);
            Object dispInfo = fd.get(display);
            Class<?> cls = Class.forName("android.view.DisplayInfo");
            Field uniqueIdField = cls.getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            String uniqueId = (String) uniqueIdField.get(dispInfo);
            isFolderState = (uniqueId != null) && "local:secondary".equals(uniqueId);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "isFolderState Exception:" + e.getMessage());
        }
        return isFolderState;
    }

    public static boolean isScientificFunction(String funcName) {
        if (funcName.endsWith("(")) {
            funcName = funcName.substring(0, funcName.lastIndexOf("("));
        }
        switch (funcName) {
            case "Rand":
            case "sin":
            case "cos":
            case "tan":
            case "lg":
            case "ln":
            case "sin-1":
            case "cos-1":
            case "tan-1":
            case "e^":
            case "sinh":
            case "cosh":
            case "tanh":
            case "sinh-1":
            case "cosh-1":
            case "tanh-1":
            case "log2":
                return true;
            default:
                return false;
        }
    }

    public static boolean isMultiTaskMode(final Context context) {
        int mode = Settings.System.getInt(context.getContentResolver(), "vivo_multi_task_mode", 0);
        return mode == 1;
    }

    public static boolean isNightMode(Context context) {
        int curUIMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return curUIMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDigits(String str) {
        Matcher isNum = digitPattern.matcher(str);
        return isNum.matches();
    }

    public static boolean isValidExpression(String exp) {
        char pre = '\u0000';
        char single = '\u0000';
        if (exp != null) {
            char[] chartexp = exp.toCharArray();
            for (char aChartexp : chartexp) {
                single = aChartexp;
                if (!StringUtil.isNumber(String.valueOf(single)) && !"×".equals(String.valueOf(single)) && !"÷".equals(String.valueOf(single))) {
                    if (!"(".equals(String.valueOf(single)) && !")".equals(String.valueOf(single))) {
                        if ("-".equals(String.valueOf(single)) || "−".equals(String.valueOf(single))) {
                            if ("(".equals(String.valueOf(pre)) || "\u0000".equals(String.valueOf(pre))) {
                                pre = single;
                                continue;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        pre = single;
                        continue;
                    }
                }
                pre = single;
            }
            return true;
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        boolean isTabletProduct = false;
        try {
            @SuppressLint("PrivateApi") Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceType = cls.getDeclaredMethod("getDeviceType");
            Object value = getDeviceType.invoke(null);
            if (value instanceof String && TextUtils.equals("tablet", (String) value)) {
                isTabletProduct = true;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "FtDeviceInfo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "getDeviceType NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(TAG, "getDeviceType IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(TAG, "getDeviceType InvocationTargetException");
        }
        return isTabletProduct;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isSimpleLauncherDefault(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return false;
        }
        String default_launcher = info.activityInfo.packageName;
        return TextUtils.equals("com.vivo.simplelauncher", default_launcher);
    }

    /**
     * The split-screen icon stays hidden under TalkBack and with the simple launcher.
     */
    public static boolean shouldHideSecondIcon(Context context) {
        return TalkBackUtils.isTalkBackEnabled() || isSimpleLauncherDefault(context);
    }

    public static boolean isRtlLanguage() {
        if (Locale.getDefault().toString().contains("ar_")) {
            return !TextUtils.equals(",", localComma) && !TextUtils.equals(".", localComma);
        } else {
            return TextUtils.equals(Locale.getDefault().toString(), "ur_IN")
                    || TextUtils.equals(Locale.getDefault().toString(), "fa_AF")
                    || TextUtils.equals(Locale.getDefault().toString(), "fa_IR");
        }
    }

    /**
     * 判断当前单个窗口是否支持智能多窗
     *
     * @return true or false
     */
    public static boolean isSmartMultiWindowSupported(Context context) {
        // 判断Android版本是否在11及以上并且安装智能多窗应用判断
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && CalculatorUtils.isAppInstalled(context, "com.vivo.smartmultiwindow");
    }

    public static boolean isNotPad() {
        return !DeviceUtils.isPadMode();
    }

    public static boolean isFuntouchOs13Plus() {
        boolean isFuntouchOs13Plus = false;
        try {
            String osName = ApkInstallCompat.getOsName();
            float osVersion = FtBuild.getRomVersion();
            if (osName != null) {
                if ("Funtouch".equals(osName) && osVersion >= 13) {
                    isFuntouchOs13Plus = true;
                } else {
                    isFuntouchOs13Plus = false;
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "init os info error, " + e);
        }
        return isFuntouchOs13Plus;
    }

    public static boolean isPhoneScreen() {
        return !DeviceUtils.isPadMode();
    }

    public static boolean isAccessibilityTouchEnabled(final Context context) {
        boolean isEnable = false;
        if (context != null) {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (manager != null) {
                isEnable = manager.isEnabled() && manager.isTouchExplorationEnabled();
            }
        }
        return isEnable;
    }

    public static boolean isChineseLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    private static void applyCutoutPadding(Activity activity, View rootView, boolean needFracturePadding) {
        int rotationAngle;
        int rootViewLeft;
        DisplayCutout cutoutInfo = null;
        int isFracture = Build.VERSION.SDK_INT;
        if (isFracture >= Build.VERSION_CODES.Q) {
            cutoutInfo = activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        rotationAngle = activity.getWindowManager().getDefaultDisplay().getRotation();
        int[] rocation = new int[2];
        rootView.getLocationOnScreen(rocation);
        rootViewLeft = rocation[0];
        if (isFracture > Build.VERSION_CODES.R && cutoutInfo != null) {
            List<Rect> rects = cutoutInfo.getBoundingRects();
            if (rects != null && !rects.isEmpty()) {
                int left = 0;
                int right = 0;
                if ((Surface.ROTATION_270 == rotationAngle) && rootViewLeft > getNavigationBarHeight()) {
                    right = cutoutInfo.getSafeInsetRight();
                } else if ((Surface.ROTATION_90 == rotationAngle) && rootViewLeft == 0) {
                    left = needFracturePadding ? cutoutInfo.getSafeInsetLeft() - dipToPx(activity, 20f) : cutoutInfo.getSafeInsetLeft();
                }
                if (AppVersion.isVersion15Plus()) {
                    left = 0;
                    right = 0;
                }
                LogUtils.logDebug(TAG, "setLayoutPadding paddingLeft = " + left + ", paddingRight = " + right);
                rootView.setPadding(left, rootView.getPaddingTop(), right, rootView.getPaddingBottom());
            }
        }
    }

    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 公共的注册广播的方法
     *
     * @param context         context
     * @param receiver        receiver
     * @param intentFilter    intentFilter
     * @param isExportReceive receiver是否对外接收，true为EXPORT，false为NOT_EXPORTED
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter intentFilter,
                                              boolean isExportReceive) {
        try {
            if (context == null || receiver == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int exportFlag;
                if (isExportReceive) {
                    exportFlag = (int) ReflectUtils.getStaticField(context.getClass().getName(),
                            "RECEIVER_EXPORTED");
                    LogUtils.logDebug(TAG, "registerReceiver exportFlag: " + exportFlag);
                } else {
                    exportFlag = (int) ReflectUtils.getStaticField(context.getClass().getName(),
                            "RECEIVER_NOT_EXPORTED");
                    LogUtils.logDebug(TAG, "registerReceiver not exportFlag: " + exportFlag);
                }
                context.registerReceiver(receiver, intentFilter, exportFlag);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "registerReceiver error " + e);
        }
    }

    public static String replaceSeparators(String orii, String bdot, String bpoint, String adot, String apoint) {
        Pattern pattern = Pattern.compile(bdot + "|" + bpoint);
        Matcher m = pattern.matcher(orii);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            if (m.group().equals(bdot)) {
                m.appendReplacement(sb, adot);
            } else if (m.group().equals(bpoint)) {
                m.appendReplacement(sb, apoint);
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String localizeOperators(Context context, String vp) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(vp) && isAccessibilityTouchEnabled(context)) {
            char first = vp.charAt(0);
            String firstHex = Integer.toHexString(first);
            if (!firstHex.equalsIgnoreCase(openParenCode)) {
                if (firstHex.equals(hyphenCode) || firstHex.equals(minusCode)) {
                    stringBuilder.append(context.getString(R.string.operator_accretion));
                } else if (firstHex.equalsIgnoreCase(sqrtCode)) {
                    stringBuilder.append(context.getString(R.string.operator_root));
                } else {
                    stringBuilder.append(first);
                }
            }
            char pre = '\u0000';
            String last = "";
            char[] chartexp = vp.substring(1, vp.length()).toCharArray();
            for (int i = 0; i < chartexp.length; i++) {
                char single = chartexp[i];
                String hex = Integer.toHexString(single);
                if (hex.equals(minusCode)) {
                    if (i == 0) {
                        if (firstHex.equalsIgnoreCase(openParenCode)) {
                            stringBuilder.append(context.getString(R.string.operator_accretion));
                        } else {
                            stringBuilder.append(context.getString(R.string.operator_substraction));
                        }
                    } else {
                        pre = chartexp[i - 1];
                        last = Integer.toHexString(pre);
                        if (last.equalsIgnoreCase(openParenCode)) {
                            stringBuilder.append(context.getString(R.string.operator_accretion));
                        } else {
                            stringBuilder.append(context.getString(R.string.operator_substraction));
                        }
                    }
                } else if (hex.equalsIgnoreCase(plusCode)) {
                    stringBuilder.append(context.getString(R.string.operator_addition));
                } else if (hex.equalsIgnoreCase(sqrtCode)) {
                    stringBuilder.append(context.getString(R.string.operator_root));
                } else if (!hex.equalsIgnoreCase(openParenCode)) {
                    stringBuilder.append(single);
                }
            }
            return stringBuilder.toString();
        }
        return vp;
    }

    public static String formatDecimal(double value, int scale) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.toPlainString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        LogUtils.logDebug(TAG, "checkAppExist");
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "check app:" + packageName + ",excepiton :" + e.getMessage());
        }
        return false;
    }

    public static void saveRadFlag(Context context, boolean isRad) {
        if (context == null) {
            return;
        }
        SpUtils.putBoolean("radflag", isRad);
    }

    public static String localizeSeparators(String orii) {
        if (!TextUtils.isEmpty(orii) &&
                !"ar_EG".equals(Locale.getDefault().toString())) {
            return replaceSeparators(orii, ",", ".", localComma, localDot);
        }
        return orii;
    }

    public static String computeGroupSeparator() {
        String group = ",";
        LogUtils.logDebug(TAG, "sepConvertToLocal getDefault:" + Locale.getDefault().toString());
        if (!"ar_EG".equals(Locale.getDefault().toString())) {
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            group = String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator());
        }
        LogUtils.logDebug(TAG, "sepConvertToLocal :" + group);
        return group;
    }

    public static String normalizeSeparators(String orii) {
        if (!TextUtils.isEmpty(orii) &&
                !"ar_EG".equals(Locale.getDefault().toString())) {
            return replaceSeparators(orii, localComma, localDot, ",", ".");
        }
        return orii;
    }

    public static void postCutoutPadding(final Activity activity, final View rootView, final boolean needFracturePadding) {
        if (rootView == null) {
            return;
        }
        rootView.postOnAnimationDelayed(() -> applyCutoutPadding(activity, rootView, needFracturePadding), 50);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setPercentMode(boolean isPercentMode) {
        //平板不需要显示 百分号
        if (isNotPad()) {
            percentMode = isPercentMode;
            SpUtils.putBoolean("percent_mode_value", isPercentMode);
        }
    }

    public static String computeDecimalSeparator() {
        String doter = ".";
        LogUtils.logDebug(TAG, "dotConvertToLocal getDefault:" + Locale.getDefault().toString());
        if (!"ar_EG".equals(Locale.getDefault().toString())) {
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            doter = String.valueOf(format.getDecimalFormatSymbols().getDecimalSeparator());
        }
        LogUtils.logDebug(TAG, "dotConvertToLocal :" + doter);
        return doter;
    }

    public static void loadFilletLevel() {
        if (!isFuntouchOs13Plus()) {
            filletLevel = -1;
            return;
        }
        filletLevel = ThemeIconManager.getInstance().getSystemFilletLevel();
    }


    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static void saveIntPref(Context context, String key, int value) {
        SpUtils.putInt(key, value);
    }

    public static String removeTrailingOperator(String str) {
        if (str != null && str.length() > 0) {
            char lastC = str.charAt(str.length() - 1);
            if ("×".equals(String.valueOf(lastC)) || "÷".equals(String.valueOf(lastC))) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public static boolean checkFreeformWindow(Context context) {
        boolean rst = false;
        Window window = ((Activity) context).getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Method getWindowControllerCallbackMethod = null;
                Class<?> windowClass = (Class<?>) window.getClass();
                Class<?> superClass = windowClass.getSuperclass();
                if (superClass != null) {
                    for (Method method : windowClass.getSuperclass().getDeclaredMethods()) {
                        if ("getWindowControllerCallback".equals(method.getName())) {
                            getWindowControllerCallbackMethod = method;
                        }
                    }
                }
                if (getWindowControllerCallbackMethod != null) {
                    Object windowControllerCallback = getWindowControllerCallbackMethod.invoke(window);
                    if (windowControllerCallback != null) {
                        for (Method method : windowControllerCallback.getClass().getDeclaredMethods()) {
                            if ("isInVivoFreeformMode".equals(method.getName())) {
                                getWindowControllerCallbackMethod = method;
                            }
                        }
                        if (getWindowControllerCallbackMethod != null) {
                            rst = (boolean) getWindowControllerCallbackMethod.invoke(windowControllerCallback);
                            LogUtils.logError(TAG, "isWindowModeFreeForm: 02" + rst);
                        }
                    }
                } else {
                    LogUtils.logError(TAG, "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "<isWindowModeFreeForm> registerActivityObserver-e = " + e);
            }
        } else {
            Object obj = ReflectUtils.invokeMethodCustom(context, "android.app.Activity", "isInVivoFreeformMode");
            if (obj != null) {
                rst = (boolean) obj;
            }
        }
        LogUtils.logError(TAG, "isWindowModeFreeForm: 01" + rst);
        isFreeformWindow = rst;
        return rst;
    }

    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(new Date());
    }

    public static void showToast(Context context, int resId) {
        LogUtils.logDebug(TAG, "showToast : mToast = " + toast + " , resId = " + resId);
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static int getDeviceTypeCode() {
        int deviceCode;
        String deviceType = getDeviceType();
        switch (deviceType) {
            case "foldable":
                deviceCode = 1;
                break;
            case "tablet":
                deviceCode = 2;
                break;
            default:
                deviceCode = 0;
        }
        return deviceCode;
    }

    public static String safeSubstring(final String source, final int start, final int end) {
        String subResult;
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        try {
            subResult = source.substring(start, end);
        } catch (StringIndexOutOfBoundsException e) {
            LogUtils.logDebug(TAG, "subString , e : " + e.getMessage());
            subResult = "";
        }
        return subResult;
    }

    public static boolean isTaskbarShown(Context context) {
        boolean isTaskBarShow = false;
        try {
            int taskBarEnable = Settings.Secure.getInt(context.getContentResolver(),
                    "pref_task_bar_show_for_others_except_unfold");
            LogUtils.logDebug(TAG, "pref_task_bar_show_for_others_except_unfold : " + taskBarEnable);
            if (taskBarEnable == 1) {
                isTaskBarShow = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.logError(TAG, "taskbar show SettingNotFound : pref_task_bar_show_for_others_except_unfold");
        }
        return isTaskBarShow;
    }

    public static String colorToHex(int color, String alphaHex) {
        StringBuilder sb = new StringBuilder();
        String redHexVal = Integer.toHexString(Color.red(color));
        String greenHexVal = Integer.toHexString(Color.green(color));
        String blueHexVal = Integer.toHexString(Color.blue(color));
        if (redHexVal.length() == 1) {
            redHexVal = "0" + redHexVal;
        }
        if (greenHexVal.length() == 1) {
            greenHexVal = "0" + greenHexVal;
        }
        if (blueHexVal.length() == 1) {
            blueHexVal = "0" + blueHexVal;
        }
        return sb.append("#").append(alphaHex).append(redHexVal).append(greenHexVal)
                .append(blueHexVal).toString();
    }

    public static int getTaskbarHeight(Context context) {
        int taskBarHeight = 0;
        try {
            taskBarHeight = Settings.System.getInt(context.getContentResolver(), "pref_task_bar_height");
        } catch (Exception e) {
            LogUtils.logError(TAG, "taskbar getLauncherTaskbarHeight SettingNotFoundException e=" + e);
            taskBarHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.taskbar_view_height);
        }
        return taskBarHeight;
    }

    public static String toPlainNumber(String value) {
        LogUtils.logDebug(TAG, "translateExpToOrd start,value:" + value);
        try {
            BigDecimal actualOne = new BigDecimal(value);
            value = actualOne.toPlainString();
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "translateExpToOrd exception:" + e.getMessage());
        }
        LogUtils.logDebug(TAG, "translateExpToOrd end,value:" + value);
        return value;
    }

    public static int getNavigationBarHeight() {
        int navigationHeight = 0;
        Context context = BBKCalculatorApplication.getInstance();
        int naviType = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on",
                0);
        if (naviType == 0) {
            // 三键导航
            if (navBarHeightCache < 0) {
                int resourceId = context.getResources().getIdentifier("navigation_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    navBarHeightCache = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            navigationHeight = navBarHeightCache;
        } else if (naviType == 1) {
            // 双键导航
        } else if (naviType == 3) {
            // 全面屏
            int foundNavi = 0;
            int naviStyle = Settings.Secure.getInt(context.getContentResolver(),
                    "navigation_home_indicator_icon_style", 0);
            if (naviStyle == 12) {
                foundNavi = 1;
            }
            if (foundNavi == 0) {
                if (gestureBarHeightCache < 0) {
                    Object heightObj = null;
                    try {
                        Class<?> cls = Class.forName("android.util.FtDeviceInfo");
                        @SuppressLint(value = "SoonBlockedPrivateApi") Method getGestureBarHeightMethod =
                                cls.getDeclaredMethod("getGestureBarHeight", Context.class);
                        getGestureBarHeightMethod.setAccessible(true);
                        heightObj = getGestureBarHeightMethod.invoke(null, context);
                    } catch (Exception e) {
                        LogUtils.logError(TAG,
                                "<getNavigationOrGestureBarHeight>,Exception e=" + e);
                    }
                    if (heightObj == null) {
                        gestureBarHeightCache = 0;
                    } else {
                        gestureBarHeightCache = (int) heightObj;
                    }
                }
                navigationHeight = gestureBarHeightCache;
            }
        }
        return navigationHeight;
    }

    /**
     * unregister broadcast receiver safety.
     */
    public static void unregisterReceiverSafely(Context context,
                                                BroadcastReceiver receiver) {
        try {
            if (context == null || receiver == null) {
                return;
            }
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.logError(TAG, "unRegisterReceiver error " + e);
        }
    }

    public static boolean isPercentMode() {
        //平板直接返回固定值 false
        if (DeviceUtils.isPadDevice()){
            return false;
        }
        if (null == percentMode) {
            percentMode = SpUtils.getBooleanWithDefault("percent_mode_value", isNotPad());
        }
        return percentMode;
    }

    public static int getFilletLevel() {
        return filletLevel;
    }

    public static int getIntPref(Context context, String key) {
        return SpUtils.getInt(key, -1);
    }

    public static String getMetaDataString(Context context, String key) {
        String appId = "";
        if (context == null) {
            context = BBKCalculatorApplication.getInstance();
        }
        try {
            ApplicationInfo
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                appId = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "getMetaData fail " + e);
        }
        return appId;
    }

    public static int getPrimaryThemeColor() {
        int[] arr = VThemeIconUtils.getSystemColors();
        return arr[1];
    }

    public static int getSecondaryThemeColor() {
        int[] arr = VThemeIconUtils.getSystemColors();
        return arr[2];
    }

    public static String getDeviceType() {
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method sGetMethod = cls.getDeclaredMethod("get", String.class);
            deviceType = (String) sGetMethod.invoke(cls, "ro.vivo.device.type");
        } catch (Exception e) {
            deviceType = "";
            LogUtils.logError(TAG, "getSystemPropertiesDeviceType e=" + e);
        }
        LogUtils.logDebug(TAG, "getSystemPropertiesDeviceType  mFeatureType : " + deviceType);
        return deviceType;
    }

    public static float getTextHeight(Context context, float sp) {
        Paint paint = new TextPaint();
        paint.setTextSize(sp);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.bottom - metrics.top;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.logError(TAG, "getVersion err " + e.getMessage());
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "getVersionCode , e : " + e.getMessage());
        }
        return versionCode;
    }

    public static int getVivoFreeformLevel() {
        int vivoFreeformLevel = -1;
        try {
            Field windowConfigurationFiled = Configuration.class.getField("windowConfiguration");
            windowConfigurationFiled.setAccessible(true);
            Object windowConfigurationObj = windowConfigurationFiled.get(BBKCalculatorApplication.getInstance().getResources().getConfiguration());
            Field vivoFreeformLevelFiled = windowConfigurationObj.getClass().getField("mVivoFreeformLevel");
            vivoFreeformLevel = (int) vivoFreeformLevelFiled.get(windowConfigurationObj);
            LogUtils.logDebug(TAG, "vivoFreeformLevel:" + vivoFreeformLevel);
        } catch (Exception e) {
            LogUtils.logError(TAG, "e:" + e.getMessage());
        }
        return vivoFreeformLevel;
    }

    public static boolean hasHardKeyboard(Activity activity) {
        return activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public static boolean containsSpecialSymbol(Context context, String formula) {
        if (formula == null) {
            return false;
        }
        if (!formula.contains(context.getResources().getString(R.string.minus))
                && !formula.contains(context.getResources().getString(R.string.multiply))
                && !formula.contains(context.getResources().getString(R.string.div))
                && !formula.contains(context.getResources().getString(R.string.arccos))
                && !formula.contains(context.getResources().getString(R.string.percent_character))
                && !formula.contains(context.getResources().getString(R.string.operator_sqrt))) {
            return false;
        }
        return true;
    }
}
