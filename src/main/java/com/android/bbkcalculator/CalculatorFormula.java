/*
 * An EditText that shows the calculator formula, colours its operators, keeps the cursor where an
 * edit left it and speaks changes through TalkBack. Callers push new text through changeTextTo,
 * which records the old text and a target cursor index, announces the difference and then sets the
 * coloured text. The framework then calls onTextChanged, which notifies the listener, places the
 * cursor from that index and clears it. The width limit set in the constructor and refreshed in
 * onMeasure drives getVariableTextSize and canHorizontalScroll, which choose a text size and
 * report whether the text overflows. The view must be inflated with a Calculator as its context.
 */
package com.android.bbkcalculator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.ui.KeyClassifier;
import app.ui.CalcStringUtils;

import input.TextChangeListener;

import app.util.TalkBackUtils;
import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.DimensionUtils;
import app.util.MaterialUtils;
import app.util.LogUtils;
import app.util.BuildVersionUtils;

public class CalculatorFormula extends EditText {

    private static final String TAG = "BBKCalculator/CalculatorFormula";
    private final Paint mPaint = new TextPaint();
    private final Rect mTextBounds = new Rect();
    private float mMaxTextSize;
    private float mMinTextSize;
    private Context mContext;
    private Calculator mCalculator;
    private TextView mTextView;
    private float mStepTextSize;
    private boolean mZoom = false;
    private int mWidthConstraint = -1;
    private int mEditIndex = -1;
    private int mTextlayoutWidth = 0;
    private float mCharWidth = 0;
    private CharSequence mOldText;
    private TextChangeListener keyInput;
    private CharSequence mText;
    private OnTextChangeListener textChangeListener;

    public CalculatorFormula(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The cast requires the inflating context to be a Calculator; any other context throws
        // ClassCastException here.
        mCalculator = (Calculator) context;
        LogUtils.logDebug(TAG, "CalculatorFormula IS_MULTI_WINDOW_MODE ="
                + Calculator.sInMultiWindow + ", mCalculator.isWindowModeFreeForm()=" + CalculatorUtils.isFreeformWindow);

        mMaxTextSize = DimensionUtils.getPrimaryDimen(context);
        mMinTextSize = DimensionUtils.getSecondaryDimen(context);
        // Only non-tablets get a width limit: the screen width minus 20dp converted to pixels.
        // Tablets keep -1, which later turns off scroll checks and size fitting.
        if (!CalculatorUtils.isTablet(mContext)) {
            mWidthConstraint = DeviceUtils.getScreenWidth()
                    - CalculatorUtils.dipToPx(context,
                    getResources().getDimension(R.dimen.DP_20));
        }
        LogUtils.logDebug(TAG, "mMaximumTextSize = " + mMaxTextSize + " ,mMinimumTextSize:" + mMinTextSize);
        // The step equals the whole max-min range, so the fitting loop in getVariableTextSize
        // tries at most one size above the minimum.
        mStepTextSize = mMaxTextSize - mMinTextSize;
        LogUtils.logDebug(TAG, "CalculatorFormula  mStepTextSize= " + mStepTextSize);
        if (isZoomed()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
        }

        if (AppVersion.isVersion14NotFoldable()) {
            setFontFeatureSettings("ss12");
        }
    }

