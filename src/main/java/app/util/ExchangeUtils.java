/*
 * Helpers for the exchange-rate feature: a network check, resolving the country code from system
 * properties, converting Chinese text to pinyin, mapping language codes, and a set of save
 * methods. Each save method writes fixed keys through SpUtils. Several of them use the Context
 * argument only as a null guard. saveUpFlags, saveCurrencyName, saveUpdateDate and saveView ignore
 * it entirely.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.vivo.common.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.Locale;

import vivo.util.VLog;

public class ExchangeUtils {
	/**
	 * @return true 有网络 false 无网络
	 */
	public static boolean isNetworkAvailable(Context act) {
		// Returns false when the context is null, there is no ConnectivityManager, or there is no
		// active network.
		boolean isNetworkAvailable = false;
		if (act != null) {
			ConnectivityManager connManager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = null;
			if (connManager != null) {
				netinfo = connManager.getActiveNetworkInfo();
			}
			if (netinfo != null) {
				isNetworkAvailable = netinfo.isAvailable();
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * 获取apk所在地区的Country Code
	 **/
	public static String getCountryCode() {
		// "N" marks a missing property. If the region is missing, the customize property is tried
		// next. "EEA" is replaced by the sale-country property, which defaults to "DE". Any result
		// starting with "CN" collapses to "CN", so "CN_XX" yields "CN". The log line is reached
		// only for non-CN results.
		String rawCountryCode = ReflectUtils.getSystemProperty("ro.product.country.region", "N");

		if ("N".equals(rawCountryCode)) {
			rawCountryCode = ReflectUtils.getSystemProperty("ro.product.customize.bbk", "N");
		} else if ("EEA".equals(rawCountryCode)) {
			rawCountryCode = ReflectUtils.getSystemProperty("persist.sys.vivo.country.sale", "DE");
		}
		if (rawCountryCode.startsWith("CN")) {
			return "CN";
		}
		VLog.d("BBKCalculator/ExchangeUtils", "getCountryCode countryCode =" + rawCountryCode);

		return rawCountryCode;
	}

	/**
	 * @return 获取汉字的首字母
	 */
	public static String getPinyinInitial(String stirng) {
		// Returns null for empty input. Otherwise it returns the first character of the
		// upper-cased pinyin, so non-Chinese text contributes its own first letter: "abc" gives
		// "A".
		String initial = null;
		if (!TextUtils.isEmpty(stirng)) {
			initial = getPinyin(stirng).substring(0, 1);
		}
		return initial;
	}

	/**
	 * @return 获取汉字的拼音
	 */
	public static String getPinyin(String stirng) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(stirng);
		StringBuilder pinyin = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				// Pinyin tokens contribute their romanization. All other tokens keep their
				// original text.
				if (HanziToPinyin.Token.PINYIN == token.type) {
					pinyin.append(token.target);
				} else {
					pinyin.append(token.source);
				}
			}
		}
		return pinyin.toString().toUpperCase(Locale.getDefault());
	}


	/**
	 * 将语言代码转换为旧版的语言代码
	 *
	 * @param languageCode languageCode
	 * @return string
	 */
	public static String mapLanguageCode(String languageCode) {
		// Maps he to iw, yi to ji and id to in, the older codes. Every other code is returned
		// unchanged. A null argument makes the switch throw NullPointerException.
		switch (languageCode) {
			case "he":
				return "iw";
			case "yi":
				return "ji";
			case "id":
				return "in";
			default:
				return languageCode;
		}
	}

	/**
	 * 保存向上向下是否可点击状态
	 *
	 * @param context context
	 * @param upper   向上是否可点击
	 * @param lower   向下是否可点击
	 */
	public static void saveUpFlags(Context context, boolean upper, boolean lower) {
		// upper is stored under LOCAL_UP and lower under OTHER_UP.
		SpUtils.putBoolean("LOCAL_UP", upper);
		SpUtils.putBoolean("OTHER_UP", lower);
	}

	/**
	 * 保存底部国家货币名称
	 *
	 * @param context       context
	 * @param otherCurrency 汇率换算的结果名
	 * @param local         主币名
	 */
	public static void saveCurrencyName(Context context, String otherCurrency, String local) {
		VLog.d("BBKCalculator/ExchangeUtils", " saveCurrencyName:  otherCurrency " + otherCurrency + ", localCurrency" + local);
		// Nothing is written unless both names are non-null. These keys are shared with saveView,
		// so whichever method runs last wins.
		if (local != null && otherCurrency != null) {
			SpUtils.putString("other_currency", otherCurrency);
			SpUtils.putString("local_currency", local);
		}
	}

	/**
	 * 保存Default 输入 标志
	 *
	 * @param context       context
	 * @param otherCurrency 默认汇率为否
	 * @param local         默认主币为否
	 */
	public static void saveDefaultInput(Context context, String otherCurrency, String local) {
		VLog.d("BBKCalculator/ExchangeUtils", "saveDefaultInput: " + otherCurrency + " " + local);
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveDefaultInput context null , return.");
			return;
		}
		// Both values are written even when they are null. Only the context is checked.
		SpUtils.putString("default_other_exchange", otherCurrency);
		SpUtils.putString("default_local_exchange", local);
	}

	/**
	 * 汇率 是否输入过
	 *
	 * @param context          context
	 * @param exchange         exchange
	 * @param defaultLocal     defaultLocal
	 * @param defaultUSDExange defaultUSDExange
	 */
	public static void saveExchange(Context context, String exchange, String defaultLocal, String defaultUSDExange) {
		VLog.d("BBKCalculator/ExchangeUtils", "saveExchange: exchange = " + exchange + ", localExchange = " + defaultLocal + ",otherExchange:" + defaultUSDExange);
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveExchange context null , return.");
			return;
		}
		// Writes three keys. The context is used only for the null guard.
		SpUtils.putString("exchange", exchange);
		SpUtils.putString("local_exchange", defaultLocal);
		SpUtils.putString("other_exchange", defaultUSDExange);
	}

	/**
	 * 判断用户输入类型  价钱
	 *
	 * @param context   context
	 * @param inputType 输入类型 汇率和价钱
	 */
	public static void saveInputType(Context context, Boolean inputType) {
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveInputType context null , return.");
			return;
		}
		SpUtils.putBoolean("input_type", inputType);
	}

	/**
	 * 保存当前是否处于获取焦点状态下
	 *
	 * @param context context
	 * @param focus   是否已获取焦点
	 */
	public static void saveIsFocus(Context context, boolean focus) {
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveIsFocusAs context null , return.");
			return;
		}
		SpUtils.putBoolean("focus", focus);
	}

	/**
	 * 国家、语言
	 *
	 * @param context  context
	 * @param language language
	 * @param country  country
	 */
	public static void saveLanguage(Context context, String language, String country) {
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveLanguage context null , return.");
			return;
		}
		SpUtils.putString("local_language", language);
		SpUtils.putString("local_country", country);
	}

	/**
	 * 更新资源路径
	 *
	 * @param context  context
	 * @param resouceCn resouceCn
	 * @param resouceEn resouceEn
	 */
	public static void saveResource(Context context, String resouceCn, String resouceEn) {
		if (context == null) {
			VLog.d("BBKCalculator/ExchangeUtils", "saveResource context null , return.");
			return;
		}
		// resouceCn is stored under resource_cn and resouceEn under resource_en, despite the order
		// of the writes.
		SpUtils.putString("resource_en", resouceEn);
		SpUtils.putString("resource_cn", resouceCn);
	}

	/**
	 * 保存更新数据时间
	 *
	 * @param context context
	 * @param time    time
	 */
	public static void saveUpdateDate(Context context, long time) {
		// Writes without checking the context.
		SpUtils.putLong("update_date", time);
	}

	/**
	 * 保存用户当前设置好的界面数据
	 *
	 * @param context           context
	 * @param otherCountryCode  otherCountryCode
	 * @param localCountryCode  localCountryCode
	 * @param otherCurrencyCode otherCurrencyCode
	 * @param localCurrencyCode localCurrencyCode
	 * @param otherCurrency     otherCurrency
	 * @param localCurrency     localCurrency
	 * @param otherInput        otherInput
	 * @param localInput        localInput
	 */
	public static void saveView(Context context, String otherCountryCode, String localCountryCode, String otherCurrencyCode,
	                            String localCurrencyCode, String otherCurrency, String localCurrency,
	                            String otherInput, String localInput) {
		VLog.d("BBKCalculator/ExchangeUtils", " saveView:  otherCurrency: " + otherCurrency + ",localCurrency: " + localCurrency
						+ ",otherCode:" + otherCurrencyCode + ",localCode:" + localCurrencyCode);

		// Only the two currency names and the two currency codes are checked. The country codes
		// and input texts are written even when they are null.
		if (localCurrency != null && otherCurrency != null && otherCurrencyCode != null && localCurrencyCode != null) {
			SpUtils.putString("other_country_code", otherCountryCode);
			SpUtils.putString("local_country_code", localCountryCode);
			SpUtils.putString("local_currency_code", localCurrencyCode);
			SpUtils.putString("other_currency_code", otherCurrencyCode);
			SpUtils.putString("other_currency", otherCurrency);
			SpUtils.putString("local_currency", localCurrency);
			SpUtils.putString("other_input", otherInput);
			SpUtils.putString("local_input", localInput);
		}

	}

}
