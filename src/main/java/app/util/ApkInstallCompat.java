/*
 * Decides whether the app may run on the current device by reading compatibility rules from its
 * own manifest meta-data, each stored under one shared key prefix. isInstallCompatible runs the
 * checks in a fixed order: ABI, OS name, Android version, overseas flag, then ROM version. The
 * first check that fails returns false. A check passes when the meta-data bundle is missing or its
 * key is empty. Version values are '|'-separated rules: parseRules turns them into VersionRule
 * objects, and checkVersionRule accepts the device when any one rule matches.
 */
package app.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.FtBuild;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 应用在安装时进行兼容性检查
 */
public abstract class ApkInstallCompat {

	/**
	 * 兼容性配置项前缀
	 */
	private static final String KEY_ROM_VERSION_PREFIX
					= "vivo.install.compatibility.";

	/**
	 * 解析version
	 *
	 * @param strVersion version
	 * @return VersionRule 列表
	 */
	private static List<VersionRule> parseRules(String strVersion) {

		// An empty list makes checkVersionRule return false, so every caller screens out empty
		// strings before calling it.
		List<VersionRule> versionRules
						= new ArrayList<VersionRule>();

		if (TextUtils.isEmpty(strVersion)) {
			return versionRules;
		}

		// split
		String[] verString
						= strVersion.split("\\|");
		if (verString == null) {
			return versionRules;
		}

		// Each token becomes one rule. A trailing '-' means "at most", a trailing '+' means "at
		// least", a leading '!' means "not equal", and anything else means exact match. For
		// example, "11.0+|!12.5" yields a GREATER rule at 11.0 and a NOT_EQUAL rule at 12.5.
		for (String s : verString) {
			VersionRule rule = new VersionRule();
			// temp has every '+', '!' and '-' removed from anywhere in the token, and it is used
			// only for marked tokens. A bare "-" strips to "" and is then skipped below.
			String temp = signPattern.matcher(s).replaceAll("").trim();
			if (s.endsWith("-")) {
				rule.setType(VersionRule.TYPE_LESS);
				s = temp;
			} else if (s.endsWith("+")) {
				rule.setType(VersionRule.TYPE_GREATER);
				s = temp;
			} else if (s.startsWith("!")) {
				rule.setType(VersionRule.TYPE_NOT_EQUAL);
				s = temp;
			} else {
				rule.setType(VersionRule.TYPE_EQUAL);
			}

			// Empty tokens are dropped, so "12||13" yields two rules.
			if (!TextUtils.isEmpty(s)) {
				try {
					rule.setVersion(Float.parseFloat(s));
				} catch (Exception e) {
					LogUtils.logError("ApkInstallCompatUtils",
									"parse version error,version="
													+ s + ",error=" + e);
				}
				versionRules.add(rule);
			}
		}
		return versionRules;
	}

	/**
	 * Used only by parseRules to strip the rule marker characters.
	 */
	private static final Pattern signPattern = Pattern.compile("[+!-]");

	/**
	 * The class and the method are cached after the first successful lookup, so later calls only
	 * do the invoke.
	 */
	private static Class osNameClass;

	private static Method osNameMethod;

	/**
	 * Reads the OS name reflectively from FtBuild. A missing class or method, a failed invoke, or
	 * a result that is not a String all land in the catch and produce the fixed fallback name.
	 */
	public static String getOsName() {
		try {
			if (osNameClass == null) {
				osNameClass = Class.forName("android.os.FtBuild");
			}
			if (osNameMethod == null) {
				osNameMethod = osNameClass.getDeclaredMethod("getOsName");
			}
			return (String) osNameMethod.invoke(null);
		} catch (Throwable e) {
			//do nothing
		}
		return "Funtouch";
	}

