/*
 * Configures the window's system bars. setWindowStyle applies the full-screen layout and status
 * bar color first, then the navigation bar style, then the cutout mode. statusBarMode and
 * sysConfig are static and shared by every window. sysConfig is captured from the first activity
 * passed in. The color of status and navigation bar text follows the app's night mode.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.responsive.ResponsiveState;
import app.responsive.ResponsiveUtils;

public abstract class StatusBarUtils {

	protected static int statusBarMode;
	protected static ResponsiveState sysConfig;

	/**
	 * Looks up a platform dimension by name in the "android" package. Returns 0 when the context
	 * is null or the name is not found.
	 */
	public static int getDimenPixelSize(Context context, String key) {
		if (context != null) {
			int id;
			Resources resources = context.getResources();
			id = resources.getIdentifier(key, "dimen", "android");
			if (id > 0) {
				return resources.getDimensionPixelSize(id);
			}
		}
		return 0;
	}

	public static int getStatusBarFlag() {
		return isDarkModeSupported() ? Color.TRANSPARENT : Color.WHITE;
	}

	public static boolean isDarkModeSupported() {
		return com.torviria.core.utils.WindowBlur.supportsLightStatusBar();
	}


	public static boolean isLightColor(int i) {
		// Uses the 0.299/0.587/0.114 luma weights. It returns true when the weighted brightness is
		// at most about 102 of 255. White gives a = 0 and returns false, while black gives a = 1
		// and returns true.
		double a = 1 - (0.299 * Color.red(i) + 0.587 * Color.green(i) + 0.114 * Color.blue(i)) / 255;
		return a >= 0.6;
	}

	/**
	 * 设置悬浮状态栏
	 */
	private static void setCutoutMode(Window window, Activity activity) {
		// Fetched once and reused for all later windows, even ones belonging to other activities.
		if (sysConfig == null) {
			sysConfig = ResponsiveUtils.getResponsiveState(activity);
		}
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// A layout mode of 2 keeps the default cutout behavior.
		if (ResponsiveUtils.getLayoutMode(sysConfig.mode) == 2) {
			windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
		} else {
			//设置挖孔屏下悬浮状态栏
			windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		window.setAttributes(windowParams);
	}

	public static void setStatusBarColor(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.getDecorView().getSystemUiVisibility();
		int statusBarFlag = getStatusBarFlag();
		// getStatusBarFlag yields Color.TRANSPARENT or Color.WHITE, and Color.WHITE equals -1, so
		// white takes this branch. statusBarMode is 0 until other code assigns it, which also
		// picks white.
		if (statusBarFlag == -1) {
			if (statusBarMode == Configuration.UI_MODE_NIGHT_YES) {
				statusBarFlag = Color.BLACK;
			} else {
				statusBarFlag = Color.WHITE;
			}
		} else if (statusBarFlag == Color.BLACK) {
			if (statusBarMode == Configuration.UI_MODE_NIGHT_YES) {
				statusBarFlag = Color.WHITE;
			} else {
				statusBarFlag = Color.BLACK;

			}
		} else if (statusBarFlag != Color.TRANSPARENT) {
			//  颜色是否为亮色
			isLightColor(statusBarFlag);
		}
		// The background color is set first, then the text color is adjusted to match it.
		window.setStatusBarColor(statusBarFlag);
		setStatusBarTextColor(window);
	}

	private static void setFullScreenStatusBar(Window window) {
		//设置沉浸式
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// This color is overwritten immediately by the call on the next line.
		window.setStatusBarColor(StatusBarUtils.getStatusBarFlag());
		setStatusBarColor(window);
	}

	private static void setNavigationBarStyle(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setNavigationBarContrastEnforced exists from API 29 onward, which is what "greater than
		// P" selects.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			window.setNavigationBarContrastEnforced(false);
		}
	}

	public static void setWindowStyle(Window window, Activity activity) {
		setFullScreenStatusBar(window);
		setNavigationBarStyle(window);
		setCutoutMode(window, activity);
	}

	/**
	 * 设置状态栏和导航栏文字颜色
	 */
	public static void setStatusBarTextColor(Window window) {
		int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
		// Night mode clears both light-bar flags, giving light icons on a dark bar. Day mode sets
		// both flags.
		boolean isNight = CalculatorUtils.isNightMode(window.getContext());
		if (isNight) {
			systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		} else {
			systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		}
		window.getDecorView().setSystemUiVisibility(systemUiVisibility);
	}
}
