package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import app.ui.KeyClassifier;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.blank.VBlankView;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import app.currency.CurrencyDatabaseUtils;
import app.currency.CurrencyItem;

import app.util.TalkBackUtils;
import app.util.LogUtils;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import app.util.StringUtil;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.ResultListener,
        CalculatorEngine.InputListener, InputTextView.AccessibilityEventListener{
    public static String exchangeRate = "";
    private boolean isLocalInput;
    private Context context;
    private InputTextView localTextView;
    private InputTextView otherTextView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private String otherExchange = "";
    private String localExchange = "";
    private ExchangeReceiver localeReceiver = null;
    private CalculatorEngine localEngine;
    private CalculatorEngine otherEngine;
    private String localCurrencyName;
    private String otherCurrencyName;
    private boolean isKeyboardShown = false;
    private static final Intent networkSettingsIntent =
            new Intent("com.vivo.settings.panel.action.NETWORK")
                    .setPackage("com.android.settings");
    private String lastLocalText = "";
    private String lastOtherText = "";
    private boolean isCursorVisible = true;
    private boolean isAnimRunning = false;
    private static int localResultHeight;
    private static int inputAreaWidth;

    private enum ExchangeState {
        INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY
    }
    private ExchangeState localState;
    private ExchangeState otherState;

    private String version = "";

    private String localInput;
    private String otherInputBuffer;
    private String localInputBuffer;


    private boolean isSwapping = false;

    private boolean isHalted = false;
    private boolean isLocalMoved = false;
    private boolean isLocalFading = false;
    private boolean inputInvalid = false;
    private boolean isEqualPressedFlag = false;
    private String localResultBuffer;
    private String localCurrencyCode;
    private String otherCurrencyCode;

    private CurrencyDatabaseUtils currencyDao;
    private boolean hasPendingIntent = false;
    private Uri pendingUri = null;
    private boolean embedded;
    private boolean insertedOther;
    private boolean forceUp;
    private boolean forceEvaluate;
    private RefreshLinearLayout refreshLayout;
    private ButtonGroupLayout buttonGroup;
    private VBlankView blankView;
    private RelativeLayout bottomPanel;
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;


    private boolean inputLocked;

    private class ExchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d("BBKCalculator/ExchangeFragment","onReceive: ");
            requestCurrencyList(getLocalInputText2(), "");
            // The flag is set to true on every broadcast, after the currency list request is
            // started.
            isReceiverRegistered = true;
        }

    }

    // Re-enters the number under the cursor key by key and moves the cursor back into place.
    private void replaceLocalDigits(InputTextView inputTextView) {
        int newSelectionEnd;
        int displayedLength = inputTextView.getTextString().length();
        int oldTextLength;
        // Returns when the cursor is at the start, since there is no number before it to replace.
        if (inputTextView.getSelectionStart() <= 0) {
            return;
        } else if (ExchangeState.RESULT == this.localState) {
            newSelectionEnd = this.localEngine.toLocalCursorIndex(displayedLength);
        } else {
            newSelectionEnd = this.localEngine.toLocalCursorIndex(inputTextView.getSelectionStart());
        }
        oldTextLength = inputTextView.getTextString().length();
        String value = this.localEngine.getLocalNumberAt(inputTextView.getSelectionStart());
        String decimal = String.valueOf(KeyClassifier.getDecimalSeparator());
        if (".".equals(decimal)) {
            decimal = "\\.";
        }

        if (!TextUtils.isEmpty(value)) {
            redisplayLocFormula(inputTextView);
            inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            // Escapes the '.' separator because replaceAll takes a regex, where a bare '.' would
            // match every character and empty the value. Any other separator char is used as a
            // literal pattern.
            value = value.replaceAll(decimal, "");
            if (this.localEngine.isValidNumber(value)) {
                int len = value.length();
                for (int i = 0; i < len; i++) {
                    this.localEngine.insertLocalKey(KeyClassifier.toKeyCode(this.context, String.valueOf(value.charAt(i))),
                            inputTextView.getSelectionStart(), true);
                    redisplayLocFormula(inputTextView);
                }
                // If replaying the digits left the display text the same length as before, the
                // cursor index is bumped by one. With "12|3" of length 4 staying at length 4, an
                // index of 2 becomes 3.
                if (oldTextLength == this.localEngine.getLocalExpression(0).toLocalDisplayText(this.context).length()) {
                    newSelectionEnd++;
                }
                // The cursor goes to the end first and onInputEdited runs; only then is the saved
                // index reapplied, clamped to the current text length.
                inputTextView.setCursorToEnd(this.localEngine.getLocalExpression(0).toLocalDisplayText(this.context));
                onInputEdited(this.localTextView);
                inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            }
        }
    }

    private void resetDisplayState() {
        openNetworkSettings();
    }

    // Re-enters the number under the cursor key by key and moves the cursor back into place.
    private void replaceOtherDigits(InputTextView inputTextView) {
        int newSelectionEnd;
        int displayedLength = inputTextView.getTextString().length();
        int oldTextLength;
        if (inputTextView.getSelectionStart() <= 0) {
            return;
        } else if (ExchangeState.RESULT == this.otherState) {
            newSelectionEnd = this.otherEngine.toOtherCursorIndex(displayedLength);
        } else {
            newSelectionEnd = this.otherEngine.toOtherCursorIndex(inputTextView.getSelectionStart());
        }
        oldTextLength = inputTextView.getTextString().length();
        String value = this.otherEngine.getOtherNumberAt(inputTextView.getSelectionStart());
        String decimal = String.valueOf(KeyClassifier.getDecimalSeparator());
        // Escaped for the same regex reason as the local side, so replaceAll removes only the
        // separator.
        if (".".equals(decimal)) {
            decimal = "\\.";
        }

        if (!TextUtils.isEmpty(value)) {
            redisplayOthFormula(this.otherTextView);
            inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            value = value.replaceAll(decimal, "");
            if (this.otherEngine.isValidNumber(value)) {
                int oldLength = value.length();
                for (int i = 0; i < oldLength; i++) {
                    this.otherEngine.insertOtherKey(KeyClassifier.toKeyCode(this.context, String.valueOf(value.charAt(i))),
                            inputTextView.getSelectionStart(), true);
                    redisplayOthFormula(inputTextView);
                }
                // Same length check as the local side: an unchanged display length moves the
                // target cursor one position right.
                if (oldTextLength == this.otherEngine.getOtherExpression(0).toOtherDisplayText(this.context).length()) {
                    newSelectionEnd++;
                }
                inputTextView.setCursorToEnd(this.otherEngine.getOtherExpression(0).toOtherDisplayText(this.context));
                onInputTextChanged(this.otherTextView);
                inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            }
        }
    }

    // Drops a leading '+' and leading zeros from the exponent of the value's string form.
    private String formatExponent(double x, int precision) {
        String resultStr = String.valueOf(x);
        // String.valueOf on a double never returns null, so this branch is not reached. NaN and
        // Infinity pass through unchanged because they contain no 'E'.
        if (resultStr == null) {
            return "NaN";
        }
        String mantissaStr = resultStr;
        String exponentStr = null;
        // 69 is the char code of 'E', which Double.toString uses for scientific notation.
        // "1.5E+07" would become "1.5E7", and "1.0E-5" stays "1.0E-5".
        int expoIdx = resultStr.indexOf(69);
        if (-1 != expoIdx) {
            mantissaStr = resultStr.substring(0, expoIdx);
            exponentStr = resultStr.substring(expoIdx + 1);
            if (exponentStr.startsWith("+")) {
                exponentStr = exponentStr.substring(1);
            }
            try {
                // The parseInt round trip removes leading zeros and keeps a '-' sign. If parsing
                // fails, the exponent text is kept with its '+' already stripped.
                exponentStr = String.valueOf(Integer.parseInt(exponentStr));
            } catch (Exception ex) {
                LogUtils.logError("BBKCalculator/ExchangeFragment", "tryFormattingWithExPrecision,ex:" + ex);
            }
        }
        String resultStr2 = mantissaStr;
        if (exponentStr != null) {
            resultStr2 = resultStr2 + "E" + exponentStr;
        }
        VLog.d("BBKCalculator/ExchangeFragment", "tryFormattingWithExPrecision,result:" + resultStr2);
        return resultStr2;
    }

    private void handleTouch(View v) {
        boolean isEmpty;

        if ((int) R.id.local_inputView == v.getId()) {
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: getExLocalInputString == " + TextUtils.isEmpty(getLocalInputString()));
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: isOthUping() == " + isOthEqRecorded());
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: mIsLocalInput == " + this.isLocalInput);
            VLog.d("BBKCalculator/ExchangeFragment","onTouch: INPUT_TYPE == " + SpUtils.getBooleanWithDefault("input_type", false));

            this.localTextView.setCursorVisible(true);
            // Both fields and both results are cleared when the input_type preference is off. They
            // are also cleared when the local input text is non-empty and equals what is
            // displayed.
            if (!SpUtils.getBooleanWithDefault("input_type", false) || (!TextUtils.isEmpty(getLocalInputText()) && getDisplayedLocalText().equals(getLocalInputText()))) {
                this.localTextView.setTextString("");
                this.otherTextView.setTextString("");
                this.otherResultView.setTextString("");
                this.localResultView.setTextString("");
                clearAllInputs();
            }
            // Touching the local field while the other side has a recorded equals and pending
            // INPUT evaluates the other side first. isHalted is set beforehand so onEquals can see
            // the switch.
            if (!TextUtils.isEmpty(getLocalInputString()) && isOthEqRecorded() && !this.isLocalInput) {
                if (this.otherState == ExchangeState.INPUT) {
                    this.isLocalFading = false;
                    this.isHalted = true;
                    VLog.d("BBKCalculator/ExchangeFragment", "onTouch:  onEquals Other");
                    onEquals(true);
                }
            }
            applyInputStyle();
            this.isLocalInput = true;
        } else if ((int) R.id.other_inputView == v.getId()) {
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: getExOtherInputString == " + TextUtils.isEmpty(getLocalInputText()));
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: isUping() == " + isExEqRecorded());
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: mIsLocalInput == " + this.isLocalInput);
            VLog.d("BBKCalculator/ExchangeFragment","onTouch: INPUT_TYPE == " + SpUtils.getBooleanWithDefault("input_type", false));

            this.otherTextView.setCursorVisible(true);
            if (!SpUtils.getBooleanWithDefault("input_type", false) || (!TextUtils.isEmpty(getLocalInputString()) && getDisplayedLocalText().equals(getLocalInputString()))) {
                this.localTextView.setTextString("");
                this.otherTextView.setTextString("");
                this.otherResultView.setTextString("");
                this.localResultView.setTextString("");
                clearAllInputs();
            }
            if (TextUtils.isEmpty(getLocalInputText())) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            // Touching the other field while the local side is being edited evaluates the local
            // side first, with isSwapping set for onEquals. The equal-pressed flag is set after
            // onEquals returns.
            if (!isEmpty && isExEqRecorded() && this.isLocalInput && this.localState == ExchangeState.INPUT) {
                VLog.d("BBKCalculator/ExchangeFragment", "onTouch:  onEquals  Local ");
                this.isSwapping = true;
                onEquals(true);
                this.isEqualPressedFlag = true;
            }
            refreshInputStyle();
            this.isLocalInput = false;
        }
        VLog.d("BBKCalculator/ExchangeFragment", "onTouch mIsLocalInput = " + this.isLocalInput);
        // Focus is saved as the final step so it records which side ended up active.
        ExchangeUtils.saveIsFocus(this.context, this.isLocalInput);
    }

    private boolean isValidExpression(String text) {
        if (text == null) {
            return false;
        }
        for (char e : text.toCharArray()) {
            // Accepts only digits, ASCII '-', U+2212 minus, '+', and parentheses; any other
            // character rejects the text. An empty string counts as valid.
            if (!StringUtil.isNumber(String.valueOf(e)) && !"-".equals(String.valueOf(e)) && !"\u2212".equals(String.valueOf(e))
                    && !"+".equals(String.valueOf(e)) && !"(".equals(String.valueOf(e)) && !")".equals(String.valueOf(e))) {
                return false;
            }
        }
        return true;
    }

    private void restoreDisplay() {
        // The active side is restored first in both passes; the second pass repeats the same order
        // for the displays.
        if (isLocalInputActive()) {
            restoreLocalCurrent();
            restoreOtherCurrent();
        } else {
            restoreOtherCurrent();
            restoreLocalCurrent();
        }
        VLog.d("BBKCalculator/ExchangeFragment","restoreDisplay mCurrentState " + this.localState);
        VLog.d("BBKCalculator/ExchangeFragment","restoreDisplay mExCurrentState " + this.otherState);
        VLog.d("BBKCalculator/ExchangeFragment", "restoreDisplay: mIsLocalInput " + isLocalInput);
        if (isLocalInputActive()) {
            restoreLocalDisplay();
            restoreOtherDisplay();
        } else {
            restoreOtherDisplay();
            restoreLocalDisplay();
        }
        // If either field already shows text after restoring, the saved preference values are not
        // read again.
        if (!TextUtils.isEmpty(this.localTextView.getTextString()) || !TextUtils.isEmpty(this.otherTextView.getTextString())) {
            restoreInputMode();
            return;
        }
        // Saved input is replayed only once per IS_EXCHANGE_UPDATE cycle, and the flag is set true
        // afterwards. The keys are read crosswise: "other_input" goes into localResultBuffer,
        // "local_result" into localInputBuffer, and "other_result" into otherInputBuffer.
        if (!SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            this.localResultBuffer = SpUtils.getString2("other_input", null);
            this.localInput = SpUtils.getString2("local_input", null);
            this.localInputBuffer = SpUtils.getString2("local_result", null);
            this.otherInputBuffer = SpUtils.getString2("other_result", null);
            this.otherState = ExchangeState.INPUT;
            this.localState = ExchangeState.INPUT;
            boolean isEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
            if (this.isLocalInput) {
                boolean z;
                // Evaluation is forced only when not embedded, the saved local input is a
                // non-numeric expression, and a saved result exists. One value sets all three
                // flags.
                if (!this.embedded && this.localInput != null
                        && !StringUtil.isNumber(this.localInput)
                        && !TextUtils.isEmpty(this.localInputBuffer)) {
                    z = true;
                } else {
                    z = false;
                }
                this.forceEvaluate = z;
                this.forceUp = z;
                this.inputInvalid = z;
                insertProcess(this.localInput);
                insertExchange(exchangeRate);
            } else {
                boolean z2;
                // The replay flags are set only if equals was not recorded, an other-side result
                // exists, and the saved input is not a plain number.
                if (isEqualPressed || TextUtils.isEmpty(this.otherInputBuffer)
                        || StringUtil.isNumber(this.localResultBuffer)) {
                    z2 = false;
                } else {
                    z2 = true;
                }
                this.insertedOther = z2;
                this.isAnimRunning = z2;
                this.isLocalMoved = z2;
                insertOtherProcess(this.localResultBuffer);
                insertOthToExchange(exchangeRate);
            }
            SpUtils.putBoolean("IS_EXCHANGE_UPDATE", true);
        }
        restoreInputMode();
    }

    private void unregisterUpdateReceiver() {
        // Nulled after unregistering so a second call does not unregister the same receiver twice.
        if (this.localeReceiver != null) {
            this.context.unregisterReceiver(this.localeReceiver);
            this.localeReceiver = null;
        }
    }

    private void closeBottomPanelIfOpen() {
        if (this.bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        }
    }

    static boolean isOperator(char c) {
        // Holds the ASCII and Unicode forms of the operators: U+2212 minus, U+00D7 times and
        // U+00F7 divide, next to '/' and '*'.
        return "+\u2212\u00d7\u00f7/*".indexOf(c) != -1;
    }

    private void clearOtherFocusIfNeeded() {
        if (CalculatorUtils.isAccessibilityTouchEnabled(this.context)) {
            this.otherTextView.clearFocus();
        }
    }

    private void updateView() {
        VLog.d("BBKCalculator/ExchangeFragment","upDateView: ");
        String currentLocal = getResources().getConfiguration().locale.getLanguage();
        String oldLocal = SpUtils.getString2("local_language", null);
        clearFocusAll();
        // The currency list is requested again only when the UI language differs from the last
        // saved one. A null saved value also counts as different.
        if (!currentLocal.equalsIgnoreCase(oldLocal)) {
            VLog.d("BBKCalculator/ExchangeFragment","upDateView: oldLocal = " + oldLocal);
            updateRefreshPadding(0);
            requestCurrencyList(getLocalInputText2(), "");
        }
        updateCurrencyLabels();
        loadInput();
        initExView2();
        onLayoutChanged();
    }

    private void updateFromIntent(boolean isNoLoad) {
        VLog.d("BBKCalculator/ExchangeFragment", "updateFromIntent deal");
        if (this.pendingUri != null) {
            String stringNumber;
            this.currencyDao = new CurrencyDatabaseUtils(this.context);
            String uriParamOtherCurrencyCode = getUriParam("otherCurrencyCode");
            String uriParamLocalCurrencyCode = getUriParam("localCurrencyCode");
            String uriParamOtherCountryCode = getUriParam("otherCountryCode");
            String uriParamLocalCountryCode = getUriParam("localCountryCode");
            String uriParamWhereOther = "";
            String uriParamWhereLocal = "";
            // Double quotes in the values are doubled so they stay inside the quoted literal.
            if (TextUtils.isEmpty(uriParamOtherCurrencyCode) || TextUtils.isEmpty(uriParamLocalCurrencyCode)) {
                if (!TextUtils.isEmpty(uriParamOtherCountryCode) && !TextUtils.isEmpty(uriParamLocalCountryCode)) {
                    VLog.d("BBKCalculator/ExchangeFragment", "uriOtherCountryCode:" + uriParamOtherCountryCode + "uriLocalCountryCode:" + uriParamLocalCountryCode);
                    uriParamWhereOther = "code like \"%" + uriParamOtherCountryCode.replace("\"", "\"\"") + "%\"";
                    uriParamWhereLocal = "code like \"%" + uriParamLocalCountryCode.replace("\"", "\"\"") + "%\"";
                }
            } else {
                VLog.d("BBKCalculator/ExchangeFragment", "uriOtherCurrencyCode:" + uriParamOtherCurrencyCode + "uriLocalCurrencyCode:" + uriParamLocalCurrencyCode);
                uriParamWhereOther = "curr=\"" + uriParamOtherCurrencyCode.replace("\"", "\"\"") + "\"";
                uriParamWhereLocal = "curr=\"" + uriParamLocalCurrencyCode.replace("\"", "\"\"") + "\"";
            }
            // Each side is updated only when its row is found, so a missing match keeps the
            // previous currency for that side.
            if (!(TextUtils.isEmpty(uriParamWhereLocal) || TextUtils.isEmpty(uriParamWhereOther))) {
                CurrencyItem localItem = this.currencyDao.queryItem(null, uriParamWhereLocal, null, null);
                if (localItem != null) {
                    this.localCurrencyCode = localItem.getCurrencyCode();
                    this.localCurrencyName = localItem.getCurrencyName();
                    this.localExchange = localItem.getExchange();
                    VLog.d("BBKCalculator/ExchangeFragment", "get param form intent mLocalCurrencyCode:" + this.localCurrencyCode + " mLocalCurrencyName:" + this.localCurrencyName);
                }
                CurrencyItem otherItem = this.currencyDao.queryItem(null, uriParamWhereOther, null, null);
                if (otherItem != null) {
                    this.otherCurrencyCode = otherItem.getCurrencyCode();
                    this.otherCurrencyName = otherItem.getCurrencyName();
                    this.otherExchange = otherItem.getExchange();
                    VLog.d("BBKCalculator/ExchangeFragment", "get param form intent mOtherCurrencyCode:" + this.otherCurrencyCode + " mOtherCurrencyName:" + this.otherCurrencyName);
                }
                stringNumber = getUriParam("otherNumber");
                // A missing or non-numeric otherNumber falls back to 1.
                if (stringNumber == null || !StringUtil.isNumeric(stringNumber)) {
                    stringNumber = "1";
                }
                this.otherTextView.setTextString(stringNumber);
                applyOtherInputText();
                insertOtherProcess(stringNumber);
                ExchangeUtils.saveInputType(this.context, Boolean.TRUE);
            }
        }
        // When isNoLoad is true the pending URI is cleared and no rate request is sent. Otherwise
        // pendingUri is left set.
        if (isNoLoad) {
            this.isKeyboardShown = true;
            this.pendingUri = null;
            return;
        } else {
            requestExchangeRate(this.localCurrencyCode, this.otherCurrencyCode);
            return;
        }
    }

    private void updateOnTouch() {
        this.version = SpUtils.getString2("ver", "");
        VLog.i("BBKCalculator/ExchangeFragment", "updateOntouch: " + isLocalUpdateNeeded());
        // Refreshing the whole currency list takes precedence over a single rate request.
        if (isLocalUpdateNeeded()) {
            requestCurrencyList(getLocalInputText2(), "");
        } else if (this.bottomPanel != null) {
            requestExchangeRate(this.localCurrencyCode, this.otherCurrencyCode);
        }
        hideBottomPanel();
    }

    private void clearOtherFocus() {
        TalkBackUtils.requestFocusIfNotTalkBack(this.otherTextView);
    }

    private void updateRefreshPadding(int paddingTop) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setHeadViewPaddingTop(paddingTop);
            this.refreshLayout.onRefreshFinished();
        }
    }

    private boolean selectAllOther(View v) {
        this.otherTextView.selectAll();
        return false;
    }

    private boolean selectAllLocal(View v) {
        this.localTextView.selectAll();
        return false;
    }

    private void onLocalTextChanged(String text) {
        // The cursor is hidden only when the text goes from non-empty to empty, and never in pad
        // mode.
        if (!this.lastLocalText.isEmpty() && text.isEmpty() && !DeviceUtils.isPadMode()) {
            this.localTextView.setCursorVisible(false);
        }
        this.lastLocalText = text;

        if (!this.isLocalInput) {
            TalkBackUtils.talkBackFlag6 = false;
        }
    }

    private void setLocalErrorState(boolean isError) {
        if (isError) {
            SpUtils.putBoolean("LOC_ERROR_STATE", true);
        } else {
            SpUtils.putBoolean("LOC_ERROR_STATE", false);
        }
    }

    private boolean isPanelActionAvailable() {
        boolean z = false;
        try {
            // The flag value 1 is passed straight to queryIntentActivities. Any exception is
            // logged and treated as the panel being unavailable.
            if (!this.context.getPackageManager().queryIntentActivities(networkSettingsIntent, 1).isEmpty()) {
                z = true;
            }
        } catch (Exception e) {
            VLog.e("BBKCalculator/ExchangeFragment", "validatePanelAction failed! ", e);
            return false;
        }

        return z;
    }

    private void onOtherTextChanged(String text) {
        if (!this.lastOtherText.isEmpty() && text.isEmpty() && !DeviceUtils.isPadMode()) {
            this.otherTextView.setCursorVisible(false);
        }
        this.lastOtherText = text;
        if (this.isLocalInput) {
            TalkBackUtils.talkBackFlag6 = false;
        }
    }

    private float getDragDistance() {
        // Static fields, so the value is shared across fragment instances. It is negative when the
        // input area is wider than the result height.
        return (float) (localResultHeight - inputAreaWidth);
    }

    private static boolean acceptDragEvent(View view, DragEvent event) {
        return true;
    }

    private void setOtherErrorState(boolean isError) {
        if (isError) {
            SpUtils.putBoolean("OTH_ERROR_STATE", true);
        } else {
            SpUtils.putBoolean("OTH_ERROR_STATE", false);
        }
    }

    private void resetFocusState() {
        // Focus is cleared and an update started only when the nested layout's s() returns false.
        if (!this.nestedRefreshLayout.s()) {
            this.localTextView.clearFocus();
            this.otherTextView.clearFocus();
            this.isCursorVisible = false;
            updateOnTouch();
        }
    }

    private void hideBlankOnClick(View v) {
        this.blankView.setVisibility(View.GONE);
        loadExchangeData();
    }

    private void restoreInputMode() {
        if (SpUtils.getBooleanWithDefault("input_type", false)) {
            if (isLocalInputActive()) {
                applyInputStyle();
            } else {
                refreshInputStyle();
            }
        }
    }



    private void hideBlankOnTouch(View v) {
        this.blankView.setVisibility(View.GONE);
        loadExchangeData();
    }
}
