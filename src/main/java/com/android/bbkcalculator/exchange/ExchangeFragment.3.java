package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.blank.VBlankTextView;
import com.torviria.widget.blank.VBlankView;
import java.text.NumberFormat;
import java.util.Locale;

import app.util.CalculatorUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.TalkBackUtils;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener, CalculatorEngine.ResultListener, CalculatorEngine.InputListener,
        InputTextView.AccessibilityEventListener {

    private static final String LOG_TAG = "BBKCalculator/ExchangeFragment";
    private Context context;
    private CalculatorEngine localCalculator, otherCalculator;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private ConstraintLayout localPanel;
    private ConstraintLayout othPanel;

    private String localCurrencyCode;  // 如EUR
    private String localCurrencyName;  // 如 欧元
    private String otherCurrencyCode;
    private String otherCurrencyName;
    public static String exchangeRate = "";
    private String localCountryCode;
    private String otherCountryCode;
    private TextView localCodeLabel;
    private TextView othCodeLabel;
    private TextView localCountryText;
    private TextView othHint;
    private String otherExchange = "";
    private String localExchange = "";
    private String version = "";
    private ExchangeUtils exchangeCache = new ExchangeUtils();
    private boolean hasPendingIntent = false;
    private boolean blankShown = false;
    private boolean forceUp = false;
    private boolean otherForceUp = false;
    private boolean animationEnabled = true;

    private static int localInputMinHeight;
    private static int otherResultHeight;
    private static int inputAreaWidth;
    private static int areaHeight;
    private boolean localAnimAllowed;
    private boolean otherAnimAllowed;
    private ExchangeState localState, otherState;

    private static float localInputBaseHeight;
    private static float othMaxTextSize;
    private static float inputTextSize;
    private static float inputRefTextSize;
    private static float localResultTextSize;
    private static float otherResultTextSize;

    private String errorText;
    private static int localResultHeight;
    private boolean errorShown;
    private boolean localErrorState;
    private boolean otherErrorState;

    // 汇率转换布局
    private View rootView = null;
    private TextView hintText;
    private VBlankView blankView;
    private SQLiteDatabase database;

    private float localFontSizeScale = 0;
    private float otherFontSizeScale = 0;

    private ButtonGroupLayout buttonGroup;
    private boolean inputInvalid = false;
    private String unprocessedChars = null;
    private boolean forceEvaluate = false;
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(Color.RED);
    private boolean isLocalInput;
    private enum ExchangeState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR,
        MEMORY,
    }

    private void showBlankView(int type) {
        prepareBlankView();
        if (p0() && z() != null) {
            blankView = (VBlankView) rootView.findViewById(2131296726);
            ((VBlankTextView) blankView.getBlankTextView()).setHasSetCustomGravity(true);
            blankView.getBlankTextView().setTextColor(z().getColor(2131099690));
            if (blankView != null) {
                // Type 1 and type 3 each pick their own message, and every other type uses the
                // default one. Type 3 shows a single button; the other types show two.
                String message = getString(type == 1 ? 2131755306 : type == 3 ? 2131755370 : 2131755299);
                // Layout mode 1 applies only on a normal screen outside multi-window; large
                // screens and multi-window use mode 0.
                int layoutMode = !CalculatorUtils.isLargeScreen(context) && !CalculatorUtils.isInMultiWindow(context) ? 1 : 0;
                VBlankView.i_2 builder = new VBlankView.i_2(blankView).b().r(type == 1 ? 2131231421 : 2131231422)
                        .n(layoutMode).v(message)
                        .q(false).w(false).e(false).p(BBKCalculatorApplication.blankViewStyle);
                View iconView = blankView.getIconView();
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                // The icon is forced square, using the same dimension for its height and width.
                layoutParams.height = getResources().getDimensionPixelOffset(2131165272);
                layoutParams.width = getResources().getDimensionPixelOffset(2131165272);
                iconView.setLayoutParams(layoutParams);
                if (type == 3) {
                    builder.o(getString(2131755364), "", view -> onBlankButtonClick(view), null).a();
                } else {
                    builder.o(getString(2131755364), getString(2131755300),
                            view -> onBlankFirstButtonClick(view), view -> onBlankSecondButtonClick(view)).a();
                }
                blankView.b0();
            }
            // The blank view is marked shown only when the outer check passed, even if the view
            // lookup returned null.
            blankShown = true;
        }
    }

    /**
     * Deleting while a result is shown resets the foreign-side input instead of removing one
     * character.
     */
    private void onDeleteOther() {
        if (cancelIfEvaluatingEx(false)) {
            VLog.d(LOG_TAG, "onDeleteOther,cancelIfEvaluatingEx,return.");
            return;
        }
        VLog.d(LOG_TAG, "onDeleteOther()");
        if (otherState == ExchangeState.RESULT) {
            resetExOthInputStatus(isLocalInput);
        } else {
            if (hasPendingInput()) {
                // Pending unprocessed characters are trimmed by one first; the expression itself
                // is only touched when nothing is pending.
                unprocessedChars = unprocessedChars.substring(0, unprocessedChars.length()-1);
            } else {
                // When the local expression is already empty, an accessibility message is
                // announced after a 100 ms delay so it is not cut off by other updates.
                if (localCalculator.getLocalExpr(0L).isEmpty() && !hasPendingInput()) {
                    localResultView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            localResultView.announceForAccessibility(getResources().getString(2131755091));
                        }
                    },100L);
                }
                replaceOtherDigits(otherInputView);
            }
        }
        setExState(ExchangeState.INPUT);
        onInputTextChanged(otherInputView);
        // Only a plain number moves the foreign input back down; an expression keeps the raised
        // layout.
        if (otherState != ExchangeState.RESULT && StringUtil.isNumber(otherInputView.getTextString())) {
            animateOtherInputDown(otherInputView.getTextString(), true);
        }
    }
    private void onInputLocal(int editResId, boolean userEdited) {
        if (localState == ExchangeState.INPUT && editResId == R.id.del) {
            localCalculator.getLocalExpr(0L).onDeletePressed();
        }
        inputLocal(editResId,userEdited);
    }
    private void updateTextSizes() {
        TextView otherView = this.otherInputView;
        if (otherView != null && this.localResultView != null) {
            othMaxTextSize = otherView.getTextSize();
            inputTextSize = this.localInputView.getTextSize();
            localResultTextSize = this.localResultView.getTextSize();
            otherResultTextSize = this.otherResultView.getTextSize();
            inputRefTextSize = this.context.getResources().getDimension(2131165419);
            // The reference text size and the base input height read the same dimension.
            localInputBaseHeight = this.context.getResources().getDimension(2131165419);
            // These sizes are static, so they are shared by every instance and keep the values
            // read by the last update.
            inputAreaWidth = this.localInputView.getLayoutParams().height;
            localInputMinHeight = this.otherInputView.getLayoutParams().height;
            areaHeight = (int) this.context.getResources().getDimension(2131165417);
            localResultHeight = this.localResultView.getLayoutParams().height;
            otherResultHeight = this.otherResultView.getLayoutParams().height;
        }
    }
    private void onEquals(boolean isTouch) {
        VLog.d(LOG_TAG, "onEquals: isTouch == " + isTouch);
        if (isLocalInput) {
            localInputView.getTextString();
            VLog.d(LOG_TAG, "onEquals: mCurrentState == " + localState);
            // Pending characters cannot be evaluated, so they go straight to the error path with
            // EVALUATE set first. This keeps the state consistent with an evaluation that fails.
            if (localState == ExchangeState.INPUT) {
                if (hasPendingInput()) {
                    setState(ExchangeState.EVALUATE);
                    onError(0L, 2131755227);
                } else if (localCalculator.getLocalExpr(0L).canEvaluate()) {
                    setState(ExchangeState.EVALUATE);
                    localCalculator.evaluateLocal(0L, this, localResultView);
                }
            } else if (!isTouch) {
                showErrorState();
            } else {
                localResultView.setText(null);
            }
        } else {
            VLog.d(LOG_TAG, "onEquals: mExCurrentState == " + otherState);
            otherInputView.getTextString();
            if (otherState == ExchangeState.INPUT) {
                if (hasPendingInput()) {
                    setExState(ExchangeState.EVALUATE);
                    onError(0L, 2131755227);
                } else if (otherCalculator.getOtherExpr(0L).canEvaluateOther()) {
                    setExState(ExchangeState.EVALUATE);
                    otherCalculator.evaluateOther(0L, this, otherResultView);
                }
            } else if (!isTouch) {
                showOtherError();
            } else {
                otherResultView.setText(null);
            }
        }
    }
    private void onInputOther(int viewId, boolean userEdited) {
      inputOther(viewId,userEdited);
    }

    private void initExView() {
        VLog.d(LOG_TAG, "initExView() ");
        if (otherInputView != null && localInputView != null) {
            VLog.d(LOG_TAG, "initExView()  mExOtherEdit: " + otherInputView.getTextString() + " ,mExLocalEdit:" + localInputView.getTextString());
            // When either side is empty and input_type is off, the foreign side is seeded with
            // "1". forceEvaluate then makes sure that one unit is converted at the current rate.
            if ((TextUtils.isEmpty(otherInputView.getTextString()) || TextUtils.isEmpty(localInputView.getTextString()))
                    && !SpUtils.getBooleanWithDefault("input_type", false)) {
                otherInputView.setTextString("1");
                localResultView.resetForInit();
                forceEvaluate = true;
                insertOtherProcess("1");
                insertOthToExchange(exchangeRate);
            }
            if (!TextUtils.isEmpty(version) && hintText != null) {
                hintText.setVisibility(View.VISIBLE);
                refreshUpdateDate();
            }
        }
    }

    private void showOtherError() {
        otherErrorState = true;
        if (otherState == ExchangeState.ERROR || otherState == ExchangeState.INIT) {
            otherResultView.setVisibility(View.VISIBLE);
            localInputView.setText(context.getResources().getString(2131755223));
            localInputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    localInputView.announceForAccessibility(getString(2131755223));
                }
            }, 100L);
        }
    }

    private void inputLocal(int viewId, boolean userEdited) {
        if (localState == ExchangeState.ERROR) {
            setState(ExchangeState.INPUT);
        } else if (localState == ExchangeState.RESULT || localState == ExchangeState.INIT_FOR_RESULT) {
            // The edit counts as mid-text when the caret is before the end. The input function
            // uses this to decide whether to continue the shown result or replace it.
            boolean midEditAction = localInputView.getSelectionStart() < localInputView.getText().length();
            applyInputFunction(viewId, midEditAction);
        }


        // With no visible cursor, input goes at the end of the text. The selection is then moved
        // to the end so the next key appends.
        int start = (localInputView.isCursorVisible()) ? localInputView.getSelectionStart() : localInputView.getText().length();
        localCalculator.addLocalInput(viewId, start, userEdited);
        if (!localInputView.isCursorVisible() && isLocalInput) {
            EditText editText = localInputView;
            editText.setSelection(editText.getText().length());
        }
    }
    private void loadInputData() {
        localErrorState = SpUtils.getBooleanWithDefault("LOC_ERROR_STATE", false);
        otherErrorState = SpUtils.getBooleanWithDefault("OTH_ERROR_STATE", false);
        otherCurrencyCode = SpUtils.getString2("other_currency_code", null);
        localCurrencyCode = SpUtils.getString2("local_currency_code", null);
        otherCurrencyName = SpUtils.getString2("other_currency", null);
        localCurrencyName = SpUtils.getString2("local_currency", null);
        localCountryCode = SpUtils.getString2("local_country_code", null);
        otherCountryCode = SpUtils.getString2("other_country_code", null);
        otherExchange = SpUtils.getString2("other_exchange", null);
        localExchange = SpUtils.getString2("local_exchange", null);
        // The rate is derived from both stored per-currency values. Either one may be null when
        // nothing has been saved yet.
        exchangeRate = computeExchange(otherExchange, localExchange);
        version = SpUtils.getString2("ver", "");
        VLog.d(LOG_TAG, "initInputData: mOtherCurrencyCode == " + otherCurrencyCode + "  mLocalCurrencyCode == " + localCurrencyCode);
        VLog.d(LOG_TAG, "initInputData: mOtherExchange == " + otherExchange + "  mLocalExchange == " + localExchange + ",mExchange:" + exchangeRate);
    }

    private void inputOther(int viewId, boolean userEdited) {
        if (otherState == ExchangeState.ERROR) {
            setExState(ExchangeState.INPUT);
        } else if (otherState == ExchangeState.RESULT || otherState == ExchangeState.INIT_FOR_RESULT) {
            boolean midEdit = otherInputView.getSelectionStart() < otherInputView.getText().length();
            switchToInputExchange(viewId, midEdit);
        }

        int start = (otherInputView.isCursorVisible()) ? otherInputView.getSelectionStart() : otherInputView.getText().length();
        otherCalculator.addOtherInput(viewId, start, userEdited);
        if (!otherInputView.isCursorVisible() && !isLocalInput) {
            EditText editText = otherInputView;
            editText.setSelection(editText.getText().length());
        }
    }
    // 本币一侧显示计算结果
    private void onResult(boolean showAnim, boolean initTimePreserved) {
        VLog.d(LOG_TAG, "onResult animate == " + showAnim);
        VLog.d(LOG_TAG, "onResult resultWasPreserved == " + initTimePreserved);
        // With no error, the result text is copied into the input field. This lets the next key
        // continue from the result.
        localInputView.getMinimumTextSize();
        if (!localResultView.isError()) {
            localInputView.applyResult(localResultView.getText().toString());
        }
        localResultView.getTextSize();
      // The pivot sits at the bottom-right inner corner, so scale animations keep the text
      // anchored to its right and bottom edges.
      localResultView.setPivotX(localResultView.getWidth() - localResultView.getPaddingRight());
      localResultView.setPivotY(localResultView.getHeight() - localResultView.getPaddingBottom());
        localInputView.getCurrentTextColor();
        // A result preserved from initialization is restored rather than committed again.
        if (initTimePreserved) {
            localCalculator.restoreLocalResult();
        } else {
            localCalculator.commitLocalResult(0L, true);
            String inputExpr = localInputView.getTextString();
            localResultView.getTextString();
            if (CalculatorUtils.isValidExpression(inputExpr)) {
                CalculatorUtils.removeTrailingOperator(inputExpr);
            }
        }
        // ANIMATE is entered before the result text is set with animation, so input arriving
        // mid-animation is not treated as INPUT.
        if (showAnim) {
            setState(ExchangeState.ANIMATE);
            setLocalResultText(this.localResultView.getText().toString(), true);
        } else {
            setState(ExchangeState.RESULT);
        }
    }
    // 外币一侧显示计算结果
    private void onResultEx(boolean showAnim, boolean initTimePreserved) {
        VLog.d(LOG_TAG, "onResultEx animate == " + showAnim);
        VLog.d(LOG_TAG, "onResultEx resultWasPreserved == " + initTimePreserved);
        otherInputView.getMinimumTextSize();
        if (!otherResultView.isError()) {
            otherInputView.applyResult(otherResultView.getText().toString());
        }
        otherResultView.getTextSize();
        otherResultView.setPivotX(otherResultView.getWidth() - otherResultView.getPaddingRight());
        otherResultView.setPivotY(otherResultView.getHeight() - otherResultView.getPaddingBottom());
        otherInputView.getCurrentTextColor();
        if (initTimePreserved) {
            otherCalculator.restoreOtherResult();
        } else {
            otherCalculator.commitOtherResult(0L, true);
            String inputExpr = otherInputView.getTextString();
            otherResultView.getTextString();
            if (CalculatorUtils.isValidExpression(inputExpr)) {
                CalculatorUtils.removeTrailingOperator(inputExpr);
            }
        }
        if (showAnim) {
            setExState(ExchangeState.ANIMATE);
            setOtherResultText(otherResultView.getText().toString(), true);
        } else {
            setExState(ExchangeState.RESULT);
        }
    }

    private void appendEquation(StringBuilder equationBuilder, CharSequence localValue, CharSequence localCode, CharSequence otherValue, CharSequence otherCode) {
        equationBuilder.append(localValue);
        equationBuilder.append(" ");
        equationBuilder.append(localCode);
        equationBuilder.append(" = ");
        equationBuilder.append(otherValue);
        equationBuilder.append(" ");
        equationBuilder.append(otherCode);
    }

    /**
     * Rounds an add/subtract result to the most fractional digits written in any operand, so
     * binary rounding noise does not show. Example: "0.1+0.2" gives 0.30000000000000004; both
     * operands have one decimal place, so the result is formatted to one digit and parsed back as
     * 0.3.
     */
    private double fixFloatingPointError(String expr, double result) {
        String cleaned = String.valueOf(result);
        // "Infinity" and results with no '.' skip rounding because there is nothing to trim.
        if (!"Infinity".equals(cleaned) && cleaned.contains(".") && isValidExpression(expr)) {
            // Splits on plus, the Unicode minus sign (U+2212) and ASCII hyphen, so each part is
            // one operand; other operators stay inside a part.
            String[] parts = expr.split("[+]|[\u2212]|-");
            int maxDecimalPlaces = 0;
            for (String part : parts) {
                if (part.contains(".")) {
                    // The index comes from the untrimmed part while the substring is taken from
                    // the trimmed one, so leading spaces in a part shift where the cut lands.
                    String decimalPart = part.trim().substring(part.indexOf("."));
                    // Trailing zeros do not count as places: "2.50" counts as one decimal place,
                    // and "3.0" counts as zero.
                    while (decimalPart != null && decimalPart.endsWith("0")) {
                        decimalPart = decimalPart.substring(0, decimalPart.length() - 1);
                    }
                    if (decimalPart != null) {
                        maxDecimalPlaces = Math.max(maxDecimalPlaces, decimalPart.length() - 1);
                    }
                }
            }
            VLog.d(LOG_TAG, "digitLengthMax：" + maxDecimalPlaces);
            // Locale.ENGLISH fixes '.' as the decimal point and ',' as the grouping mark, which is
            // why only commas are stripped before parsing back.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatter.setMaximumFractionDigits(maxDecimalPlaces);
            try {
                // If parsing fails, the unrounded result is returned unchanged.
                result = Double.parseDouble(formatter.format(result).replace(",", ""));
                VLog.d(LOG_TAG, "avoidFloatingPointNumErrorInAddAndSub result=" + result);
            } catch (Exception e) {
                VLog.e(LOG_TAG, "avoidFloatingPointNumErrorInAddAndSub e:" + e.getMessage());
            }
        }
        return result;
    }

    private String formatResult(double value, int precision) {
        String formatted = formatExponent(value, precision).trim();
        // Both NaN and a formatted value equal to errorText map to errorText and set errorShown.
        // Infinity is shown as "∞", and U+2212 is normalized to ASCII '-'.
        if ("NaN".equals(formatted) || formatted.equals(errorText)) {
            errorShown = true;
            return errorText;
        }
        return formatted.replace('\u2212', '-').replace("Infinity", "∞");
    }
    /*
     * 如果正在计算表达式，则取消计算
     */
    private boolean cancelIfEvaluating(boolean z) {
        VLog.d(LOG_TAG, "cancelIfEvaluating: mCurrentState == " + this.localState);
        if (this.localState != ExchangeState.EVALUATE) {
            return false;
        }
        this.localCalculator.cancelLocal(0L, z);
        return true;
    }
    // 显示两侧的币种名称和代码
    private void updateCurrencyLabels() {
        // Labels are set only after all four views exist. The TalkBack description joins the
        // currency name and code.
        if (this.othHint != null && this.localCountryText != null && this.othCodeLabel != null && this.localCodeLabel != null) {
            this.othCodeLabel.setText(this.otherCurrencyName);
            this.localCodeLabel.setText(this.localCurrencyName);
            this.othHint.setText(this.otherCurrencyCode);
            this.localCountryText.setText(this.localCurrencyCode);
            //设置TalkBack语音播报内容
            if (TalkBackUtils.isTalkBackEnabled()) {
                othPanel.setContentDescription(TalkBackUtils.addTalkbackFrontText(otherCurrencyName+otherCurrencyCode));
                localPanel.setContentDescription(TalkBackUtils.addTalkbackFrontText(localCurrencyName+localCurrencyCode));
            }

        }
    }

    private void redisplayAfterLocal(InputTextView inputTextView) {
        SpannableStringBuilder displayText = localCalculator.getLocalExpr(0L).toLocalSpannable(this.context);
        VLog.d(LOG_TAG, "redisplayAfterLocalForExChange: formula == " + displayText);
        VLog.d(LOG_TAG, "redisplayAfterLocalForExChange: mUnprocessedChars == " + unprocessedChars);
        if (unprocessedChars != null) {
            // Unprocessed characters are appended in red with flag 33 (SPAN_EXCLUSIVE_INCLUSIVE).
            displayText.append(unprocessedChars, errorColorSpan, 33);
        }
        setState(ExchangeState.INPUT);
        // While characters are pending, the expression is only refreshed; instant evaluation waits
        // until the input parses.
        if (hasPendingInput()) {
            this.localCalculator.refreshLocalPending();
        } else {
            evaluateInstantIfNecessary();
        }
    }

    /**
     * Mirrors cancelIfEvaluating for the foreign-currency side. A true return means an evaluation
     * was cancelled, and the caller returns without editing.
     */
    private boolean cancelIfEvaluatingEx(boolean forceCancel) {
        VLog.d(LOG_TAG, "cancelIfEvaluatingEx: mExCurrentState " + (otherState == ExchangeState.EVALUATE));
        if (otherState == ExchangeState.EVALUATE) {
            VLog.d(LOG_TAG, "cancelIfEvaluatingEx: cancelExchange ");
            otherCalculator.cancelOther(0L, forceCancel);
            return true;
        }
        return false;
    }

    private void onInputEdited(InputTextView inputTextView) {
        redisplayLocFormula(inputTextView);
        setState(ExchangeState.INPUT);

        String inputText = inputTextView.getTextString().replace(",", "");
        // Commas are ignored when checking for plain digits. Any non-digit text marks the input
        // invalid but does not block instant evaluation.
        if (CalculatorUtils.isDigits(inputText)) {
            localResultView.resetDisplay();
        } else {
            inputInvalid = true;
        }
        // Clearing the input field clears both sides rather than evaluating an empty expression.
        if (inputTextView.getTextString().isEmpty()) {
           clearAllInputs();
        } else if (hasPendingInput()) {
            this.localCalculator.refreshLocalPending();
        } else {
            evaluateInstantIfNecessary();
        }
    }

    /**
     * Leaving a state for INPUT blanks the local result and may drop focus from the other side.
     * Setting the same state again does nothing.
     */
    private void setState(ExchangeState state) {
        VLog.d(LOG_TAG,"setState: " + state);
        if (localState != state) {
            if (state == ExchangeState.INPUT) {
                localResultView.updateResult(0, null);
                clearOtherFocusIfNeeded();
            }
            localState = state;
        }
    }

    /**
     * 取消所有计算初始计算状态
     */
    private void cancelAllEvaluations() {
        // Each side is cancelled only while it is in INPUT. Both calls go through localCalculator.
        if (localState == ExchangeState.INPUT) {
            localCalculator.cancelLocal(0L, true);
        }

        if (otherState == ExchangeState.INPUT) {
            localCalculator.cancelOther(0L, true);
        }
    }

    //即时计算——外币输入框UI
    private void redisplayAfterOther() {
        SpannableStringBuilder displayText = otherCalculator.getOtherExpr(0L).toOtherSpannable(this.context);
        VLog.d(LOG_TAG,"redisplayAfterOtherForExChange:   formula == " + ((Object) displayText));
        VLog.d(LOG_TAG,"redisplayAfterOtherForExChange: mUnprocessedChars == " + unprocessedChars);
        if (unprocessedChars != null) {
            displayText.append(unprocessedChars, errorColorSpan, 33);
        }
        setExState(ExchangeState.INPUT);
        if (hasPendingInput()) {
            this.otherCalculator.refreshOtherPending();
        } else {
            evaluateInstantIfNecessaryEx();
        }
    }

    private void setUpAnimation(boolean z) {
        if (isLocalInput) {
            if (!localInputView.hasFocus() && SpUtils.getBooleanWithDefault("input_type", false)) {
                VLog.d(LOG_TAG, "setUpAnimation: mExLocalEdit.requestFocus()");
                TalkBackUtils.requestFocusIfNotTalkBack(localInputView);
            }
            // 输入为非纯数字的表达式时才上移，forceUp 可强制上移
            boolean needsAnimation = !TextUtils.isEmpty(localInputView.getTextString())
                    && !StringUtil.isNumber(localInputView.getTextString().replace(",", ""))
                    && (localState != ExchangeState.RESULT || localState != ExchangeState.INIT_FOR_RESULT)
                    && localAnimAllowed;
            if (!needsAnimation && !forceUp) {
                return;
            }
            // Animation is disabled while the layout is moved directly, then enabled again.
            // forceUp is one-shot and is cleared after use.
            animationEnabled = false;
            localResultView.setAlpha(1.0f);
            localResultView.setVisibility(View.VISIBLE);
            setLocalInputUp(localInputView.getTextString(), z);
            localResultView.setAlpha(1.0f);
            forceUp = false;
            animationEnabled = true;
        } else {
            if (!otherInputView.hasFocus() && SpUtils.getBooleanWithDefault("input_type", false)) {
                TalkBackUtils.requestFocusIfNotTalkBack(otherInputView);
            }
            boolean needsAnimation = !TextUtils.isEmpty(otherInputView.getTextString())
                    && !StringUtil.isNumber(otherInputView.getTextString().replace(",", ""))
                    && (otherState != ExchangeState.RESULT || otherState != ExchangeState.INIT_FOR_RESULT)
                    && otherAnimAllowed;
            if (!needsAnimation && !otherForceUp) {
                return;
            }
            animationEnabled = false;
            otherResultView.setAlpha(1.0f);
            otherResultView.setVisibility(View.VISIBLE);
            animateOtherInputUp(otherInputView.getTextString(), z);
            otherResultView.setAlpha(1.0f);
            otherForceUp = false;
            animationEnabled = true;
        }
    }

    private  SpannableString applyExponentSpans(String s) {
        // A null input becomes an empty span, so callers never receive null.
        if (s == null) {
            s = "";
        }
        SpannableString spannableString = new SpannableString(s);
        char charAt;
        int length = s.length();

        int i = 0;
        while (i < length) {
            // Only an 'n', 's' or 'h' that is neither the first character nor one of the last two
            // is checked, so that i + 2 is always in range. A '-' after it, and the character
            // after that, are then raised and shown at half size. Example: in "2.5n-3", the "-3"
            // becomes a superscript.
            if (i <= length - 3 && i != 0 && ((charAt = s.charAt(i)) == 'n' || charAt == 's' || charAt == 'h')) {
                if (s.charAt(i + 1) == '-') {
                    spannableString.setSpan(new SuperscriptSpan(), i + 1, i + 3, 33);
                    spannableString.setSpan(new RelativeSizeSpan(0.5f), i + 1, i + 3, 33);
                }
            }
            i++;
        }
        return spannableString;
    }
}
