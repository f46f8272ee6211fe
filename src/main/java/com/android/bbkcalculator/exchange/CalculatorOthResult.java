/*
 * Formats the converted value of an exchange calculation so it fits the view's measured width, and
 * shows it. bindEvaluator stores the engine and expression index and requests layout. onMeasure
 * records the widest digit as the scale, plus width credits for commas, ellipsis, point and
 * exponent, and onLayout then asks the engine for the result. The engine calls back
 * onExchangeEvaluated: computeLayout sizes the result, and redisplay fetches the digit string
 * through getFormattedResult and formatResult. redisplay may also hand the text to the owning
 * ExchangeFragment, and a failure shows the error string, shrunk to fit.
 */
package com.android.bbkcalculator.exchange;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.OverScroller;

import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorExpr;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;

import vivo.util.VLog;

/**
 * Serves both as the engine's InputListener for exchange callbacks and as its ResultMetrics
 * source, so the engine can measure candidate strings in this view's digit units while it formats
 * them.
 */
public class CalculatorOthResult extends EditText implements
        CalculatorEngine.InputListener,
        CalculatorEngine.ResultMetrics {

    private static final String TAG = "BBKCalculator/CalculatorOthResult";

    /**
     * Only its finished state is read, in redisplay, to decide whether the view becomes a polite
     * live region.
     */
    final OverScroller scroller;
    private Context context;
    private ExchangeFragment exchangeFragment;

    /**
     * Set by computeLayout when the result length plus its separator width fits in getMaxChars;
     * redisplay forwards it so formatResult inserts separators only in that case.
     */
    private boolean fitsWithoutEllipsis;
    private int textLength;
    private int sentinelLimit;
    private int roundedWidth;
    /**
     * Pixel width that redisplay turns back into a digit budget; it equals roundedWidth unless
     * computeLayout finds no overflow, in which case it takes scaledWidth.
     */
    private int baseWidth;
    private boolean overflowing = false;
    private boolean resultShown = false;
    private int cursorPos;
    /**
     * Holds computeLayout's exponent argument; formatResult compares against it when it decides
     * how many digits to drop.
     */
    private int precision;
    private boolean showFraction;
    /**
     * Digit count worked out by computeLayout and passed to the engine by getFormattedResult;
     * 10000000 marks overflow.
     */
    private int exponentDigits;

    /**
     * Guards the metrics that onMeasure writes and that the ResultMetrics getters read.
     */
    private final Object lock = new Object();
    /**
     * Pixels left for digits after padding and the exponent/ellipsis reserve; it stays zero until
     * the first measure, so until then getMaxChars is 0 and redisplay does nothing.
     */
    private int availableWidth = 0;
    /**
     * Width in pixels of the widest digit; character counts and credits are expressed in multiples
     * of it.
     */
    private float scale = 1.0F;
    /**
     * These credits are widths in digit units: how much of the reserved decoration space an
     * ellipsis, an absent ellipsis or a point can use, and how wide one separator is.
     */
    private float ellipsisCredit;
    private float noEllipsisCredit;
    private float decimalCredit;
    private float commaCredit;
    private int scaledWidth;
    private CalculatorEngine evaluator;
    /**
     * 0 stops onLayout from requesting a result, 2 uses requireExchangeResult, and any other value
     * uses evaluateAndNotifyExchange.
     */
    private int updateMode = 2;
    private CalculatorEngine.InputListener listener = this;
    private long evaluatorIndex;

    private final BackgroundColorSpan highlightSpan;
    private boolean errorShown = false;
    /**
     * Null until setInputMode is called; OTHINPUT lets redisplay push the next result into the
     * fragment, after which it becomes OTHRESULT.
     */
    private DisplayMode displayMode;

    public CalculatorOthResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scroller = new OverScroller(context);
        highlightSpan = new BackgroundColorSpan(getHighlightColor());
        if (AppVersion.isVersion14NotFoldable()) {
            setFontFeatureSettings("ss12");
        }

    }

    /**
     * Returns the number of decimal digits plus one, one more for a minus sign, and 0 for zero: 5
     * gives 1+1=2, 100 gives 1+ceil(2.0000000001)=4, -5 gives 2+1=3. The 1e-10 pushes exact powers
     * of ten up to the next integer.
     */
    private int digitCount(int number) {
        if (number == 0) {
            return 0;
        }

        int digits = number > 0 ? 1 : 2;

        return digits + (int) Math.ceil(Math.log10(Math.abs((double) number)) + 1.0E-10D);

    }

    /**
     * Turns the engine's digit string into display text, either plain with optional separators or
     * as a mantissa followed by 'E' and an exponent. prec is the character capacity, which
     * redisplay takes from getMaxChars. When initialDeletionCount is given, its first slot
     * receives exponent, less the digits dropped in scientific form.
     */
    private String formatResult(String rawResult, int exponent, int prec, boolean truncated,
                                boolean negative, int[] initialDeletionCount, boolean withSeparators) {

        String mResult = rawResult;
        int mStart;
        if (truncated) {
            // -1 for truncated input means the scientific branch never moves the point.
            mStart = -1;
        } else {
            mStart = findFirstSignificantIndex(rawResult);
        }

        int ellipsisCount;
        // For a truncated result, or a negative one whose string does not start with '-', the
        // first character is replaced by an ellipsis; ellipsisCount feeds the width arithmetic
        // below.
        if ((truncated || (negative && rawResult.charAt(0) != '-'))) {
            ellipsisCount = 1;
            mResult = "\u2026" + rawResult.substring(1, rawResult.length());
        } else {
            ellipsisCount = 0;
        }

        int mDecIndex = mResult.indexOf('.');

        if (initialDeletionCount != null) {
            initialDeletionCount[0] = exponent;
        }

        int maxPrecision;
        int scientificationPrecision;

        // Dense screens use their own limits; scientificationPrecision caps the plain digit count
        // and maxPrecision sets the mantissa places for positive exponents.
        if (CalculatorUtils.isLargeDensity(context)) {
            maxPrecision = context.getResources().getInteger(R.integer.largeMaxPrecisionWithCommas);
            scientificationPrecision = context.getResources().getInteger(R.integer.largeMaxPrecision);
        } else {
            maxPrecision = context.getResources().getInteger(R.integer.maxPrecisionWithCommas);
            scientificationPrecision = context.getResources().getInteger(R.integer.maxPrecision);
        }


        // Plain form is kept when there is a point and the first significant digit sits at most
        // four places after it (or none exists), or when exponent is -1. Without a point the
        // string must also fit scientificationPrecision, and any point must lie at or before that
        // index. For example, "0.00012" (point 1, digit 5) stays plain, while "0.000012" (digit 6)
        // goes scientific.
        if (((mDecIndex != -1 && (mStart == Integer.MAX_VALUE || mStart - mDecIndex <= 4)) ||
                exponent == -1) && (mResult.length() <= (scientificationPrecision) ||
                mDecIndex != -1) && (mDecIndex < 0 || mDecIndex <= scientificationPrecision)) {

            // Without separators the string leaves this branch unchanged, ellipsis included.
            if (withSeparators) {
                VLog.d(TAG, "formatResult: insertCommas ");
                int orig_length = mResult.length();
                VLog.d(TAG, "formatResult: orig_length " + orig_length);
                VLog.d(TAG, "formatResult: decIndex == " + mDecIndex);
                float widthRemoved;
                // measureWidth gives the width the separators add to the integer part, which ends
                // at the point if there is one; the fraction is appended ungrouped.
                if (mDecIndex != -1) {
                    widthRemoved = measureWidth(mResult, mDecIndex);
                    mResult = CalcStringUtils.formatDigitsWithCommas(mResult, ellipsisCount, mDecIndex)
                            + mResult.substring(mDecIndex, orig_length);
                } else {
                    widthRemoved = measureWidth(mResult, orig_length);
                    mResult = CalcStringUtils.formatDigitsWithCommas(mResult, ellipsisCount, orig_length);
                }
                VLog.d(TAG, "formatResult:decIndex   result " + mResult);
                // Width in digit units: the characters, less one for an ellipsis, plus the
                // separator width.
                float newWidth = orig_length + (ellipsisCount != 0 ? -1 : 0) + widthRemoved;
                getNoEllipsisCredit();
                getDecimalCredit();

                int deletedChars = 0;
                float widthRemovedInner = 0.0F;
                // A point is narrower than a digit, so decimalCredit is subtracted.
                float widthToRemove = newWidth - (mDecIndex != -1 ? getDecimalCredit() : 0.0F);

                // If the text still exceeds prec after its credit, leading characters are counted
                // off until it fits in prec-1, with commas costing commaCredit and other
                // characters 1.
                if (widthToRemove - (ellipsisCount != 0 ? ellipsisCredit : getNoEllipsisCredit())
                        > (prec - ellipsisCount) + 0.0001F) {

                    for (; widthToRemove - ellipsisCredit - widthRemovedInner > (prec - 1);
                         deletedChars++) {
                        widthRemovedInner += mResult.charAt(deletedChars) == ',' ? commaCredit : 1.0F;
                    }
                }

                VLog.d(TAG, "  formatResult:  deletedChars == " + deletedChars);


                // Once the comma-free length exceeds scientificationPrecision, the tail is cut so
                // that exactly that many non-comma characters remain: "1,234,567" with a limit of
                // 5 keeps 9-7+5=7 characters, "1,234,5".
                if ((deletedChars > 0 && (mResult.replaceAll(",", ""))
                        .length() > scientificationPrecision)
                        || (mResult.replaceAll(",", "")).length() > scientificationPrecision) {
                    mResult = mResult.substring(0, mResult.length() - (mResult.replaceAll(",", ""))
                            .length() + scientificationPrecision);
                } else if (ellipsisCount != 0) {
                    mResult = "\u2026" + mResult;
                }

                int index = mResult.indexOf(".");
                int length = mResult.length();

                // A fraction that runs at least decimalPrecision characters from the point is
                // reformatted as a double with decimalPrecision-2 places. If parsing throws, for
                // example on a leading ellipsis, the text is cut to keep decimalPrecision-2 digits
                // after the point.
                if (index > 0 &&
                        length - index >= context.getResources().getInteger(
                                R.integer.decimalPrecision)) {

                    try {
                        String forInputResult = mResult.replaceAll(",", "");
                        double result = Double.parseDouble(forInputResult);
                        mResult = CalculatorUtils.formatDecimal(result, context.getResources()
                                .getInteger(R.integer.decimalPrecision) - 2);

                    } catch (Exception e) {
                        VLog.e(TAG, "formatResult,Exception 2 " + e);
                        mResult = mResult.substring(0, index +
                                context.getResources().getInteger(R.integer.decimalPrecision) -
                                1);
                    }
                }
                // Trailing fraction zeros are removed. The first pass keeps the whole string
                // because the post-decrement uses the old length, so "12.3400" becomes "12.34". A
                // bare trailing point is then dropped, so "5.000" ends as "5".
                if (mResult.indexOf(".") > 0 && mResult.endsWith("0")) {
                    int resultLength = mResult.length();

                    while (resultLength >= 0 && mResult.endsWith("0")) {//去掉小数后面为零的
                        mResult = mResult.substring(0, resultLength--);
                    }
                }
                if (mResult.endsWith(".")) {
                    mResult = mResult.substring(0, mResult.length() - 1);
                }
            }
            //极大数和极小数
        } else {
            // Negates exponent, then subtracts one more when exponent is not positive: 3 gives -3,
            // 0 gives -1, -2 gives 1.
            int baseExponent = -exponent;
            if (exponent <= 0) {
                baseExponent--;
            }

            VLog.e(TAG, "formatResult: exponent == " + baseExponent);
            boolean skippedDot;
            int printExponent;
            // The point moves to just after the first significant digit. This happens when the
            // significant part fits in prec, or when separators are requested, a point exists
            // and the input was not truncated.
            if ((!truncated && mStart < prec - 1 &&
                    ((mResult.length() - mStart + 1) + (negative ? 1 : 0) <= prec + 1))
                    || (withSeparators && mDecIndex != -1 && mStart >= 0)) {

                // A point after the first significant digit is removed so the digits are
                // contiguous; mStart stays valid because it comes before that point.
                if (mDecIndex > mStart) {
                    mResult = mResult.substring(0, mDecIndex)
                            + mResult.substring(mDecIndex + 1, mResult.length());
                    VLog.d(TAG, "formatResult:   result = decIndex > msdIndex == " + mResult);
                }

                int origLength = mResult.length();
                String without_dot = mResult.substring(mStart + 1, origLength);
                VLog.d(TAG, "formatResult: fraction " + without_dot);
                mResult = (negative ? "-" : "") + mResult.substring(mStart, mStart + 1)
                        + '.' + without_dot;
                skippedDot = true;
                // Example: raw "12345" with exponent 0 gives baseExponent -1, text "1.2345" and
                // printExponent 5-1-0-1=3.
                printExponent = origLength + baseExponent - mStart - 1;
            } else {
                printExponent = baseExponent;
                skippedDot = false;
            }

            int mPrecision;
            if (!skippedDot) {
                // Grow the dropped digits until the exponent fits into them.
                mPrecision = 2;
                while (true) {
                    // Example: baseExponent 98 tries 2 (100, count 4), then 3 (101, count 4), then
                    // 4 (102, count 4 fits), so four digits are dropped and E102 is printed.
                    printExponent = baseExponent + mPrecision;
                    if (digitCount(printExponent) <= mPrecision) {
                        break;
                    }
                    mPrecision++;
                }

                // One more digit is dropped when exponent minus the dropped count still exceeds
                // the precision field set by computeLayout.
                if (exponent - mPrecision > precision) {
                    mPrecision++;
                    printExponent++;
                }
            } else {
                // In dotted form the drop equals the exponent's digitCount, capped at the length
                // minus two and never below zero.
                mPrecision = digitCount(printExponent);
                if (mPrecision >= mResult.length() - 1) {
                    mPrecision = Math.max(mResult.length() - 2, 0);
                }
            }

            // This placeholder is returned when the drop would leave at most one character.
            if (mPrecision >= mResult.length() - 1) {
                return "\u2026E\u2026";
            }
            VLog.d(TAG, "formatResult: dropDigits == " + mPrecision);

            int decimalPrecision;

            if (printExponent > 0) {
                decimalPrecision = maxPrecision - 2;
            } else {
                decimalPrecision = context.getResources().getInteger(R.integer.decimalPrecision) -
                        2;
            }

            String finalValue;

            // The mantissa is reformatted as a double. A string the parser rejects, such as one
            // starting with the ellipsis, is instead cut to min(decimalPrecision+2,
            // length-mPrecision) characters.
            try {
                String forInputResult = mResult.replaceAll(",", "");
                double result = Double.parseDouble(forInputResult);
                finalValue = CalculatorUtils.formatDecimal(result, decimalPrecision);
            } catch (Exception e) {
                VLog.e(TAG, "formatResult,Exception 1 " + e);
                int resultLength = mResult.length() - mPrecision;
                if (resultLength > decimalPrecision + 2) {
                    finalValue = mResult.substring(0, decimalPrecision + 2);
                } else {
                    finalValue = mResult.substring(0, mResult.length() - mPrecision);
                }
            }


            VLog.i(TAG, "formatResult: start  == result  " + finalValue);
            if (initialDeletionCount != null) {
                // Adjust a bit for dropped digits.
                initialDeletionCount[0] -= mPrecision;
            }

            // Same zero trim as the plain branch, but a bare point stays in place before the 'E'.
            if (finalValue.indexOf(".") > 0 && finalValue.endsWith("0")) {
                int resultLength = finalValue.length();

                while (resultLength >= 0 && finalValue.endsWith("0")) {//去掉小数后面为零的
                    finalValue = finalValue.substring(0, resultLength--);
                }

            }
            mResult = finalValue + 'E' + printExponent;
        }
        VLog.d(TAG, "  formatResult: result == " + mResult);

        return mResult;
    }

    /**
     * Asks the engine for the digit string at the bound index, then formats it. exponent starts as
     * maxDigs, and the engine writes the exponent and the truncated and negative flags back
     * through the one-element arrays. returnEarlyOnError is what formatResult receives as
     * withSeparators.
     */
    private String getFormattedResult(int maxDigs, int precondition, int[] initialDeletionCount,
                                      boolean returnEarlyOnError, boolean withSeparators) {
        boolean[] truncated = new boolean[1];
        boolean[] negative = new boolean[1];
        int[] exponent = new int[] {maxDigs};
        VLog.d(TAG, "getFormattedResult  mIndex ==  " + evaluatorIndex);

        // With no bound evaluator, the empty string is formatted.
        String result = evaluator == null ? "" : evaluator.getExchangeString(evaluatorIndex, exponent,
                exponentDigits, precondition, truncated, negative, this);
        VLog.e(TAG, "getFormattedResult: mEvaluator.getString result  ==  " + result);

        String formatResult = formatResult(result, exponent[0], precondition, truncated[0], negative[0],
                initialDeletionCount, returnEarlyOnError);
        return formatResult;
    }

    /**
     * Uses the widest of the ten digit glyphs as the scale, so a width divided by it never counts
     * more digits than actually fit.
     */
    private static float maxDigitWidth(TextPaint textPaint) {
        float[] widths = new float[10];
        textPaint.getTextWidths("0123456789", widths);
        float max = 0.0F;
        int length = widths.length;

        for (int i = 0; i < length; ++i) {
            float width = widths[i];
            max = Math.max(width, max);
        }

        return max;
    }

    /**
     * Returns the index of the first character other than '-', '.' or '0', or Integer.MAX_VALUE
     * when there is none, as for "-0.000" or "".
     */
    public static int findFirstSignificantIndex(String result) {
        int length = result.length();

        for (int i = 0; i < length; ++i) {
            char c = result.charAt(i);
            if (c != '-' && c != '.' && c != '0') {
                return i;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * onExchangeEvaluated passes requestedPrecision as maxDigs, leastDigitsAfterRadix as
     * precondition and the engine's maxDigs as exponent. This method sets fitsWithoutEllipsis,
     * overflowing and exponentDigits, plus the pixel widths that redisplay converts back to
     * digits. 10000000 marks overflow for both digits and widths.
     */
    private void computeLayout(int maxDigs, int precondition, int exponent, String truncated) {
        int maxChars = getMaxChars();
        this.textLength = truncated.length();
        // The separator width less noEllipsisCredit, rounded up, gives the extra digit slots that
        // grouping needs.
        int truncatedLength = (int) Math.ceil(
                measureWidth(truncated, truncated.length()) - this.getNoEllipsisCredit() - 1.0E-4F);
        int scaledTruncatedLength = this.textLength + truncatedLength;
        boolean wouldOverflow = false;
        this.fitsWithoutEllipsis = scaledTruncatedLength <= maxChars;
        this.sentinelLimit = 10010000;
        this.precision = exponent;
        this.showFraction = false;
        int rounded = Math.round(maxDigs * this.scale);
        this.roundedWidth = rounded;//行宽
        this.baseWidth = rounded;//基础行宽
        // For Integer.MAX_VALUE, an exponent of MIN_VALUE keeps the full requested width and sets
        // exponentDigits back to about maxDigs; any other exponent marks everything overflowing.
        if (precondition == Integer.MAX_VALUE) {
            if (exponent == Integer.MIN_VALUE) {
                this.scaledWidth = rounded;
                this.exponentDigits = Math.round(rounded / this.scale);
                this.overflowing = false;
            } else {
                this.exponentDigits = 10000000;
                this.scaledWidth = 10000000;
                this.roundedWidth = (int) (rounded - this.scale);
                this.overflowing = true;
            }
            return;
        }

        int insigChars;
        // From here truncated must not be empty; a leading minus counts as one extra character.
        if (truncated.charAt(0) == '-') {
            insigChars = 1;
        } else {
            insigChars = 0;
        }

        // With textLength 10, precondition 12 falls in (10,13] and becomes 9-10=-1, 20 gives 10
        // and stays, and 14 gives 4, which the next check also folds to -1.
        int precondPos = (precondition > this.textLength && precondition <= this.textLength + 3
                ? this.textLength - 1 : precondition) - this.textLength;
        if (precondPos > -1 && precondPos < 5) {
            precondPos = -1;
        }

        if (exponent < 10000000) {
            this.exponentDigits = exponent;
            // Exponents from -4 to -2 are treated as -1.
            if (exponent < -1 && exponent > -5) {
                this.exponentDigits = -1;
            }
            // Characters reserved for an exponent: none when precondPos is at most -1 and
            // exponentDigits fits maxChars, otherwise the digitCount of the shift.
            int exponentChars;
            if (this.exponentDigits < -1) {
                exponentChars = digitCount(-precondPos - 1);
            } else if (precondPos <= -1 && this.exponentDigits < maxChars) {
                exponentChars = 0;
            } else {
                exponentChars = digitCount(-precondPos);
            }
            // Separator slots count only when the text does not fit and precondPos is below -3.
            int creditChars = !this.fitsWithoutEllipsis || precondPos >= -3 ? 0 : truncatedLength;
            boolean overflow = this.exponentDigits + exponentChars + creditChars - precondPos + insigChars
                    >= maxChars;
            this.overflowing = overflow;
            if (exponentChars > 0) {
                int newExponentDigits;
                if (overflow) {
                    newExponentDigits = this.exponentDigits + digitCount(-exponent);
                } else {
                    newExponentDigits = this.exponentDigits + exponentChars;
                }
                // A negative count that the exponent characters would lift past -1 is clamped to
                // -1, and the pixel width is capped at 10000000.
                if (this.exponentDigits <= -1 && newExponentDigits > -1) {
                    this.exponentDigits = -1;
                } else {
                    this.exponentDigits = Math.min(newExponentDigits, 10000000);
                }
                this.scaledWidth = Math.min(Math.round(this.exponentDigits * this.scale), 10000000);
            } else if (!this.fitsWithoutEllipsis && !overflow) {
                if (this.exponentDigits + digitCount(-precondPos - 1) - precondPos + insigChars >= maxChars) {
                    wouldOverflow = true;
                }
                this.overflowing = wouldOverflow;
                if (wouldOverflow) {
                    this.scaledWidth = (int) Math.ceil(this.roundedWidth + this.scale);
                } else {
                    this.scaledWidth = this.roundedWidth;
                    this.showFraction = true;
                }
            } else {
                this.scaledWidth = Math.min(Math.round(this.exponentDigits * this.scale), 10000000);
            }

            // Only a layout that does not overflow narrows baseWidth to scaledWidth.
            if (!this.overflowing) {
                this.baseWidth = this.scaledWidth;//基础行宽
            }
        } else {
            this.exponentDigits = 10000000;
            this.scaledWidth = 10000000;
            this.overflowing = true;
        }

    }

    @Override
    public float measureWidth(String result, int end) {
        int i;

        for (i = 0; i < end && !Character.isDigit(result.charAt(i)); ++i) {
        }

        int extraCommas = (end - i - 1) / 3;
        synchronized (lock) {
            return extraCommas * commaCredit;
        }
    }

    /** True while the view shows an error message (onExchangeFailed) instead of a result. */
    public boolean isError() {
        return !resultShown && length() > 0;
    }

    /**
     * Long press is disabled because there is no result left to copy.
     */
    void reset() {
        resultShown = false;
        overflowing = false;
        setText("");
        setLongClickable(false);
    }


    @Override
    public void onExchangeFailed(long index, int errorResourceId) {
        VLog.d(TAG, "onExError: ");
        errorShown = false;
        resultShown = false;
        setLongClickable(false);
        overflowing = false;
        Context context = getContext();
        String error = context.getString(R.string.error);
        TextPaint paint = getPaint();
        float msgWidth = Layout.getDesiredWidth(error, paint);
        float capacity = this.availableWidth;
        if (msgWidth > capacity) {
            RelativeSizeSpan spannable = new RelativeSizeSpan(capacity * 0.99F / msgWidth);
            SpannableString string = new SpannableString(error);
            string.setSpan(spannable, 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.setText(string);
        } else {
            setText(error);
        }

    }

    @Override
    public void onExchangeCancelled(long index) {
        reset();
        errorShown = false;
    }

    @Override
    public void onExchangeEvaluated(long index, int requestedPrecision,
                                    int leastDigitsAfterRadix, int maxDigs, String truncated) {
        // computeLayout must run before redisplay, because redisplay reads baseWidth and
        // fitsWithoutEllipsis.
        computeLayout(requestedPrecision, leastDigitsAfterRadix, maxDigs, truncated);
        redisplay();
    }


    @Override
    public float getDecimalCredit() {
        synchronized (this.lock) {
            return this.decimalCredit;
        }
    }

    @Override
    public int getMaxChars() {
        synchronized (this.lock) {
            // Counts how many widest digits fit; this is 0 before the first measure.
            return (int) Math.floor(this.availableWidth / this.scale);
        }
    }

    @Override
    public float getNoEllipsisCredit() {
        synchronized (this.lock) {
            return this.noEllipsisCredit;
        }
    }

    public String getTextString() {
        return getText().toString();
    }

    int toDisplayUnits(int width) {
        // Converts pixels to digits, rounded to the nearest whole digit.
        return Math.round((float) width / this.scale);
    }

    public boolean isOverflowing() {
        return this.overflowing;
    }

    /**
     * Returns without change when fewer than four digits fit, which covers every call before the
     * first measure. Without an ExchangeFragment no text is set, yet the result is still marked as
     * shown.
     */
    public void redisplay() {

        setVisibility(View.VISIBLE);
        boolean seppatorApllied = this.fitsWithoutEllipsis;
        int maxDigs = getMaxChars();
        if (maxDigs < 4) {
            return;
        }

        if (scroller.isFinished() && this.length() > 0) {
            this.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        // baseWidth in digits becomes the engine's digit budget, and maxDigs becomes
        // formatResult's character capacity prec.
        int initDeletions = toDisplayUnits(this.baseWidth);
        int[] outInitialDeletions = new int[1];

        String result = getFormattedResult(initDeletions, maxDigs, outInitialDeletions,
                seppatorApllied, true);

        VLog.d(TAG, "  redisplay,result1 = " + result);
        // The 'E' position is taken before KeyClassifier.asString converts the text.
        int exponentChar = result.indexOf('E');
        result = KeyClassifier.asString(result);

        if (exchangeFragment != null) {
            VLog.d(TAG, "  redisplay,result  = " + result);

            // The result goes into the fragment once per setInputMode, because the mode then
            // switches to OTHRESULT, or whenever isOthExEqDone holds.
            if ((exchangeFragment.isLocalInputActive() && displayMode == DisplayMode.OTHINPUT) ||
                    exchangeFragment.isOthExEqDone()) {//如果计算中有往上方控件添加值的逻辑
                displayMode = DisplayMode.OTHRESULT;
                exchangeFragment.setLocalUpdatePending(false);
                exchangeFragment.insertOtherProcess(result);
            }

            // In both branches, text is set only while the fragment's local input is inactive.
            if ((exponentChar > 0 && result.indexOf('.') == -1)) {
                SpannableString display = new SpannableString(result);
                VLog.d(TAG, "redisplay:  isIsLocalInput == " + !exchangeFragment.isLocalInputActive());
                if (!exchangeFragment.isLocalInputActive()) {
                    setTextString("" + display);
                }

            } else if (!exchangeFragment.isLocalInputActive()) {
                setTextString(result);
            }

            if (exchangeFragment.isOthEqRecorded()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }

        }


        cursorPos = outInitialDeletions[0];

        // With resultShown set, isError turns false, and long press is enabled so the result can
        // be copied.
        resultShown = true;
        setLongClickable(true);
    }


    /**
     * Stores the engine and the expression index; the layout pass that follows triggers onLayout
     * to fetch the result.
     */
    void bindEvaluator(CalculatorEngine evaluator,
                       long index) {
        this.evaluator = evaluator;
        this.evaluatorIndex = index;
        requestLayout();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass, unless updateMode is 0, fetches the result when the expression has
        // interesting ops; it arrives through listener, which defaults to this view.
        if (this.evaluator != null && this.updateMode != 0) {
            CalculatorExpr expr = this.evaluator.getExprExchange(this.evaluatorIndex);
            if (expr != null && expr.hasInterestingOpsExchange()) {
                if (this.updateMode == 2) {
                    this.evaluator.requireExchangeResult(this.evaluatorIndex, this.listener, this);
                } else {
                    this.evaluator.evaluateAndNotifyExchange(this.evaluatorIndex, this.listener, this);
                }
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lineHeight;
        // Before the first layout, the minimum height is one line plus compound padding, so an
        // empty view does not collapse.
        if (!this.isLaidOut()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            lineHeight = this.getLineHeight() + this.getCompoundPaddingBottom() +
                    this.getCompoundPaddingTop();

            this.setMinimumHeight(lineHeight);
        }
        TextPaint paint = this.getPaint();
        Context context = this.getContext();
        float digitWidth = maxDigitWidth(paint);
        float e = Layout.getDesiredWidth(context.getString(R.string.description_e), paint);
        float ePowerWidth = Layout.getDesiredWidth(context.getString(R.string.description_e_pow), paint);
        float ePowerMargin = Math.max(ePowerWidth - digitWidth, 0.0F);
        float ellipsisWidth = Layout.getDesiredWidth("\u2026", paint);
        float ellipsisMargin = Math.max(ellipsisWidth - digitWidth, 0.0F);
        float eWidth = Layout.getDesiredWidth(KeyClassifier.asString("e"), paint);
        float eMargin = Math.max(eWidth - digitWidth, 0.0F);
        // maxWidth is the larger decoration cost: two power margins plus the 'e' margin and 'e'
        // width, or the 'e', ellipsis and power margins together. availableWidth reserves its
        // ceiling plus one pixel.
        float maxWidth = Math.max(2.0F * ePowerMargin + eMargin + e, eMargin + ellipsisMargin + ePowerMargin);
        int extraSpacePlausible = (int) Math.ceil(maxWidth) + 1;
        int maxScaleSpace = MeasureSpec.getSize(widthMeasureSpec) - (this.getPaddingLeft() + this.getPaddingRight()) -
                extraSpacePlausible;
        float commaWidth = Layout.getDesiredWidth(KeyClassifier.asString(","), paint);
        float ellipsisVariableSpace = maxWidth - Math.max(ellipsisMargin, ePowerMargin);
        float noEllipsisVariableSpace = maxWidth - ePowerMargin;
        float decimalPointVariableSpace = Math.max(digitWidth - e, 0.0F);
        // Dividing each width by digitWidth puts every credit in digit units, matching
        // getMaxChars.
        this.ellipsisCredit = ellipsisVariableSpace / digitWidth;
        synchronized (this.lock) {
            this.availableWidth = maxScaleSpace;
            this.scale = digitWidth;
            this.noEllipsisCredit = noEllipsisVariableSpace / digitWidth;
            this.decimalCredit = decimalPointVariableSpace / digitWidth;
            this.commaCredit = commaWidth / digitWidth;
        }
        this.setHighlightColor(getResources().getColor(R.color.text_highlight_color));
        this.setTextColor(getResources().getColor(R.color.disp_edittext_color));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int lengthAfter) {
        super.onTextChanged(text, start, before, lengthAfter);
        // Spoken text uses localized operator names; empty text is hidden from accessibility.
        if (!TextUtils.isEmpty(text)) {
            this.setContentDescription(CalculatorUtils.localizeOperators(this.getContext(),
                    text.toString()));
            this.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            this.setContentDescription(null);
            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

    /**
     * Arms the push of the next result into the fragment.
     */
    public void setInputMode() {
        this.displayMode = DisplayMode.OTHINPUT;
    }

    public void setListener(int updateMode, CalculatorEngine.InputListener listener) {
        this.listener = listener;
        this.updateMode = updateMode;
    }

    void setExchangeFragment(ExchangeFragment fragment) {
        this.exchangeFragment = fragment;
    }

    public void setTextString(String text) {
        // Separators are localized first, then the highlight spans are built with the theme color.
        this.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor,
                CalculatorUtils.localizeSeparators(text), 10));
    }

    private enum DisplayMode {
        OTHINPUT,
        OTHRESULT
    }

}
