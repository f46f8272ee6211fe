/*
 * Translates between calculator key ids and the text, characters and single-byte codes that stand
 * for them, and sorts ids into groups such as digits, operators and functions. It covers two
 * keypads: primary ids and a parallel set of ids ending in _ex, with a separate lookup for each.
 * Most lookups are plain switches. keyIdForCharFull, keyIdForCharBasic and findFunctionId first
 * call loadMaps or loadSecondaryMaps, which rebuild static maps from the button labels of the
 * views passed to setPrimaryView and setSecondaryView. Those views must be set before the first
 * load for the current default locale, because the shared locale field makes later loads return
 * early until the locale changes.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import vivo.util.VLog;

@SuppressWarnings("squid:S1117")
public abstract class KeyClassifier {
	/**
	 * Decimal separator of the default locale, read from DecimalFormatSymbols only in the
	 * non-portrait branch of loadMaps and otherwise left at the char default. Both char lookups
	 * treat a match as the decimal point key of their keypad.
	 */
	private static char decimalSeparator;
	/**
	 * Locale the maps were last built for. loadMaps and loadSecondaryMaps both compare against it
	 * and return early on a match, so only one of them rebuilds for a given locale, until
	 * Locale.getDefault() changes. It starts as null, and equals(null) is false, so the first call
	 * always builds.
	 */
	private static Locale locale;

	/**
	 * Holds the const_pi label as a char when that string is exactly one char long; otherwise
	 * loadMaps resets it to '\0'. The char lookups use it as an extra match for const_pi.
	 */
	private static char piSymbol = 0;

	/**
	 * Root of the secondary keypad layout, searched by id in mapCharFromSecondary; while it is
	 * null, that method adds nothing.
	 */
	private static View secondaryView;
	/**
	 * Root of the primary keypad layout, searched by cacheLabel and mapCharFromPrimary; while it
	 * is null, neither reads any label.
	 */
	private static View primaryView;

	public static int keyIdForText(Context context, String text) {
		switch (text) {
		case "Rand":return R.id.op_random;
		case "(":return R.id.lparen;
		case ")":return R.id.rparen;
		case "sin":return R.id.fun_sin;
		case "cos":return R.id.fun_cos;
		case "tan":return R.id.fun_tan;
		case "sinh":return R.id.fun_sinh;
		case "cosh":return R.id.fun_cosh;
		case "tanh":return R.id.fun_tanh;
		case "cos-1":return R.id.fun_arccos;
		case "cosh-1":return R.id.fun_arccosh;
		case "sin-1":return R.id.fun_arcsin;
		case "sinh-1":return R.id.fun_arcsinh;
		case "tan-1":return R.id.fun_arctan;
		case "tanh-1":return R.id.fun_arctanh;
		case "e^":
		case "e\u02e3":return R.id.fun_exp;
		case "lg":return R.id.fun_lg;
		case "ln":return R.id.fun_ln;
		case "log":return R.id.fun_log;
		case "√":return R.id.op_sqrt;
		case "^":return R.id.op_pow_xy;
		case "x\u221ay":return R.id.op_cbrt;
		case "!":return R.id.op_fact;
		case "%":return R.id.op_pct;
		case "\u03c0":return R.id.const_pi;
		case "\u2212":case "-": return R.id.op_sub;
		case "+":return R.id.op_add;
		case "\u00F7":return R.id.op_div;
		case "\u00d7":return R.id.op_mul;
		case "E":return R.id.op_eng;
		case "0":return R.id.digit_0;
		case "1":return R.id.digit_1;
		case "2":return R.id.digit_2;
		case "3":return R.id.digit_3;
		case "4":return R.id.digit_4;
		case "5":return R.id.digit_5;
		case "6":return R.id.digit_6;
		case "7":return R.id.digit_7;
		case "8":return R.id.digit_8;
		case "9":return R.id.digit_9;
		case ".":return R.id.dec_point;
		case " ":return R.id.dec_point;
		default:
			{
            // Unmatched text is logged at debug level and reported as -1 rather than thrown, so
            // callers must test for -1 before using the result as an id.
            VLog.d("BBKCalculator/KeyMaps", "insertProcess toPadeId:" + text + " not match ");
            return -1;
        }
		}
	}

	/**
	 * Returns the text inserted for a key id, built from string resources. Function keys append
	 * the lparen string so the function opens its argument; for example, fun_sin gives text_sin
	 * followed by lparen. Secondary-pad ids such as digit_5_ex and op_add_ex reuse the primary
	 * strings. Unknown ids give an empty string, not null.
	 */
	public static String labelForId(Context context, int id) {
		switch (id) {
		case R.id.const_pi:return context.getString(R.string.const_pi);
		case R.id.const_e:return context.getString(R.string.const_e);
		case R.id.dec_point:return context.getString(R.string.dec_point);
		case R.id.dec_point_ex:return context.getString(R.string.dec_point);
		case R.id.digit_0:return context.getString(R.string.digit_0);
		case R.id.digit_1:return context.getString(R.string.digit_1);
		case R.id.digit_2:return context.getString(R.string.digit_2);
		case R.id.digit_3:return context.getString(R.string.digit_3);
		case R.id.digit_4:return context.getString(R.string.digit_4);
		case R.id.digit_5:return context.getString(R.string.digit_5);
		case R.id.digit_6:return context.getString(R.string.digit_6);
		case R.id.digit_7:return context.getString(R.string.digit_7);
		case R.id.digit_8:return context.getString(R.string.digit_8);
		case R.id.digit_9:return context.getString(R.string.digit_9);
		case R.id.digit_0_ex:return context.getString(R.string.digit_0);
		// digit_00_ex inserts the digit_00 resource, the only case here whose text has no
		// primary-pad counterpart.
		case R.id.digit_00_ex:return context.getString(R.string.digit_00);
		case R.id.digit_1_ex:return context.getString(R.string.digit_1);
		case R.id.digit_2_ex:return context.getString(R.string.digit_2);
		case R.id.digit_3_ex:return context.getString(R.string.digit_3);
		case R.id.digit_4_ex:return context.getString(R.string.digit_4);
		case R.id.digit_5_ex:return context.getString(R.string.digit_5);
		case R.id.digit_6_ex:return context.getString(R.string.digit_6);
		case R.id.digit_7_ex:return context.getString(R.string.digit_7);
		case R.id.digit_8_ex:return context.getString(R.string.digit_8);
		case R.id.digit_9_ex:return context.getString(R.string.digit_9);
		case R.id.fun_arccos:return context.getString(R.string.arccos) + context.getString(R.string.lparen);
		case R.id.fun_arccosh:return context.getString(R.string.arccosh) + context.getString(R.string.lparen);
		case R.id.fun_arcsin:return context.getString(R.string.arcsin) + context.getString(R.string.lparen);
		case R.id.fun_arcsinh:
			return context.getString(R.string.arcsinh) + context.getString(R.string.lparen);
		case R.id.fun_arctan:return context.getString(R.string.arctan) + context.getString(R.string.lparen);
		case R.id.fun_arctanh:return context.getString(R.string.arctanh) + context.getString(R.string.lparen);
		case R.id.fun_cos:return context.getString(R.string.text_cos ) + context.getString(R.string.lparen);
		case R.id.fun_cosh:
			return context.getString(R.string.text_cosh) + context.getString(R.string.lparen);
		// fun_exp is the one function here without a paren: it appends the power-operator string,
		// so the exponent typed next follows it directly.
		case R.id.fun_exp:return context.getString(R.string.text_e) + context.getString(R.string.op_pwr);
		case R.id.fun_lg:return context.getString(R.string.text_lg) + context.getString(R.string.lparen);
		case R.id.fun_ln:return context.getString(R.string.text_ln) + context.getString(R.string.lparen);
		case R.id.fun_log:
			// fun_log inserts the log text, then the digit_2 string, then the paren, so the
			// inserted text carries a fixed base.
			return context.getString(R.string.text_log) + context.getString(R.string.digit_2) + context.getString(R.string.lparen);
		case R.id.fun_sin:return context.getString(R.string.text_sin ) + context.getString(R.string.lparen);
		case R.id.fun_sinh:
			return context.getString(R.string.text_sinh) + context.getString(R.string.lparen);
		case R.id.fun_tan:return context.getString(R.string.text_tan) + context.getString(R.string.lparen);
		case R.id.fun_tanh:
			return context.getString(R.string.text_tanh) + context.getString(R.string.lparen);
		case R.id.lparen:return context.getString(R.string.lparen);
		case R.id.op_cbrt:return context.getString(R.string.text_cbrt);
		// op_cube and op_sqr are built as the power-operator string followed by the digit_3 or
		// digit_2 resource.
		case R.id.op_cube:return context.getString(R.string.op_pwr) + context.getString(R.string.digit_3);
		case R.id.op_sqr:return context.getString(R.string.op_pwr) + context.getString(R.string.digit_2);
		case R.id.op_eng:return context.getString(R.string.op_eng);
		case R.id.op_fact:return context.getString(R.string.op_fact);
		case R.id.op_pct:return context.getString(R.string.op_pct);
		case R.id.op_pwr:return context.getString(R.string.op_pwr);
		case R.id.op_random:return context.getString(R.string.op_random);
		case R.id.op_sqrt:return context.getString(R.string.op_sqrt);
		case R.id.rparen:return context.getString(R.string.rparen);
		case R.id.op_add:return context.getString(R.string.op_add);
		case R.id.op_div:return context.getString(R.string.op_div);
		case R.id.op_mul:return context.getString(R.string.op_mul);
		case R.id.op_sub:return context.getString(R.string.op_sub);
		case R.id.op_add_ex:return context.getString(R.string.op_add);
		case R.id.op_div_ex:return context.getString(R.string.op_div);
		case R.id.op_mul_ex:return context.getString(R.string.op_mul);
		case R.id.op_sub_ex:return context.getString(R.string.op_sub);
		default:return "";
		}
	}

	/**
	 * Returns text.toString(), which for a String is the same object; a null argument throws
	 * NullPointerException.
	 */
	public static String asString(String text) {
		return text.toString();
	}

	/**
	 * Rebuilds labelToId and charToLabel for the secondary keypad. Only '-', '.' and the ten ASCII
	 * digits are mapped, each to the text shown on the matching _ex button. It does not touch
	 * decimalSeparator or piSymbol, so keyIdForCharBasic uses whatever loadMaps last stored.
	 */
	static void loadSecondaryMaps(){
		Locale curLocale = Locale.getDefault();
		if (curLocale.equals(locale)) {
			return;
		}
		VLog.v("BBKCalculator/KeyMaps", "Setting locale to: " + curLocale.toLanguageTag());
		// New maps replace the old ones, so a locale change drops every entry from the previous
		// build, including those loadMaps added.
		labelToId = new HashMap<>();
		charToLabel = new HashMap<>();

		mapCharFromSecondary('-',R.id.op_sub_ex);
		mapCharFromSecondary('.',R.id.dec_point_ex);

		// Char arithmetic: '0' + 4 gives '4', which is paired with exDigitKeyId(4), that is
		// digit_4_ex.
		for (int i = 0; i <= 9; ++i) {
			mapCharFromSecondary((char)(((int) '0') + i), exDigitKeyId(i));
		}

		// The locale is stored only after the maps are filled, so an exception part way through
		// leaves the guard unset and the next call builds again.
		locale = curLocale;
	}

	/**
	 * Rebuilds the maps for the primary keypad when the default locale has changed. In any
	 * orientation but portrait it fills labelToId with English function names and aliases, adds
	 * each function button's shown text via cacheLabel, reads the locale's decimal separator and
	 * pi symbol, and seeds charToLabel with fixed entries. In portrait those steps are skipped and
	 * labelToId stays empty. Both orientations then map '-', '.' and the digits to the primary
	 * button texts.
	 */
	static void loadMaps() {
		Locale curLocale = Locale.getDefault();
		if (curLocale.equals(locale)) {
			return;
		}
		VLog.v("BBKCalculator/KeyMaps", "Setting locale to: " + curLocale.toLanguageTag());
		labelToId = new HashMap<>();
		charToLabel = new HashMap<>();
		// Orientation is read from the application's resources at call time. Rotation alone does
		// not trigger a rebuild, since only a locale change gets past the guard.
		Resources res = BBKCalculatorApplication.getInstance().getResources();
		int orientation = res.getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			labelToId.put("sin", R.id.fun_sin);
			labelToId.put("cos", R.id.fun_cos);
			labelToId.put("tan", R.id.fun_tan);
			labelToId.put("sinh", R.id.fun_sinh);
			labelToId.put("cosh", R.id.fun_cosh);
			labelToId.put("tanh", R.id.fun_tanh);
			labelToId.put("arcsin", R.id.fun_arcsin);
			labelToId.put("arccos", R.id.fun_arccos);
			labelToId.put("arctan", R.id.fun_arctan);
			labelToId.put("arcsinh", R.id.fun_arcsinh);
			labelToId.put("arccosh", R.id.fun_arccosh);
			labelToId.put("arctanh", R.id.fun_arctanh);
			// The short aliases map to the same ids as the long names, so findFunctionId accepts
			// both "asin(" and "arcsin(".
			labelToId.put("asin", R.id.fun_arcsin);
			labelToId.put("acos", R.id.fun_arccos);
			labelToId.put("atan", R.id.fun_arctan);
			labelToId.put("ln", R.id.fun_ln);
			labelToId.put("log", R.id.fun_log);
			labelToId.put("sqrt", R.id.op_sqrt);
			// cacheLabel runs after the fixed names, so a button whose text equals one of them
			// just writes the same id again. With no primary view set, these calls add nothing.
			cacheLabel(R.id.fun_sin);
			cacheLabel(R.id.fun_cos);
			cacheLabel(R.id.fun_tan);
			cacheLabel(R.id.fun_arcsin);
			cacheLabel(R.id.fun_arccos);
			cacheLabel(R.id.fun_arctan);
			cacheLabel(R.id.fun_sinh);
			cacheLabel(R.id.fun_cosh);
			cacheLabel(R.id.fun_tanh);
			cacheLabel(R.id.fun_arcsinh);
			cacheLabel(R.id.fun_arccosh);
			cacheLabel(R.id.fun_arctanh);
			cacheLabel(R.id.fun_ln);
			cacheLabel(R.id.fun_log);

			DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
			decimalSeparator = dfs.getDecimalSeparator();
			// The reset comes before the length test, so a locale whose pi name is longer than one
			// char does not keep the previous locale's symbol.
			piSymbol = '\0';
			String pi_name = res.getString(R.string.const_pi);
			if (pi_name.length() == 1) {
				piSymbol = pi_name.charAt(0);
			}
			// These fixed entries go into charToLabel before the primary-button entries below.
			// None shares a key with '-', '.' or the digits, so neither set overwrites the other.
			charToLabel.put('e', "E");
			charToLabel.put('E', "K");
			charToLabel.put(' ', String.valueOf('\u2007'));
			charToLabel.put("\u2026".charAt(0), "\u2026");
			charToLabel.put('/', "/");
			charToLabel.put('(', "(");
			charToLabel.put(')', ")");
			charToLabel.put('l', "l");
			charToLabel.put('n', "n");
			// The ',' entry takes the default locale's grouping separator from a fresh
			// DecimalFormatSymbols instance.
			charToLabel.put(',', String.valueOf(
					DecimalFormatSymbols.getInstance().getGroupingSeparator()));
			charToLabel.put('√', "√");
			charToLabel.put('π', "π");
		}

		mapCharFromPrimary('-', R.id.op_sub);
		mapCharFromPrimary('.', R.id.dec_point);

		for (int i = 0; i <= 9; ++i) {
			// Same digit loop as in loadSecondaryMaps, but it uses the primary ids from
			// digitKeyId.
			mapCharFromPrimary((char)(((int) '0') + i), digitKeyId(i));
		}

		locale = curLocale;
	}

	/**
	 * Raw map from label text to an Integer key id, read by findFunctionId with a cast; each
	 * rebuild replaces it rather than clearing it.
	 */
	private static HashMap labelToId;

	/**
	 * Puts the visible text of the view with this id under primaryView into labelToId, so a
	 * localized button label also resolves to its id. If the id is not found under the view,
	 * nothing is added.
	 */
	static void cacheLabel(int id) {
		if (primaryView == null) {
			return;
		}
		TextView v = primaryView.findViewById(id);
		if (v != null) {
			labelToId.put(v.getText().toString(), id);
		}
	}

	/**
	 * Raw map from an input char to the text shown for it, filled by loadMaps and by the two
	 * mapChar methods.
	 */
	private static HashMap charToLabel;

	/**
	 * Records whatever text the primary button with this id displays as the label for c; for
	 * example, '.' maps to the dec_point button's text.
	 */
	static void mapCharFromPrimary(char c, int id) {
		if (primaryView == null) {
			return;
		}
		TextView v = primaryView.findViewById(id);
		if (v != null) {
			charToLabel.put(c, v.getText().toString());
		}
	}

	/**
	 * Secondary-pad counterpart that reads from secondaryView; it adds nothing when the view is
	 * unset or the id is not found.
	 */
	static void mapCharFromSecondary(char c,int id){
		if(secondaryView == null){
			return;
		}
		TextView view = secondaryView.findViewById(id);
		if(view != null){
			charToLabel.put(c,view.getText().toString());
		}
	}

	/**
	 * Return the digit value corresponding to the indicated key id.
	 * @param id Key identifier
	 * @return digit value, or 10 if the key is not a digit key
	 */
	public static int digitValueOfId(int id) {
		switch (id) {
			case R.id.digit_0:
				return 0;
			case R.id.digit_1:
				return 1;
			case R.id.digit_2:
				return 2;
			case R.id.digit_3:
				return 3;
			case R.id.digit_4:
				return 4;
			case R.id.digit_5:
				return 5;
			case R.id.digit_6:
				return 6;
			case R.id.digit_7:
				return 7;
			case R.id.digit_8:
				return 8;
			case R.id.digit_9:
				return 9;
			case R.id.digit_0_ex:
			// digit_00_ex falls through to 0 like digit_0_ex, so a caller cannot tell the two
			// apart from the returned value.
			case R.id.digit_00_ex:
				return 0;
			case R.id.digit_1_ex:
				return 1;
			case R.id.digit_2_ex:
				return 2;
			case R.id.digit_3_ex:
				return 3;
			case R.id.digit_4_ex:
				return 4;
			case R.id.digit_5_ex:
				return 5;
			case R.id.digit_6_ex:
				return 6;
			case R.id.digit_7_ex:
				return 7;
			case R.id.digit_8_ex:
				return 8;
			case R.id.digit_9_ex:
				return 9;
			default:
				break;
		}
		// 10 is one past the largest digit, so callers can test for a digit with value < 10.
		return 10;
	}

	/**
	 * Returns true only for secondary-pad ids: dec_point_ex, digit_00_ex and digit_0_ex through
	 * digit_9_ex. The primary ids digit_0 to digit_9 and dec_point return false.
	 */
	public static boolean isDigitOrDotKey(int id) {
		switch (id) {
			case R.id.dec_point_ex:
			case R.id.digit_0_ex:
			case R.id.digit_00_ex:
			case R.id.digit_1_ex:
			case R.id.digit_2_ex:
			case R.id.digit_3_ex:
			case R.id.digit_4_ex:
			case R.id.digit_5_ex:
			case R.id.digit_6_ex:
			case R.id.digit_7_ex:
			case R.id.digit_8_ex:
			case R.id.digit_9_ex:
				return true;
			default:
				return false;
		}
	}

	public static int keyIdForOperatorByte(byte b) {
		switch ((char) b) {
			case 'a': return R.id.fun_tanh;
			case 't': return R.id.fun_tan;
			case 'A': return R.id.fun_arctanh;
			case 'T': return R.id.fun_arctan;
			case 'c': return R.id.fun_cos;
			case 'C': return R.id.fun_arccos;
			case 's': return R.id.fun_sin;
			case 'S': return R.id.fun_arcsin;
			case 'L': return R.id.fun_log;
			case 'l': return R.id.fun_ln;
			case 'g': return R.id.fun_lg;
			case '+': return R.id.op_add;
			case '-': return R.id.op_sub;
			case '*': return R.id.op_mul;
			case '/': return R.id.op_div;
			case '%': return R.id.op_pct;
			case '^': return R.id.op_pwr;
			case '!': return R.id.op_fact;
			case 'o': return R.id.fun_cosh;
			case 'O': return R.id.fun_arccosh;
			case 'i': return R.id.fun_sinh;
			case 'I': return R.id.fun_arcsinh;
			case 'r': return R.id.op_sqrt;
			case 'W': return R.id.op_add_ex;
			case 'E': return R.id.fun_exp;
			case 'R': return R.id.op_random;
			case '(': return R.id.lparen;
			case ')': return R.id.rparen;
			case 'K': return R.id.op_eng;
			case 'M': return R.id.op_mul_ex;
			case 'U': return R.id.op_div_ex;
			case 'V': return R.id.op_sub_ex;
			// '2' encodes the squaring key, not a digit; digit keys have no entry in this table.
			case '2': return R.id.op_sqr;
			case 'p': return R.id.const_pi;
			case 'e': return R.id.const_e;
			default:
				{
                VLog.d("BBKCalculator/KeyMaps", "fromByte key Byte:" + b);
                throw new AssertionError("Unexpected single byte operator encoding");
            }
		}
	}

	/**
	 * Finds the function whose name starts at pos by taking the text up to the first '(' at or
	 * after pos and looking it up in labelToId. For example, s = "3+sin(30)" with pos 2 gives
	 * "sin", hence fun_sin. It returns -1 when no '(' follows, when the name is unknown, or when
	 * the last rebuild ran in portrait and left labelToId empty. loadMaps runs first so the map
	 * exists for the current locale.
	 */
	public static int findFunctionId(String s, int pos) {
		loadMaps();
		int lparenPos = s.indexOf('(', pos);
		Integer result = null;
		if (lparenPos != -1) {
		    String matchString = s.substring(pos, lparenPos);
		    result = (Integer)labelToId.get(matchString);
		}
		// A missing key yields null from the raw map; testing it before returning avoids an
		// unboxing NullPointerException.
		return ((result == null) ? -1 : result);
	}

	/**
	 * Always '.', whatever the locale, unlike the decimalSeparator that loadMaps reads.
	 */
	public static char decimalPoint() {
		return '.';
	}

	/**
	 * Always ',', the same separator that addGroupingCommas inserts.
	 */
	public static char groupingSeparator() {
		return ',';
	}

	/**
	 * Adds grouping commas to the integer part of a number string and keeps the fraction
	 * unchanged, so "1234567.89" becomes "1,234,567.89". Only '.' is recognized as the decimal
	 * point.
	 */
	public static String formatDisplayNumber(String s) {
		// preserve the string if it contains 'E' or an ellipsis
		int decimalPointIndex = s.indexOf('.');
        int splieIndex = s.indexOf("\u2026");
		if (s.indexOf('E') != -1 || splieIndex != -1) {
			return s;
		}
		// With no point, the whole string is grouped: "-98765" becomes "-98,765".
		if (decimalPointIndex == -1) {
			return addGroupingCommas(s);
		} else {
			String intPart = s.substring(0, decimalPointIndex);
			// fracPart begins with the '.' itself, so the concatenation restores it.
			String fracPart = s.substring(decimalPointIndex);
			return addGroupingCommas(intPart) + fracPart;
		}
	}

	/**
	 * Inserts ',' every three chars counting from the right, after setting aside one leading '-'.
	 * Null returns null and empty returns empty. The chars are not checked to be digits.
	 */
	public static String addGroupingCommas(String s) {
		if (s == null) {
            return null;
        }
		if (s.length() == 0) {
            return "";
        }
		boolean negative = false;
		if (s.charAt(0) == '-') {
			negative = true;
			// The sign is removed before the length check, so "-123" counts as three digits and is
			// returned as "-123".
			s = s.substring(1, s.length());
		}
		int numLength = s.length();
		// Numbers of up to three digits need no grouping separator.
		if (numLength <= 3) {
            return (negative ? "-" : "") + s;
        }
		StringBuilder result = new StringBuilder();
		// Works right to left. For "1234567", digitPosition reaches 3 just before '4' is inserted
		// and 6 just before '1', and a comma is prefixed each time, giving "1,234,567".
		for (int i = numLength - 1, digitPosition = 0; i >= 0; i--) {
			if (digitPosition != 0 && digitPosition % 3 == 0)
                result.insert(0, ",");
			result.insert(0, s.charAt(i));
			digitPosition++;
		}
		if (negative) {
			return "-" + result.toString();
		}
		return result.toString();
	}

	/**
	 * True for the four arithmetic operators on both keypads; op_pct, op_pwr and the other
	 * operators return false.
	 */
	public static boolean isOperatorKey(int id) {
		switch (id) {
		case R.id.op_add:
		case R.id.op_div:
		case R.id.op_mul:
		case R.id.op_sub:
		case R.id.op_add_ex:
		case R.id.op_div_ex:
		case R.id.op_mul_ex:
		case R.id.op_sub_ex:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only the eq id counts as special.
	 */
	public static boolean isSpecialKey(int id) {
		switch (id) {
			case R.id.eq:
				return true;
			default:
				return false;
		}
	}

	/**
	 * True for the six basic and inverse trig ids plus exp, lg, log and ln. Hyperbolic ids return
	 * false here but are accepted by isUnaryKey.
	 */
	public static boolean isFunctionKey(int id) {
		if (isBasicTrigKey(id)) {
			return true;
		}
		switch (id) {
		case R.id.fun_exp:
		case R.id.fun_lg:
		case R.id.fun_log:
		case R.id.fun_ln:
			return true;
		default:
			return false;
		}
	}

	public static boolean isSqrtKey(int id) {
		return id == R.id.op_sqrt;
	}
	/**
	 * Keys that an operand must follow: "(", the square root and every function key.
	 */
	public static boolean isUnaryKey(int id) {
		// The hyperbolic ids are listed explicitly because isFunctionKey does not include them;
		// every other id is decided by isFunctionKey.
		switch (id) {
		case R.id.lparen:
		case R.id.op_sqrt:
		case R.id.fun_sinh:
		case R.id.fun_cosh:
		case R.id.fun_tanh:
		case R.id.fun_arcsinh:
		case R.id.fun_arccosh:
		case R.id.fun_arctanh:
			return true;
		default:
			return isFunctionKey(id);
		}
	}

	/**
	 * Covers functions, powers, roots, op_eng, op_fact, op_pct, op_random, const_pi, const_pwr,
	 * math_op and eq. It excludes digits, the arithmetic operators, parentheses, the decimal point
	 * and const_e.
	 */
	public static boolean isMathKey(int id) {
		switch (id) {
			case R.id.op_eng:
			case R.id.math_op:
			case R.id.op_fact:
			case R.id.op_pct:
			case R.id.op_random:
			case R.id.const_pi:
			case R.id.const_pwr:
			case R.id.eq:
			case R.id.fun_arccos:
			case R.id.fun_arccosh:
			case R.id.fun_arcsin:
			case R.id.fun_arcsinh:
			case R.id.fun_arctan:
			case R.id.fun_arctanh:
			case R.id.fun_cos:
			case R.id.fun_cosh:
			case R.id.fun_exp:
			case R.id.fun_lg:
			case R.id.fun_ln:
			case R.id.fun_log:
			case R.id.fun_sin:
			case R.id.fun_sinh:
			case R.id.fun_tan:
			case R.id.fun_tanh:
			case R.id.op_sqr:
			case R.id.op_cube:
			case R.id.op_sqrt:
			case R.id.op_cbrt:
			case R.id.op_pow_xy:
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Only sin, cos, tan and their inverses; the hyperbolic variants return false.
	 */
	public static boolean isBasicTrigKey(int id) {
		switch (id) {
		case R.id.fun_sin:
		case R.id.fun_cos:
		case R.id.fun_tan:
		case R.id.fun_arcsin:
		case R.id.fun_arccos:
		case R.id.fun_arctan:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Maps a typed char to a primary-keypad id, testing in this order: digits, operators with
	 * their Unicode variants, p, P and e, then ',' and '.', then the locale separator and pi
	 * symbol, and otherwise -1. Character.isDigit also accepts non-ASCII decimal digits, and
	 * Character.digit converts them, so those reach digitKeyId too. 'K' maps to op_eng, matching
	 * its byte code, while 'E' has no case here.
	 */
	public static int keyIdForCharFull(char c) {
		loadMaps();
		if (Character.isDigit(c)) {
			return digitKeyId(Character.digit(c, 10));
		}
		switch (c) {
		case 'K':
			return R.id.op_eng;
		case '+':
			return R.id.op_add;
		case '\u2212': // Typical Unicode minus sign
		case '-':
			return R.id.op_sub;
		case '\u00D7':
		case '*':
			return R.id.op_mul;
		case '\u00F7':
		case '/':
			return R.id.op_div;
		case '%':
			return R.id.op_pct;
		case '!':
			return R.id.op_fact;
		case '\u221A':
			return R.id.op_sqrt;
		case '^':
			return R.id.op_pwr;
		case '(':
			return R.id.lparen;
		case ')':
			return R.id.rparen;
		}
		switch (c) {
			case 'p':
			case 'P':
				return R.id.const_pi;
			case 'e':
				return R.id.const_e;
			default:break;
		}
		// Both ',' and '.' select the decimal point regardless of locale.
		if (c == ',' || c == '.') {
            return R.id.dec_point;
        }
		// decimalSeparator and piSymbol hold the values from the last non-portrait rebuild in
		// loadMaps.
		if ((c == decimalSeparator)) {
            return R.id.dec_point;
        }
		if ((c == piSymbol)) {
            return R.id.const_pi;
        }
		return -1;
	}

	/**
	 * Secondary-keypad counterpart of keyIdForCharFull, called after loadSecondaryMaps. Digits map
	 * to the _ex ids. The letters V, W, M and U, which keyIdToByte produces for the _ex operators,
	 * map back to those ids, as do the Unicode minus, times and division signs. Both 'e' and 'E'
	 * give const_e. ASCII '+', '-', '*' and '/' have no case and fall through to the separator and
	 * pi checks, then -1.
	 */
	public static int keyIdForCharBasic(char c) {
		loadSecondaryMaps();
		if(Character.isDigit(c)){
			return exDigitKeyId(Character.digit(c,10));
		}
		switch (c) {
			case 'K':
				return R.id.op_eng;
			case '\u2212':
			case 'V':
				return R.id.op_sub_ex;
			case 'W':
				return R.id.op_add_ex;
			case '\u00D7':
			case 'M':
				return R.id.op_mul_ex;
			case '\u00F7':
			case 'U':
				return R.id.op_div_ex;
			case '%':
				return R.id.op_pct;
			case '!':
				return R.id.op_fact;
			case '^':
				return R.id.op_pwr;
			case ',':
			case '.':
				return R.id.dec_point_ex;
			case 'e':
			case 'E':
				return R.id.const_e;
			case 'p':
			case 'P':
				return R.id.const_pi;
			case '(':
				return R.id.lparen;
			case ')':
				return R.id.rparen;
		}
		if(c == decimalSeparator){
			return R.id.dec_point_ex;
		}
		if(c == piSymbol){
			return R.id.const_pi;
		}
		// The unmatched char is logged at debug level before -1 is returned.
		VLog.d("BBKCalculator/KeyMaps", "keyForCharEx,c:" + c + ",id:-1");
		return -1;
	}

	/**
	 * Returns the primary id for a digit value from 0 to 9 and -1 otherwise, including for a -1
	 * returned by Character.digit.
	 */
	public static int digitKeyId(int i) {
		switch (i) {
		case 0:
			return R.id.digit_0;
		case 1:
			return R.id.digit_1;
		case 2:
			return R.id.digit_2;
		case 3:
			return R.id.digit_3;
		case 4:
			return R.id.digit_4;
		case 5:
			return R.id.digit_5;
		case 6:
			return R.id.digit_6;
		case 7:
			return R.id.digit_7;
		case 8:
			return R.id.digit_8;
		case 9:
			return R.id.digit_9;
		}
		return -1;
	}

	/**
	 * Secondary-pad version of digitKeyId; values outside 0 to 9 give -1.
	 */
	public static int exDigitKeyId(int i){
		switch(i){
			case 0:
				return R.id.digit_0_ex;
			case 1:
				return R.id.digit_1_ex;
			case 2:
				return R.id.digit_2_ex;
			case 3:
				return R.id.digit_3_ex;
			case 4:
				return R.id.digit_4_ex;
			case 5:
				return R.id.digit_5_ex;
			case 6:
				return R.id.digit_6_ex;
			case 7:
				return R.id.digit_7_ex;
			case 8:
				return R.id.digit_8_ex;
			case 9:
				return R.id.digit_9_ex;
			default:
				break;
		}
		return  -1;
	}

	/**
	 * Only stores the root. Labels are read at the next rebuild, and the locale guard is not
	 * cleared here, so a view set after a rebuild for the current locale is not read until the
	 * locale changes.
	 */
	public static void setSecondaryView(View v){
		secondaryView = v;
	}

	/**
	 * Same storage rule as setSecondaryView, for the primary keypad root that cacheLabel and
	 * mapCharFromPrimary search.
	 */
	public static void setPrimaryView(View v){
		primaryView = v;
	}

	/**
	 * Encodes a key id as the single ASCII byte that keyIdForOperatorByte decodes. Ids without a
	 * case, such as the digits, dec_point, op_cube, op_cbrt, op_pow_xy and eq, are logged and
	 * throw AssertionError.
	 */
	public static byte keyIdToByte(int id) {
		switch (id) {
		case R.id.fun_tanh:
			return 'a';
		case R.id.fun_tan:
			return 't';
		case R.id.fun_arctanh:
			return 'A';
		case R.id.fun_arctan:
			return 'T';
		case R.id.fun_cos:
			return 'c';
		case R.id.fun_arccos:
			return 'C';
		case R.id.fun_sin:
			return 's';
		case R.id.fun_arcsin:
			return 'S';
		case R.id.fun_log:
			return 'L';
		case R.id.fun_ln:
			return 'l';
		case R.id.fun_lg:
			return 'g';
		case R.id.op_add:
			return '+';
		case R.id.op_sub:
			return '-';
		case R.id.op_mul:
			return '*';
		case R.id.op_div:
			return '/';
		case R.id.op_pct:
			return '%';
		case R.id.op_pwr:
			return '^';
		case R.id.op_fact:
			return '!';
		case R.id.fun_cosh:
			return 'o';
		case R.id.fun_arccosh:
			return 'O';
		case R.id.fun_sinh:
			return 'i';
		case R.id.fun_arcsinh:
			return 'I';
		case R.id.op_sqrt:
			return 'r';
		case R.id.fun_exp:
			return 'E';
		case R.id.op_eng:
			return 'K';
		case R.id.op_add_ex:
			// op_add_ex gets 'W' while op_add gets '+'. Each keypad's operators have distinct
			// bytes, so the keypad is kept through an encode and decode.
			return 'W';
		case R.id.const_pi:
			return 'p';
		case R.id.const_e:
			return 'e';
		case R.id.lparen:
			return '(';
		case R.id.rparen:
			return ')';
		case R.id.op_random:
			return 'R';
		case R.id.op_sqr:
			return '2';
		case R.id.op_div_ex:
			return 'U';
		case R.id.op_mul_ex:
			return 'M';
		case R.id.op_sub_ex:
			return 'V';
		default:
			VLog.d("BBKCalculator/KeyMaps", "Unexpected key id:" + id);
			throw new AssertionError("Unexpected key id");
		}
	}

	/**
	 * Builds a description string for a key id. Functions and op_random join their name and the
	 * desc_lparen string with a space. The hyperbolic cases use label resources such as arccosh
	 * and text_cosh rather than desc_ ones. Unlisted ids, including digits and all _ex ids, return
	 * null, unlike the empty string from labelForId.
	 */
	public static String descriptionForId(Context context, int id) {
		switch (id) {
			case R.id.const_pwr:return context.getString(R.string.desc_op_pwr);
			case R.id.dec_point:return context.getString(R.string.desc_dec_point);
			case R.id.fun_arccos:
				return context.getString(R.string.desc_arccos) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_arccosh:
				return context.getString(R.string.arccosh) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_arcsin:
				return context.getString(R.string.desc_arcsin) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_arcsinh:
				return context.getString(R.string.arcsinh) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_arctan:
				return context.getString(R.string.desc_arctan) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_arctanh:
				return context.getString(R.string.arctanh) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_cos:return context.getString(R.string.desc_cos) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_cosh:
				return context.getString(R.string.text_cosh) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_exp:return context.getString(R.string.desc_exp) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_lg:return context.getString(R.string.desc_lg) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_ln:return context.getString(R.string.desc_ln) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_log:return context.getString(R.string.desc_log) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_sin:return context.getString(R.string.desc_sin) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_sinh:
				return context.getString(R.string.text_sinh) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_tan:return context.getString(R.string.desc_tan) + " " + context.getString(R.string.desc_lparen);
			case R.id.fun_tanh:
				return context.getString(R.string.text_tanh) + " " + context.getString(R.string.desc_lparen);
			case R.id.lparen:return context.getString(R.string.desc_lparen);
			case R.id.op_add:return context.getString(R.string.desc_op_add);
			case R.id.op_div:return context.getString(R.string.desc_op_div);
			case R.id.op_fact:return context.getString(R.string.desc_op_fact);
			case R.id.op_mul:return context.getString(R.string.desc_op_mul);
			case R.id.op_pct:return context.getString(R.string.desc_op_pct);
			case R.id.op_pwr:return context.getString(R.string.desc_op_pwr);
			case R.id.op_random:
				return context.getString(R.string.desc_op_random) + " " + context.getString(R.string.desc_lparen);
			case R.id.op_sqrt:return context.getString(R.string.desc_op_sqrt);
			case R.id.rparen:return context.getString(R.string.desc_rparen);
			case R.id.op_sub:
				return context.getString(R.string.desc_op_sub);
		}
		return null;
	}

	/**
	 * Secondary-keypad counterpart of keyIdForText: digits, the decimal point and the arithmetic
	 * operators map to _ex ids, while "(", ")" and "E" map to shared ids. Function names return
	 * -1, and a null text throws NullPointerException.
	 */
	public static int exKeyIdForText(Context context,String text){
		switch (text){
			case "(":
				return R.id.lparen;
			case ")":
				return R.id.rparen;
			case "E":
				return R.id.op_eng;
			case "×":
				return R.id.op_mul_ex;
			case "÷":
				return R.id.op_div_ex;
			case "\u2212":case "-": return R.id.op_sub_ex;
			case "+":
				return R.id.op_add_ex;
			case "0":
				return R.id.digit_0_ex;
			case "1":
				return R.id.digit_1_ex;
			case "2":
				return R.id.digit_2_ex;
			case "3":
				return R.id.digit_3_ex;
			case "4":
				return R.id.digit_4_ex;
			case "5":
				return R.id.digit_5_ex;
			case "6":
				return R.id.digit_6_ex;
			case "7":
				return R.id.digit_7_ex;
			case "8":
				return R.id.digit_8_ex;
			case "9":
				return R.id.digit_9_ex;
			case ".":return R.id.dec_point_ex;
			case " ":return R.id.dec_point_ex;
			default:
			{
				VLog.d("BBKCalculator/KeyMaps", "toPadeExId:" + text + " not match ");
				return -1;
			}
		}
	}
}
