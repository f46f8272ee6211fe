/*
 * Gathers device facts that the rest of the app branches on. The product model comes from system
 * properties and is cached. Screen size comes from the real metrics of the application's default
 * display. The device type is read reflectively from FtDeviceInfo. The pad-mode flag is only
 * stored here and must be set by other code through setPadMode. startVibrate plays a haptic effect
 * only when both a system property and the user setting allow it.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.bbkcalculator.BBKCalculatorApplication;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vivo.util.VLog;

public abstract class DeviceUtils {
	/**
	 * Cached once it is non-empty. The placeholder "unknown" is non-empty too, so it is also
	 * cached and the properties are not read again.
	 */
	private static String productModel;
	private static boolean padMode;

	public static String getProductModel() {
		if (!TextUtils.isEmpty(productModel)) {
			return productModel;
		}

		// The second property is read only when the first one is absent.
		productModel = SystemPropertyUtils.getOrDefault(
						"ro.vivo.product.model",
						"unknown");

		if ("unknown".equals(productModel)) {
			productModel = SystemPropertyUtils.getOrDefault(
							"ro.product.model.bbk",
							"unknown");
		}

		return productModel;
	}

	public static int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics reports the full display size, including areas taken by system bars.
		WindowManager windowManager = (WindowManager)
						BBKCalculatorApplication
										.getInstance()
										.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		display.getRealMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		return screenHeight;
	}

	public static int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)
						BBKCalculatorApplication
										.getInstance()
										.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getRealMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		return screenWidth;
	}

	public static boolean isFoldScreenAsPad() {
		if (!isFoldable()) {
			return false;
		}
		float realScreenHeight = getScreenHeight();
		float realScreenWidth = getScreenWidth();
		LogUtils.logDebug("DeviceUtils", "isDeviceFoldAndScreenAsPad realScreenHeight is " + realScreenHeight + " realScreenWidth is " + realScreenWidth);
		// The ratio is always the long side over the short side. For example, 2200x1800 gives
		// 1.22, which is below 1.8 and so counts as pad-like, while 2400x1080 gives 2.22 and does
		// not.
		float heightWidthScale =
						realScreenHeight > realScreenWidth ? (realScreenHeight / realScreenWidth) : (realScreenWidth / realScreenHeight);
		return heightWidthScale < 1.8f;
	}

	public static boolean isFoldable() {
		// A null result from the reflective call is treated as not foldable. Only the exact string
		// "foldable" returns true.
		Object object = ReflectUtils.invokeStaticMethod(
						"android.util.FtDeviceInfo", "getDeviceType");
		if (object == null) {
			return false;
		}

		LogUtils.logDebug("DeviceUtils", "isFoldable = deviceType:" + object);
		if ("foldable".equals(object.toString())) {
			return true;
		}
		return false;
	}

	public static boolean isNewerProduct() {
		String product = getProductModel();
		VLog.d("DeviceUtils", "getProductName: " + product);
		try {
			// All digit runs are joined together. "V2309A" gives 2309, and "X90 Pro 5G" gives
			// "905", which is 905. A model with no digits, or one whose digits overflow an int,
			// makes parseInt throw and the method returns false.
			Matcher matcher = Pattern.compile("\\d+").matcher(product);
			StringBuilder no = new StringBuilder();
			while (matcher.find()) {
				no.append(matcher.group());
			}
			int productNo = Integer.parseInt(no.toString());
			VLog.d("DeviceUtils", "getProductNo: " + productNo);
			if (productNo >= 2309) {
				return true;
			}
		} catch (NumberFormatException e) {
			VLog.d("DeviceUtils", e.toString());
		}
		return false;
	}

	/**
	 * Returns whatever setPadMode last stored, false by default. The field is neither volatile nor
	 * synchronized.
	 */
	public static boolean isPadMode() {
		return padMode;
	}

	public static boolean isPadDevice() {
		Object object = ReflectUtils.invokeStaticMethod(
						"android.util.FtDeviceInfo", "getDeviceType");
		if (object == null) {
			LogUtils.logDebug("DeviceUtils", "isPadDevice: null");
			return false;
		}

		LogUtils.logDebug("DeviceUtils", "isPadDevice: " + object);
		// Only the exact string "tablet" counts as a pad device.
		if ("tablet".equals(object.toString())) {
			return true;
		}
		return false;
	}

	public static void setPadMode(boolean padMode) {
		DeviceUtils.padMode = padMode;
	}

	private static Vibrator vibrator;
	private static Method vibratorProMethod;

	public static void startVibrate(Context context) {
		String hapticType = SystemPropertyUtils.getOrDefault("persist.vivo.support.lra", "0");
		LogUtils.logDebug("DeviceUtils", "startVibrate lra= " + hapticType);
		// Both gates must hold: the property must equal "1", and the haptic feedback setting must
		// equal 1. When the setting is absent it reads as -1 and blocks.
		if (!TextUtils.equals("1", hapticType)) {
			return;
		}
		int value = Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", -1);
		LogUtils.logDebug("DeviceUtils", "startVibrate: " + value);
		if (value != 1) {
			return;
		}
		if (vibrator == null) {
			// The Vibrator from the first caller's context is kept in a static field and reused
			// for all later calls.
			vibrator = context.getSystemService(Vibrator.class);
		}
		try {
			if (vibrator != null) {
				// 创建反射
				Class clazz = vibrator.getClass();
				if (vibratorProMethod == null) {
					vibratorProMethod = clazz.getDeclaredMethod("vibratorPro",
									int.class,
									long.class,
									int.class);
				}
			}
			if (vibratorProMethod != null) {
				// Invoked with fixed arguments. The returned duration is unboxed to long and only
				// logged. Any reflection failure is caught and logged.
				long millisecond = (long) vibratorProMethod.invoke(vibrator, 91, -1, -1);
				LogUtils.logDebug("DeviceUtils", "effect will play millis: " + millisecond);
			}
		} catch (Exception e) {
			LogUtils.logError("DeviceUtils", "startVibrate exception:" + e);
		}
	}
}
