/*
 * Locates the calculator operation or number that touches a text selection. findOperationAt widens
 * the selection by up to seven characters each way to the nearest token boundary, judged by
 * isBoundary, and accepts the span only if it equals an entry of OPERATIONS. getOperationAround
 * instead grows the selection over adjacent number characters. Results are returned, and side
 * results are published in public static fields: found flags, the widened selection, the operation
 * span, and left and right texts. Callers reset the flags before a search and read the fields
 * afterwards; each call overwrites what earlier calls left there.
 */
package app.util;

import vivo.util.VLog;

public abstract class OperationsUtils {
    public static boolean mSelectionIsOperation = false;
    public static boolean mOperationFound = false;
    public static int mSelectionStart = 0;
    public static int mSelectionEnd = 0;
    public static int mOperationStart = 0;
    public static int mOperationEnd = 0;
    public static String mLeftText = "";
    public static String mRightText = "";
    /**
     * Multi-character function tokens as they appear in the text. findOperationAt returns the
     * entry equal to the widened span, and isBoundary looks at their first and last characters.
     * The longest entries are seven characters, the same as each widening limit in
     * findOperationAt.
     */
    public static final String[] OPERATIONS = {
            "e^",
            "x\u221ay",
            "ln(",
            "^-1",
            "lg(",
            "log2(",
            "cos(",
            "cosh(",
            "cos-1(",
            "cosh-1(",
            "sin(",
            "sinh(",
            "sin-1(",
            "sinh-1(",
            "tan(",
            "tanh(",
            "tan-1(",
            "tanh-1(",
            "Rand"
    };
    /**
     * Single-character operators, brackets and constants, including both the Unicode minus sign
     * and the ASCII hyphen.
     */
    public static final String[] SYMBOLS = {
            "(",
            ")",
            "\u221a",
            "^",
            "E",
            "!",
            "\u03c0",
            "+",
            "\u00d7",
            "\u00f7",
            "\u2212",
            "-",
            "%",
            "^",
            "e"
    };
    /**
     * matchesOperation stops at the first hit, so the order of entries affects only which entry is
     * tested first, never the boolean result.
     */
    public static final String[] TRIG_FUNCTIONS = {
            "sin-1(",
            "cos-1(",
            "tan-1(",
            "sin(",
            "cos(",
            "tan("
    };
    /**
     * type selects the test: "START_WITH", "CONTAINS" or "END_WITH", and any other value never
     * matches. operationGroup selects the list: "TRIGONOMETRIC" or "All Operations", and any other
     * value returns false. A null str gives false, but a null group or type throws
     * NullPointerException. Example: ("3sin(", "END_WITH", "All Operations") is true because the
     * text ends with "sin(".
     */
    public static boolean matchesOperation(String str, String type,
                                           String operationGroup) {
        if (str == null) {
            return false;
        }
        String[] operationsToCheck = null;
        if (operationGroup.equals("TRIGONOMETRIC")) {
            operationsToCheck = TRIG_FUNCTIONS;
        } else if (operationGroup.equals("All Operations")) {
            operationsToCheck = OPERATIONS;
        }

        if (operationsToCheck == null) {
            return false;
        }
        for (String op : operationsToCheck) {
            boolean result;
            switch (type) {
                case "START_WITH":
                    result = str.startsWith(op);
                    break;
                case "CONTAINS":
                    result = str.contains(op);
                    break;
                case "END_WITH":
                    result = str.endsWith(op);
                    break;
                default:
                    result = false;
                    break;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * rightText collects the run of number characters just before start, and leftText the run just
     * after end. Number characters are those isNumber accepts singly: digits, comma and dot.
     */
    public static String getOperationAround(String text, int start, int end) {
        String rightText = "";
        String leftText = "";
        if (text == null) {
            return "";
        }
        int textLength = text.length();
        // Out-of-range or reversed indices return "" and leave every static field untouched.
        if (start < 0 || start > textLength || start > end || end < 0 || end > textLength) {
            return "";
        }
        String leftSubsTring = CalculatorUtils.safeSubstring(text, 0, start);
        String rightSubstring = CalculatorUtils.safeSubstring(text, end, textLength);
        // Walks left from start - 1 until a non-number character. Example: text "12+345" with
        // start = end = 4 gives the left part "12+3"; the scan stops at '+', so rightText becomes
        // "3".
        int i = leftSubsTring.length() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            // When index 0 is reached, the whole prefix is taken first; if that character turns
            // out not to be numeric, the next check replaces it with the part after it.
            if (i == 0) {
                rightText = leftSubsTring;
            }
            if (!StringUtil.isNumber(String.valueOf(leftSubsTring.charAt(i)))) {
                rightText = CalculatorUtils.safeSubstring(leftSubsTring, i + 1, leftSubsTring.length());
                break;
            }
            i--;
        }
        String rightText2 = rightText;
        int j = 0;
        // Mirror scan to the right of end; in the example the right part is "45", and the j ==
        // length - 1 step keeps it whole, so leftText is "45".
        while (true) {
            if (j >= rightSubstring.length()) {
                break;
            }
            if (j == rightSubstring.length() - 1) {
                leftText = rightSubstring;
            }
            if (!StringUtil.isNumber(String.valueOf(rightSubstring.charAt(j)))) {
                leftText = CalculatorUtils.safeSubstring(rightSubstring, 0, j);
                break;
            }
            j++;
        }
        String leftText2 = leftText;
        // The selection widens by both runs: 4 - 1 = 3 and 4 + 2 = 6, covering "345", which is
        // also the returned string; the clamps keep both ends inside the text.
        mSelectionStart = start - rightText2.length();
        mSelectionEnd = leftText2.length() + end;
        if (mSelectionStart < 0) {
            mSelectionStart = 0;
        }
        if (mSelectionEnd > text.length()) {
            mSelectionEnd = text.length();
        }
        String operationString = rightText2 + leftText2;
        // If either run is non-empty, the joined runs are returned. Otherwise a non-empty
        // selection that is itself a number is returned directly. An empty or non-numeric
        // selection returns "" and clears both side texts to "".
        if (!rightText2.isEmpty() || !leftText2.isEmpty()) {
            mSelectionIsOperation = true;
        } else if (start == end || !StringUtil.isNumber(CalculatorUtils.safeSubstring(text, start, end))) {
            mSelectionIsOperation = false;
        } else {
            // The selection itself is a number: return it without touching the side texts.
            mSelectionIsOperation = true;
            return CalculatorUtils.safeSubstring(text, start, end);
        }
        mLeftText = leftText2;
        mRightText = rightText2;
        return operationString;
    }

    /**
     * Returns the matching OPERATIONS entry or "". Example: text "2sin(30" with start = end = 3.
     * The left walk stops at 1, between '2' and 's'. The right walk stops at 5, between '(' and
     * '3'. The span "sin(" matches, so the span fields become 1 and 5 and mOperationFound is set.
     */
    public static String findOperationAt(String text, int start, int end) {
        VLog.d("OperationsUtils", "isOperationReturnOperation , text = " + text + ", start = " + start + ", end = " + end);
        if (text == null) {
            return "";
        }
        if (start < 0 || end < 0 || start > end) {
            return "";
        }
        int textLength = text.length();
        if (start > textLength || end > textLength) {
            return "";
        }
        int i = 0;
        // Each walk stops at the first boundary or after seven steps; index 0 and the text end
        // always count as boundaries, so the walk never leaves the text.
        while (i < 7 && start - i >= 0 && !isBoundary(text, start - i)) {
            i++;
        }
        int operationStart = start - i;
        int i2 = 0;
        while (i2 < 7 && end + i2 <= textLength && !isBoundary(text, end + i2)) {
            i2++;
        }
        int operationEnd = end + i2;
        // The span must equal an entry exactly; when nothing matches, the span fields keep their
        // earlier values and mOperationFound is left unchanged.
        for (String op : OPERATIONS) {
            if (op.equals(CalculatorUtils.safeSubstring(text, operationStart, operationEnd))) {
                mOperationFound = true;
                mOperationStart = operationStart;
                mOperationEnd = operationEnd;
                return op;
            }
        }
        return "";
    }



    /**
     * Decides whether a token edge lies between index - 1 and index. A negative index or null text
     * gives false, and index 0 or any index at or past the end gives true. A pair with at least
     * one number character is a boundary, except the pairs "-1", "1(", "2(" and "g2", which keep
     * tokens such as "cos-1(" and "log2(" whole. For example, "3+" is a boundary and "g2" is not.
     */
    public static boolean isBoundary(String text, int index) {
        if (index < 0 || text == null) {
            return false;
        }
        if (index >= text.length()) {
            return true;
        }
        if (index == 0) {
            return true;
        }
        String substring2 = String.valueOf(text.charAt(index - 1));
        String substring3 = String.valueOf(text.charAt(index));
        // Both characters are non-numeric. After '(' or an operator, a character that can start an
        // operation is a boundary. Otherwise, as soon as any operation ends with the left
        // character or starts with the right one, the result is the single fixed pair test on the
        // return line. Pairs that fit no operation are not boundaries.
        if (!StringUtil.isNumber(substring2)   && !StringUtil.isNumber(substring3) ) {
            // An operator or opening bracket followed by the start of a token is always a boundary.
            if ("(+\u00d7\u00f7\u2212-".contains(substring2)) {
                for (String op : OPERATIONS) {
                    if (op.startsWith(substring3)) {
                        return true;
                    }
                }
            }
            String[] strArr = OPERATIONS;
            int length = strArr.length;
            for (int i = 0; i < length; i++) {
                String str3 = strArr[i];
                if (str3.endsWith(substring2) || str3.startsWith(substring3)) {
                    return ("o".equals(substring2) && "s".equals(substring3));

                }
            }
            return false;
        } else if ("-".equals(substring2) && "1".equals(substring3) || "1".equals(substring2) && "(".equals(substring3) || "2".equals(substring2) && "(".equals(substring3) || "g".equals(substring2) && "2".equals(substring3)) {
            return false;
        } else {
            return true;
        }
    }
}
