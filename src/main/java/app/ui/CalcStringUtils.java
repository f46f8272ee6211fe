/*
 * Static text helpers for calculator expressions. They strip a prefix while ignoring a filler
 * character, colour operators and resize local separators with spans, map pasted text to
 * calculator symbols, and group digits with commas. The methods share no state. Only
 * highlightSpans reaches outside, reading the locale separators and RTL check from CalculatorUtils
 * and the application instance for dip conversion.
 */
package app.ui;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.android.bbkcalculator.BBKCalculatorApplication;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.CalculatorUtils;
import vivo.util.VLog;

public abstract class CalcStringUtils {
    /**
     * Walks prefix and str in step, skipping the skip character in both. It returns null if either
     * argument is null or the prefix does not match, and otherwise returns the rest of str with
     * leading skip characters removed. For example, str "1,234+5", prefix "1234" and skip ','
     * match through "4" and return "+5".
     */
    public static CharSequence stripPrefixSkippingChar(CharSequence str, CharSequence prefix, char skip) {
        if (str == null || prefix == null) {
            return null;
        }
        int sLen = str.length();
        int pLen = prefix.length();
        int ps = 0;
        int ss = 0;
        while (true) {
            if (ps < pLen && prefix.charAt(ps) == skip) {
                ps++;
            } else {
                while (ss < sLen && str.charAt(ss) == skip) {
                    ss++;
                }
                if (ps == pLen) {
                    while (ss < sLen && str.charAt(ss) == skip) {
                        ss++;
                    }
                    return str.subSequence(ss, sLen);
                }
                // Reaching the end of str before the prefix is used up counts as a mismatch, just
                // like a differing character.
                if (ss == sLen || str.charAt(ss) != prefix.charAt(ps)) {
                    return null;
                }
                ps++;
                ss++;
            }
        }
    }

    /**
     * A times of zero or less returns an empty string.
     */
    public static String repeatChar(char ch, int times) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < times; i++) {
            result.append(ch);
        }
        return result.toString();
    }

    public static SpannableString highlightOperators(int color, String textToSet) {
        return highlightSpans(color, textToSet, 0);
    }

    public static SpannableString highlightSpans(int color, String textToSet, int size) {
        VLog.d("BBKCalculator/StringUtils", "matcherSearchText: text " + textToSet);
        if (TextUtils.isEmpty(textToSet)) {
            return SpannableString.valueOf("");
        }
        // A minus sign counts only after a digit, ')', '%' or '.', so a leading negative sign
        // stays uncoloured. Plus, times and divide always match. A lone character may be any of
        // the four operators.
        String regex = "\\d[\u2212]|\\)[\u2212]|\\%[\u2212]|\\.[\u2212]|[+\u00D7\u00F7]";
        if (textToSet.length() == 1) {
            regex = "[+\u2212\u00D7\u00F7]";
        }
        SpannableString ss = new SpannableString(textToSet);
        Matcher matcher = Pattern.compile(regex).matcher(new SpannableString(textToSet.toLowerCase(Locale.getDefault())));
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            // Only the last matched character, the operator itself, is coloured. For "5−3" the
            // match "5−" spans 0 to 2 and is narrowed to 1 to 2.
            if (startPos < endPos - 1) {
                startPos = endPos - 1;
            }
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not take
            // on the colour.
            ss.setSpan(new ForegroundColorSpan(color), startPos, endPos, 33);
        }
        VLog.d("getLanguage Locale", Locale.getDefault().toString());
        // The size span is applied only when a size is given and the layout language is
        // right-to-left. Each match of the local comma or dot alternation gets that size in
        // pixels.
        if (size != 0 && CalculatorUtils.isRtlLanguage()) {
            String regex2 = CalculatorUtils.localComma + "|" + CalculatorUtils.localDot;
            VLog.d("getLanguage regex2", regex2);
            Matcher matcher2 = Pattern.compile(regex2).matcher(new SpannableString(textToSet.toLowerCase(Locale.getDefault())));
            while (matcher2.find()) {
                int startPos2 = matcher2.start();
                int endPos2 = matcher2.end();
                if (startPos2 < endPos2 - 1) {
                    startPos2 = endPos2 - 1;
                }
                ss.setSpan(new AbsoluteSizeSpan(CalculatorUtils.dipToPx(BBKCalculatorApplication.getInstance(), size)), startPos2, endPos2, 33);
            }
        }
        return ss;
    }

    public static String normalizeClipText(String clipData) {
        VLog.d("BBKCalculator/StringUtils", "regulateClipData:  " + clipData);
        // clipData must be non-null. ASCII '*' and '/' become the times and divide signs, and the
        // full-width brackets, plus, minus, exclamation mark and comma become their ASCII forms,
        // with minus becoming U+2212.
        String afterReplace = clipData.replaceAll("\\*", "\u00D7").replaceAll("/", "\u00F7").replaceAll("\uFF08", "(").replaceAll("\uFF09", ")").replaceAll("\uFF0B", "+").replaceAll("\uFF0D", "\u2212").replaceAll("\uFF01", "!").replaceAll("\uFF0C", ",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < afterReplace.length(); i++) {
            String item = afterReplace.substring(i, i + 1);
            // Every character is lowercased except an uppercase 'E', which is kept as written.
            if (!"E".equals(item)) {
                sb.append(item.toLowerCase(Locale.getDefault()));
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * Formats only the range from ds up to de. Leading '-' or space characters in that range are
     * copied unchanged.
     */
    public static String formatDigitsWithCommas(String digits, int ds, int de) {
        StringBuilder res = new StringBuilder();
        int i = ds;
        while (i < de && (digits.charAt(i) == '-' || digits.charAt(i) == ' ')) {
            i++;
        }
        res.append(digits, ds, i);
        while (i < de) {
            res.append(digits.charAt(i));
            i++;
            // A comma follows a digit when a positive multiple of three characters remain. For
            // "-1234567" with ds 0 and de 8, commas go in after "1" (6 left) and "4" (3 left),
            // giving "-1,234,567".
            if ((de - i) % 3 == 0 && de != i) {
                res.append(',');
            }
        }
        return res.toString();
    }
}
