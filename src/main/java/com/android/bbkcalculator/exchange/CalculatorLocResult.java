/*
 * Text field that shows the local result of one expression held by a CalculatorEngine and hands
 * the formatted value to an ExchangeFragment. bind stores the engine and index and requests a
 * layout; onLayout then asks the engine for a local result (mode 2) or a full evaluation, and the
 * engine answers through the ResultListener callbacks, where onEvaluated runs updateLayoutState
 * and then redisplay. redisplay pulls the digits back through getFormattedResult, which calls the
 * engine's getExString and rewrites the string in formatResult as comma-grouped plain text or as a
 * mantissa plus E exponent. Widths measured in onMeasure (widest digit, usable width and the
 * ellipsis, decimal and comma credits, in digit widths) are shared under lock, exposed through the
 * ResultMetrics methods and read by the formatting. Until the first measure maxWidth is 0, so
 * getMaxChars returns 0 and redisplay returns without showing anything.
 */
package com.android.bbkcalculator.exchange;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.android.bbkcalculator.CalculatorExpr;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.SpUtils;

import vivo.util.VLog;

/**
 * Calculator localresult.
 */
public class CalculatorLocResult extends EditText
        implements CalculatorEngine.ResultListener, CalculatorEngine.ResultMetrics {

    /**
     * Set by updateLayoutState, read through isExponential, and cleared by reset and onFailed.
     */
    private boolean exponential = false;
    /**
     * True after a redisplay, false after reset or onFailed; isError combines it with the text
     * length.
     */
    private boolean hasResult = false;
    /**
     * Usable pixel width after padding and the reserved credit width; it stays 0 until onMeasure
     * runs, which makes getMaxChars return 0.
     */
    private int maxWidth = 0;
    private final Object lock = new Object();  // Protects the measured widths and credits.
    private float digitWidth  = 1.0f;  // Width of the widest digit.
    /**
     * Set in onMeasure as the reserved credits minus the larger of the ellipsis and exponent
     * widths, in digit widths; formatResult subtracts it when counting leading characters to drop.
     */
    private float ellipsisCredit;  // In digit widths.
    /**
     * Reserved credits minus the exponent width, in digit widths; subtracted from measured widths
     * when deciding whether a result fits.
     */
    private float noEllipsisCredit;
    // Width saved by the decimal point compared to a digit, in digit widths.
    private float decimalCredit;
    /**
     * Comma glyph width divided by the widest digit width; measureWidth multiplies it by the
     * number of commas.
     */
    private float commaCredit;
    private int mode = 2; // 0: no evaluation on layout, 2: local result, otherwise full evaluation
    /**
     * Receives the engine callbacks; it is this view unless setMode supplies another listener.
     */
    private CalculatorEngine.ResultListener listener = this;
    private boolean pendingCancel = false;
    private CalculatorEngine evaluator;
    private LocState locState;
    private long index;  // Expression index for which we are expected to display result.
    /**
     * Precision left after formatting, copied from formatResult's outPrec at the end of each
     * redisplay.
     */
    private int resultIndex;
    private int inputLength;  // Length of the raw result string.
    /**
     * scaledMaxWidth, scaledWidth and resultWidth are pixel widths filled by updateLayoutState;
     * only resultWidth is read outside it, by redisplay.
     */
    private int scaledMaxWidth;
    private int scaledWidth;
    private int resultWidth;
    private boolean fits;        // Full result fits, modulo ellipsis and padding.
    private int limit;
    /**
     * leastDigPos of the last evaluation; formatResult's exponential branch drops one extra digit
     * when initPrec minus the dropped digits exceeds it.
     */
    private int precision;
    /**
     * Digit count passed to getExString, set by updateLayoutState and capped at 10000000.
     */
    private int displayDigits;
    /**
     * Set by updateLayoutState when the result neither fits nor needs exponential notation.
     */
    private boolean truncated;

    /**
     * Set through setExchangeFragment; while it is null, redisplay formats the result but neither
     * shows it nor hands it on.
     */
    private ExchangeFragment exchangeFragment;
    /**
     * Only its isFinished state is read, in redisplay, to decide the accessibility live region.
     */
    final OverScroller scroller;
    private final BackgroundColorSpan highlightSpan;
    private Context mContext;

    public CalculatorLocResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        scroller = new OverScroller(context);
        highlightSpan = new BackgroundColorSpan(getHighlightColor());
        if (AppVersion.isVersion14NotFoldable()) {
            setFontFeatureSettings("ss12");
        }
    }

    /**
     * Engine callback with a finished result. updateLayoutState must run first because redisplay
     * reads the fits, displayDigits and resultWidth values it sets; a pending cancel stores the
     * index in memory before the display update.
     */
    @Override
    public void onEvaluated(long index, int initPrecIn, int msdIndexIn,
                            int leastDigPosIn, String rawResult) {
        updateLayoutState(initPrecIn, msdIndexIn, leastDigPosIn, rawResult);
        if (pendingCancel) {
            evaluator.storeToMemory(index);
            pendingCancel = false;
        }
        redisplay();
    }

    /**
     * Decimal digit count of n plus one for positive n or plus two for negative n; 0 gives 0.
     */
    private int countDigits(int n) {
        if (n == 0) return 0;
        final double EPSILON = 1e-10;
        // EPSILON lifts exact powers of ten above the integer so ceil counts their extra digit:
        // 100 gives ceil(2 + 1e-10) = 3, then 4 with the added 1, while -7 gives 1 + 2 = 3.
        int result = (int) Math.ceil(Math.log10(Math.abs((double) n)) + EPSILON);
        return result + ((n >= 0) ? 1 : 2);
    }

    // Formats the raw result either in plain notation (with commas for the local result)
    // or in exponential notation.
    private String formatResult(String in, int initPrec, int maxDigits,
                                boolean noLimit, boolean scienceMode, int[] outPrec, boolean isLocalResult) {
        String result = in;
        int msdIndex;
        // noLimit receives the engine's truncated flag; when set, no significant digit is searched
        // for and msdIndex is -1.
        if (noLimit) {
            msdIndex = -1;
        } else {
            msdIndex = firstSignificantIndex(in);
        }
        int negative;
        // The string is kept as is unless noLimit is set, or scienceMode is set and it does not
        // start with '-'; then its first character is replaced by an ellipsis and negative becomes
        // 1, e.g. '-123' with noLimit set becomes '…123'.
        if (!noLimit && (!scienceMode || in.charAt(0) == '-')) {
            negative = 0;
        } else {
            result = "\u2026" + in.substring(1, in.length());
            negative = 1;
        }
        int decIndex = result.indexOf('.');
        // outPrec starts at initPrec; only the exponential branch later lowers it, by the digits
        // it drops.
        if (outPrec != null) {
            outPrec[0] = initPrec;
        }
        int mMaxDigitsBeforeDecimal;
        int mMaxDigitsAfterDecimal;
        // Digit limits come from integer resources, with a separate pair for large display
        // densities.
        if (CalculatorUtils.isLargeDensity(mContext)) {
            mMaxDigitsBeforeDecimal = mContext.getResources().getInteger(R.integer.max_digits_before_point_for_big_density);
            mMaxDigitsAfterDecimal = mContext.getResources().getInteger(R.integer.max_digits_after_point_for_big_density);
        } else {
            mMaxDigitsBeforeDecimal = mContext.getResources().getInteger(R.integer.max_digits_before_point);
            mMaxDigitsAfterDecimal = mContext.getResources().getInteger(R.integer.max_digits_after_point);
        }
        // Plain notation is chosen when the value has a point and either no significant digit or
        // its first one at most 4 places after the point (or initPrec is -1), a result without a
        // point is no longer than mMaxDigitsAfterDecimal, and the point sits no further in than
        // that limit. For example 0.00012 has the point at 1 and the digit at 5, so 5 - 1 = 4
        // keeps it plain, while 0.000012 gives 5 and goes to the exponential branch unless
        // initPrec is -1.
        if ((decIndex != -1 && (msdIndex == Integer.MAX_VALUE || msdIndex - decIndex <= 4) || initPrec == -1)
                && (result.length() <= mMaxDigitsAfterDecimal || decIndex != -1)
                && (decIndex < 0 || decIndex <= mMaxDigitsAfterDecimal)) {
            // Outside the local-result case the plain branch leaves the string as prefixed above.
            if (isLocalResult) {
                VLog.d("BBKCalculator/CalculatorLocResult", "formatResult: insertCommas ");
                int allDigitsIndex = result.length();
                VLog.d("BBKCalculator/CalculatorLocResult", "formatResult: orig_length " + allDigitsIndex);
                VLog.d("BBKCalculator/CalculatorLocResult", "formatResult: decIndex == " + decIndex);
                float x;
                if (decIndex != -1) {
                    // x is the width of the commas the integer part will gain, in digit widths;
                    // the fractional part, point included, is appended unchanged after grouping.
                    x = measureWidth(result, decIndex);
                    String digits_and_commas = CalcStringUtils.formatDigitsWithCommas(result, negative, decIndex);
                    String fract_digits = result.substring(decIndex, allDigitsIndex);
                    result = digits_and_commas + fract_digits;
                } else {
                    x = measureWidth(result, allDigitsIndex);
                    String digits_and_commas = CalcStringUtils.formatDigitsWithCommas(result, negative, allDigitsIndex);
                    result = digits_and_commas;
                }
                VLog.d("BBKCalculator/CalculatorLocResult", "formatResult:decIndex   result " + result);
                // Estimated width in digit widths: the character count, less the ellipsis when
                // negative, plus comma widths; the decimal credit is then taken off when a point
                // exists.
                float extraLengthAssumingEllipsis = ((negative != 0) ? allDigitsIndex - 1 : allDigitsIndex) + x;
                float nominalDecimalPlaces = getNoEllipsisCredit();
                float length = getDecimalCredit();
                float mWidth = 0f;
                float moreWidth = extraLengthAssumingEllipsis - ((decIndex == -1) ? 0 : getDecimalCredit());
                int deletedChars = 0;

                // Once the outer test finds the width over maxDigits, leading characters are
                // counted off, commas at commaCredit and others at 1, until it fits in maxDigits -
                // 1. With moreWidth 14, ellipsisCredit 0.5, maxDigits 12 and no commas, 13.5, 12.5
                // and 11.5 each exceed 11, so deletedChars ends at 3.
                if (moreWidth - ((negative != 0) ? ellipsisCredit : getNoEllipsisCredit())
                        > maxDigits - negative + 0.0001f) {
                    while (moreWidth - ellipsisCredit - mWidth > maxDigits - 1) {
                        mWidth += (result.charAt(deletedChars) == ',') ? commaCredit : 1.0f;
                        deletedChars++;
                    }
                }
                VLog.d("BBKCalculator/CalculatorLocResult", "  formatResult:  deletedChars == " + deletedChars);

                // The cut applies whenever the comma-free string is longer than
                // mMaxDigitsAfterDecimal and keeps exactly that many non-comma characters: with a
                // limit of 10, '1,234,567.8912' (14 characters, 12 without commas) is cut to its
                // first 12, '1,234,567.89'. Shorter negative results instead get a leading
                // ellipsis.
                String realResult = result.replaceAll(",", "");
                if (realResult.length() > mMaxDigitsAfterDecimal && deletedChars > 0 || realResult.length() > mMaxDigitsAfterDecimal) {
                    result = result.substring(0, (result.length() + mMaxDigitsAfterDecimal) - realResult.length());
                } else {
                    if (negative != 0) {
                        result = "\u2026" + result;
                    }
                }
                int dots_index = result.indexOf(".");
                int nlength = result.length();
                // When the point and the digits after it reach sci_mantissa_length characters, the
                // number is reparsed without commas and formatted to that length minus 2; a string
                // that does not parse, such as one starting with an ellipsis, is cut instead to
                // keep sci_mantissa_length - 2 digits after the point.
                if (dots_index > 0 && nlength - dots_index >= mContext.getResources().getInteger(R.integer.sci_mantissa_length)) {
                    try {
                        result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")),
                                mContext.getResources().getInteger(R.integer.sci_mantissa_length) - 2);
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/CalculatorLocResult", "formatResult,Exception 2 " + e);
                        result = result.substring(0, dots_index + mContext.getResources().getInteger(R.integer.sci_mantissa_length) - 1);
                    }
                }

                // Strips trailing zeros only when a point exists; the first pass leaves the string
                // as is and each later one drops one character, e.g. '1.500' becomes '1.5' and
                // '10.0' stops at '10.', whose point the next step removes.
                if ((result.indexOf(".") > 0) && result.endsWith("0")) {
                    int k = result.length();
                    while ((k >= 0) && (result.endsWith("0"))) {
                        result = result.substring(0, k);
                        k--;
                    }
                }

                if (result.endsWith(".")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        } else {
            // Exponent start: initPrec 3 gives -3, while initPrec 0 gives -1 and -2 gives 1,
            // because values at or below zero are lowered by one more.
            int exp = -initPrec;
            if (initPrec <= 0) --exp;
            VLog.e("BBKCalculator/CalculatorLocResult", "formatResult: exponent == " + exp);
            boolean foundDecimalPos;
            int sci_msd;
            // The mantissa is rebuilt from the digits when the first significant digit and the
            // rest fit within maxDigits, or when a local result has a point.
            if (!noLimit && msdIndex < maxDigits - 1 && result.length()
                    - msdIndex + 1 + (scienceMode ? 1 : 0) <= maxDigits + 1
                    || isLocalResult && decIndex != -1) {
                // A point after the first significant digit is removed so the digits can be
                // regrouped as d.ddd, with a '-' in front when scienceMode is set.
                if (decIndex > msdIndex) {
                    result = result.substring(0, decIndex)
                            + result.substring(decIndex + 1, result.length());
                    VLog.d("BBKCalculator/CalculatorLocResult", "formatResult:   result = decIndex > msdIndex == " + result);
                }
                int allDigitsIndex = result.length();
                String fraction = result.substring(msdIndex + 1, allDigitsIndex);
                VLog.d("BBKCalculator/CalculatorLocResult", "formatResult: fraction " + fraction);
                if (msdIndex >= 0) {
                    result = (scienceMode ? "-" : "") + result.substring(msdIndex, msdIndex + 1)
                            + '.' + fraction;
                }
                foundDecimalPos = true;
                // For example 123.45 with initPrec 2 becomes 1.2345, and sci_msd is 5 - 2 - 0 - 1
                // = 2.
                sci_msd = allDigitsIndex + exp - msdIndex - 1;
            } else {
                sci_msd = exp;
                foundDecimalPos = false;
            }
            int dropDigits;
            // Without a mantissa, dropDigits grows from 2 until the exponent exp + dropDigits fits
            // in that many characters: exp -20 tries -18 (countDigits 4), -17 (4) and stops at -16
            // with dropDigits 4; one more digit is dropped when initPrec - dropDigits still
            // exceeds precision.
            if (!foundDecimalPos) {
                dropDigits = 2;
                for (; ; ) {
                    sci_msd = exp + dropDigits;
                    if (countDigits(sci_msd) <= dropDigits) break;
                    ++dropDigits;
                }
                if (initPrec - dropDigits > precision) {
                    ++dropDigits;
                    ++sci_msd;
                }
            } else {
                // With a mantissa, the exponent's character count is dropped, capped at length - 2
                // and never below 0.
                dropDigits = countDigits(sci_msd);
                if (dropDigits >= result.length() - 1) {
                    dropDigits = Math.max(result.length() - 2, 0);
                }
            }
            // Too short to hold a mantissa and an exponent, so a placeholder is returned and
            // outPrec is left unchanged.
            if (dropDigits >= result.length() - 1) {
                return "\u2026E\u2026";
            }
            VLog.d("BBKCalculator/CalculatorLocResult", "formatResult,result.length():" + result.length() + "dropDigits:" + dropDigits);
            // Mantissa digit budget for formatDecimal: two fewer than the plain limit for a
            // positive exponent, otherwise sci_mantissa_length - 2.
            if (sci_msd > 0) {
                mMaxDigitsBeforeDecimal -= 2;
            } else {
                mMaxDigitsBeforeDecimal = mContext.getResources().getInteger(R.integer.sci_mantissa_length) - 2;
            }
            try {
                result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")), mMaxDigitsBeforeDecimal);
            } catch (Exception e) {
                VLog.e("BBKCalculator/CalculatorLocResult", "formatResult,Exception 1 " + e);
                // When parsing fails, the budget gets its 2 back and the string is cut either to
                // that budget or by dropDigits characters from its end, whichever leaves it
                // shorter.
                mMaxDigitsBeforeDecimal += 2;
                if (result.length() - dropDigits > mMaxDigitsBeforeDecimal) {
                    result = result.substring(0, mMaxDigitsBeforeDecimal);
                } else {
                    result = result.substring(0, result.length() - dropDigits);
                }
            }
            VLog.i("BBKCalculator/CalculatorLocResult", "formatResult,after dropDigits, result :" + result);
            // Callers see the precision lowered by the digits given up for the exponent.
            if (outPrec != null) outPrec[0] -= dropDigits;
            if ((result.indexOf(".") > 0) && result.endsWith("0")) {
                int k = result.length();
                while ((k >= 0) && (result.endsWith("0"))) {
                    result = result.substring(0, k);
                    k--;
                }
            }
            result = result + "E" + sci_msd;
        }
        VLog.d("BBKCalculator/CalculatorLocResult", "  formatResult: result == " + result);
        return result;
    }

    /**
     * Pixels to a digit count at the widest-digit width, rounded half up: 250 px at 20 px per
     * digit gives 12.5, so 13.
     */
    int scaleDown(int pixels) {
        return Math.round(pixels / digitWidth);
    }

    // Return the maximum total number of digits, padding, or sign characters that
    // can fit on a single display line.
    @Override
    public int getMaxChars() {
        synchronized (lock) {
            return (int) Math.floor(maxWidth / digitWidth);
        }
    }

    // Return pre-computed adjustments to characters displayed due to ellipsis and decimal
    // point, respectively.
    @Override
    public float getNoEllipsisCredit() {
        synchronized (lock) {
            return noEllipsisCredit;
        }
    }

    @Override
    public float getDecimalCredit() {
        synchronized (lock) {
            return decimalCredit;
        }
    }

    @Override
    public float measureWidth(String digStr, int allDigitsIndex) {
        int i = 0;

        while (i < allDigitsIndex && !Character.isDigit(digStr.charAt(i))) ++i;
        int commaCount = (allDigitsIndex - i - 1) / 3;
        synchronized (lock) {
            return (float) commaCount * commaCredit;
        }

    }

    /**
     * requestLayout leads to onLayout, which starts the evaluation for this index.
     */
    void bind(CalculatorEngine evaluator, long index) {
        this.evaluator = evaluator;
        this.index = index;
        requestLayout();  // Trigger evaluation and result display.
    }

    /**
     * Clears the result state and text; onCancelled calls it.
     */
    void reset() {
        hasResult = false;
        exponential = false;
        setText("");
        setLongClickable(false);
    }

    public boolean isExponential() {
        return exponential;
    }

    /** True while the view shows an error message (onFailed) instead of a result. */
    public boolean isError() {
        return !hasResult && length() > 0;
    }

    /**
     * Marks local input so the next redisplay may hand its result to the fragment.
     */
    public void setInputState() {
        locState = LocState.LOCINPUT;
    }

    // Walks forward from the beginning to find the first significant digit.
    // Return MAX_VALUE if there is none.
    public static int firstSignificantIndex(String s) {
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (c != '-' && c != '.' && c != '0') {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    // Works out whether the result fits, whether exponential notation is needed and
    // the widths used for the next redisplay.
    private void updateLayoutState(int initPrec, int msdIndex, int leastDigPos, String rawResult) {
        final int maxChars = getMaxChars();
        inputLength = rawResult.length();
        // Extra comma width of the raw string beyond the no-ellipsis credit, rounded up; the
        // 0.0001 keeps a value a hair above a whole number from rounding up to the next one.
        int rawWidth = (int) Math.ceil(measureWidth(rawResult, rawResult.length()) - getNoEllipsisCredit() - 0.0001f);
        int finalLength = inputLength + rawWidth;
        // fits compares that total with the characters the view can hold.
        fits = finalLength <= maxChars;
        limit = 10010000;
        precision = leastDigPos;
        truncated = false;
        int initWidth = Math.round(initPrec * digitWidth);
        scaledWidth = initWidth;
        resultWidth = initWidth;
        // No significant digit: the layout depends on leastDigPos alone and the method returns
        // before the sign and digit counts below.
        if (msdIndex == Integer.MAX_VALUE) {
            if (leastDigPos == Integer.MIN_VALUE) {
                scaledMaxWidth = initWidth;
                displayDigits = Math.round(initWidth / digitWidth);
                exponential = false;
            } else {
                displayDigits = 10000000;
                scaledMaxWidth = 10000000;
                scaledWidth = (int) (initWidth - digitWidth);
                exponential = true;
            }
            return;
        }
        int negative = rawResult.charAt(0) == '-' ? 1 : 0;
        // sig_digs is msdIndex - inputLength, except that a first significant digit 1 to 3 places
        // past the end counts as -1; values 0 to 4 are also folded to -1. With inputLength 10,
        // msdIndex 2 gives -8 and msdIndex 12 gives -1.
        int sig_digs = (msdIndex > inputLength && msdIndex <= inputLength + 3 ? inputLength - 1 : msdIndex)
                - inputLength;
        if (sig_digs > -1 && sig_digs < 5) {
            sig_digs = -1;
        }
        if (leastDigPos < 10000000) {
            displayDigits = leastDigPos;
            // leastDigPos from -4 to -2 is treated as -1.
            if (leastDigPos < -1 && leastDigPos > -5) {
                displayDigits = -1;
            }
            int expDigits;
            // expDigits is the character count of -sig_digs - 1 when displayDigits is below -1,
            // none when sig_digs is at most -1 and displayDigits is under maxChars, else the
            // character count of -sig_digs.
            if (displayDigits < -1) {
                expDigits = countDigits(-sig_digs - 1);
            } else if (sig_digs <= -1 && displayDigits < maxChars) {
                expDigits = 0;
            } else {
                expDigits = countDigits(-sig_digs);
            }
            // Comma width is added only when the raw result fits and sig_digs is below -3.
            final int extraWidth = !fits || sig_digs >= -3 ? 0 : rawWidth;
            // Exponential when that sum, with -sig_digs and the sign, reaches maxChars.
            exponential = displayDigits + expDigits + extraWidth - sig_digs + negative
                    >= maxChars;
            if (expDigits > 0) {
                int fullPrecision_digits;
                if (exponential) {
                    fullPrecision_digits = displayDigits + countDigits(-leastDigPos);
                } else fullPrecision_digits = displayDigits + expDigits;
                if (displayDigits <= -1 && fullPrecision_digits > -1) {
                    displayDigits = -1;
                } else {
                    displayDigits = Math.min(fullPrecision_digits, 10000000);
                }
                scaledMaxWidth = Math.min(Math.round(displayDigits * digitWidth), 10000000);
            } else if (!fits && !exponential) {
                exponential = displayDigits + countDigits(-sig_digs - 1) - sig_digs
                        + negative >= maxChars;
                if (exponential) {
                    scaledMaxWidth = (int) Math.ceil(scaledWidth + digitWidth);
                } else {
                    scaledMaxWidth = scaledWidth;
                    truncated = true;
                }
            } else {
                scaledMaxWidth = Math.min(Math.round(displayDigits * digitWidth), 10000000);
            }
            // Exponential results keep resultWidth at initWidth.
            if (!exponential) {
                resultWidth = scaledMaxWidth;
            }
        } else {
            // leastDigPos of 10000000 or more always goes exponential.
            displayDigits = 10000000;
            scaledMaxWidth = 10000000;
            exponential = true;
        }
    }

    /**
     * Widest of the ten digit glyphs, so n digits of any kind fit in n * digitWidth.
     */
    private static float maxDigitWidth(TextPaint paint) {
        float[] widths = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        paint.getTextWidths("0123456789", widths);
        float result = 0f;
        for (int i = 0; i < 10; i++) {
            result = Math.max(widths[i], result);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout the view is measured once up front so its minimum height can be
        // one line plus compound padding.
        if (!isLaidOut()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMinimumHeight(getLineHeight() + getCompoundPaddingBottom() + getCompoundPaddingTop());
        }
        TextPaint paint = getPaint();
        Context context = getContext();
        float mDigitWidth = maxDigitWidth(paint);
        float widthOfDot = Layout.getDesiredWidth(context.getString(R.string.dec_point),
                paint);
        float expWidth = Math.max(Layout.getDesiredWidth(context.getString(R.string.exp),
                paint) - mDigitWidth, 0.0f);
        float ellipsisWidth = Math.max(Layout.getDesiredWidth("\u2026",
                paint) - mDigitWidth, 0.0f);
        float minusWidth = Math.max(Layout.getDesiredWidth(KeyClassifier.asString("e"), paint)
                - mDigitWidth, 0.0f);
        // Two budgets for non-digit characters, with the exponent, minus key and ellipsis counted
        // by how much they exceed a digit; the larger one, rounded up plus one pixel, is taken off
        // the usable width.
        float noEllipsisWidth = 2.0f * expWidth + minusWidth + widthOfDot;
        float withEllipsisWidth = minusWidth + ellipsisWidth + expWidth;
        float allCredits = Math.max(noEllipsisWidth, withEllipsisWidth);
        int reservedWidth = (int) Math.ceil(allCredits) + 1;
        // Reserve maximum width for additional padding characters.
        int mMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                - (getPaddingLeft() + getPaddingRight()) - reservedWidth;
        float mCommaWidth = Layout.getDesiredWidth(KeyClassifier.asString(","), paint);
        // Credits are the reserved width minus the part each layout uses, and the decimal credit
        // is how much narrower the point is than a digit; each is divided by the digit width
        // below.
        float mEllipsisCredit = allCredits - Math.max(ellipsisWidth, expWidth);
        float mNoEllipsisCredit   = allCredits - expWidth;
        float mDecimalCredit = Math.max(mDigitWidth - widthOfDot, 0.0f);
        ellipsisCredit    = mEllipsisCredit / mDigitWidth;
        // Written together under lock so getMaxChars and the credit getters read one consistent
        // set.
        synchronized (lock) {
            maxWidth        = mMaxWidth;
            digitWidth       = mDigitWidth;
            noEllipsisCredit = mNoEllipsisCredit / mDigitWidth;
            decimalCredit   = mDecimalCredit / mDigitWidth;
            commaCredit   = mCommaWidth   / mDigitWidth;
        }
        // Colors are reapplied on every measure pass.
        setHighlightColor(getResources().getColor(R.color.calculator_selected_handle_color));
        setTextColor(getResources().getColor(R.color.vigour_calculator_result));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Non-empty text gets a content description with localized operators and is exposed to
     * accessibility with no live region; redisplay raises the region to polite again once
     * scrolling is finished. Empty text is hidden from accessibility.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        if (!TextUtils.isEmpty(text)) {
            setContentDescription(CalculatorUtils.localizeOperators(getContext(),
                    text.toString()));
            setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_NONE);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            setContentDescription(null);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * LOCINPUT comes from setInputState; redisplay switches to LOCRESULT after handing a result to
     * the fragment.
     */
    private enum LocState {
        LOCINPUT,
        LOCRESULT
    }

    @Override
    public void onUnexpected(long index) {
        redisplay();
    }

    // Update display to be consistent with current evaluator result and layout state.
    public void redisplay() {
        setVisibility(VISIBLE);
        final int maxChars = getMaxChars();
        // If view has no room for display, just return.
        if (maxChars < 4) {
            return;
        }
        if (scroller.isFinished() && length() > 0) {
            setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);
        }
        // The result width, converted to digits, is passed as the starting precision for
        // getExString.
        int retVal = scaleDown(resultWidth);
        int[] outPrec = new int[1];
        String newText = getFormattedResult(retVal, maxChars, outPrec, fits, true);
        VLog.d("BBKCalculator/CalculatorLocResult", "  redisplay,result1 = " + newText);
        // The E position is taken before KeyClassifier.asString converts the text.
        int expIndex = newText.indexOf('E');
        String newText2 = KeyClassifier.asString(newText);
        VLog.d("BBKCalculator/CalculatorLocResult", "  redisplay,result2 = " + newText2);
        VLog.d("BBKCalculator/CalculatorLocResult", "  redisplay,mLocState == LocState.LOCINPUT = " + (locState == LocState.LOCINPUT));
        if (exchangeFragment != null) {
            VLog.d("BBKCalculator/CalculatorLocResult", "  redisplay,mLocState == exchangeFragment.isIsLocalInput() = " + exchangeFragment.isLocalInputActive());
            // The result goes to the fragment's insertProcess when local input is off while this
            // view is in LOCINPUT, when the input_type preference is false, or when exEqDone
            // reports true; switching to LOCRESULT stops the first condition from repeating until
            // setInputState runs again.
            if (!exchangeFragment.isLocalInputActive() && (locState == LocState.LOCINPUT)
                    || !SpUtils.getBooleanWithDefault("input_type", false) || exchangeFragment.isExEqDone()) {
                locState = LocState.LOCRESULT;
                exchangeFragment.setOtherUpdatePending(false);
                exchangeFragment.insertProcess(newText2);
            }
            // Both branches show the same characters, and only when local input is active and
            // input_type is true; otherwise the view's own text is not changed.
            if (expIndex > 0 && newText2.indexOf('.') == -1) {
                SpannableString newSpan = new SpannableString(newText2);
                if (exchangeFragment.isLocalInputActive() && SpUtils.getBooleanWithDefault("input_type", false)) {
                    setTextString("" + newSpan);
                }
            } else {
                if (exchangeFragment.isLocalInputActive() && SpUtils.getBooleanWithDefault("input_type", false)) {
                    setTextString(newText2);
                }
            }
            // Visibility ends up following isExEqRecorded, overriding the VISIBLE set at the
            // start.
            if (exchangeFragment.isExEqRecorded()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }

        }
        resultIndex = outPrec[0];
        hasResult = true;
        setLongClickable(true);
    }

    void setExchangeFragment(ExchangeFragment exchangeFragment) {
        this.exchangeFragment = exchangeFragment;
    }

    /**
     * Separators are localized before the theme-colored highlight spans are applied.
     */
    public void setTextString(String newText2) {
        setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor,
                CalculatorUtils.localizeSeparators(newText2), 10));
    }

    // Display an error.
    @Override
    public void onFailed(long index, int reason) {
        VLog.d("BBKCalculator/CalculatorLocResult", "onError: localresult");
        pendingCancel = false;
        hasResult = false;
        setLongClickable(false);
        exponential = false;
        String msg = getContext().getString(R.string.info_error);
        // Restrict length if localized version doesn't fit.
        float desiredWidth = Layout.getDesiredWidth(msg, getPaint());
        if (desiredWidth > maxWidth) {
            RelativeSizeSpan reSize = new RelativeSizeSpan(maxWidth * .99f/ desiredWidth);
            SpannableString truncatedMsg = new SpannableString(msg);
            truncatedMsg.setSpan(reSize, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(truncatedMsg);
        } else {
            setText(msg);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout pass with an engine bound and mode not 0 asks for a result, but only for an
        // expression that has interesting ops: mode 2 asks for the local result, any other mode
        // for a full evaluation, and both report to listener.
        super.onLayout(changed, left, top, right, bottom);
        if (evaluator == null || mode == 0) {
            return;
        }
        CalculatorExpr expr = evaluator.getExprEx(index);
        if (expr != null && expr.hasInterestingOpsEx()) {
            if (mode == 2) {
                evaluator.requireLocalResult(index, listener, this);
            } else {
                evaluator.evaluateAndNotifyEx(index, listener, this);
            }
        }
    }

    /**
     * Later engine callbacks go to newListener instead of this view; the next layout pass uses the
     * new mode.
     */
    public void setMode(int newMode, CalculatorEngine.ResultListener newListener) {
        listener = newListener;
        mode = newMode;
    }

    /**
     * The engine's truncated flag is passed on as noLimit, its negative flag as scienceMode and
     * truncateToPrecision as isLocalResult; msdPos[0], seeded with minDigitsAfterDecimal and
     * handed to the engine, becomes initPrec. Without an engine an empty string is formatted.
     */
    private String getFormattedResult(int minDigitsAfterDecimal, int maxDigitsLeftOfDecimal,
                                      int[] outPrec, boolean truncateToPrecision, boolean insertCommas) {
        boolean[] truncated = new boolean[1];
        boolean[] negative = new boolean[1];
        int[] msdPos = {minDigitsAfterDecimal};
        VLog.d("BBKCalculator/CalculatorLocResult", "getFormattedResult  mIndex ==  " + index);
        String rawText = (evaluator != null) ? evaluator.getExString(index, msdPos,
                displayDigits,
                maxDigitsLeftOfDecimal,
                truncated, negative, this) : "";
        VLog.d("BBKCalculator/CalculatorLocResult", "getFormattedResult: mEvaluator.getString result  ==  " + rawText);
        return formatResult(rawText, msdPos[0],
                maxDigitsLeftOfDecimal, truncated[0], negative[0], outPrec, truncateToPrecision);
    }

    public String getTextString() {
        return getText().toString();
    }
    @Override
    public void onCancelled(long index) {
        reset();
        pendingCancel = false;
    }
}