    /**
     * Does nothing while talkBackFlag5 is set; otherwise the announcement is posted with a 100 ms
     * delay rather than spoken at once.
     */
    private void announceText(final CharSequence text) {
        if (TalkBackUtils.talkBackFlag5) {
            LogUtils.logDebug(TAG, "isConfigurationInfo, return ");
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                announceForAccessibility(text);
            }
        }, 100);
    }

    /**
     * Returns the widest glyph among the ten digits and "E" at the secondary size, for use as a
     * one-character margin.
     */
    private static float measureMaxCharWidth(Context context) {
        Paint checkPaint = new TextPaint();
        checkPaint.setTextSize(DimensionUtils.getSecondaryDimen(context));
        float textWidth[] = new float[11];
        checkPaint.getTextWidths("0123456789E", textWidth);
        float maxTextWidth = 0f;
        for (int i = 0; i < textWidth.length; i++) {
            maxTextWidth = Math.max(textWidth[i], maxTextWidth);
        }
        return maxTextWidth;
    }

    /**
     * Measures with the paint of a lazily created TextView at the primary size, not with this
     * view's paint, so the result does not depend on the size currently shown.
     */
    private float measureTextWidth(String text) {
        if (mTextView == null) {
            mTextView = new TextView(mContext);
        }
        final Paint paint = mTextView.getPaint();
        paint.setTextSize(DimensionUtils.getPrimaryDimen(mContext));
        return paint.measureText(text);
    }

    /**
     * Builds the spoken feedback for an edit by comparing both texts in each direction, with the
     * comma as the character to skip. A null result means no change in that direction.
     */
    private void announceTextChange(CharSequence oldText, CharSequence newText) {

        char comma = KeyClassifier.asString(",").charAt(0);
        CharSequence added = CalcStringUtils.stripPrefixSkippingChar(newText, oldText, comma);
        CharSequence removed = CalcStringUtils.stripPrefixSkippingChar(oldText, newText, comma);
        if (added != null && !TalkBackUtils.talkBackFlag3) {
            // A single added character is spoken by its key description when KeyClassifier has
            // one, otherwise as the raw character.
            if (added.length() == 1) {
                char addChar = added.charAt(0);
                int id = KeyClassifier.keyIdForCharFull(addChar);
                String descr = KeyClassifier.descriptionForId(getContext(), id);
                LogUtils.logDebug(TAG, "changeTextTo descr=" + descr + ", id=" + id);
                if (descr != null) {
                    announceText(descr);
                } else {
                    announceText(String.valueOf(addChar));
                }
            } else if (added.length() != 0) {
                // With talkBackFlag7 set, a multi-character addition is stored in mText instead of
                // being announced.
                if (TalkBackUtils.talkBackFlag7) {
                    mText = added;
                } else {
                    announceText(added);
                }
            }
        }

        if (removed != null && !TalkBackUtils.talkBackFlag3) {
            // A removal is announced with the deleted prefix only when it is one character or a
            // whole scientific function; with talkBackFlag1 set, null is announced instead.
            if (removed.length() == 1) {
                char removeChar = removed.charAt(0);
                int id = KeyClassifier.keyIdForCharFull(removeChar);
                String descr = KeyClassifier.descriptionForId(getContext(), id);
                if (descr != null) {
                    if (TalkBackUtils.talkBackFlag1) {
                        announceText(null);
                    } else {
                        announceText(mContext.getString(R.string.talkback_deleted_prefix, descr));
                    }
                } else {
                    if (TalkBackUtils.talkBackFlag1) {
                        announceText(null);
                    } else {
                        announceText(mContext.getString(R.string.talkback_deleted_prefix, removed));
                    }
                }
            } else if (CalculatorUtils.isScientificFunction(removed.toString())) {

                if (TalkBackUtils.talkBackFlag1) {
                    announceText(null);
                } else {
                    announceText(mContext.getString(R.string.talkback_deleted_prefix,
                            removed));
                }
            }
        }
        // Fallback when TalkBack is on and neither direction produced a result. A trailing ÷, ×, −
        // or + is spoken by its description. Otherwise the whole text is spoken with the TalkBack
        // front text, unless both arguments are the same object.
        if (TalkBackUtils.isTalkBackEnabled() && added == null && removed == null
                && null != newText && newText.length() >= 1) {
            char newchar = newText.charAt(newText.length() - 1);
            String newTextChar = String.valueOf(newchar);
            if ("÷".equals(newTextChar) || "×".equals(newTextChar)
                    || "−".equals(newTextChar) || "+".equals(newTextChar)) {
                int id = KeyClassifier.keyIdForCharFull(newchar);
                announceText(KeyClassifier.descriptionForId(getContext(), id));
            } else if (newText != oldText) {
                announceText(TalkBackUtils.addTalkbackFrontText(newText.toString()));
            }
        }
    }

    /**
     * Reports overflow only when a width limit exists and the text, measured at the current size,
     * is wider than it. Example: width 500 against limit 300 gives p = 200, and any scrollX below
     * 199 or above 0 returns true.
     */
    public boolean canHorizontalScroll() {
        if (TextUtils.isEmpty(getTextString())) {
            return false;
        }
        int scrollX = getScrollX();
        mPaint.setTextSize(getTextSize());
        int scrollContentWidth = (int) mPaint.measureText(getTextString());
        int p = scrollContentWidth - mWidthConstraint;
        boolean result = false;
        LogUtils.logDebug(TAG, "canHorizontalScroll scrollX ：" + scrollX + ", scrollContentWidth=" + scrollContentWidth
                + ", mWidthConstraint=" + mWidthConstraint);
        if ((mWidthConstraint > 0) && (scrollContentWidth > 0) && (p > 0)) {
            if ((scrollX > 0) || (scrollX < (p - 1))) {
                result = true;
            }
        }
        return result;
    }

    public void setSelectionClamped(CharSequence currentText) {
        // Clamps the cursor to the shorter of the given text and the current text, and never below
        // 0.
        setSelection(Math.max(Math.min(currentText.length(), getText().length()), 0));
    }

    /**
     * The order matters: mOldText and mEditIndex must be set before setText, because setText
     * triggers onTextChanged, which reads both.
     */
    public void changeTextTo(CharSequence newText, boolean isResult) {
        CharSequence oldText = getText();

        int newLength = TextUtils.isEmpty(newText) ? 0 : newText.length();
        int oldLength = TextUtils.isEmpty(oldText) ? 0 : oldText.length();

        LogUtils.logDebug(TAG, "changeTextTo:oldText:" + oldText + ",newText:" + newText);

        mOldText = oldText;

        int index = getSelectionStart();
        if (index < 0) {
            index = 0;
        }

        // An erase is a deletion of exactly two characters while the cursor sits on a comma, which
        // counts as one digit plus its separator.
        boolean isErase = false;
        if (!TextUtils.isEmpty(getTextString()) && index != getTextString().length()
                && ",".equals(String.valueOf(getTextString().charAt(index)))) {
            if (newLength < oldLength && (oldLength - newLength) == 2) {
                isErase = true;
            }

        }
        // Moves the cursor by the length change. Example: cursor 2 in "12" becoming "123" gives 2
        // + 3 - 2 = 3. For an erase, with cursor 2, old length 6 and new length 4, the result is 2
        // + 4 - (6 - 1) = 1.
        mEditIndex = index + newLength - (isErase ? (oldLength - 1) : oldLength);

        announceTextChange(oldText, newText);
        if (newText == null || TextUtils.isEmpty(newText)) {
            setText(newText, BufferType.SPANNABLE);
        } else {
            setColoredText(newText.toString(), isResult);
        }
    }

    public float getVariableTextSize(String text) {
        LogUtils.logDebug(TAG, "getVariableTextSize text= " + text);
        // Steps up from the minimum text size and keeps the largest size that still fits the width.

        int widthLimit = mWidthConstraint;
        LogUtils.logDebug(TAG, "getVariableTextSize mWidthConstraint = " + widthLimit);

        // A negative limit means a tablet or an unmeasured view.
        if ((widthLimit < 0) || (mMaxTextSize <= mMinTextSize) || !isZoomed()) {
            // Keep the current size if the width is undefined, the min and max leave no range, or zoom is off.
            return getTextSize();
        }
        // Empty text returns the maximum size without any measuring.
        if (text == null || text.isEmpty()) {
            // No data
            return mMaxTextSize;
        }
        // Copies the view's paint so measuring here leaves the real paint's size untouched.
        mPaint.set(getPaint());

        float current = mMinTextSize;
        float lastFitTextSize = mMinTextSize;
        LogUtils.logDebug(TAG, "getVariableTextSize lastFitTextSize1 = " + lastFitTextSize);
        LogUtils.logDebug(TAG, "getVariableTextSize mMinimumTextSize = " + mMinTextSize +
                ", mMaximumTextSize=" + mMaxTextSize + ", mStepTextSize=" + mStepTextSize);
        // Because the step spans the full range, the result is either the max or the min. Example:
        // with min 40 and max 60, 60 is tested; if the text fits it is returned, otherwise the
        // result stays 40.
        while (current < mMaxTextSize) {
            float test = Math.min(current + mStepTextSize, mMaxTextSize);
            LogUtils.logDebug(TAG, "getVariableTextSize nextSize = " + test);
            mPaint.setTextSize(test);
            float width = mPaint.measureText(text);
            if (width > widthLimit) {
                break;
            }
            current = test;
            lastFitTextSize = test;
        }
        LogUtils.logDebug(TAG, "getVariableTextSize lastFitTextSize2 = " + lastFitTextSize);
        return lastFitTextSize;
    }


    /**
     * Takes back up to the font descent from the bottom padding so the text sits closer to the
     * bottom edge.
     */
    @Override
    public int getCompoundPaddingBottom() {
        final Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();
        return super.getCompoundPaddingBottom() - Math.min(getPaddingBottom(), fmi.descent);
    }

    @Override
    public int getCompoundPaddingTop() {
        getPaint().getTextBounds("H", 0, 1, mTextBounds);
        final Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();

        // Get the negative capital height only (in negative numbers, so reverse it)
        int capHeight = -(mTextBounds.height() + fmi.ascent);
        // Takes back the gap between the ascent and the capital height. Example: ascent -50 and an
        // "H" 36 tall give capHeight = -(36 - 50) = 14, so up to 14px of top padding is removed.
        return super.getCompoundPaddingTop() - Math.min(getPaddingTop(), capHeight);
    }

    public String getTextString() {
        // The text with separators normalized; canHorizontalScroll, isTextTooWide and changeTextTo
        // all measure or index this string.
        return CalculatorUtils.normalizeSeparators(getText().toString());
    }

    /**
     * Below API 30, zoom also needs the Calculator activity to be in the foreground. From API 30
     * on, only the setZoom flag counts.
     */
    public boolean isZoomed() {
        boolean isCallZoom = mZoom;
        if (Build.VERSION.SDK_INT < 30) {
            Activity activity = (Activity) mContext;
            boolean isResume = false;
            if (activity instanceof Calculator) {
                isResume = ((Calculator) activity).isForeground();
            }
            isCallZoom = mZoom && isResume;
        }
        return isCallZoom;
    }

    /**
     * Returns true when the text at the primary size is wider than this view's width less one
     * widest digit at the secondary size. Returns false when there is no context or no text.
     */
    public boolean isTextTooWide() {
        if (mContext == null) {
            return false;
        }
        if (TextUtils.isEmpty(getTextString())) {
            return false;
        }
        LogUtils.logDebug(TAG, getTextString() + "isLargerWidthScreenFormulaText getMaximumTextSize() ：" + DimensionUtils.getPrimaryDimen(getContext()));
        mPaint.set(getPaint());
        mPaint.setTextSize(DimensionUtils.getPrimaryDimen(getContext()));
        boolean res;
        float measureWidth = measureTextWidth(getTextString());

        if (mTextlayoutWidth == 0) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                mTextlayoutWidth = parent.getWidth();
            }
        }

        if (mCharWidth == 0) {
            mCharWidth = measureMaxCharWidth(mContext);
        }

        res = measureWidth > getWidth() - measureMaxCharWidth(mContext);
        LogUtils.logDebug(TAG, "isLargerWidthScreenResultText " + getTextString() +
                " measureText:" + measureWidth + "parentWidth:" + mTextlayoutWidth + " charWidth:");
        return res;
    }

    public void reset() {
    }

    /**
     * Only ever places a collapsed cursor: at end when start is past end, otherwise at start
     * clamped to 0.
     */
    public void setSelectionRange(int start, int end) {
        if (start > end) {
            setSelection(end);
        } else {
            setSelection(Math.max(start, 0));
        }
    }

    public void setZoom(boolean zoom) {
        mZoom = zoom;
    }

    /**
     * Results use the result colour resource and formulas use the application's theme colour.
     * Separators are localized before operators are highlighted.
     */
    public void setColoredText(String text, boolean isResult) {
        int color;
        if (isResult) {
            color = mContext.getColor(R.color.formula_result_text_color);
        } else {
            color = BBKCalculatorApplication.themeColor;
        }
        text = CalculatorUtils.localizeSeparators(text);
        setText(CalcStringUtils.highlightOperators(color, text), TextView.BufferType.SPANNABLE);
    }

    /**
     * Same as setColoredText but with a colour given by the caller.
     */
    public void setTextWithColor(String text, int color) {
        text = CalculatorUtils.localizeSeparators(text);
        setText(CalcStringUtils.highlightOperators(color, text), TextView.BufferType.SPANNABLE);
    }

    /**
     * When talkBackFlag3 is set, the text is announced directly and talkBackFlag3 and
     * talkBackFlag4 are both cleared, so this happens once. Otherwise the node text gets the
     * TalkBack front text.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        String text = TalkBackUtils.getViewText(this);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String finalString = TalkBackUtils.addTalkbackFrontText(text);
        LogUtils.logDebug(TAG, "onInitializeAccessibilityNodeInfo CalculatorFormula finalString ：" + finalString);
        if (TalkBackUtils.talkBackFlag3) {
            announceForAccessibility(TalkBackUtils.addTalkbackFrontText(text));
            TalkBackUtils.talkBackFlag3 = false;
            TalkBackUtils.talkBackFlag4 = false;
        } else {
            info.setText(finalString);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.logDebug(TAG, "onMeasure mWidthConstraint = " + mWidthConstraint);
        // A limit of -1 is never replaced, so tablets keep no limit; phones track the measured
        // width minus horizontal padding.
        if (mWidthConstraint != -1) {
            final int availableWidth =
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            mWidthConstraint = availableWidth;
        }
        // Without an active fragment, the formula sync and the highlight and cursor styling below
        // are skipped.
        if (mCalculator.getCalculatorFragment() == null ||
                mCalculator.getCalculatorFragment().isInactive()) {
            return;
        }
        if (!TextUtils.isEmpty(getText())) {
            mCalculator.getCalculatorFragment().updateFormula(getText().toString());
        }
        setHighlightColor(ResourcesCompat.getColor(getResources(), R.color.text_selection_color, null));
        // The cursor and selection handle setters exist only from Android 10.
        if (BuildVersionUtils.isAndroid10OrLater()) {
            setTextCursorDrawable(MaterialUtils.getTintedDrawable(mContext,
                    R.drawable.edittext_cursor_top));
            setTextSelectHandle(MaterialUtils.getTintedDrawable(mContext,
                    R.drawable.text_select_handle));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        LogUtils.logDebug(TAG, "text = " + text + ", isCallZoom = " + isZoomed()
                + ", mZoom = " + mZoom + ", mOldText=" + mOldText);
        // When non-empty text is cleared, the cursor is hidden and no cursor placement or listener
        // call follows.
        if (!TextUtils.isEmpty(mOldText) && TextUtils.isEmpty(text)) {
            setCursorVisible(false);
            return;
        }
        int textLength = text.length();
        LogUtils.logDebug(TAG, "textLength = " + textLength + ", getSelectionStart() = "
                + getSelectionStart() + ", getSelectionEnd() = " + getSelectionEnd());

        // The selection is first moved to the end, then replaced below by the position that
        // changeTextTo computed.
        if (getSelectionStart() != textLength || getSelectionEnd() != textLength) {
            setSelection(textLength);
        }
        String newText = getText().toString();
        if (null != textChangeListener) {
            textChangeListener.onTextChange(newText);
        }
        LogUtils.logDebug(TAG, "mEditIndex:" + mEditIndex + ",textLength:" + textLength);
        // Uses the index that changeTextTo stored. Empty text goes to 0, a one-character text goes
        // to its end, an in-range index is used as is, and anything else falls back to the end.
        // The index is reset to -1 afterwards, so a later setText from elsewhere puts the cursor
        // at the end.
        if (mEditIndex < 0 && textLength == 0) {
            setSelection(0);
        } else if (mEditIndex >= 0 && mEditIndex <= textLength) {
            if (textLength == 1) {
                setSelection(textLength);
            } else {
                setSelection(mEditIndex);
            }
        } else {
            setSelection(textLength);
        }
        mEditIndex = -1;
    }

    public void setKeyInput(TextChangeListener inputEvent) {
        keyInput = inputEvent;
    }

    /**
     * Receives the full text after each change, before the cursor is placed.
     */
    public interface OnTextChangeListener {
        void onTextChange(String newText);
    }

    public void setOnTextChangeListener(OnTextChangeListener mTextChangeListener) {
        this.textChangeListener = mTextChangeListener;
    }

    @Override
    public void setTextSize(int unit, float size) {
        LogUtils.logDebug(TAG, "setTextSize size:" + size + ", unit=" + unit);
        // Whatever unit is passed, the size is forwarded as dip.
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
