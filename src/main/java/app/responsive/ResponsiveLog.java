package app.responsive;

import vivo.util.VLog;

/**
 * 响应式日志工具
 */
public abstract class ResponsiveLog {

    /**
     * 日志打印开关
     */
    private static boolean enabled = true;

    /**
     * 功能调试信息日志打印
     * @param tag   标记内容
     * @param message 需要打印的日志内容
     */
    public static void debug(String tag, String message) {
        // The flag is never changed here, so every call logs. The tag is always prefixed with
        // "ResponsiveDebug/".
        if (enabled) {
            VLog.d("ResponsiveDebug/" + tag, message);
        }
    }

    /**
     * 功能错误处理信息日志打印
     * @param tag   标记内容
     * @param message 需要打印的日志内容
     */
    public static void error(String tag, String message) {
        // Same prefix as debug, so filtering on "ResponsiveDebug" catches all levels.
        if (enabled) {
            VLog.e("ResponsiveDebug/" + tag, message);
        }
    }


    /**
     * 功能错误处理信息日志打印
     * @param tag   标记内容
     * @param message 需要打印的日志内容
     */
    public static void errorWithException(String tag, String message, Exception e) {
        if (enabled) {
            // Passes the exception through so its stack trace reaches the log.
            VLog.e("ResponsiveDebug/" + tag, message, e);
        }
    }

    /**
     * 功能提示信息日志打印
     * @param tag   标记内容
     * @param message 需要打印的日志内容
     */
    public static void info(String tag, String message) {
        if (enabled) {
            VLog.i("ResponsiveDebug/" + tag, message);
        }
    }
}
