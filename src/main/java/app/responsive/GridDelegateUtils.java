/*
 * Answers two layout questions for a Context. The first is whether the screen counts as a large
 * grid, judged from device type, width class and density scale. The second is whether the window
 * is in a split or embedded layout. Split detection reads hidden platform members by reflection,
 * picks its path by SDK level, and caches each Method or Field in a static field after the first
 * lookup so later calls skip the search. isSplitLayout combines its own window-configuration check
 * with isActivityEmbeddingSplit, and reflection failures are logged, not thrown.
 */
package app.responsive;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.torviria.core.utils.DeviceType;
import com.torviria.core.utils.ScreenClass;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 布局分发策略工具类
 */
public abstract class GridDelegateUtils {

    private static final String TAG = "VGridDelegateUtils";
    /**
     * Read only through isEnabled. When it is false, isSplitLayout returns false without doing any
     * reflection.
     */
    private static boolean enabled = true;

    private static Method isActivityEmbeddedMethod;
    private static Method inSplitScreenModeMethod;
    private static Method getWindowingModeMethod;
    // 低版本用于 canBeBreak，高版本用于 isEmbedding
    private static Method activityMethod;
    private static Field windowConfigurationField;

    /**
     * Returns true when the activity is shown in an embedding split. On SDK 33 and up it asks the
     * SplitController singleton through isActivityEmbedded; below that it falls back to
     * isBreakable. Any exception, including one from a Context that is not an Activity, is logged
     * and gives false.
     */
    private static boolean isActivityEmbeddingSplit(Context context) {
        boolean isSplit = false;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                Method instanceMethod = Class.forName("androidx.window.extensions.embedding.SplitController").getDeclaredMethod("getInstance");
                Object embeddingController =  instanceMethod.invoke(null);
                // A null controller leaves the result false.
                if (embeddingController != null) {
                    if (isActivityEmbeddedMethod == null) {
                        isActivityEmbeddedMethod =  embeddingController.getClass().getDeclaredMethod("isActivityEmbedded", Activity.class);
                        isActivityEmbeddedMethod.setAccessible(true);
                    }
                    isSplit = (boolean) isActivityEmbeddedMethod.invoke(embeddingController , context);
                }
            } else {
                isSplit = isBreakable(context);
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "activityEmbeddingControllerError: " + e);
        }
        DebugLog.debug(TAG, "activityEmbeddingController isSplit=" + isSplit);
        return isSplit;
    }

    /**
     * Invokes the hidden canBeBreak method on the Context as an Activity. Exceptions propagate so
     * that each caller logs them its own way.
     */
    private static boolean isBreakable(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (activityMethod == null) {
            activityMethod = Class.forName("android.app.Activity").getDeclaredMethod("canBeBreak");
            activityMethod.setAccessible(true);
        }
        return (boolean) activityMethod.invoke(context);
    }


    /**
     * 响应式布局分发策略是否开启
     * @return true 是开启，false 是关闭
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断当前是否是大屏幕配置
     * @param context 上下文
     * @return true 是大屏幕配置，false 不是大屏幕配置
     */
    public static boolean isLargeScreenGrid(Context context) {
        // Only checked when DeviceInfo.isPadOrFoldable passes. Otherwise a large-screen grid is never reported.
        if (DeviceInfo.isPadOrFoldable(context)) {
            int screenWidthDp = ScreenClass.getWidthClass(context);
            double baseDensity =GridSystemFactory.getDefaultDisplayDensity();
            // BigDecimal keeps the two-decimal rounding exact: scale = density / round(baseDensity
            // / 160, 2). With base density 480 and current density 3.5, 480/160 is 3.00 and
            // 3.5/3.00 rounds HALF_UP to 1.17. Width class 4 then passes for a foldable, which
            // needs at least 1.1, but not for a pad, which needs 1.2.
            BigDecimal bigDecimal = BigDecimal.valueOf(context.getResources().getDisplayMetrics().density);
            BigDecimal bigBaseDensity = BigDecimal.valueOf(baseDensity);
            BigDecimal bigDpi = BigDecimal.valueOf(160L);
            BigDecimal bigScale = bigDecimal.divide(bigBaseDensity.divide(bigDpi, 2, RoundingMode.HALF_UP), 2, RoundingMode.HALF_UP);
            // A screenWidthDp of 5 or more always qualifies. A value of 4 qualifies only under
            // DeviceType.isPad with scale at least 1.2, or under DeviceType.isFoldable with scale at least 1.1.
            return DeviceType.isPad() && bigScale.compareTo(new BigDecimal("1.2")) >= 0 && screenWidthDp >= 4 ||
                    screenWidthDp >= 5 ||
                    DeviceType.isFoldable() && bigScale.compareTo(new BigDecimal("1.1")) >= 0 && screenWidthDp >= 4;
        } else {
            return false;
        }
    }


    public static boolean isSplitLayout(Context context) {
        // 处于分屏场景（ActivityEmbedding split || inSplitScreenMode）时判断为分屏布局
        if (isEnabled()) {
            boolean isInSplitMode = false;
            try {
                if (Build.VERSION.SDK_INT < 33) {
                    // Below SDK 33 the split result is the canBeBreak result. Failures go to the
                    // catch below.
                    if (isBreakable(context)) {
                        isInSplitMode = true;
                    }
                } else {
                    Class<?> clazz = Class.forName("android.content.res.Configuration");
                    if (windowConfigurationField == null) {
                        windowConfigurationField = clazz.getField("windowConfiguration");
                    }
                    // windowConfiguration is a hidden field of Configuration. Its object supplies
                    // isEmbedding and getWindowingMode, and from SDK 34 also inSplitScreenMode.
                    Object windowConfigurationObj = windowConfigurationField.get(context.getResources().getConfiguration());
                    Class<?> windowClazz = windowConfigurationObj.getClass();

                    //得到WindowConfiguration的是否处于嵌入模式的方法
                    if (activityMethod == null) {
                        activityMethod = windowClazz.getDeclaredMethod("isEmbedding");
                        activityMethod.setAccessible(true);
                    }
                    if (getWindowingModeMethod == null) {
                        getWindowingModeMethod = windowClazz.getDeclaredMethod("getWindowingMode");
                        getWindowingModeMethod.setAccessible(true);
                    }
                    // 窗口模式 1 为全屏
                    if (Build.VERSION.SDK_INT < 34) {
                        // Below SDK 34 the window is split only when it is embedding and its
                        // windowing mode is neither 1 nor 6. For example, embedding with mode 6
                        // stays false.
                        if ((boolean) activityMethod.invoke(windowConfigurationObj)
                         && (int) getWindowingModeMethod.invoke(windowConfigurationObj) != 1) {
                            if ((int) getWindowingModeMethod.invoke(windowConfigurationObj) == 6) {
                                isInSplitMode = false;
                            } else {
                                isInSplitMode = true;
                            }
                        }
                    } else {
                        try {
                            //获取对应的分屏模式方法
                            if (inSplitScreenModeMethod == null) {
                                inSplitScreenModeMethod = windowClazz.getDeclaredMethod("inSplitScreenMode");
                                inSplitScreenModeMethod.setAccessible(true);
                            }
                        } catch (Exception e) {
                            DebugLog.debug(TAG, "inSplitScreenMode error: " + e);
                            // If inSplitScreenMode cannot be found, the same rule as below SDK 34
                            // sets the result.
                            if ((boolean) activityMethod.invoke(windowConfigurationObj)
                             && (int) getWindowingModeMethod.invoke(windowConfigurationObj) != 1) {
                                if ((int) getWindowingModeMethod.invoke(windowConfigurationObj) == 6) {
                                    isInSplitMode = false;
                                } else {
                                    isInSplitMode = true;
                                }
                            }
                        }
                        // From SDK 34, an embedding window that is not fullscreen counts as split
                        // unless inSplitScreenMode is true and the mode is 6. Mode 6 with
                        // inSplitScreenMode false still counts as split.
                        if ((boolean) activityMethod.invoke(windowConfigurationObj)
                         && (int) getWindowingModeMethod.invoke(windowConfigurationObj) != 1) {
                            if (!(boolean) inSplitScreenModeMethod.invoke(windowConfigurationObj)) {
                                isInSplitMode = true;
                            } else if ((int) getWindowingModeMethod.invoke(windowConfigurationObj) != 6) {
                                isInSplitMode = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.debug(TAG, "isSplitLayout error: " + e);
            }
            // The embedding check still runs after a caught failure above, so either source alone
            // can report a split.
            return (isInSplitMode || isActivityEmbeddingSplit(context));
        } else {
            DebugLog.debug(TAG, "getLayoutGridDelegate is false");
            return false;
        }
    }
}