	/**
	 * 低版本 vivo 兼容判断
	 *
	 * @param app app
	 * @return true 通过 false 安装不通过
	 */
	public static boolean isInstallCompatible(Application app) {
		// A null application passes after logging, unlike other failures, which reach the false at
		// the end.
		try {
			if (app == null) {
				LogUtils.logError("ApkInstallCompatUtils", "application is null !");
				return true;
			}

			String packageName = app.getPackageName();

			PackageManager pm = app.getPackageManager();
			// GET_META_DATA is needed to fill appInfo.metaData. Without it every check would see
			// null meta-data and pass.
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			// check abi
			if (!isAbiSupported(appInfo)) {
				return false;
			}

			// check os name
			if (!isOsNameSupported(appInfo)) {
				return false;
			}

			// check system version
			if (!isAndroidVersionSupported(appInfo)) {
				return false;
			}

			//进行海内外标记状态的判断
			if (!isOverseasSupported(appInfo)) {
				return false;
			}

			// check rom version
			return isRomVersionSupported(appInfo);
		} catch (Exception e) {
			LogUtils.logError("ApkInstallCompatUtils", e.toString());
		}
		// Reached only when an exception escapes the checks, such as the package lookup failing,
		// so the method as a whole rejects on error.
		return false;
	}

	/**
	 * 判断是否是支持的系统版本
	 *
	 * @param info info
	 * @return true
	 */
	public static boolean isAndroidVersionSupported(ApplicationInfo info) {

		try {

			BaseBundle metaDataBundle = info.metaData;
			if (metaDataBundle == null) {
				return true;
			}

			String androidVersion
							= metaDataBundle.getString(KEY_ROM_VERSION_PREFIX
							+ "android_version");

			if (TextUtils.isEmpty(androidVersion)) {
				return true;
			}
			// SDK_INT is compared as a float, so the rule values are API levels. For example,
			// "28-|30" accepts API 26 and API 30 but rejects 29.
			return checkVersionRule(
							androidVersion, Build.VERSION.SDK_INT);
		} catch (Throwable e) {
			LogUtils.logError("ApkInstallCompatUtils", e.toString());
		}
		// Any error while reading the meta-data or comparing the rules counts as supported.
		return true;
	}

	/**
	 * 判断是否是海内外版本
	 *
	 * @param info info
	 * @return true
	 */
	public static boolean isOverseasSupported(ApplicationInfo info) {
		try {

			BaseBundle metaDataBundle = info.metaData;
			if (metaDataBundle == null) {
				return true;
			}

			//海内外标识 1：海外  0：国内
			String overseas = metaDataBundle.getString(KEY_ROM_VERSION_PREFIX
							+ "overseas");

			if (TextUtils.isEmpty(overseas)) {
				return true;
			}

			// The meta-data value is matched by substring. "0|1" passes on both overseas and
			// domestic devices, "1" passes only when FtBuild.isOverSeas() is true, and a value
			// containing neither digit falls through to false.
			if (FtBuild.isOverSeas() && overseas.contains("1")) {
				return true;
			} else if (!FtBuild.isOverSeas() && overseas.contains("0")) {
				return true;
			}

		} catch (Throwable e) {
			LogUtils.logError("ApkInstallCompatUtils", e.toString());
			//海内外字段信息异常情况下，保持原安装逻辑不变，不影响其他项的判断
			return true;
		}
		return false;
	}

	/**
	 * 判断是否是支持的ROM版本
	 *
	 * @param info info
	 * @return true
	 */
	public static boolean isRomVersionSupported(ApplicationInfo info) {
		try {

			BaseBundle metaDataBundle = info.metaData;
			if (metaDataBundle == null) {
				return true;
			}

			// This is the same key that isOsNameSupported reads. Because that check runs first in
			// isInstallCompatible, an exact name match has usually already passed by this point.
			String osNameKey
							= KEY_ROM_VERSION_PREFIX + "os_name";

			// os name
			String strOsNames = metaDataBundle.getString(osNameKey);
			if (TextUtils.isEmpty(strOsNames)) {
				return true;
			}

			String currentOsName = getOsName();
			// This check uses a substring test, not the exact per-entry match used in
			// isOsNameSupported.
			if (!strOsNames.contains(currentOsName)) {
				return false;
			}

			// The current OS name is embedded in the key, so each OS can carry its own ROM version
			// rule. A name N looks up "<prefix>N.rom_version".
			String key
							= String.format("vivo.install.compatibility.%s.rom_version"
							, currentOsName);
			String strRomVersion = metaDataBundle.getString(key);

			if (TextUtils.isEmpty(strRomVersion)) {
				return true;
			}

			return checkVersionRule(
							strRomVersion, FtBuild.getRomVersion());

		} catch (Throwable e) {
			LogUtils.logError("ApkInstallCompatUtils", e.toString());
			// ROM version errors are treated as supported.
			return true;
		}
	}

