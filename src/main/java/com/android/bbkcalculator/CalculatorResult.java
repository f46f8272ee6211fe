/*
 * Displays a calculator result in an EditText and tells the evaluation engine how much room the
 * display has. onMeasure turns the view width and glyph widths into a character budget and width
 * credits measured in digit widths, and serves them back through the synchronized ResultMetrics
 * getters. Once bindEvaluator has set the engine and index, onLayout asks the engine to evaluate,
 * and the engine answers through onEvaluated, onFailed, onCancelled or onUnexpected. onEvaluated
 * records sizing state in updateDisplayState; redisplay then fetches the digit string from the
 * engine, and formatResult turns it into plain, comma-grouped or E-notation text. Until onMeasure
 * has run, getMaxChars is zero and redisplay does nothing.
 */
package com.android.bbkcalculator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.TextView;

import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;

import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DimensionUtils;
import app.util.LogUtils;
import app.util.TalkBackUtils;

public class CalculatorResult extends EditText
        implements CalculatorEngine.ResultListener, CalculatorEngine.ResultMetrics {
    private static final String TAG = "BBKCalculator/CalculatorResult";
    /**
     * Only its finished state is read, in redisplay, to decide whether to mark the view as a
     * polite live region.
     */
    final OverScroller scroller;

    /**
     * Modes for setScrollListener: NO_SCROLL stops onLayout from requesting evaluation,
     * SHOW_EXPR_SCROLL makes it call requireMainResult, and any other value makes it call
     * evaluateAndNotify.
     */
    public static final int SHOW_EXPR_SCROLL = 2;
    public static final int NO_SCROLL = 0;

    private CalculatorEngine.ResultListener listener;

    private boolean pendingScroll;
    private boolean hasResult;

    /**
     * Pixel width available for the result, set in onMeasure; error text wider than this is shrunk
     * in onFailed.
     */
    private int maxWidth;

    /**
     * These allowances are in multiples of one digit's width (pixels divided by scale), so they
     * can be compared with character counts.
     */
    private float noEllipsisWidth;
    private float decimalWidth;
    private float commaCredit;
    private float ellipsisCredit;

    /**
     * Pixel width of the widest digit or 'E' glyph, 1.0 until onMeasure runs; multiplying by it
     * turns digit counts into pixels and dividing turns them back.
     */
    private float scale;

    private int digitOffset;

    private CalculatorEngine evaluator;
    private long index;

    private Context mContext;

    /**
     * Fixed at 10010000 in updateDisplayState; expBound - 10000, that is 10000000, is the upper
     * cap for digit counts and scaled limits.
     */
    private int expBound;
    private int displayDigits;
    private int exponentValue;

    private boolean isOverflow;

    private boolean hasFormulaData;

    private int scrollMode;

    final Paint textPaint;

    private int textLength;
    private boolean fitsWidth;
    private boolean forceRaw;
    /**
     * Guards the metrics written in onMeasure so the ResultMetrics getters read one consistent
     * set.
     */
    private final Object lock = new Object();

    /**
     * Digit counts multiplied by scale; pendingValue is what redisplay divides back into the
     * number of digits to request.
     */
    private int scaledLimit;
    private int scaledValue;
    private int pendingValue;

    /**
     * Cached on first use by isTextTooWide; zero means not yet measured.
     */
    private int parentWidth = 0;
    private float digitWidth = 0f;
    private TextView measureView;

    private final BackgroundColorSpan highlightSpan;

    /**
     * TextView's float overload forwards to the (unit, size) overload with scaled-pixel units, so
     * this call also ends in the override below and is applied as DIP.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    /**
     * Ignores the given unit and always applies size as DIP, so callers must pass values already
     * in dp, as redisplay does with pxToDp.
     */
    @Override
    public void setTextSize(int unit, float size) {
        LogUtils.logDebug(TAG, "setTextSize size:" + size + ", unit=" + unit);
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Starts with scale 1.0 and maxWidth 0, so getMaxChars returns 0 and redisplay returns early
     * until onMeasure publishes real metrics.
     */
    public CalculatorResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        isOverflow = false;
        hasResult = false;

        scale = 1.0f;

        hasFormulaData = false;
        scrollMode = SHOW_EXPR_SCROLL;
        pendingScroll = false;

        textPaint = new TextPaint();
        parentWidth = 0;
        digitWidth = 0f;

        setMovementMethod(null);
        mContext = context;
        scroller = new OverScroller(context);
        highlightSpan = new BackgroundColorSpan(getHighlightColor());
        // On the platform versions this check selects, turns on the font's ss12 stylistic set.
        if (AppVersion.isVersion14NotFoldable()) {
            setFontFeatureSettings("ss12");
        }
    }

    /**
     * Returns the number of decimal digits of n plus one, plus one more when n is negative; 0
     * gives 0. The 1e-10 nudge makes exact powers of ten count right: 10 gives ceil(1.0000000001)
     * + 1 = 3, 9 gives 1 + 1 = 2, -5 gives 1 + 2 = 3. formatResult uses it for the room an
     * exponent suffix takes.
     */
    private int countDigits(int n) {
        if (n == 0) return 0;
        return (int) Math.ceil(Math.log10(Math.abs((double) n)) + 1e-10) + (n >= 0 ? 1 : 2);
    }

    /**
     * Input marked truncated, or negative without a leading '-', gets its first character replaced
     * by an ellipsis and offset 1. A string stays positional when its first significant digit lies
     * within num places after the point (or it has none, or leadingDigs is -1), and it is at most
     * len characters or has a point at index len or earlier; otherwise it becomes mantissa, 'E'
     * and exponent. msd, when given, receives leadingDigs less the digits dropped for the
     * exponent.
     */
    private String formatResult(String in, int leadingDigs, int precision, boolean truncated,
                                boolean negative, int[] msd, boolean insertCommas) {
        String result = in;
        int decIndex = truncated ? -1 : findSignificantIndex(in);
        int offset = 0;
        if (truncated || (negative && in.charAt(0) != '-')) {
            result = "\u2026" + in.substring(1, in.length());
            offset = 1;
        }
        int point = result.indexOf('.');
        if (msd != null) {
            msd[0] = leadingDigs;
        }
        int num = 0;
        int len = 0;
        // num limits fractional digits and mantissa length, len limits the plain form's length;
        // both come from integer resources picked by fold state, multi-window, freeform window,
        // orientation and density, tested in this order so the first matching case wins.
        if (CalculatorUtils.isFoldableExpanded(mContext) &&
                Calculator.sInMultiWindow &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                CalculatorUtils.isLargeDensity(mContext)) {
            if (CalculatorUtils.isFreeformWindow && CalculatorUtils.isLargeDensity(mContext)) {
                num = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_port_num);
                len = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_port_len);
            } else {
                num = mContext.getResources().getInteger(R.integer.large_density_foldable_port_num);
                len = mContext.getResources().getInteger(R.integer.large_density_foldable_port_len);
            }
        } else if (CalculatorUtils.isFoldableExpanded(mContext) &&
                Calculator.sInMultiWindow &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                CalculatorUtils.isLargeDensity(mContext)) {
            num = mContext.getResources().getInteger(R.integer.foldable_large_density_port_num);
            len = mContext.getResources().getInteger(R.integer.foldable_large_density_port_len);
        } else if (CalculatorUtils.isFoldableExpanded(mContext) &&
                Calculator.sInMultiWindow &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (CalculatorUtils.isFreeformWindow) {
                num = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_num);
                len = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_len);
            } else {
                num = mContext.getResources().getInteger(R.integer.foldable_large_density_port_num);
                len = mContext.getResources().getInteger(R.integer.foldable_large_density_port_len);
            }
        } else if (CalculatorUtils.isFoldableExpanded(mContext) &&
                CalculatorUtils.isLargeDensity(mContext) &&
                !CalculatorUtils.isFreeformWindow) {
            num = mContext.getResources().getInteger(R.integer.foldable_large_density_num);
            len = mContext.getResources().getInteger(R.integer.foldable_large_density_len);
        } else if (CalculatorUtils.isFoldableExpanded(mContext) &&
                !CalculatorUtils.isFreeformWindow) {
            num = mContext.getResources().getInteger(R.integer.foldable_num);
            len = mContext.getResources().getInteger(R.integer.foldable_len);
        } else if (CalculatorUtils.isFreeformWindow) {
            if (CalculatorUtils.isLargeDensity(mContext)) {
                num = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_port_num);
                len = mContext.getResources().getInteger(R.integer.freeform_large_density_foldable_port_len);
            } else {
                num = mContext.getResources().getInteger(R.integer.normal_density_freeform_port_num);
                len = mContext.getResources().getInteger(R.integer.normal_ensity_freeform_port_len);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                (CalculatorUtils.isLargeDensity(mContext) || Calculator.sInMultiWindow)) {
            num = mContext.getResources().getInteger(R.integer.large_density_foldable_num);
            len = mContext.getResources().getInteger(R.integer.normal_ensity_freeform_port_len);
        } else if (!CalculatorUtils.isFreeformWindow &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (CalculatorUtils.isLargeDensity(mContext) || Calculator.sInMultiWindow)) {
            num = mContext.getResources().getInteger(R.integer.foldable_large_density_port_num);
            len = mContext.getResources().getInteger(R.integer.foldable_large_density_port_len);
        } else {
            num = mContext.getResources().getInteger(R.integer.large_density_foldable_port_num);
            len = mContext.getResources().getInteger(R.integer.large_density_foldable_port_len);
        }
        LogUtils.logDebug(TAG,"formatResult: number = " + num + ", length=" + len);
        // For example, with num 10 and len 12, "0.00012" has its first significant digit 4 places
        // past the point, is 7 characters long and has its point at 1, so it stays positional.
        if ((point != -1 && (decIndex == Integer.MAX_VALUE || decIndex - point <= num) || leadingDigs == -1)
                && (result.length() <= len || point != -1) && (point < 0 || point <= len)) {
            // Commas are added only when the caller passes insertCommas; otherwise a positional
            // result goes out as it came, apart from the minus-sign replacement at the end.
            if (insertCommas) {
                LogUtils.logDebug(TAG, "formatResult:  insertCommas =" + insertCommas);
                int orig_length = result.length();
                LogUtils.logDebug(TAG, "formatResult: orig_length " + orig_length + ", decIndex =" + point);
                float credit;
                // The comma allowance is measured on the integer part before commas are inserted,
                // since measureWidth counts from the first digit up to the given index.
                if (point != -1) {
                    credit = measureWidth(result, point);
                    result = CalcStringUtils.formatDigitsWithCommas(result, offset, point) + result.substring(point, orig_length);
                } else {
                    credit = measureWidth(result, orig_length);
                    result = CalcStringUtils.formatDigitsWithCommas(result, offset, orig_length);
                }
                LogUtils.logDebug(TAG,"formatResult:decIndex   result " + result);
                float leadingCut = 0;
                int totalLength = offset != 0 ? orig_length - 1 : orig_length;
                // totalCut is the display width in digit units: characters without the ellipsis,
                // plus the comma allowance, minus the decimal-point allowance when there is a
                // point.
                float totalCut = totalLength + credit - (point == -1 ? 0 : getDecimalCredit());
                int offsetPrecision = precision - offset;
                int deletedChars = 0;
                // When that width exceeds the precision, leading characters are counted (commas
                // weighing commaCredit, others 1) until the rest fits in precision - 1 plus the
                // ellipsis allowance.
                if (totalCut - (offset != 0 ? ellipsisCredit : getNoEllipsisCredit()) > offsetPrecision + 0.0001f) {
                    while (totalCut - ellipsisCredit - leadingCut > precision - 1) {
                        char c = result.charAt(deletedChars);
                        leadingCut += (c == ',') ? commaCredit : 1.0f;
                        deletedChars++;
                    }
                }

                LogUtils.logDebug(TAG, "  formatResult:  deletedChars == " + deletedChars);
                // When the text without commas is longer than len, it is cut to len digits (one
                // more for a minus sign) plus the number of commas in the whole string;
                // "1,234,567" with len 5 keeps 2 + 5 = 7 characters, "1,234,5".
                if ((deletedChars > 0 && result.replaceAll(",", "").length() > len) ||
                        result.replaceAll(",", "").length() > len) {
                    if (negative) {
                        result = result.substring(0, result.length() - result.replace(",", "").length() + len + 1);
                    } else {
                        result = result.substring(0, result.length() - result.replace(",", "").length() + len);
                    }
                } else if (offset != 0) {
                    result = "\u2026" + result;
                }

                // Strips trailing zeros of a fractional part: the empty loop's first step keeps
                // the string whole and each later step drops one '0', so "12.500" becomes "12.5";
                // a point left at the end is removed next, so "3.000" ends as "3".
                if (result.indexOf(".") > 0 && result.endsWith("0")) {
                    for (int i = result.length(); i >= 0 && result.endsWith("0"); result = result.substring(0, i), i--) {
                    }
                }

                if (result.endsWith(".")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        } else {
            // The starting exponent is leadingDigs with its sign flipped, one lower when
            // leadingDigs is negative: 3 gives -3, -2 gives 1.
            int exponent = -leadingDigs;
            if (leadingDigs < 0) {
                exponent--;
            }
            int mostSignificantDigitPos = 0;
            LogUtils.logDebug(TAG, "formatResult: exponent == " + exponent);
            int streamingDigs;
            // Normalizes to one digit before the point when the significant digits fit the
            // precision, or whenever commas were asked for and there is a point: the point is
            // removed if it follows the first significant digit, and the text is rebuilt as sign,
            // that digit, '.', and the rest.
            if ((!truncated && decIndex < precision - 1 &&
                    result.length() - decIndex + 1 +
                            (!negative ? 0 : 1) <= precision + 1) ||
                    insertCommas && point != -1) {
                if (point > decIndex) {
                    result = result.substring(0, point) +
                            result.substring(point + 1, result.length());
                    LogUtils.logDebug(TAG, "formatResult:   result = decIndex > msdIndex == " + result);
                }
                streamingDigs = result.length();
                String interim = result.substring(decIndex + 1, streamingDigs);

                LogUtils.logDebug(TAG,"formatResult: fraction " + interim);
                result = (negative ? "-" : "") + result.charAt(decIndex) + "." + interim;
                // The exponent grows by the number of characters that followed the first
                // significant digit in the string before the rebuild.
                exponent = streamingDigs + exponent - decIndex - 1;
                mostSignificantDigitPos = 1;
            }
            // Without normalization, at least two trailing digits are dropped, and one more
            // (raising the exponent each time) until the dropped count covers the exponent's own
            // characters as countDigits counts them.
            if (mostSignificantDigitPos == 0) {
                streamingDigs = 2;
                exponent += 2;
                while (countDigits(exponent) > streamingDigs) {
                    streamingDigs++;
                    exponent++;
                }
                // One more digit is dropped when the digits left exceed the exponent recorded by
                // updateDisplayState.
                if (leadingDigs - streamingDigs > this.exponentValue) {
                    streamingDigs++;
                    exponent++;
                }
            } else {
                // In normalized form, as many characters are dropped as the exponent needs, but at
                // least two characters of the mantissa are kept.
                streamingDigs = countDigits(exponent);
                if (streamingDigs >= result.length() - 1) {
                    streamingDigs = Math.max(result.length() -2,0);
                }
            }
            // No room for any mantissa, so an ellipsis-E-ellipsis placeholder is shown instead of
            // a number.
            if (streamingDigs >= result.length() - 1) {
                return "\u2026E\u2026";
            }

            LogUtils.logDebug(TAG, "formatResult: dropDigits == " + streamingDigs);
            String interim;
            // The mantissa is capped at num characters; otherwise it is the string minus the
            // dropped digits.
            if (result.length() - streamingDigs > num) {
                interim = result.substring(0, num);
            } else {
                interim = result.substring(0, result.length() - streamingDigs);
            }

            LogUtils.logInfo(TAG,"formatResult: start  == result  " + interim);
            if (msd != null) {
                msd[0] -= streamingDigs;
            }
            if (interim.indexOf(".") > 0 && interim.endsWith("0")) {
                for (int i = interim.length(); i >= 0 && interim.endsWith("0"); interim = interim.substring(0, i), i--) {
                }
            }
            result = interim + 'E' + Integer.toString(exponent);
        }
        LogUtils.logDebug(TAG, "  formatResult: result == " + result);
        // On the versions isVersion14NotFoldable selects, every '-', including one in the
        // exponent, is swapped for the calc_minus string.
        return AppVersion.isVersion14NotFoldable() && result.contains("-") ?
                result.replace("-", mContext.getString(R.string.calc_minus)) : result;
    }

    /**
     * Asks the engine for the digits of the result at index, using one-element arrays as
     * out-parameters: the engine may update the leading-digit count, reports truncation and sign,
     * and reads metrics from this view. With no engine bound, an empty string is formatted.
     */
    private String getFormattedResult(int leadingDigs, int precision, int[] msdIndex, boolean insertCommas) {
        boolean[] truncated = new boolean[1];
        boolean[] negative = new boolean[1];
        int[] inOutLeadingDigs = { leadingDigs };
        String rawResult = evaluator != null ?
                evaluator.getString(index, inOutLeadingDigs,
                        displayDigits, precision,
                        truncated, negative, this) : "";

        String in = rawResult;
        LogUtils.logDebug(TAG, "getFormattedResult: mEvaluator.getString result  ==  "
                + in + ", insertCommas : " + insertCommas);
        return formatResult(in, inOutLeadingDigs[0], precision, truncated[0], negative[0], msdIndex, insertCommas);
    }

    /**
     * Widest advance among '0' to '9' and 'E' at the secondary text size, measured with a fresh
     * paint on each call; isTextTooWide caches the result.
     */
    private static float measureDigitWidth(Context context) {
        final Paint paint = new TextPaint();
        paint.setTextSize(DimensionUtils.getSecondaryDimen(context));
        final int NUM_DIGITS = 11;
        float widths[] = new float[NUM_DIGITS];
        paint.getTextWidths("0123456789E", widths);

        float digitWidth = 0;
        for (int i = 0; i < NUM_DIGITS; i++) {
            digitWidth = Math.max(widths[i], digitWidth);
        }
        return digitWidth;
    }

    /**
     * One lazily created TextView is reused only for its paint, set to the primary text size; its
     * padding was zeroed when it was created.
     */
    private float measureTextWidth(String text) {
        if (null == measureView) {
            measureView = new TextView(mContext);
            measureView.setPadding(0, 0, 0, 0);
            measureView.setIncludeFontPadding(false);
        }
        Paint tempPaint = measureView.getPaint();
        tempPaint.setTextSize(DimensionUtils.getPrimaryDimen(mContext));
        return tempPaint.measureText(text)
                + measureView.getTotalPaddingLeft() + measureView.getTotalPaddingRight();
    }

    /**
     * Index of the first character other than '-', '.' and '0', that is, the first significant
     * digit: "-0.0025" gives 5, while "0.000" or an empty string gives Integer.MAX_VALUE.
     */
    public static int findSignificantIndex(String in) {
        int length = in.length();
        for (int i = 0; i < length; i++) {
            char c = in.charAt(i);
            if (c == '-' || c == '.' || c == '0') {
                continue;
            }
            return i;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Derives the state redisplay relies on from the engine's report: fitsWidth, exponentValue,
     * displayDigits, isOverflow, forceRaw and the pixel-scaled scaledValue, scaledLimit and
     * pendingValue. With scale 30, a scaledBy of 5 gives scaledValue 150, which redisplay later
     * divides back to 5 digits.
     */
    private void updateDisplayState(int scaledBy, int msdPosition, int exponent, String result) {
        int maxChars = getMaxChars();
        textLength = result.length();
        boolean fits;
        // The comma allowance, less the no-ellipsis allowance, is rounded up; subtracting 0.0001
        // stops float noise above a whole number from adding one.
        int numCredit = (int) Math.ceil(measureWidth(result, result.length())
                - getNoEllipsisCredit() - 0.0001f);
        int visibleLength = textLength + numCredit;

        fits = visibleLength <= maxChars;
        fitsWidth = fits;
        expBound = 10010000;
        exponentValue = exponent;
        forceRaw = false;
        scaledValue = Math.round(scaledBy * scale);
        pendingValue = scaledValue;

        final boolean negative;
        final int digitsLeftOfDecimal;
        final int digitsRightOfDecimal;
        // No significant digit: with exponent Integer.MIN_VALUE the current value is kept without
        // overflow; any other exponent is treated as overflow at the 10000000 cap.
        if (msdPosition == Integer.MAX_VALUE) {
            if (exponent == Integer.MIN_VALUE) {
                scaledLimit = scaledValue;
                displayDigits = Math.round(scaledLimit / scale);
                isOverflow = false;
            } else {
                scaledLimit = 10000000;
                displayDigits = scaledLimit;
                scaledValue = (int) (scaledValue - scale);
                isOverflow = true;
            }
        } else {
            negative = result.charAt(0) == '-';
            digitsLeftOfDecimal = textLength;
            // A significant-digit position up to three past the text length is pulled back to the
            // last character.
            if (msdPosition > digitsLeftOfDecimal) {
                if (msdPosition <= digitsLeftOfDecimal + 3) {
                    msdPosition = digitsLeftOfDecimal - 1;
                }
            }

            digitsRightOfDecimal = msdPosition - digitsLeftOfDecimal;
            // Positions from 0 to 13 past the text length are treated as none (-1).
            if (digitsRightOfDecimal > -1 && digitsRightOfDecimal < 14) {
                msdPosition = -1;
            } else {
                msdPosition = digitsRightOfDecimal;
            }
            // Exponents at or above the 10000000 cap go straight to overflow in the else branch.
            if (exponent < expBound - 10000) {
                displayDigits = exponent;
                // Exponents from -13 to -2 collapse to -1.
                if (exponent < -1 && exponent > -14) {
                    displayDigits = -1;
                }

                int digitsBelowOffset;
                if (displayDigits < -1) {
                    digitsBelowOffset = countDigits(-msdPosition - 1);
                } else if (msdPosition > -1 || displayDigits >= maxChars) {
                    digitsBelowOffset = countDigits(-msdPosition);
                } else {
                    digitsBelowOffset = 0;
                }

                int credit = fits && msdPosition < -3 ? numCredit : 0;
                int requestedLength;
                // Overflow when digits, exponent room, comma credit, distance to the first
                // significant digit and a sign together reach maxChars.
                if (displayDigits + digitsBelowOffset + credit
                        - msdPosition + (!negative ? 0 : 1) >= maxChars) {
                    isOverflow = true;
                } else {
                    isOverflow = false;
                }

                if (digitsBelowOffset > 0) {
                    if (isOverflow) {
                        requestedLength = displayDigits +
                                countDigits(-exponent);
                    } else {
                        requestedLength = displayDigits +
                                digitsBelowOffset;
                    }
                    if (displayDigits > -1 || requestedLength <= -1) {

                        displayDigits = Math.min(requestedLength, expBound - 10000);
                    } else {
                        displayDigits = -1;
                    }
                    scaledLimit =Math.min(Math.round(displayDigits * scale),expBound - 10000);
                } else if (fits || isOverflow) {
                    scaledLimit = Math.min(Math.round(displayDigits * scale),expBound - 10000);
                } else {
                    // Neither fitting nor overflowing: the required length is recomputed, and if
                    // it still stays under maxChars the current value is kept and forceRaw is set.
                    requestedLength = displayDigits +
                            countDigits(-msdPosition - 1) -
                            msdPosition + (!negative ? 0 : 1);
                    isOverflow = requestedLength >= maxChars;
                    if (isOverflow) {
                        scaledLimit = (int) Math.ceil(scaledValue + scale);
                    } else {
                        scaledLimit = scaledValue;
                        forceRaw = true;
                    }
                }

                // Only a result that does not overflow moves pendingValue to the new limit;
                // otherwise it keeps the scaled value taken at the start.
                if (!isOverflow) {
                    pendingValue = scaledLimit;
                }
            } else {
                scaledLimit = expBound - 10000;
                displayDigits = scaledLimit;
                isOverflow = true;
            }
        }
    }

    /**
     * Comma allowance, in digit widths, for the digits of in before index from, with one comma per
     * full group of three after the first digit. For "-1234567" and from 8, the first digit is at
     * 1 and (8-1-1)/3 = 2, giving 2 * commaCredit; with no digit the count is -1/3, which Java
     * truncates to 0.
     */
    @Override
    public float measureWidth(String in, int from) {
        int firstDigit;
        for (firstDigit = 0; firstDigit < from; firstDigit++) {
            if (Character.isDigit(in.charAt(firstDigit))) {
                break;
            }
        }

        int commas = (from - firstDigit - 1) / 3;
        synchronized (lock) {
            return commas * commaCredit;
        }
    }

    /**
     * Long-click stays off until redisplay turns it back on.
     */
    void clearDisplay() {
        LogUtils.logDebug(TAG, "  clear,getTextString = " + getTextString());
        hasResult = false;
        isOverflow = false;
        setText("");
        setLongClickable(false);
    }

    @Override
    public void onFailed(long index, int error) {
        LogUtils.logDebug(TAG, "onError: index=" + index + ",  errorId=" + error + ", mIsHasEnterFormulaData=" + hasFormulaData);
        // For this one error code, while no formula data has been entered, the display is just
        // cleared instead of showing the error text.
        if (!hasFormulaData && error == -2147483647) {
            clearDisplay();
        } else {
            pendingScroll = false;
            hasResult = false;
            setLongClickable(false);
            isOverflow = false;
            final String errorString = getContext().getString(R.string.error);
            float errorWidth = Layout.getDesiredWidth(errorString, getPaint());
            // Error text wider than maxWidth is shrunk with a relative size span to 99% of the
            // space: maxWidth 900 and a 1000-pixel message give 0.891.
            if (errorWidth > maxWidth) {
                float newScale = maxWidth * 0.99f / errorWidth;
                RelativeSizeSpan widthAdjustedError = new RelativeSizeSpan(newScale);
                SpannableString shrinkMessage = new SpannableString(errorString);
                shrinkMessage.setSpan(widthAdjustedError, 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(shrinkMessage);
            } else {
                setText(errorString);
            }
        }
    }

    /**
     * Divides by scale with rounding, turning a pixel-scaled value back into a digit count.
     */
    int toScaledPixels(int value) {
        return Math.round(value / scale);
    }

    @Override
    public float getDecimalCredit() {
        synchronized (lock) {
            return decimalWidth;
        }
    }

    /**
     * Characters that fit, as maxWidth over the widest digit, floored: 1000 pixels at scale 30
     * give 33.
     */
    @Override
    public int getMaxChars() {
        synchronized (lock) {
            return (int) Math.floor(maxWidth / scale);
        }
    }

    @Override
    public float getNoEllipsisCredit() {
        synchronized (lock) {
            return noEllipsisWidth;
        }
    }

    public String getTextString() {
        return getText().toString();
    }

    @Override
    public void onCancelled(long index) {
        clearDisplay();
        pendingScroll = false;
    }

    /**
     * Reports whether the current text, measured at the primary text size, is wider than the view
     * minus one widest digit; parentWidth and digitWidth are measured once and then reused.
     */
    public boolean isTextTooWide() {
        if (mContext == null) {
            return false;
        }
        Editable text = getText();
        if (text == null) {
            return false;
        }
        textPaint.setTextSize(DimensionUtils.getPrimaryDimen(mContext));
        boolean isEllipsisText = false;
        String textString = text.toString();
        float measureText = measureTextWidth(textString);
        if (parentWidth == 0) {
            ViewGroup parentView = (ViewGroup)this.getParent();
            if (parentView != null) {
                parentWidth = parentView.getWidth();
            }
        }
        if (digitWidth == 0) {
            digitWidth = measureDigitWidth(mContext);
        }
        if (measureText > this.getWidth() - digitWidth) {
            isEllipsisText = true;
        }
        LogUtils.logDebug(TAG, "isLargerWidthScreenResultText " + textString + " measureText:" + measureText + "parentWidth:" + parentWidth + " charWidth:");
        return isEllipsisText;
    }

    /**
     * Both delegate to the engine for the bound index and need bindEvaluator to have run first,
     * since evaluator is used without a null check.
     */
    public void navigateBackward() {
        evaluator.memoryPlus(index);
    }

    public void navigateForward() {
        evaluator.memoryMinus(index);
    }

    /**
     * Only non-empty text is announced, with a front prefix and a button role description.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        String viewText = TalkBackUtils.getViewText(this);
        if (!TextUtils.isEmpty(viewText)) {
            String finalString = TalkBackUtils.addTalkbackFrontText(viewText);
            LogUtils.logDebug(TAG, "onInitializeAccessibilityNodeInfo CalculatorResult finalString ：" + finalString);
            info.setText(finalString);
            info.getExtras().putCharSequence(
                    "AccessibilityNodeInfo.roleDescription",
                    getResources().getString(R.string.role_btn));
        }
    }

    /**
     * Every key press is reported as unhandled and skips EditText's own key handling, so the
     * keyboard cannot edit the result.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * On every layout pass, once an engine is bound and the mode isn't NO_SCROLL, the engine is
     * asked for the result of an expression with interesting operators; it replies through the
     * listener from setScrollListener and reads metrics from this view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (evaluator != null && scrollMode != NO_SCROLL) {
            CalculatorExpr expr = evaluator.getExpr(index);
            if (expr != null && expr.hasInterestingOps()) {
                if (scrollMode == SHOW_EXPR_SCROLL) {
                    evaluator.requireMainResult(index, listener, this);
                } else {
                    evaluator.evaluateAndNotify(index, listener, this);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout, a normal measure sets a minimum height of one text line plus
        // compound padding.
        if (!isLaidOut()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int minimumHeight = getLineHeight()
                    + getCompoundPaddingBottom() + getCompoundPaddingTop();
            setMinimumHeight(minimumHeight);
        }

        final TextPaint paint = getPaint();
        Context context = getContext();

        // Glyph advances below are measured beyond the widest digit, so each is the extra width a
        // glyph needs over one digit and is never negative.
        final float digitWidth = measureDigitWidth(context);

        final float expWidth = Layout.getDesiredWidth(context.getString(R.string.borrow),
                paint);
        final float minusWidth = Layout.getDesiredWidth(context.getString(R.string.calc_minus),
                paint);

        float minusAdvance = Math.max(minusWidth - digitWidth, 0);
        float ellipsisAdvance = Math.max(Layout.getDesiredWidth(
                "\u2026", paint) - digitWidth, 0);
        float exponentAdvance = Math.max(Layout.getDesiredWidth(
                KeyClassifier.asString("e"), paint) - digitWidth, 0);

        float exponentCredit = exponentAdvance + 2 * minusAdvance + expWidth;
        float negativeCredit = ellipsisAdvance + exponentAdvance + minusAdvance;
        float required = Math.max(exponentCredit, negativeCredit);

        // The larger of the exponent and negative-number allowances, rounded up plus one pixel, is
        // added to the usable width.
        int wreq = (int) Math.ceil(required) + 1;

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) -
                (getPaddingLeft() + getPaddingRight()) + wreq;

        float commaCredit = Layout.getDesiredWidth(
                KeyClassifier.asString(","), paint);

        ellipsisAdvance = Math.max(ellipsisAdvance, minusAdvance);
        float exponentRangeCredit = required - ellipsisAdvance;

        float noEllipsisRequired = required - minusAdvance;
        // minusAdvance is reused for the gap between a digit and the R.string.borrow text, which
        // becomes decimalWidth.
        minusAdvance = Math.max(digitWidth - expWidth, 0);

        // Allowances become fractions of a digit width so they compare directly with character
        // counts; a 12-pixel comma with 30-pixel digits gives commaCredit 0.4.
        float noEllipsisWidth = noEllipsisRequired / digitWidth;
        float exponentWidth = exponentRangeCredit / digitWidth;
        float decimalWidth = minusAdvance / digitWidth;

        commaCredit = commaCredit / digitWidth;

        ellipsisCredit = exponentWidth;
        // Published together under the lock so the synchronized getters never read a mix of old
        // and new values.
        synchronized (lock) {
            maxWidth = availableWidth;
            scale = digitWidth;
            this.noEllipsisWidth = noEllipsisWidth;
            this.decimalWidth = decimalWidth;
            this.commaCredit = commaCredit;
        }

        setHighlightColor(getResources().getColor(R.color.select_text));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Non-empty text is made important for accessibility with no live region; empty text is hidden
     * from accessibility services.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!TextUtils.isEmpty(text)) {
            setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void onUnexpected(long index) {
        // Redraws from the sizing state already stored by the last updateDisplayState.
        redisplay();
    }

    public void refresh() {
        evaluator.restoreMcmr();
    }

    /**
     * Returns early when fewer than four characters fit, which is always so before onMeasure.
     * Otherwise it requests pendingValue/scale digits from the engine, with commas only when
     * fitsWidth, converts the text with KeyClassifier.asString and shows it with localized
     * separators. Text that is still too wide drops to the secondary size, converted to dp because
     * setTextSize applies DIP.
     */
    public void redisplay() {
        setVisibility(View.VISIBLE);
        int maxChars = getMaxChars();
        LogUtils.logDebug(TAG, "redisplay: maxChars =" + maxChars);
        if (maxChars < 4) {
            return;
        }
        if (scroller.isFinished() && length() > 0) {
            setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        int displayIntValue = toScaledPixels(pendingValue);
        int[] msd = new int[1];
        String result = getFormattedResult(displayIntValue, maxChars, msd, fitsWidth);

        // The 'E' position is taken before KeyClassifier.asString converts the text.
        int exponentIndex = result.indexOf('E');
        result = KeyClassifier.asString(result);

        LogUtils.logDebug(TAG, "  redisplay,result = " + result);
        if (exponentIndex > 0 && result.indexOf(".") == -1) {
            SpannableString spanString = new SpannableString(result);
            setTextString(spanString.toString());
        } else {
            setTextString(result);
        }
        digitOffset = msd[0];
        hasResult = true;
        setLongClickable(true);
        boolean isTextTooWide = isTextTooWide();
        if (isTextTooWide) {
            setTextSize(CalculatorUtils.pxToDp(mContext, DimensionUtils.getSecondaryDimen(mContext)));
        }
    }

    /**
     * requestLayout makes onLayout run again, which is where the evaluation for the new index gets
     * requested.
     */
    void bindEvaluator(CalculatorEngine evaluator, long index) {
        this.evaluator = evaluator;
        this.index = index;
        requestLayout();
    }


    public void setIsHasEnterFormulaData(boolean isHasData) {
        hasFormulaData = isHasData;
    }

    public void setResultScale(float scale) {
    }

    /**
     * Every shown result passes through localizeSeparators before setText.
     */
    public void setTextString(String string) {
        setText(CalculatorUtils.localizeSeparators(string));
    }

    /**
     * Sizing state must be updated before redisplay, which reads fitsWidth and pendingValue; a set
     * pendingScroll stores the result to memory once and is then cleared.
     */
    @Override
    public void onEvaluated(long index, int scaledBy, int msdPosition, int exponent, String rawResult) {
        updateDisplayState(scaledBy, msdPosition, exponent, rawResult);

        if (pendingScroll) {
            evaluator.storeToMemory(index);
            pendingScroll = false;
        }

        redisplay();
    }

    /**
     * Mode and listener are read by onLayout, so setting them before layout lets the engine reply
     * to a listener.
     */
    public void setScrollListener(int mode, CalculatorEngine.ResultListener listener) {
        this.listener = listener;
        scrollMode = mode;
    }
}
