/*
 * Reaches platform APIs by name through reflection: static boolean feature queries, public static
 * fields, system properties, arbitrary instance and static methods, and a night mode setter on
 * views. Each helper catches Exception, logs it, and returns a fallback (false, null or the given
 * default) instead of throwing. Callers therefore cannot tell a missing API from a real false or
 * null result.
 */
package app.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectUtils {

    /**
     * Finds only a public method taking one String; the Class object is passed as receiver, which
     * invoke ignores for a static method. A failure returns false, but a null returned by the
     * method passes through as a null Boolean.
     */
    public static Boolean getBooleanFeature(String className, String methodName, String param) {
        try {
            Class<?> clazz = Class.forName(className);
            Method m = clazz.getMethod(methodName,String.class);
            return (Boolean) m.invoke(clazz, param);
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","getFeatureSupport exception: " + e);
            return false;
        }
    }

    /**
     * getField finds only public fields, including inherited ones; for a static field get ignores
     * its argument, while an instance field makes get throw, so the result is null.
     */
    public static Object getStaticField(String className2, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className2);
            Field field = clazz.getField(fieldName);
            return field.get(clazz);
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","getStaticField exception =" + e);
            return null;
        }
    }

    /**
     * get android.os.SystemProperties class
     */
    private static Class getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","getSystemPropertiesClass() exception:" + e);
            return null;
        }
    }

    /**
     * get System Property
     *
     * @param key      name of system property
     * @param defValue Default value
     */
    public static String getSystemProperty(String key, String defValue) {
        // If the class lookup failed, systemProperties is null and getMethod throws
        // NullPointerException, which the catch turns into defValue.
        Class<?> systemProperties = getSystemPropertiesClass();
        try {
            // SystemProperties.get(key, def) is static, hence the null receiver.
            Method methodClass = systemProperties.getMethod("get", new Class[]{String.class, String.class});
            return (String) methodClass.invoke(null, new Object[]{key, defValue});
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","getSystemPropertyValue get() exception:" + e);
            return defValue;
        }
    }
    /**
     * invoke Custom Class Method
     */
    public static Object invokeMethodCustom(Object objecctResult, String className2, String methodName) {
        // Calls a public no-argument method of className2 on the given object; null comes back
        // both on failure and when the method itself returns null.
        Object object = null;
        try {
            Class<?> clazz = Class.forName(className2);
            Method method = clazz.getMethod(methodName);
            if (method != null) {
                method.setAccessible(true);
                object = method.invoke(objecctResult);
            }
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","invokeMethodCustom methodName : " + methodName + ", e=" + e);
        }
        return object;
    }
    /**
     * invoke Static Method
     */
    public static Object invokeStaticMethod(String className, String name, Object... args) {
        // Parameter types come from each argument's runtime class, so the target must declare
        // exactly those types. A method taking int or Object is not found for an Integer argument,
        // and a null argument throws in the loop, so the result is null. With no arguments, a
        // no-argument method is looked up.
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            Class clazzValues[] = null;
            if (args != null) {
                clazzValues = new Class[args.length];
                for (int i = 0, len = args.length; i < len; i++) {
                    clazzValues[i] = args[i].getClass();
                }
            }
            Method method = clazz.getMethod(name, clazzValues);
            method.setAccessible(true);
            obj = method.invoke(null, args);
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","invokeStaticMethod exception:" + e);
        }

        return obj;
    }

    public static void setNightMode(View v, int nightMode) {
        Method setNightMode = null;
        if (v == null) {
            return;
        }
        // From Android 10 (Q) the setter is looked up on View, on earlier releases on a platform
        // base view class; if the lookup fails, the error is logged and nothing is invoked.
        String viewClassName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.view.View" : "android.view.VivoBaseView";
        try {
            setNightMode = Class.forName(viewClassName).getMethod("setNightMode",int.class);
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/ReflectUtils","setNightMode , getMethod fail e: " + e);
        }
        if (setNightMode != null) {
            try {
                setNightMode.invoke(v,nightMode);
            } catch (Exception e) {
                LogUtils.logError("BBKCalculator/ReflectUtils","setNightMode,invoke e: " + e);
            }
        }
    }

}