	/**
	 * 校验version
	 *
	 * @param strVersion version
	 * @param version    version
	 * @return 任一规则满足时为 true
	 */
	public static boolean checkVersionRule(String strVersion, float version) {
		// Uses OR semantics: the first rule that matches returns true. Float comparison is exact.
		// For example, with "12.0-|!13.0" and version 13.0, the first rule skips because 12.0 <
		// 13.0 and the second skips because the values are equal, so the result is false. With
		// 11.0 the first rule passes.
		List<VersionRule> rules
						= parseRules(strVersion);
		for (VersionRule rule : rules) {
			if (rule.getType() == VersionRule.TYPE_EQUAL) {
				// equal
				if (rule.getVersion() != version) {
					continue;
				}
			} else if (rule.getType() == VersionRule.TYPE_LESS) {
				// less
				if (rule.getVersion() < version) {
					continue;
				}
			} else if (rule.getType() == VersionRule.TYPE_GREATER) {
				// greater
				if (rule.getVersion() > version) {
					continue;
				}
			} else if (rule.getType() == VersionRule.TYPE_NOT_EQUAL) {
				// not equal
				if (rule.getVersion() == version) {
					continue;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * 判断os name是否支持
	 *
	 * @param info info
	 * @return false 不支持
	 */
	public static boolean isOsNameSupported(ApplicationInfo info) {
		try {
			BaseBundle metaDataBundle = info.metaData;
			if (metaDataBundle == null) {
				return true;
			}

			String osNameKey
							= KEY_ROM_VERSION_PREFIX + "os_name";
			String lowerVersionCompatibleOsName
							= metaDataBundle.getString(osNameKey);
			if (TextUtils.isEmpty(lowerVersionCompatibleOsName)) {
				return true;
			}
			String[] strOsNames
							= lowerVersionCompatibleOsName.split("\\|");
			String currentOsName = getOsName();
			if (currentOsName == null || strOsNames == null) {
				return true;
			}
			// 所有配置项不为空，放行，如果中间有空配置，则不放行
			if (!hasNoEmptyConfig(strOsNames)) {
				LogUtils.logError("ApkInstallCompatUtils",
								"配置项|之间存在空配置，请检查！");
				return false;
			}
			for (String name : strOsNames) {
				// The match is exact and case-sensitive against each entry.
				if (currentOsName.equals(name)) {
					return true;
				}
			}
			return false;
		} catch (Throwable e) {
			// Unlike the other checks, an error here blocks the app.
			return false;
		}
	}

	/**
	 * 判断是否支持 abi
	 *
	 * @param info ApplicationInfo
	 * @return true 支持 abi false 不支持abi
	 */
	public static boolean isAbiSupported(ApplicationInfo info) {
		try {
			BaseBundle metaDataBundle = info.metaData;

			if (metaDataBundle == null) {
				return true;
			}

			// Only the literal value "32" restricts anything: it fails on a 64-bit process. Every
			// other value passes.
			String supportedAbi = metaDataBundle.getString(
							"vivo.install.compatibility.abi");
			if (TextUtils.isEmpty(supportedAbi)) {
				return true;
			}
			boolean is64Bit = android.os.Process.is64Bit();
			return !("32".equals(supportedAbi) && is64Bit);
		} catch (Exception e) {
			LogUtils.logError("ApkInstallCompatUtils", "isSupportAbi e=" + e);
		}
		return true;
	}

	/**
	 * Returns false when any entry is empty or the literal text "null". A null array counts as
	 * having no empty entries.
	 */
	private static boolean hasNoEmptyConfig(String[] strOsNames) {
		if (strOsNames == null) {
			return true;
		}
		for (String temp : strOsNames) {
			if (TextUtils.isEmpty(temp) || "null".equals(temp)) {
				return false;
			}
		}
		return true;
	}
}
