/*
 * Lazily loads the device ROM version into the public static romVersion field and compares it
 * against fixed thresholds. Some of the helpers combine that comparison with the pad-mode flag
 * held by DeviceUtils.
 */
package app.util;

import android.os.Build;
import android.os.FtBuild;

public abstract class AppVersion {
	public static float romVersion;

	public static float getRomVersion() {
		// Zero means "not loaded yet". When the lookup throws, the field stays 0 and the next call
		// retries the lookup.
		if (romVersion == 0) {
			try {
				// Android 11及以上通过反射调用FtBuild.getOsVersion()方法
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// On API 30 and above the version comes from FtBuild.getOsVersion via
					// reflection. A null result becomes "11.5", and a non-numeric string throws
					// NumberFormatException, which leaves the field at 0.
					Object retVersion = ReflectUtils.invokeStaticMethod(
									"android.os.FtBuild",
									"getOsVersion");
					if (retVersion == null) {
						retVersion = "11.5";
					}
					romVersion = Float.parseFloat((String) retVersion);

				} else {
					romVersion = FtBuild.getRomVersion();
				}
			} catch (Exception e) {
				LogUtils.logError("BBKCalculator/AppInfoUtils",
								"Exception e : " + e);
			}
		}
		return romVersion;
	}

	/**
	 * APP当前安装的rom版本在13.0及以上
	 *
	 * @return true, false
	 */
	public static boolean isVersion13Plus() {
		// Also requires API 29 or higher, whatever the ROM version is.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getRomVersion() >= 13.0f;
	}

	/**
	 * APP当前安装的rom版本在14.0及以上
	 *
	 * @return true, false
	 */
	public static boolean isVersion14Plus() {
		// Pad mode alone is enough to pass, regardless of ROM version.
		return DeviceUtils.isPadMode() || getRomVersion() >= 14.0f;
	}


	/**
	 * APP当前安装的rom版本在15.0及以上
	 *
	 * @return true, false
	 */
	public static boolean isVersion15Plus() {
		return getRomVersion() >= 15.0f;
	}


	/**
	 * Pad：APP当前安装的rom版本在7.0及以上
	 * Phone：APP当前安装的rom版本在15.0及以上
	 *
	 * @return true, false
	 */
	public static boolean isVersion7Or15() {
		float targetVersion = 15.0f;
		// Pads need 7.0 and phones need 15.0. For example, a pad running 7.1 passes while a phone
		// running 14.0 fails.
		if (DeviceUtils.isPadMode()) {
			targetVersion = 7.0f;
		}
		return getRomVersion() >= targetVersion;
	}

	/**
	 * 非pad：APP当前安装的rom版本在14.0及以上
	 * pad：except
	 *
	 * @return true, false
	 */
	public static boolean isVersion14NotFoldable() {
		// Pad mode always returns false here, even on ROM 14 or later.
		return !DeviceUtils.isPadMode() && getRomVersion() >= 14.0f;
	}
}
