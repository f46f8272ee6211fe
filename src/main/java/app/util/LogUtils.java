/*
 * Thin wrappers around VLog that add a fixed prefix to every tag. logEnabled is read once, when
 * the class loads, and is true only when the system property equals "yes". None of the wrappers
 * consult it.
 */
package app.util;

import vivo.util.VLog;

public abstract class LogUtils {
	public static void logDebug(String tag, String msg) {
		VLog.d("BBKCalculator_" + tag, msg);
	}

	public static void logError(String tag, String msg) {
		VLog.e("BBKCalculator_" + tag, msg);
	}
	public static void logVerbose(String tag, String msg) {
		VLog.v("BBKCalculator_" + tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		VLog.i("BBKCalculator_" + tag, msg);
	}

	public static final boolean logEnabled =
					"yes".equals(ReflectUtils.getSystemProperty(
									"persist.sys.log.ctrl", "no"));
}
