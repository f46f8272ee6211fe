package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import app.ui.CalcStringUtils;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.view.ButtonGroupLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.TalkBackUtils;
import app.util.CalculatorUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.ExchangeUtils;

import analytics.VcdUtils;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.ResultListener, CalculatorEngine.InputListener, InputTextView.AccessibilityEventListener {
    private static float othMaxTextSize;
    public static boolean animating = false;
    public static float othInputBottom;
    public static float locInputTopMargin;
    public static float locInputBaseTopMargin;
    private ValueAnimator inputEvalAnim;
    public static float locInputBottom;
    public static float locResultTopMargin;
    private ValueAnimator localResultFadeIn;
    public static float othInputBaseTopMargin;
    public static float othInputTopMargin;
    public static float othResultTopMargin;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private ValueAnimator localFadeAnimator;
    private ValueAnimator locResultAnimator;
    private ValueAnimator inputSizeAnim;
    private ClipboardManager clipboardManager;
    private ValueAnimator locInputDownAnimator;
    private String localCurrencyCode;
    private String localCurrencyName;
    private String localCountryCode;
    private String otherCurrencyCode;
    private String otherCurrencyName;
    private String otherCountryCode;
    private String baseAmount;
    private String exchangeRate;
    private String otherExchange = "";
    private String localExchange = "";
    private String errorText;
    private boolean isLocalEditing = false;
    private boolean isOtherEditing = false;
    private boolean mOthResultVisible;
    private boolean forceUp = false;
    private float localFontSizeScale = 0.0f;
    private boolean isLocalFading = false;
    private boolean inputInvalid = false;
    private RefreshLinearLayout refreshLayout;
    private String unprocessedChars = null;
    private ExchangeState otherState;
    private boolean inputLocked;
    private boolean isLocalInput;
    private boolean localEqualPressed = false;
    private boolean otherEqualPressed = false;

    private enum ExchangeState {
        INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY;
    }
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private boolean embedded;
    private boolean errorShown;
    private Context context;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private ButtonGroupLayout buttonGroup;

    private static boolean onLocalDrag(View view, DragEvent event) {
        return true;
    }

    private void setupActionModes() {
        this.localInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 0);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        this.localInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Opening a selection menu selects the whole field and marks that side as being
                // edited until the menu closes.
                ExchangeFragment.this.localInputView.setSelectAllOnFocus(true);
                ExchangeFragment.this.localInputView.selectAll();
                ExchangeFragment.this.isLocalEditing = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 0);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ExchangeFragment.this.localInputView.setSelectAllOnFocus(false);
                ExchangeFragment.this.isLocalEditing = false;
            }
        });
        this.localInputView.setOnDragListener((v, e) -> {
            return ExchangeFragment.onLocalDrag(v, e);
        });
        this.otherInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 1);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 1);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ExchangeFragment.this.otherInputView.setSelectAllOnFocus(false);
            }
        });
        this.otherInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeFragment.this.otherInputView.setSelectAllOnFocus(true);
                ExchangeFragment.this.otherInputView.selectAll();
                ExchangeFragment.this.isOtherEditing = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 1);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 1);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ExchangeFragment.this.otherInputView.setSelectAllOnFocus(false);
                ExchangeFragment.this.isOtherEditing = false;
            }
        });
        this.otherInputView.setOnDragListener((v, e) -> {
            return ExchangeFragment.onOtherDrag(v, e);
        });
        this.localResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The insertion menu is offered on a result view only when it has text.
                return !TextUtils.isEmpty(ExchangeFragment.this.localResultView.getText());
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 2);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 2);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        this.localResultView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeFragment.this.localResultView.setSelectAllOnFocus(true);
                ExchangeFragment.this.localResultView.selectAll();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 2);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 2);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ExchangeFragment.this.localResultView.setSelectAllOnFocus(false);
            }
        });
        this.localResultView.setOnDragListener((v, e) -> {
            return ExchangeFragment.onLocResultDrag(v, e);
        });
        this.otherResultView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return !TextUtils.isEmpty(ExchangeFragment.this.otherResultView.getText());
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 3);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 3);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        this.otherResultView.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ExchangeFragment.this.otherResultView.setSelectAllOnFocus(true);
                ExchangeFragment.this.otherResultView.selectAll();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                prepareActionMenu(mode, menu, 3);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 3);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ExchangeFragment.this.otherResultView.setSelectAllOnFocus(false);
            }
        });
    }

    private void onClearClick(View v) {
        requestKeyguardDismiss();
    }

    private boolean onInputTouch(View view, MotionEvent event) {
        // A touch on any view other than the local input, or a null view, moves focus to the other
        // input. Returning false leaves the touch for normal handling.
        if (view == null || view.getId() != R.id.local_input) {
            this.localInputView.clearFocus();
            this.otherInputView.requestFocus();
        } else {
            this.otherInputView.clearFocus();
            this.localInputView.requestFocus();
        }
        return false;
    }

    private static boolean onOtherDrag(View view, DragEvent event) {
        return true;
    }

    private void cacheMargins() {
        // Margins are cached only when all four views exist. Otherwise the static values keep
        // whatever they held before.
        if (this.localInputView != null && this.otherInputView != null && this.otherResultView != null && this.localResultView != null) {
            ViewGroup.MarginLayoutParams localParams = (ViewGroup.MarginLayoutParams) this.localInputView.getLayoutParams();
            ViewGroup.MarginLayoutParams othParams = (ViewGroup.MarginLayoutParams) this.otherInputView.getLayoutParams();
            ViewGroup.MarginLayoutParams locResultParams = (ViewGroup.MarginLayoutParams) this.localResultView.getLayoutParams();
            ViewGroup.MarginLayoutParams othResultParams = (ViewGroup.MarginLayoutParams) this.otherResultView.getLayoutParams();
            locInputTopMargin = localParams.topMargin;
            locInputBaseTopMargin = localParams.topMargin;
            othInputTopMargin = othParams.topMargin;
            othInputBaseTopMargin = othParams.topMargin;
            // The bottom is counted as the input's top margin plus its height plus the result's
            // top margin. The height is the layout height, which may be a negative MATCH_PARENT or
            // WRAP_CONTENT constant rather than pixels.
            locInputBottom = localParams.topMargin + this.localInputView.getLayoutParams().height + locResultParams.topMargin;
            othInputBottom = othParams.topMargin + this.otherInputView.getLayoutParams().height + othResultParams.topMargin;
            locResultTopMargin = locResultParams.topMargin;
            othResultTopMargin = othResultParams.topMargin;
        }
    }

    private static boolean onLocResultDrag(View view, DragEvent event) {
        return true;
    }

    // Rewrites each tan(x) as (sin(x)÷cos(x)), closing parentheses left open at the end.
    private String expandTan(String input) {
        // Scans from the right so a later tan( is expanded before an earlier one, keeping indices
        // left of i valid after the string grows; starting at length-5 leaves room for "tan(" plus
        // at least one character.
        for (int i = input.length() - 5; i >= 0; i--) {
            // The check on the previous character skips "atan(", so an inverse tangent is left as
            // it is.
            if (input.charAt(i) == 't' && input.charAt(i + 1) == 'a' && input.charAt(i + 2) == 'n' && input.charAt(i + 3) == '(' && (i <= 0 || input.charAt(i - 1) != 'a')) {
                int start = i + 4;
                int parenDepth = 1;
                // Tracks nesting from the open parenthesis after "tan"; depth 1 means only that
                // parenthesis is still open.
                for (int iplus = start; iplus < input.length(); iplus++) {
                    if (input.charAt(iplus) == '(') {
                        parenDepth++;
                    }
                    if (input.charAt(iplus) == ')') {
                        parenDepth--;
                        if (parenDepth == 0) {
                            String t = input.substring(start, iplus);
                            // The argument is copied into both sin and cos, so "tan(2+3)" becomes
                            // "(sin(2+3)÷cos(2+3))". The rest of the string starts at the matching
                            // ")", which the new text reuses as its final closer.
                            input = input.substring(0, i) + "(sin(" + t + ")÷cos(" + t + "))" + input.substring(iplus);
                            break;
                        }
                    } else if (iplus == input.length() - 1) {
                        // The substring stops before iplus, so the final character is dropped from
                        // the argument.
                        StringBuilder sb = new StringBuilder(input.substring(start, iplus));
                        // Appends one ")" for each level still open. Input that ends in "tan(5+"
                        // with depth 1 yields an argument "5)".
                        for (int j = 0; j < parenDepth; j++) {
                            sb.append(')');
                        }
                        // Nothing is appended after the expansion because the argument consumed
                        // the rest of the input.
                        input = input.substring(0, i) + "(sin(" + sb + ")÷cos(" + sb + "))";
                        break;
                    }
                }
            }
        }
        return input;
    }

    private void loadInput() {
        VLog.d("BBKCalculator/ExchangeFragment", "getInput: INPUT_TYPE = " + (!SpUtils.getBooleanWithDefault("input_type", false)));
        // When input_type is off, the input type is saved as false, the rate is reloaded and the
        // base amount is reset to "1" before returning.
        if (!SpUtils.getBooleanWithDefault("input_type", false)) {
            ExchangeUtils.saveInputType(this.context, Boolean.FALSE);
            this.exchangeRate = SpUtils.getString2("exchange", null);
            this.baseAmount = "1";
            setDefaultTextColors();
            return;
        }
        if (isLocalInputActive()) {
            applyInputStyle();
        } else {
            refreshInputStyle();
        }
    }

    // Maps a saved state to the state it is restored as.
    private ExchangeState normalizeState(ExchangeState input) {
        switch (input) {
            case INPUT:
            case EVALUATE:
                return input;
            case INIT:
            case ERROR:
                return ExchangeState.INIT;
            case INIT_FOR_RESULT:
            case RESULT:
                return ExchangeState.INIT_FOR_RESULT;
            default:
                VLog.e("BBKCalculator/ExchangeFragment", "Impossible saved state:" + input);
                return input;
        }
    }

    /**
     * Does nothing when the state is unchanged, so the other result view is cleared only on
     * entering INPUT.
     */
    private void setExState(ExchangeState state) {
        VLog.d("BBKCalculator/ExchangeFragment", "setExState: " + state);
        if (this.otherState != state) {
            if (state == ExchangeState.INPUT) {
                this.otherResultView.updateResult(0, null);
                clearOtherFocusIfNeeded();
            }
            this.otherState = state;
        }
    }

    /**
     * type selects the view: 0 is the local input, 1 the other input, 2 the local result and 3 the
     * other result. Paste only changes the two inputs.
     */
    private void onMenuItemAction(ActionMode mode, MenuItem item, int type) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.copy:
                    if (type == 0) {
                        StringUtil.copySelection(this.localInputView, this.clipboardManager);
                    } else if (type == 1) {
                        StringUtil.copySelection(this.otherInputView, this.clipboardManager);
                    } else if (type == 2) {
                        StringUtil.copySelection(this.localResultView, this.clipboardManager);
                    } else {
                        StringUtil.copySelection(this.otherResultView, this.clipboardManager);
                    }
                    mode.finish();
                    CalculatorUtils.showToast(this.context, R.string.menu_copy_done);
                    VcdUtils.writeButtonData(9);
                    return;
                case R.id.paste:
                    String clipText = CalcStringUtils.normalizeClipText(readClipboardNumber());
                    if (type == 0) {
                        insertClipLocal(clipText);
                    } else if (type == 1) {
                        insertClipOther(clipText);
                    }
                    mode.finish();
                    return;
                default:
                    return;
            }
        }
    }

    private String getLanguage() {
        String language = ExchangeUtils.mapLanguageCode(Locale.getDefault().getLanguage());
        String script = Locale.getDefault().getScript();
        // Simplified Chinese is reported as "-CN" whatever the device country. Other locales use
        // language-country, which getTimeFormat compares with "zh-cn".
        if ("zh".equals(language) && "Hans".equals(script)) {
            VLog.d("BBKCalculator/ExchangeFragment", "getLanguage  ==" + language + "-" + script);
            return language + "-CN";
        }
        String country = Locale.getDefault().getCountry();
        VLog.d("BBKCalculator/ExchangeFragment", "getLanguage  ==" + language + "-" + country);
        return language + "-" + country;
    }

    private void resetLocalState() {
        cancelIfEvaluating(true);
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);
        VLog.d("BBKCalculator/ExchangeFragment", " onActivityCreated: ");
        restoreDisplay();
    }

    public float getLocUpScale() {
        float localResultWidth = this.localResultView.getPaint().measureText(this.localResultView.getText().toString());
        float originTextSize = this.localInputView.getPaint().measureText(this.localResultView.getText().toString());
        // This is the width ratio between the result text and the same text drawn with the input
        // paint, adjusted by the input-to-result text size ratio. For example, a result 200px wide
        // at 20sp, an input at 40sp and the same text measuring 400px with the input paint give
        // 200*(40/20)/400 = 1.0.
        float scale = (localResultWidth * (this.localInputView.getTextSize() / this.localResultView.getTextSize())) / originTextSize;
        VLog.d("BBKCalculator/ExchangeFragment", "getLocUpScale:" + scale);
        return scale;
    }

    /**
     * Animations are run with a null text after the input type is saved as true. resetState then
     * clears both engines and the results.
     */
    public void clearAllInputs() {
        this.errorShown = false;
        this.mOthResultVisible = false;
        resetLocalState();
        clearDisplay();
        ExchangeUtils.saveInputType(this.context, Boolean.TRUE);
        setLocalInputDown(null, true);
        animateOtherInputDown(null, true);
        resetState();
        TalkBackUtils.talkBackFlag2 = false;
    }

    public void clearLocalResult() {
        if (this.mOthResultVisible) {
            // A visible other result makes the local input show the error string instead of
            // clearing it.
            this.localInputView.setText(this.context.getResources().getString(R.string.error));
        } else {
            this.localInputView.setTextString("");
        }
        // 8 is View.GONE, so the result view stops taking layout space.
        this.localResultView.setVisibility(8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The saved request code picks which side the chosen currency updates. Code 0 updates the
        // other side and code 1 the local side, and only result code 1 is used.
        int request = SpUtils.getInt2("REQUEST_CODE", 1);
        if (request == 0 && resultCode == 1) {
            this.otherCurrencyName = data.getStringExtra("other_currency");
            this.otherCurrencyCode = data.getStringExtra("other_currency_code");
            this.otherCountryCode = data.getStringExtra("other_country_code");
            this.otherExchange = data.getStringExtra("exchange");
            queryExchange();
        } else if (request == 1 && resultCode == 1) {
            this.localCurrencyName = data.getStringExtra("other_currency");
            this.localCurrencyCode = data.getStringExtra("other_currency_code");
            this.localCountryCode = data.getStringExtra("other_country_code");
            this.localExchange = data.getStringExtra("exchange");
            queryExchange();
        }
        // Views are refreshed after any non-null result, even when no currency was taken.
        updateView();
        onLayoutChanged();
    }

    public float getOthUpScale() {
        float othResultWidth = this.otherResultView.getPaint().measureText(this.otherResultView.getText().toString());
        othMaxTextSize = this.otherInputView.getMaxTextSize();
        Paint othInputPaint = this.otherInputView.getPaint();
        // This sets the input view's own Paint to its maximum size before measuring, which changes
        // that paint as well as the measurement.
        othInputPaint.setTextSize(othMaxTextSize);
        float originTextSize = othInputPaint.measureText(this.otherResultView.getText().toString());
        // The formula matches getLocUpScale, but here the denominator is measured at the maximum
        // input text size.
        float scale = (othResultWidth * (this.otherInputView.getTextSize() / this.otherResultView.getTextSize())) / originTextSize;
        VLog.d("BBKCalculator/ExchangeFragment", "getOthUpScale:" + scale);
        // Focus is cleared after a 100 ms delay instead of at once, so the scale is returned
        // before the focus change runs.
        this.otherInputView.postDelayed(() -> {
            clearOtherFocus();
        }, 100L);
        return scale;
    }

    /**
     * unprocessedChars is cleared first. Then both sides are set back to INPUT and redrawn from
     * their engines.
     */
    public void resetState() {
        this.unprocessedChars = null;
        this.localResultView.clear();
        this.otherResultView.clear();
        this.localCalculator.resetLocal();
        this.otherCalculator.resetOther();
        setState(ExchangeState.INPUT);
        setExState(ExchangeState.INPUT);
        redisplayLocFormula(this.localInputView);
        redisplayOthFormula(this.otherInputView);
    }

    /**
     * This runs only for local input after an upward move has set inputInvalid. It always resets
     * inputInvalid, so a second call does not animate.
     */
    public void setLocalInputDown(String inputText, boolean localInput) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputDown:  isUping " + this.inputInvalid);
        if (localInput && this.inputInvalid) {
            animating = true;
            // The animating flag is set before this early return, so it stays true while the
            // calculator fragment's animation blocks the new one.
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputDown:  start anim ");
            updateTextSizes();
            // The animators are created once and then restarted. The fragment is listener for
            // both, so update and end callbacks must tell them apart by instance.
            if (this.locInputDownAnimator == null) {
                this.locInputDownAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                this.locInputDownAnimator.setDuration(300L);
                this.locInputDownAnimator.addListener(this);
                this.locInputDownAnimator.addUpdateListener(this);
            }
            this.locInputDownAnimator.start();
            if (this.localFadeAnimator == null) {
                this.localFadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                this.localFadeAnimator.setDuration(300L);
                this.localFadeAnimator.addListener(this);
                this.localFadeAnimator.addUpdateListener(this);
            }
            this.localFadeAnimator.start();
        }
        this.inputInvalid = false;
    }

    public int getAccentColor() {
        return this.context.getResources().getColor(R.color.exchange_accent_color);
    }

    public void applyInputStyle() {
        this.localInputView.setTextColor(getActiveTextColor());
        this.localInputView.setFocusableInTouchMode(true);
        this.localInputView.setCursorVisible(true);
        this.otherInputView.setTextColor(getActiveTextColor());
        if (TalkBackUtils.isTalkBackEnabled()) {
            this.localInputView.setFocusable(true);
            this.localInputView.requestFocus();
        }
    }

    public String getTimeFormat(long currentTime) {
        VLog.d("BBKCalculator/ExchangeFragment", "getTimeFormat: time " + currentTime);
        if (!p0()) {
            return "";
        }
        String patternTime = null;
        try {
            Date date = new Date(currentTime);
            patternTime = DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(date);
        } catch (Exception e) {
            new SimpleDateFormat("M/d/yyyy " + a0().getString(R.string.time_pattern), Locale.getDefault());
            VLog.e("BBKCalculator/ExchangeFragment", "getTimeFormat,Exception " + e.getMessage());
        }
        String patternInfo = a0().getString(R.string.format_string);
        // Callers get an empty string when the fragment is not attached and null when formatting
        // fails.
        if (patternTime == null) {
            return null;
        }
        String mLanguage = getLanguage();
        if ("zh-cn".equalsIgnoreCase(mLanguage)) {
            return String.format(patternInfo, new Object[]{SpUtils.getString2("resource_cn", ""), patternTime});
        }
        return String.format(patternInfo, new Object[]{SpUtils.getString2("resource_en", ""), patternTime});
    }

    public void setLocalInputUp(String expressionTivo, boolean onTouchUp) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputUp:  isUping ==  " + this.inputInvalid);
        // forceUp lets the upward animation run even when inputInvalid is already set.
        if (onTouchUp && (!this.inputInvalid || this.forceUp)) {
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
            if (this.inputEvalAnim == null) {
                this.inputEvalAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.inputEvalAnim.setDuration(300L);
                this.inputEvalAnim.addListener(this);
                this.inputEvalAnim.addUpdateListener(this);
            }
            this.inputEvalAnim.start();
            if (this.localResultFadeIn == null) {
                this.localResultFadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.localResultFadeIn.setDuration(300L);
                this.localResultFadeIn.addListener(this);
                this.localResultFadeIn.addUpdateListener(this);
            }
            this.localResultFadeIn.start();
        }
        // Set even when no animation runs, so a later setLocalInputDown or setLocalResultText
        // treats the input as moved up.
        this.inputInvalid = true;
        this.embedded = false;
    }

    public void stopRefreshing() {
        if (this.refreshLayout != null) {
            this.refreshLayout.initHeadPadding();
        }
    }

    public void setLocalResultText(String result, boolean updateResult) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalResultText:  isUping " + this.inputInvalid + !this.embedded);
        // Animates only while the input is up and not yet embedded, and only when there is a
        // result to show.
        if (updateResult && this.inputInvalid && !this.embedded && !TextUtils.isEmpty(result)) {
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
            if (this.locResultAnimator == null) {
                this.locResultAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.locResultAnimator.setDuration(300L);
                this.locResultAnimator.addListener(this);
                this.locResultAnimator.addUpdateListener(this);
            }
            this.locResultAnimator.start();
            if (this.inputSizeAnim == null) {
                this.inputSizeAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.inputSizeAnim.setDuration(300L);
                this.inputSizeAnim.addListener(this);
                this.inputSizeAnim.addUpdateListener(this);
            }
            this.inputSizeAnim.start();
        }
        // Both flags are updated even when the animation returns early, so repeated results do not
        // animate again.
        this.embedded = true;
        this.inputInvalid = false;
        if (result == null || "".equals(result)) {
            clearLocResult();
        }
        // Without updateResult, a non-empty result is written straight into the local input. A
        // null result also reaches setTextString here.
        if (!updateResult && !"".equals(result)) {
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            this.localInputView.setTextString(result);
        }
    }

    @Override
    public void G0(Bundle savedInstanceState) {
        super.G0(savedInstanceState);
        VLog.d("BBKCalculator/ExchangeFragment", "onCreate:  ");
        this.context = z();
        this.localCalculator = CalculatorEngine.getLocalInstance(this.context);
        this.otherCalculator = CalculatorEngine.getOtherInstance(this.context);
        // One saved "IS_EQUP" flag is read into the local or the other side, depending on which
        // side held focus.
        if (this.isLocalInput = SpUtils.getBooleanWithDefault("focus", false)) {
            this.localEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        } else {
            this.otherEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "onCreate:  mIsLocalInput == " + this.isLocalInput);
        setOtherResultShown(this.otherEqualPressed);
        setEmbedded(this.localEqualPressed);
        this.errorText = this.context.getResources().getString(R.string.error);
        this.clipboardManager = (ClipboardManager) this.context.getSystemService("clipboard");
    }
}
