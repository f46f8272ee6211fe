/*
 * An EditText for calculator input that places the caret where an edit leaves it and can grow the
 * font to fill the line. updateText stores a target caret index in mEditIndex and then replaces
 * the text; the onTextChanged call that setText triggers reads that index, places the selection
 * and resets it to -1, so the two steps must run in that order. onMeasure records the usable width
 * in mWidthConstraint, which getAutoFitTextSize needs before it will size anything. Fitting
 * happens only in portrait with zoom enabled and outside multi-window mode. Each non-empty change
 * is reported to a TextChangeListener as a normalized string, and accessibility action 16 goes to
 * an AccessibilityEventListener.
 */
package com.android.bbkcalculator.exchange;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;

import app.util.AppVersion;
import app.util.BuildVersionUtils;
import app.util.CalculatorUtils;
import app.util.MaterialUtils;
import app.util.TalkBackUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;

import vivo.util.VLog;

public class InputTextView extends EditText {
    private final ClipboardManager mClipboardManager;
    private Context mContext;
    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Scratch paint for measuring candidate sizes, so the view's own paint keeps its size.
     */
    private final Paint mPaint = new TextPaint();
    /**
     * Reused by getCompoundPaddingTop to receive the bounds of "H".
     */
    private final Rect mRect = new Rect();
    /**
     * False until setZoom is called; auto-fit also needs portrait orientation and no multi-window.
     */
    private boolean mZoom = false;
    /**
     * Usable text width in pixels from the last measure pass, minus horizontal padding; -1 until
     * onMeasure runs, and getAutoFitTextSize will not fit text while it is negative.
     */
    private int mWidthConstraint = -1;
    private InputTextView.AccessibilityEventListener mAccessibilityEventListener;
    private InputTextView.TextChangeListener mTextChangeListener;
    /**
     * Caret index that updateText requests for the next onTextChanged; -1 means none.
     */
    private int mEditIndex = -1;
    /**
     * Step size for getAutoFitTextSize, set to the whole max-min span, so the fit loop goes from
     * minimum to maximum in a single step.
     */
    private float mMinDeltaTextSize;

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mClipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.mMaxTextSize = this.getResources().getDimension(R.dimen.calculator_input_text_size);
        this.mMinTextSize = this.getResources().getDimension(R.dimen.calculator_input_min_text_size);
        this.mMinDeltaTextSize = this.mMaxTextSize - this.mMinTextSize;
        if (isCallZoom()) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mMaxTextSize);
        }

        if (AppVersion.isVersion14NotFoldable()) {
            this.setFontFeatureSettings("ss12");
        }

    }

    /**
     * Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
     */
    private boolean isCallZoom() {
        return this.getResources().getConfiguration().orientation == 1 && this.mZoom && !Calculator.sInMultiWindow;
    }

    public float getMaxTextSize() {
        return this.mMaxTextSize;
    }

    public float getMinimumTextSize() {
        return this.mMinTextSize;
    }

    /**
     * Listeners and auto-fit use this normalized form, while setTextString puts localized
     * separators on screen.
     */
    public String getTextString() {
        return CalculatorUtils.normalizeSeparators(this.getText().toString());
    }

    /**
     * Prefixes the spoken text through TalkBackUtils; if the view text is empty, the default node
     * text is kept.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        String viewText = TalkBackUtils.getViewText(this);
        if (!TextUtils.isEmpty(viewText)) {
            String finalString = TalkBackUtils.addTalkbackFrontText(viewText);
            VLog.d("BBKCalculator/InputTextView", "onInitializeAccessibilityNodeInfo InputTextView finalString \uff1a" + finalString);
            info.setText(finalString);
        }

    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        VLog.d("BBKCalculator/InputTextView", "performAccessibilityAction()    action : " + action);
        // Action 16 is AccessibilityNodeInfo.ACTION_CLICK; it is consumed and returns true even
        // with no listener, so the default click handling never runs.
        if (action == 16) {
            if (this.mAccessibilityEventListener != null) {
                this.mAccessibilityEventListener.onAccessibilityAction(this, action);
            }

            return true;
        } else {
            return super.performAccessibilityAction(action, arguments);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded on every pass, even while an animation is playing.
        this.mWidthConstraint = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        // While CalculatorFragment.animationPlaying is set, the size, highlight color and
        // drawables are left unchanged.
        if (!CalculatorFragment.animationPlaying) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getAutoFitTextSize(this.getTextString()));
            this.setHighlightColor(getResources().getColor(R.color.input_highlight_color));
            // setTextCursorDrawable and setTextSelectHandle exist only from API 29, hence the
            // version check.
            if (BuildVersionUtils.isAndroid10OrLater()) {
                this.setTextCursorDrawable(MaterialUtils.getTintedDrawable(this.mContext, R.drawable.card_input_cursor));
                this.setTextSelectHandle(MaterialUtils.getTintedDrawable(this.mContext, R.drawable.input_handle_selector));
            }

        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        VLog.d("BBKCalculator/InputTextView", "text = " + text + ", isCallZoom = " + this.isCallZoom() + ", mZoom = " + this.mZoom);
        // Empty text skips everything below, including the reset of mEditIndex.
        if (text != null && !"".equals(text)) {
            int textLength = text.length();
            int selectionStart = this.getSelectionStart();
            // Moves the caret to the end first; the branches below may then move it back to the
            // requested index.
            if (selectionStart != textLength || this.getSelectionEnd() != textLength) {
                this.setSelection(textLength);
            }

            String textString = this.getTextString();
            if (this.mTextChangeListener != null) {
                this.mTextChangeListener.onTextChange(textString);
            }

            if (this.isCallZoom()) {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getAutoFitTextSize(textString));
            }

            VLog.d("BBKCalculator/InputTextView", "mEditIndex:" + this.mEditIndex + ",textLength:" + textLength);
            if (this.mEditIndex < 0 && textLength == 0) {
                this.setSelection(0);
            } else if (this.mEditIndex >= 0 && this.mEditIndex <= textLength) {
                if (textLength == 1) {
                    this.setSelection(textLength);
                } else {
                    this.setSelection(this.mEditIndex);
                }
            } else {
                this.setSelection(textLength);
            }

            // Clears the request so later changes not driven by updateText put the caret at the
            // end.
            this.mEditIndex = -1;
        }

    }

    private void restoreImportantForAccessibility() {
        this.setImportantForAccessibility(1);
    }

    public void setCursorToEnd(CharSequence text) {
        if (text.length() > 0) {
            this.setSelection(text.length());
        } else {
            this.setSelection(0);
        }

    }

    public void updateText(CharSequence newText) {
        // Accessibility is switched off briefly while the text is replaced
        this.setImportantForAccessibility(2);
        InputTextView view = this;
        // Sets importance back to 1 (IMPORTANT_FOR_ACCESSIBILITY_YES) 100 ms later on the view's
        // handler.
        this.postDelayed(() -> view.restoreImportantForAccessibility(), 100L);
        CharSequence oldText = this.getText();
        String separator = String.valueOf(KeyClassifier.groupingSeparator());
        int cursor = 0;
        char separatorChar = separator.charAt(0);
        CalcStringUtils.stripPrefixSkippingChar(newText, oldText, separatorChar);
        CalcStringUtils.stripPrefixSkippingChar(oldText, newText, separatorChar);
        int newLength;
        if (TextUtils.isEmpty(newText)) {
            newLength = 0;
        } else {
            newLength = newText.length();
        }
        int oldLength;
        if (TextUtils.isEmpty(oldText)) {
            oldLength = 0;
        } else {
            oldLength = oldText.length();
        }
        // getSelectionStart is -1 when there is no selection; the cursor then stays 0.
        int selectionStart = this.getSelectionStart();
        if (selectionStart >= 0) {
            cursor = selectionStart;
        }
        // Cursor position for the new text, applied in onTextChanged
        this.mEditIndex = cursor + newLength - (!TextUtils.isEmpty(this.getTextString()) && cursor != this.getTextString().length()
                && ",".equals(String.valueOf(this.getTextString().charAt(cursor))) && newLength < oldLength && oldLength - newLength == 2 ? oldLength - 1 : oldLength);
        // Empty text is set as is; otherwise setTextString adds localized separators and highlight
        // spans.
        if (TextUtils.isEmpty(newText)) {
            this.setText(newText);
        } else {
            this.setTextString(newText.toString());
        }
    }

    public void setCustomAccessibilityEvent(InputTextView.AccessibilityEventListener listener) {
        this.mAccessibilityEventListener = listener;
    }

    public void setOnContextMenuClickListener(InputTextView.ContextMenuClickListener listener) {
    }

    public void setOnDisplayMemoryOperationsListener(CalculatorFragment.CalculatorListener listener) {
    }

    public void setOnTextChangeListener(InputTextView.TextChangeListener listener) {
        this.mTextChangeListener = listener;
    }

    public void setOnTextSizeChangeListener(InputTextView.TextSizeChangeListener listener) {
    }

    @Override
    public void setTextSize(int unit, float size) {
        this.getTextSize();
        super.setTextSize(unit, size);
    }

    public void setTextString(String text) {
        // SPANNABLE keeps the highlight spans attached to the editable text.
        this.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor,
                CalculatorUtils.localizeSeparators(text), 20), TextView.BufferType.SPANNABLE);
    }

    public void setZoom(boolean zoom) {
        this.mZoom = zoom;
    }

    public float getAutoFitTextSize(String text) {
        // If any condition fails, the current size is returned, so calling this from onMeasure
        // leaves the size unchanged.
        if (this.mWidthConstraint >= 0 && this.mMaxTextSize > this.mMinTextSize && this.isCallZoom() && text != null && !text.equals("")) {
            // Copies typeface and other settings so measurements match what will be drawn.
            this.mPaint.set(this.getPaint());
            float textSize = this.mMinTextSize;
            // Grow from the minimum size while the text still fits the available width
            while (textSize < this.mMaxTextSize) {
                // With a minimum of 30 px and a maximum of 60 px the step is 30: the loop tries 60
                // once, returns 60 if the text fits the width and 30 otherwise.
                float nextSize = Math.min(this.mMinDeltaTextSize + textSize, this.mMaxTextSize);
                this.mPaint.setTextSize(nextSize);
                if (this.mPaint.measureText(text) > (float) this.mWidthConstraint) {
                    break;
                }
                textSize = nextSize;
            }

            return textSize;
        } else {
            return this.getTextSize();
        }
    }

    @Override
    public int getCompoundPaddingBottom() {
        Paint.FontMetricsInt fontMetrics = this.getPaint().getFontMetricsInt();
        // Removes up to one descent's worth of bottom padding so the glyphs sit closer to the
        // bottom edge; the reduction never exceeds paddingBottom.
        return super.getCompoundPaddingBottom() - Math.min(this.getPaddingBottom(), fontMetrics.descent);
    }

    @Override
    public int getCompoundPaddingTop() {
        int topOffset = 0;
        this.getPaint().getTextBounds("H", 0, 1, this.mRect);
        // Ascent is negative, so negating ascent plus the cap height gives the empty space above
        // capital letters: ascent -40 and "H" height 28 give 12.
        topOffset = this.getPaint().getFontMetricsInt().ascent + this.mRect.height();
        topOffset = -topOffset;
        // With paddingTop 8 and that offset of 12, all 8 px of top padding are removed.
        return super.getCompoundPaddingTop() - Math.min(this.getPaddingTop(), topOffset);
    }

    /**
     * Clamps to [0, maxIndex]: index 7 with max 5 selects 5, and index -2 selects 0. maxIndex must
     * not exceed the text length, since setSelection throws for out-of-range positions.
     */
    public void setSelectionClamped(int index, int maxIndex) {
        if (index > maxIndex) {
            this.setSelection(maxIndex);
        } else if (index < 0) {
            this.setSelection(0);
        } else {
            this.setSelection(index);
        }

    }

    public interface TextSizeChangeListener {
    }

    public interface TextChangeListener {
        /**
         * Called from onTextChanged with the normalized text for each non-empty change.
         */
        void onTextChange(String text);
    }

    public interface ContextMenuClickListener {
    }

    public interface AccessibilityEventListener {
        /**
         * Receives this view and the consumed action, which is always 16.
         */
        void onAccessibilityAction(View view, int action);
    }
}
