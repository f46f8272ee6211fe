package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.view.ButtonGroupLayout;

import app.currency.CurrencyDatabaseUtils;
import expr.AnimationState;
import expr.EvalException;
import app.ui.KeyClassifier;
import java.util.ArrayList;
import java.util.List;

import analytics.VcdUtils;

import app.util.CalculatorUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.TalkBackUtils;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.ResultListener,
        CalculatorEngine.InputListener, InputTextView.AccessibilityEventListener {
    private static final String TAG = "BBKCalculator/ExchangeFragment";
    public static boolean animating = false;
    private String localCurrencyCode;
    private boolean localInputActive;
    private String otherCurrencyCode;
    private String localCurrencyName;
    private boolean localResultVisible;
    private String otherCurrencyName;
    private boolean otherResultVisible;
    private String localCountryCode;
    private String otherCountryCode;
    private String localFormulaText;
    private String otherFormulaText;
    private ValueAnimator localEqAnimator;
    private ValueAnimator localEqFollowAnimator;
    private ValueAnimator otherEqAnimator;
    private CurrencyDatabaseUtils currencyDao;
    private ValueAnimator otherEqFollowAnimator;
    private boolean localEqUp;
    private Context context;
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private SQLiteDatabase database;
    private ButtonGroupLayout buttonGroup;
    boolean localError;
    boolean otherError;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private boolean localUpType;
    private boolean otherUpType;
    private ExchangeState localState;
    private boolean exInputEmpty;
    private ExchangeState otherState;
    private TextView updateDateText;
    private String exResultText;
    private String errorText;
    private RelativeLayout bottomPanel;
    private boolean hidden = false;
    private String otherExchange = "";
    private String localExchange = "";
    private String version = "";
    private boolean isLocalEditing = false;
    private List historyList = new ArrayList<>();
    private String pendingText = "";
    private boolean viewCreated = false;
    private Uri pendingUri = null;
    private boolean localMoved = false;
    private boolean otherMoved = false;
    private int matchedCurrencyCount = 0;
    private AnimationState animationState = new AnimationState();
    private boolean skipLocalSync = false;
    private float beginMoveValue = 0.0F;
    private float endMoveValue = 0.0F;
    private boolean otherInputReset = false;
    private boolean otherEqUp = false;
    private boolean localInputReset = false;
    private String unprocessedChars = null;
    private boolean forceExEvaluate = false;
    private boolean localExchanged = false;
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(-65536);

    private enum ExchangeState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR,
        MEMORY
    }

    public void insertExprToLocal(String exchange, String input) {
        if (!exchange.equals(errorText)) {
            exchange = CalculatorUtils.normalizeNumber(exchange);
        }
        // keys are fed from the last character back to the first
        for (int i = 0; i < exchange.length(); i++) {
            String key = exchange.substring(exchange.length() - i - 1, exchange.length() - i);
            handleLocalKey(KeyClassifier.getButtonId(context, key), false);
        }
        handleLocalKey(2131296529, false);
        if (input.length() == 1) {
            handleLocalKey(KeyClassifier.getButtonId(context, input), false);
        } else {
            VLog.d(TAG, "insertExprToLocal:  input == " + input);
            for (int length = input.length(); length > 0; length--) {
                String key = input.substring(length - 1, length);
                handleLocalKey(KeyClassifier.getButtonId(context, key), false);
            }
        }
    }

    public void refreshUpdateDate() {
        Long updateDate = SpUtils.getLong("update_date", 0L);
        if (!TextUtils.isEmpty("" + updateDate) && updateDateText != null) {
            String text = formatUpdateTime(updateDate);
            updateDateText.setText(text);
        }
    }

    public void clearLocalResult() {
        localResultView.setText("");
    }

    public void insertExprToOther(String exchange, String input) {
        if (!exchange.equals(errorText)) {
            exchange = CalculatorUtils.normalizeNumber(exchange);
        }
        // keys are fed from the last character back to the first
        for (int i = 0; i < exchange.length(); i++) {
            String key = exchange.substring(exchange.length() - i - 1, exchange.length() - i);
            handleOtherKey(KeyClassifier.getButtonId(context, key), false);
        }
        handleOtherKey(2131296528, false);
        if (input.length() == 1) {
            handleOtherKey(KeyClassifier.getButtonId(context, input), false);
        } else {
            VLog.d(TAG, "insertExprToLocal:  input == " + input);
            for (int length = input.length(); length > 0; length--) {
                String key = input.substring(length - 1, length);
                handleOtherKey(KeyClassifier.getButtonId(context, key), false);
            }
        }
    }

    void redisplayExFormula(InputTextView view) {
        SpannableStringBuilder builder = otherCalculator.getExExpr(0L).toExSpannable(context);
        VLog.d(TAG, "redisplayExFormula:  formula == " + builder);
        VLog.d(TAG, "redisplayExFormula:  mUnprocessedChars == " + this.unprocessedChars);
        String unprocessedChars = this.unprocessedChars;
        if (unprocessedChars != null) {
            builder.append(unprocessedChars, errorColorSpan, 33);
        }
        otherFormulaText = "" + builder;
        view.setDisplayText(builder);
    }

    @Override
    public void onPause() {
        super.onPause();
        VLog.d(TAG, "onPause  mHideState == " + hidden);
        stopAnimations();
        if (!hidden) {
            ExchangeUtils.saveInputResetState(context, localInputReset, otherInputReset);
            saveExchangeState();
            if (TextUtils.isEmpty(otherInputView.getTextString()) && TextUtils.isEmpty(localInputView.getTextString())) {
                ExchangeUtils.setHasInput(context, Boolean.FALSE);
            }
            saveInputStates();
            if (localInputActive) {
                saveLocalResultState(localResultVisible);
            } else {
                saveOtherResultState(otherResultVisible);
            }
        }
    }

    public void clearOtherResult() {
        otherResultView.setText("");
    }

    public void insertLocToExchange(String exchange) {
        prepareOtherInput();
        VLog.d(TAG, "insertExchange process " + exchange);
        if (TextUtils.isEmpty(exchange)) {
            return;
        }
        String textString = localInputView.getTextString();
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        String input = textString.replaceAll(",", "");
        String rate = exchange.replaceAll(",", "");
        if (StringUtil.isDigital(input)) {
            insertExprToOther(rate, input);
        } else if (!input.equals(context.getResources().getString(2131755410))
                && !input.equals(context.getResources().getString(2131755312))
                && !input.equals(context.getResources().getString(2131755320))
                && !input.equals(context.getResources().getString(2131755315))
                && !input.equals(context.getResources().getString(2131755313))) {
            localResultView.getTextString();
            VLog.d(TAG, "insertLocToExchange: input " + input);
            VLog.d(TAG, "insertLocToExchange: isError " + localError);
            String current = localInputView.getTextString().replaceAll(",", "");
            // a trailing non-digit character is dropped before wrapping the input in brackets
            String bracketed = "(" + (!TextUtils.isEmpty(current) && !StringUtil.isDigital(current.substring(current.length() - 1))
                    ? current.substring(0, current.length() - 1) : current).replaceAll(",", "") + ")";
            VLog.d(TAG, "insertLocExchange:  input result === " + bracketed);
            insertExprToOther(rate, bracketed);
        } else {
            handleOtherKey(2131296515, false);
        }
        updateOtherDisplay();
    }

    void redisplayFormula(InputTextView view) {
        SpannableStringBuilder builder = localCalculator.getExpr(0L).toSpannable(context);
        VLog.d(TAG, " redisplayFormula:  formula == " + builder);
        String unprocessedChars = this.unprocessedChars;
        if (unprocessedChars != null) {
            builder.append(unprocessedChars, errorColorSpan, 33);
        }
        localFormulaText = "" + builder;
        view.setDisplayText(builder);
    }

    public void clearInputFocus() {
        if (otherInputView != null) {
            otherInputView.clearFocus();
        }
        if (localInputView != null) {
            localInputView.clearFocus();
        }
    }

    public void insertProcess(String process) {
        prepareLocalInput();
        VLog.d(TAG, "insertProcess process ==  " + process);
        if (TextUtils.isEmpty(process)) {
            return;
        }
        String expr = process.replaceAll(",", "");
        expr.length();
        for (int i = 0; i < expr.length(); i++) {
            String key = expr.substring(expr.length() - i - 1, expr.length() - i);
            handleLocalKey(KeyClassifier.getButtonId(context, key), false);
        }
        redisplayFormula(localInputView);
        setLocalState(ExchangeState.INPUT);
    }

    public void refreshOnTouch() {
        VLog.i(TAG, "refreshOntouch: ");
        refreshRates(buildRefreshQuery(), "");
        if (ExchangeUtils.isRefreshAllowed(context)) {
            showRefreshState(0);
        }
    }

    public void clearHistory() {
        historyList.clear();
    }

    public void insertOthToExchange(String exchange) {
        VLog.d(TAG, "insertOthToExchange: exchange == " + exchange);
        prepareLocalInput();
        if (TextUtils.isEmpty(exchange)) {
            return;
        }
        String rate = exchange.replaceAll(",", "");
        String textString = otherInputView.getTextString();
        VLog.d(TAG, "insertOthToExchange: other input == " + textString);
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        String input = textString.replaceAll(",", "");
        if (StringUtil.isDigital(input)) {
            VLog.d(TAG, "insertOthToExchange: input  isDigital === " + input);
            insertExprToLocal(rate, input);
        } else if (!input.equals(context.getResources().getString(2131755410))
                && !input.equals(context.getResources().getString(2131755312))
                && !input.equals(context.getResources().getString(2131755320))
                && !input.equals(context.getResources().getString(2131755315))
                && !input.equals(context.getResources().getString(2131755313))) {
            VLog.d(TAG, "insertOthToExchange: result ==" + otherResultView.getTextString());
            String current = otherInputView.getTextString().replaceAll(",", "");
            // a trailing non-digit character is dropped before wrapping the input in brackets
            String bracketed = "(" + (!TextUtils.isEmpty(current) && !StringUtil.isDigital(current.substring(current.length() - 1))
                    ? current.substring(0, current.length() - 1) : current).replaceAll(",", "") + ")";
            VLog.d(TAG, "insertOthToExchange:  input result === " + bracketed);
            insertExprToLocal(rate, bracketed);
        } else {
            handleLocalKey(2131296515, false);
        }
        refreshInputView(localInputView);
    }

    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    public void insertOtherProcess(String process) {
        prepareOtherInput();
        VLog.d(TAG, "insertOtherProcess process " + process);
        if (TextUtils.isEmpty(process)) {
            return;
        }
        String expr = process.replaceAll(",", "");
        expr.length();
        VLog.d(TAG, "insertOtherProcess:  process == " + expr);
        for (int i = 0; i < expr.length(); i++) {
            String key = expr.substring(expr.length() - i - 1, expr.length() - i);
            handleOtherKey(KeyClassifier.getButtonId(context, key), false);
        }
        redisplayExFormula(otherInputView);
        setOtherState(ExchangeState.INPUT);
    }

    public void reportExchangeInfoIfNeeded() {
        boolean isUsedExchange = SpUtils.getBoolean2("IsUsedExchange");
        VLog.d(TAG, "reportExchangeInfoIfNeeded , mIsUsedExchange:" + isUsedExchange);
        if (isUsedExchange) {
            VcdUtils.reportExchangeInfo(localCurrencyCode, otherCurrencyCode);
            SpUtils.putBoolean("IsUsedExchange", false);
        }
    }

    public void matchCurrencies(String countryCodes, String currencyCode, String currencyName) {
        if (matchedCurrencyCount == 2) {
            return;
        }
        currencyDao = new CurrencyDatabaseUtils(context);
        if (!TextUtils.isEmpty(countryCodes)) {
            currencyDao = new CurrencyDatabaseUtils(context);
            String[] codes = countryCodes.split("\n");
            for (int i = 0; i < codes.length && !TextUtils.isEmpty(otherCountryCode) && !TextUtils.isEmpty(localCountryCode); i++) {
                if (otherCountryCode.equals(codes[i])) {
                    otherCurrencyCode = currencyCode;
                    otherCurrencyName = currencyName;
                    matchedCurrencyCount++;
                }
                if (localCountryCode.equals(codes[i])) {
                    localCurrencyCode = currencyCode;
                    localCurrencyName = currencyName;
                    matchedCurrencyCount++;
                }
            }
        }
    }

    public void setDefaultLocalCurrency() {
        localCountryCode = "CN";
        localCurrencyCode = "CNY";
        localCurrencyName = a0().getString(2131755362);
    }

    public void ensureCurrencies() {
        if (TextUtils.isEmpty(otherCurrencyCode) || TextUtils.isEmpty(otherCurrencyName) || TextUtils.isEmpty(localCurrencyCode) || TextUtils.isEmpty(localCurrencyName)) {
            chooseDefaultCurrency();
        }
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "onResume: " + q0());
        super.onResume();
        localUpType = SpUtils.getBooleanWithDefault("LOCAL_UP", false);
        otherUpType = SpUtils.getBooleanWithDefault("OTHER_UP", false);
        VLog.d(TAG, "onResume: mLocUpType == " + localUpType);
        VLog.d(TAG, "onResume: mOthUpType == " + otherUpType);
        if (!SpUtils.getBooleanWithDefault("input_type", false) && !SpUtils.getBooleanWithDefault("is_first", true)) {
            loadInput();
            onResetLocal();
        }
        if (!q0() && bottomPanel.getVisibility() == 0) {
            updateBottomPanel(false);
        }
        if (!SpUtils.getBooleanWithDefault("is_first", true) && TextUtils.isEmpty(version)) {
            initState();
        }
    }

    public void setDefaultOtherCurrency() {
        otherCountryCode = "CN";
        otherCurrencyCode = "CNY";
        otherCurrencyName = a0().getString(2131755362);
    }

    public boolean isLocalInputActive() {
        return localInputActive;
    }

    @Override
    public void onError(long index, int errorId) {
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        localError = true;
        VLog.d(TAG, "onError: mCurrentState " + this.localState);
        ExchangeState state = this.localState;
        if (state == ExchangeState.EVALUATE) {
            setLocalState(ExchangeState.ERROR);
        } else if (state != ExchangeState.INIT && state != ExchangeState.INIT_FOR_RESULT) {
            setLocalState(ExchangeState.ERROR);
        } else {
            setLocalState(ExchangeState.ERROR);
        }
        localResultView.onError(index, errorId);
        if (!localInputActive) {
            updateOtherModeLayout();
        } else {
            if (localResultVisible) {
                localResultView.setVisibility(0);
            } else {
                localResultView.setVisibility(8);
            }
            updateLocalModeLayout();
        }
        localResultView.setEnabled(false);
    }

    public void chooseDefaultCurrency() {
        if ("US".equalsIgnoreCase(otherCountryCode)) {
            setDefaultLocalCurrency();
        } else if ("US".equalsIgnoreCase(localCurrencyCode)) {
            setDefaultOtherCurrency();
        } else if ("CN".equalsIgnoreCase(localCurrencyCode)) {
            setChinaDefaultCurrencies();
        } else {
            setRegionDefaultCurrencies();
        }
    }

    @Override
    public void onExError(long index, int errorId) {
        VLog.d(TAG, "onExError: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        otherError = true;
        VLog.d(TAG, "onExError: mExCurrentState " + this.otherState);
        ExchangeState state = this.otherState;
        if (state == ExchangeState.EVALUATE) {
            setOtherState(ExchangeState.ERROR);
        } else if (state != ExchangeState.INIT && state != ExchangeState.INIT_FOR_RESULT) {
            setOtherState(ExchangeState.ERROR);
        } else {
            setOtherState(ExchangeState.ERROR);
        }
        otherResultView.onExError(index, errorId);
        if (localInputActive) {
            updateLocalModeLayout();
        } else {
            if (otherResultVisible) {
                otherResultView.setVisibility(0);
            } else {
                otherResultView.setVisibility(8);
            }
            updateOtherModeLayout();
        }
        otherResultView.setEnabled(false);
    }

    public boolean isLocalMoved() {
        return localMoved;
    }

    public void resetExInputStatus(boolean flag) {
        VLog.d(TAG, "resetExInputStatus isEqUping:" + localEqUp);
        String result = getLocalResult();
        if (localEqUp && !StringUtil.isErrorText(result)) {
            animating = true;
            if (CalculatorFragment.isAnimating) {
                return;
            }
            prepareEqAnimation();
            if (localEqAnimator == null) {
                (localEqAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                localEqAnimator.addListener(this);
                localEqAnimator.addUpdateListener(this);
            }
            localEqAnimator.start();
            if (localEqFollowAnimator == null) {
                (localEqFollowAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                localEqFollowAnimator.addListener(this);
                localEqFollowAnimator.addUpdateListener(this);
            }
            localEqFollowAnimator.start();
        }
        localEqUp = false;
        localInputReset = true;
    }

    @Override
    public void onExCancelled(long index) {
        setOtherState(ExchangeState.INPUT);
    }

    @Override
    public void onStop() {
        super.onStop();
        VLog.d(TAG, "onStop: ");
        stopRefresh();
    }

    public boolean isOtherMoved() {
        return otherMoved;
    }

    public void resetExOthInputStatus(boolean flag) {
        VLog.d(TAG, "resetExOthInputStatus isOthEqUping: " + otherEqUp);
        String result = getOtherResult();
        if (otherEqUp && !StringUtil.isErrorText(result)) {
            animating = true;
            if (CalculatorFragment.isAnimating) {
                return;
            }
            prepareEqAnimation();
            if (otherEqAnimator == null) {
                (otherEqAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                otherEqAnimator.addListener(this);
                otherEqAnimator.addUpdateListener(this);
            }
            otherEqAnimator.start();
            if (otherEqFollowAnimator == null) {
                (otherEqFollowAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(300L);
                otherEqFollowAnimator.addListener(this);
                otherEqFollowAnimator.addUpdateListener(this);
            }
            otherEqFollowAnimator.start();
        }
        otherEqUp = false;
        otherInputReset = true;
    }

    @Override
    public void onExEvaluate(long index, int precisionOffset, int msdIndex, int lsdOffset, String wholePart) {
        VLog.d(TAG, "onExEvaluate:  ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        otherError = false;
        if (!StringUtil.isDigital(otherInputView.getTextString()) || forceExEvaluate) {
            VLog.d(TAG, "onExEvaluate:   onExEvaluate");
            otherResultView.setEnabled(true);
            forceExEvaluate = false;
            otherResultView.onExEvaluate(index, precisionOffset, msdIndex, lsdOffset, wholePart);
            ExchangeState state = this.otherState;
            if (state != ExchangeState.INPUT) {
                updateExResultDisplay(state == ExchangeState.EVALUATE, state == ExchangeState.INIT_FOR_RESULT || state == ExchangeState.RESULT);
            }
        }
        VLog.d(TAG, "onExEvaluate: display ");
        if (!localInputActive && !skipLocalSync) {
            VLog.d(TAG, "onExEvaluate: display insertOthToExchange isLocExchange =  " + localExchanged);
            localResultView.refreshResult();
            localExchanged = true;
            TalkBackUtils.requestFocusIfNotTalkBack(otherInputView);
        }
        skipLocalSync = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        viewCreated = true;
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            VLog.d(TAG, "onViewCreated: setData");
            pendingUri = getActivity().getIntent().getData();
            getActivity().getIntent().setData(null);
            queryExchange();
        }
    }

    public void ensureCurrencySelected() {
        if (!"0".equalsIgnoreCase(localExchange) && !"0.0".equalsIgnoreCase(localExchange) && !TextUtils.isEmpty(localExchange)) {
            if ("0".equalsIgnoreCase(otherExchange) || "0.0".equalsIgnoreCase(otherExchange) || TextUtils.isEmpty(otherExchange)) {
                if (TextUtils.isEmpty(version)) {
                    if ("US".equalsIgnoreCase(localCountryCode)) {
                        setDefaultLocalCurrency();
                    } else {
                        setChinaDefaultCurrencies();
                    }
                } else if (getActivity() != null) {
                    setStatusText(a0().getString(2131755062));
                }
            }
        } else if (TextUtils.isEmpty(version)) {
            if ("US".equalsIgnoreCase(otherCountryCode)) {
                setDefaultLocalCurrency();
            } else {
                setChinaDefaultCurrencies();
            }
        } else if (getActivity() != null) {
            setStatusText(a0().getString(2131755062));
        }
    }

    public boolean isOtherInputReset() {
        return otherInputReset;
    }

    public void saveInputStates() {
        if (isLocalInputActive()) {
            saveLocalState();
            saveOtherState();
        } else {
            saveOtherState();
            saveLocalState();
        }
    }

    String evaluateEx(String input) throws EvalException {
        if (input == null) {
            return errorText;
        }
        String expr = input.trim().replace(",", "");
        // trailing operators are dropped before evaluation
        for (int length = expr.length(); length > 0; length--) {
            int last = length - 1;
            if (!isOperator(expr.charAt(last))) {
                break;
            }
            expr = expr.substring(0, last);
        }
        String expanded = expandTan(expr);
        VLog.v(TAG, "evaluateEx input:" + expanded + ",input.length:" + expanded.length());
        boolean empty = "".equals(expanded);
        boolean allDigits = true;
        if (empty) {
            this.exInputEmpty = true;
            return errorText;
        }
        for (int i = expanded.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(expanded.charAt(i))) {
                allDigits = false;
            }
        }
        double value;
        if (allDigits) {
            value = Double.valueOf(expanded);
        } else {
            value = animationState.evaluate(expanded);
        }
        // turns -0.0 into 0.0
        if (value == 0.0) {
            value = 0.0;
        }
        VLog.v(TAG, "value:" + value);
        if ((exResultText = formatResult(fixFloatingPointError(expanded, value), 22)).contains("\u221e")) {
            exResultText = errorText;
        }
        VLog.d(TAG, "precisionExControl,exresultLandscape=" + exResultText);
        return exResultText;
    }

    public boolean isLocalInputReset() {
        return localInputReset;
    }
}
