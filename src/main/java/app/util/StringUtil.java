/*
 * Text helpers for the calculator's edit fields: night and day alpha hex pairs, number tests,
 * copying a selection, and selection-driven operation lookup. getOperationAtSelection clears the
 * OperationsUtils flags, tries findOperationAt first and falls back to getOperationAround,
 * optionally moving the selection to the widened number span. deleteCharacter uses it to expand a
 * caret into a selection. Both read text through each view's getTextString rather than getText.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.android.bbkcalculator.CalculatorFormula;
import com.android.bbkcalculator.CalculatorResult;
import com.android.bbkcalculator.exchange.CalculatorLocResult;
import com.android.bbkcalculator.exchange.InputTextView;

import java.util.regex.Pattern;

import vivo.util.VLog;

public abstract class StringUtil {
    /**
     * Allows digits and commas, then at most one dot, then digits; "1,234.5", "." and the empty
     * string match, while "-1" does not.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d|,)*[.]?[0-9]*");
    private static final Pattern PERCENT_PATTERN = Pattern.compile(".*%[0-9]+");
    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]*");

    /**
     * The alpha hex pairs switch between night and day values; callers pick the meaning.
     */
    public static String getAlphaHexA(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "33";
        } else {
            code = "1A";
        }
        return code;
    }
    public static String getAlphaHexB(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "50";
        } else {
            code = "80";
        }
        return code;
    }

    public static String getAlphaHexC(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "66";
        } else {
            code = "4D";
        }
        return code;
    }
    public static String getAlphaHexD(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "40";
        } else {
            code = "20";
        }
        return code;
    }
    public static String getAlphaHexE(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "60";
        } else {
            code = "80";
        }
        return code;
    }
    public static String getAlphaHexF(Context context) {
        String code;
        if (CalculatorUtils.isNightMode(context)) {
            code = "90";
        } else {
            code = "70";
        }
        return code;
    }

    /**
     * Returns the operation or number at the selection, or "" for a null view. Only the
     * getOperationAround path moves the selection, to mSelectionStart..mSelectionEnd; when
     * findOperationAt matches, the selection stays put even if isMoveSelectionTo is true.
     */
    public static String getOperationAtSelection(EditText view, boolean isMoveSelectionTo) {
        if (view == null) {
            return "";
        }
        String text = getEditTextString(view);
        // Clearing the flags first keeps results from an earlier search from being read as
        // current.
        OperationsUtils.mSelectionIsOperation = false;
        OperationsUtils.mOperationFound = false;
        int start = view.getSelectionStart();
        int end = view.getSelectionEnd();
        String operationString = OperationsUtils.findOperationAt(text, start, end);
        if (operationString.isEmpty()) {
            operationString = OperationsUtils.getOperationAround(text, start, end);
            VLog.d("StringUtil", "getSelectIndexDigitOr2COperation res=" + operationString);
            if (isMoveSelectionTo) {
                view.setSelection(OperationsUtils.mSelectionStart, OperationsUtils.mSelectionEnd);
            }
        }
        return operationString;
    }

    /**
     * Only the four calculator view types supply text; any other EditText yields "", so the search
     * finds nothing in it.
     */
    private static String getEditTextString(EditText view) {
        if (view instanceof CalculatorResult) {
            return ((CalculatorResult) view).getTextString();
        } else if(view instanceof CalculatorLocResult) {
            return ((CalculatorLocResult) view).getTextString();
        } else if(view instanceof CalculatorFormula) {
            return ((CalculatorFormula) view).getTextString();
        } else if(view instanceof InputTextView) {
            return ((InputTextView) view).getTextString();
        }
        return "";
    }

    /**
     * Uses NUMBER_PATTERN, so the empty string and a lone dot or comma count as numbers.
     */
    public static boolean isNumber(String str) {
        return NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * Needs an optional sign, optional digits, an optional dot, then at least one digit: "-.5"
     * passes, while "1." and "1,000" fail.
     */
    public static boolean isNumeric(String str) {
        return str.matches("^[-+]?[0-9]*\\.?[0-9]+$");
    }

    /**
     * Reads getText() directly, unlike the other helpers; only a non-empty selection is copied,
     * and an empty one leaves the clipboard as it was.
     */
    public static void copySelection(EditText edit, ClipboardManager mClipboardManager) {
        if (edit == null || mClipboardManager == null) {
            return;
        }
        String text = edit.getText().toString();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        if (start != end) {
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, CalculatorUtils.safeSubstring(text, start, end)));
        }
    }

    /**
     * Acts only on a caret (start == end); an existing range selection is left as is.
     */
    public static void deleteCharacter(EditText view) {
        if (view == null) {
            return;
        }
        String text = getEditTextString(view);
        int start = view.getSelectionStart();
        int end = view.getSelectionEnd();
        if (end == start) {
            // A caret on a boundary just after an operation, or at 0 before one, is first moved
            // one character into the token so the search lands inside it; for "2sin(" with the
            // caret at 5, it moves to 4.
            if (OperationsUtils.isBoundary(text, end) && (end > 0 && OperationsUtils.matchesOperation(text.substring(0, end), "END_WITH", "All Operations") || end == 0 && OperationsUtils.matchesOperation(text, "START_WITH", "All Operations"))) {
                view.setSelection(end > 0 ? end - 1 : end + 1);
            }
            // With "12+345" and the caret at 6, no operation matches, so getOperationAround
            // selects the number run "345".
            getOperationAtSelection(view, true);
            // If the caret was not widened, as happens whenever findOperationAt matched, the
            // character before the original caret position is selected, or the first character
            // when the caret was at 0. The length check keeps that range inside the text.
            if (view.getSelectionStart() == view.getSelectionEnd() && text.length() >= Math.max(end, 1)) {
                view.setSelection(end > 0 ? end - 1 : end, end <= 0 ? end + 1 : end);
            }
        }
    }

    /**
     * Treats null, the empty string and the literal text "null" alike, and logs every call at
     * debug level.
     */
    public static boolean isNullString(String _text) {
        boolean isNull = _text == null || _text.isEmpty() || "null".equals(_text);
        LogUtils.logDebug("StringUtil", "isNull = " + isNull);
        return isNull;
    }
}
