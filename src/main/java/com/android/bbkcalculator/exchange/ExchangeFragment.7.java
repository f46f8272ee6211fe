package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.blank.VBlankView;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import app.currency.CountryDatabaseHelper;
import eval.EvalException;
import app.ui.KeyClassifier;
import java.util.ArrayList;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.TalkBackUtils;

import vivo.util.VLog;

// Currency exchange screen with a local and an other currency input panel.
public class ExchangeFragment extends Fragment implements View.OnTouchListener,
    View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
    Animator.AnimatorListener,
    CalculatorEngine.ResultListener , CalculatorEngine.InputListener,
    InputTextView.AccessibilityEventListener {
    public static String exchangeRate = "";
    public static boolean animating = false;

    private Context context;
    private ViewGroup calculatorContainer;
    private VBlankView blankView;

    private String otherExchange = "";
    private String localExchange = "";
    private String version = "";
    private int otherMode = 0;

    private LayoutInflater inflater = null;
    private boolean isCursorVisible = true;
    private boolean isKeyboardShown = false;
    private boolean blankShown = false;
    private boolean isAnimRunning = false;
    private boolean isResultAnimating = false;
    private boolean isDeleteMode = false;

    private ValueAnimator localExpandAnimator;
    private ValueAnimator localCollapseAnimator;
    private ValueAnimator localMoveAnimator;
    private ValueAnimator localFadeAnimator;
    private ValueAnimator localResultAnimator;

    private ValueAnimator otherFadeAnimator;
    private ValueAnimator otherMoveAnimator;
    private ValueAnimator otherExpandAnimator;
    private ValueAnimator otherCollapseAnimator;

    private ValueAnimator otherInputFadeOut;
    private ValueAnimator otherResultEqAnim ;

    private View rootView = null;
    private float localFontSizeScale = 0.0F;
    private float localResultEndX = 0.0F;
    private int currentMode;
    private boolean isLocalMoved = false;
    private boolean isOtherMoved = false;

    private boolean isLocalInput;
    private String localInput;
    private String localResultBuffer;
    private ExchangeState localState;
    private ExchangeState otherState;
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private InputTextView localInputView;
    private TextView localUnitView;
    private InputTextView otherInputView;

    private boolean mOthResultVisible;
    private CalculatorOthResult otherResultView;
    private CalculatorLocResult localResultView;

    private String unprocessedChars = null;
    private String[] localResults;
    private boolean exchangeError;
    private String computedExchange;

    private ButtonGroupLayout buttonGroup;
    private boolean errorShown;
    private boolean isLocalAnimating;
    private boolean inputLocked;
    private boolean inputInvalid = false;
    private boolean isEqualPressedFlag = false;
    boolean isOtherResultDirty;
    boolean evaluationPending;

    private boolean insertedOther = false;
    private boolean forceEvaluate = false;

    private boolean embedded;
    private boolean hidden = false;
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
    private String errorText;
    private SQLiteDatabase database;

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

    /**
     * This stops the pull-to-refresh indicator when the layout exists and always makes the cursor
     * visible again.
     */
    public void endRefresh() {
        if (nestedRefreshLayout != null) {
            nestedRefreshLayout.G(false);
        }
        isCursorVisible = true;
    }

    /**
     * This value is stored in isResultAnimating, which restoreOtherDisplay also sets before
     * inserting from the rate.
     */
    public void setOtherUpdatePending(boolean updatePending) {
        isResultAnimating = updatePending;
    }

    /**
     * This value is stored in isDeleteMode, which restoreLocalDisplay also sets before inserting
     * from the rate.
     */
    public void setLocalUpdatePending(boolean updatePending) {
        isDeleteMode = updatePending;
    }

    public void setOtherResultShown(boolean show) {
        isOtherMoved = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        calculatorContainer = container;
        rootView = inflater.inflate(R.layout.exchange_calculator, container, false);
        Configuration configuration = context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        // In landscape on large-density screens, the guideline is moved to 52% to give the panels
        // a different split.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                CalculatorUtils.isLargeDensity(context)) {
            Guideline guideline = rootView.findViewById(R.id.guideline);
            guideline.setGuidelinePercent(0.52f);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "onCreateView:  ");
        KeyClassifier.setRootView(rootView);
        // currentMode holds the display width minus the start/end padding on both sides. For
        // example, a width of 1080 with a dimen of 24 gives 1032.
        currentMode = z().getWindowManager().getDefaultDisplay().getWidth() - 2 * (int) a0().getDimension(R.dimen.calculator_recycler_view_start_top_andbom);
        // The locale separators are refreshed on each view creation, so a locale change is picked
        // up before the views format any numbers.
        CalculatorUtils.localDot = CalculatorUtils.computeDecimalSeparator();
        CalculatorUtils.localComma = CalculatorUtils.computeGroupSeparator();
        initViews();
        boolean isFirst = SpUtils.getBooleanWithDefault("is_first", true);
        // On the first launch (is_first still true), the state is not restored.
        if (!isFirst) {
            initState();
        }
        return rootView;
    }

    /**
     * The other input shows the error string only while errorShown is set. In both cases the other
     * result view is hidden.
     */
    public void updateOtherErrorText() {
        if (errorShown) {
            otherInputView.setText(context.getResources().getString(2131755223));
        } else {
            otherInputView.setTextString("");
        }
        otherResultView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.d("BBKCalculator/ExchangeFragment", "onDestroy: ");
        KeyClassifier.setRootView(null);
        // The static KeyClassifier root view is cleared on destroy so it does not hold the
        // destroyed view hierarchy.
        buttonClickListener = null;
    }

    /**
     * Returns "" when either rate is empty and leaves computedExchange and exchangeError as they
     * were. For example, other "7" and local "2" are evaluated as "7÷2".
     */
    String computeExchange(String other, String local) {
        VLog.d("BBKCalculator/ExchangeFragment", "onExChange otherexchanger == " + other + " localexchagne ===" + local);
        if (TextUtils.isEmpty(other)) {
            return "";
        }
        if (TextUtils.isEmpty(local)) {
            return "";
        }
        String expression = other + "÷" + local;
        try {
            computedExchange = evaluateEx(expression);
        } catch (EvalException e) {
            exchangeError = true;
            computedExchange = errorText;
        }
        // exchangeError is cleared only when the evaluator hands back the expression text
        // unchanged.
        if (expression.equals(computedExchange)) {
            exchangeError = false;
        }
        return computedExchange;
    }

    /**
     * The rate is computed first because both insert paths read exchangeRate. Inserting is skipped
     * while either panel is in ERROR, but the data is still saved, with "1" as the default input
     * paired with the new rate.
     */
    public void queryExchange() {
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange: mOtherExchange  == " + otherExchange + "  mLocalExchange == " + localExchange);
        updateFromIntent(isKeyboardShown);
        localResults = new String[]{"exchange"};
        exchangeRate = computeExchange(otherExchange, localExchange);
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange   mLocalInput === " + localInput);
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange   mOtherInput === " + localResultBuffer);
        if (localState != ExchangeState.ERROR && otherState != ExchangeState.ERROR) {
            // The preference input_type, together with local input being active, picks the
            // direction: the local value drives the other panel, or the other value drives the
            // local one.
            if (SpUtils.getBooleanWithDefault("input_type", false) && isLocalInputActive()) {
                otherResultView.prepareOtherResult();
                insertedOther = true;
                insertExchange(exchangeRate);
            } else {
                localResultView.prepareLocalResult();
                forceEvaluate = true;
                insertOthToExchange(exchangeRate);
            }
        }
        hideBottomPanel();
        saveExchangeData();
        ExchangeUtils.saveExchange(context, exchangeRate, localExchange, otherExchange);
        ExchangeUtils.saveDefaultInput(context,"1", "" + exchangeRate);
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange  mExchange === " + exchangeRate);
    }

    public void animateOtherInputDown(String othResultText, boolean updateMemory) {
        VLog.d("BBKCalculator/ExchangeFragment", "setExOthInputDown:  isOthUping " + isLocalMoved);
        // This animates only when asked to and when the other input is currently up. isLocalMoved
        // is cleared in every case except the early return below.
        boolean withAnim = updateMemory && isLocalMoved;
        if (withAnim) {
            // animating is set before the check, so it stays true even when the animation is
            // skipped because CalculatorFragment.animationPlaying is set. The return also skips
            // the state flag updates at the end.
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
            // Animators are built once and reused, with this fragment as both listener and update
            // listener. The callbacks must therefore tell which animator fired by comparing
            // references.
            if (otherCollapseAnimator == null) {
                otherCollapseAnimator = ValueAnimator.ofFloat(1f, 0f);
                otherCollapseAnimator.setDuration(300);
                otherCollapseAnimator.addListener(this);
                otherCollapseAnimator.addUpdateListener(this);
            }
            otherCollapseAnimator.start();

            if (otherFadeAnimator == null) {
                otherFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
                otherFadeAnimator.setDuration(300);
                otherFadeAnimator.addListener(this);
                otherFadeAnimator.addUpdateListener(this);
            }
            otherFadeAnimator.start();
        }
        isLocalMoved = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void restoreLocalCurrent() {
        // The state is saved as an enum ordinal and indexed back through values(). Reordering or
        // removing ExchangeState constants would therefore restore the wrong state, or throw for
        // an ordinal out of range.
        setState(ExchangeState.values()[SpUtils.getInt2("Exchange_display_loc_state", ExchangeState.INPUT.ordinal())]);
        evaluationPending = localState == ExchangeState.ERROR;
        CharSequence unprocessed = SpUtils.getString2("Exchange_unprocessed_chars", null);
        if (unprocessed != null) {
            unprocessedChars = unprocessed.toString();
        }
        // The calculator's saved input is restored only when the panel was not showing a RESULT. A
        // RESULT is rebuilt from local_result in restoreLocalDisplay instead.
        if (localState != ExchangeState.RESULT) {
            localCalculator.restoreLocalInstanceState();
        }
    }

    public void refreshInputStyle() {
        otherInputView.setTextColor(getActiveTextColor());
        otherInputView.setFocusableInTouchMode(true);
        otherInputView.setCursorVisible(true);
        localInputView.setTextColor(getActiveTextColor());
        if (TalkBackUtils.isTalkBackEnabled()) {
            otherInputView.setFocusable(true);
            otherInputView.requestFocus();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VLog.d("BBKCalculator/ExchangeFragment", "onDetach: ");
    }

    public void restoreLocalDisplay() {
        ExchangeState state = localState;
        // In a result state, both calculators are cleared and both states reset to INPUT before
        // the saved result is inserted as fresh input. The result then starts as an editable
        // number.
        if (state == ExchangeState.RESULT || state == ExchangeState.INIT_FOR_RESULT) {
            otherCalculator.clearOtherInput();
            localCalculator.clearLocalInput();
            localState = otherState = ExchangeState.INPUT;
            insertProcess(SpUtils.getString2("local_result", null));
        } else if (isLocalInput) {
            redisplayLocFormula(localInputView);
        }
        state = localState;
        if (state == ExchangeState.INPUT) {
            localResultView.setLocalMode(1, this);
        } else {
            setState(normalizeState(state));
            localResultView.setLocalMode(2, this);
        }
        // If the other panel is empty after a rate update (IS_EXCHANGE_UPDATE), it is filled from
        // the current rate.
        if (TextUtils.isEmpty(otherInputView.getTextString()) && SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            insertedOther = true;
            isDeleteMode = true;
            insertExchange(exchangeRate);
        }
        if (isLocalInput && !TextUtils.isEmpty(localInputView.getText())) {
            onInputEdited(localInputView);
        }
    }

    public void animateOtherInputUp(String str, boolean updateMemory) {
        VLog.d("BBKCalculator/ExchangeFragment", "setOtherInputUp:  ");
        // The expand runs when the input is not yet up, or when an animation is still running, so
        // an interrupted collapse can be reversed.
        boolean withAnim = updateMemory && (!isLocalMoved || isAnimRunning);
        if (withAnim) {
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
            if (otherExpandAnimator == null) {
                otherExpandAnimator = ValueAnimator.ofFloat(0f, 1f);
                otherExpandAnimator.setDuration(300);
                otherExpandAnimator.addListener(this);
                otherExpandAnimator.addUpdateListener(this);
            }
            otherExpandAnimator.start();

            if (otherMoveAnimator == null) {
                otherMoveAnimator = ValueAnimator.ofFloat(0f, 1f);
                otherMoveAnimator.setDuration(300);
                otherMoveAnimator.addListener(this);
                otherMoveAnimator.addUpdateListener(this);
            }
            otherMoveAnimator.start();
        }
        isLocalMoved = true;
        isOtherMoved = false;
    }

    public void restoreOtherCurrent() {
        VLog.d("BBKCalculator/ExchangeFragment", "initOthData: ");
        setExState(ExchangeState.values()[SpUtils.getInt2("Exchange_display_oth_state", ExchangeState.INPUT.ordinal())]);
        isOtherResultDirty = otherState == ExchangeState.ERROR;
        CharSequence unprocessed = SpUtils.getString2("Exchange_unprocessed_chars", null);
        if (unprocessed != null) {
            unprocessedChars = unprocessed.toString();
        }
        if (otherState != ExchangeState.RESULT) {
            VLog.d("BBKCalculator/ExchangeFragment", "initOthData: InstanceStateOth ");
            otherCalculator.restoreOtherInstanceState();
        }
    }

    /**
     * The method is synchronized so that concurrent callers do not race on the shared database
     * field. The field is replaced with the helper's writable database on every call.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return database = CountryDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public void setOtherResultText(String str, boolean isShowAnim) {
        VLog.d("BBKCalculator/ExchangeFragment",
                "setOtherResultText str:" + str + " ,flag:" + isShowAnim);
        // The result animation needs the input to be up, no result shown yet, and a non-empty
        // text.
        boolean withAnim = isShowAnim && isLocalMoved
                && !isOtherMoved && !TextUtils.isEmpty(str);
        if (withAnim) {
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
            if (otherInputFadeOut == null) {
                otherInputFadeOut = ValueAnimator.ofFloat(0f, 1f);
                otherInputFadeOut.setDuration(300);
                otherInputFadeOut.addListener(this);
                otherInputFadeOut.addUpdateListener(this);
            }
            otherInputFadeOut.start();

            if (otherResultEqAnim == null) {
                otherResultEqAnim = ValueAnimator.ofFloat(0f, 1f);
                otherResultEqAnim.setDuration(300);
                otherResultEqAnim.addListener(this);
                otherResultEqAnim.addUpdateListener(this);
            }
            otherResultEqAnim.start();
        }
        isOtherMoved = true;
        isLocalMoved = false;
        // A null or empty text falls back to applyOtherInputText. A non-empty text with no
        // animation is written straight into the input unless a fragment animation is playing.
        if (str == null || "".equals(str)) {
            applyOtherInputText();
        }
        if (!isShowAnim && !"".equals(str)) {
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            otherInputView.setTextString(str);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        VLog.d("BBKCalculator/ExchangeFragment", "onHiddenChanged:  hidden == " + hidden);
        // Only in the non-normal layout: on show, the up flags are reread and focus is given to
        // the active input in pad mode. On hide, flags and data are saved and panels refreshed.
        if (!Calculator.isNormalLayout ) {
            if (!hidden) {
                isLocalAnimating = SpUtils.getBooleanWithDefault("LOCAL_UP", false);
                inputLocked = SpUtils.getBooleanWithDefault("OTHER_UP", false);
                if (DeviceUtils.isPadMode()) {
                    if (isLocalInput) {
                        this.localInputView.requestFocus();
                    } else {
                        this.otherInputView.requestFocus();
                    }
                }
            } else {
                // The up flags are not saved in multi-window or freeform windows.
                if (!Calculator.sInMultiWindow && !CalculatorUtils.isFreeformWindow) {
                    ExchangeUtils.saveUpFlags(context, inputInvalid, isLocalMoved);
                }
                saveExchangeData();
                // The input type is reset to false only when both inputs are empty, so the next
                // query uses the other-to-local path.
                if(otherInputView != null && TextUtils.isEmpty(otherInputView.getTextString()) &&
                        localInputView != null && TextUtils.isEmpty(localInputView.getTextString())
                ){
                    ExchangeUtils.saveInputType(context, Boolean.FALSE);
                }
                refreshPanels();
                if (isLocalInput) {
                    setLocalErrorState(errorShown);
                } else {
                    setOtherErrorState(mOthResultVisible);
                }
            }
        }
        // A shown blank view is refreshed whenever the fragment becomes visible, in either layout.
        if (!hidden && blankShown && blankView != null) {
            blankView.a0();
        }
    }

    /**
     * Each animator is cancelled and then nulled, so the next animation builds a fresh one instead
     * of restarting a cancelled instance.
     */
    public void cancelLocalAnimators() {
        ValueAnimator animator = localExpandAnimator;
        if (animator != null) {
            animator.cancel();
            localExpandAnimator = null;
        }
        ValueAnimator animator1 = localCollapseAnimator;
        if (animator1 != null) {
            animator1.cancel();
            localCollapseAnimator = null;
        }
        ValueAnimator animator2 = localMoveAnimator;
        if (animator2 != null) {
            animator2.cancel();
            localMoveAnimator = null;
        }
        ValueAnimator animator3 = localFadeAnimator;
        if (animator3 != null) {
            animator3.cancel();
            localFadeAnimator = null;
        }
        ValueAnimator animator4 = localResultAnimator;
        if (animator4 != null) {
            animator4.cancel();
            localResultAnimator = null;
        }
    }

    public void restoreOtherDisplay() {
        ExchangeState state = otherState;
        if (state == ExchangeState.RESULT || state == ExchangeState.INIT_FOR_RESULT) {
            otherCalculator.clearOtherInput();
            localCalculator.clearLocalInput();
            localState = otherState = ExchangeState.INPUT;
            insertOtherProcess(SpUtils.getString2("other_result", null));
        } else if (!isLocalInput) {
            redisplayOthFormula(otherInputView);
        }
        state = otherState;
        if (state == ExchangeState.INPUT) {
            otherResultView.setOtherMode(1, this);
        } else {
            setExState(normalizeState(state));
            otherResultView.setOtherMode(2, this);
        }
        // If the local panel is empty after a rate update, it is filled from the current rate
        // through the other-to-local path.
        if (TextUtils.isEmpty(localInputView.getTextString()) && SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            forceEvaluate = true;
            isResultAnimating = true;
            insertOthToExchange(exchangeRate);
        }
        if (!isLocalInput && !TextUtils.isEmpty(otherInputView.getText())) {
            onInputTextChanged(otherInputView);
        }
    }

    public void setStatusText(String str) {
        if (localUnitView != null) {
            localUnitView.setText(str);
            localUnitView.setVisibility(View.VISIBLE);
        }
    }

    public void initState() {
        setErrorGone();
        version = SpUtils.getString2("ver", "");
        embedded = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        cacheMargins();
        // In embedded mode the currency list is always requested. Otherwise a stored version means
        // cached data is shown, and an empty version triggers a request.
        if (BBKCalculatorApplication.isSupportEmbedded()) {
            updateRefreshPadding(0);
            restoreInputMode();
            requestCurrencyList(getLocalInputText2(), "");
        } else {
            if (!TextUtils.isEmpty(version)) {
                setResultVisible(true);
                updateView();
            } else {
                setErrorGone();
                updateRefreshPadding(0);
                requestCurrencyList(getLocalInputText2(), "");
            }

        }
    }

    public void insertClipLocalProcess(String text) {
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess  ==  " + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int selectionStart = localInputView.getSelectionStart();
        int selectionEnd = localInputView.getSelectionEnd();
        // Both paste handlers share one flow. A non-empty selection resets the state and skips the
        // decimal-point check. Otherwise, unless the panel shows a RESULT, the pasted text is
        // checked against the number around the cursor. Every character is mapped to a key before
        // any is fed in, so a paste either goes in whole or not at all.
        SpannableStringBuilder builder = localCalculator.getLocalExpression(0L).toLocalText(context);
        if (selectionStart != selectionEnd) {
            resetLocalState();
            resetState();
        } else if (localState != ExchangeState.RESULT && builder != null) {
            String current = builder.toString();
            if (!TextUtils.isEmpty(current)) {
                boolean contains = text.contains(".");
                // The cursor can lie outside the formula text, so it is clamped into [0, length]
                // before substring is used.
                if (selectionStart > current.length()) {
                    selectionStart = current.length();
                } else if (selectionStart < 0) {
                    selectionStart = 0;
                }
                String before = current.substring(0, selectionStart);
                String after = current.substring(selectionStart);
                // Narrow the text after the cursor to the number next to it
                if (!StringUtil.isNumeric(after)) {
                    int next;
                    for (int index = selectionStart; index < current.length(); index = next) {
                        next = index + 1;
                        if (!StringUtil.isNumeric(current.substring(index, next)) && !",".equals(current.substring(index, next))) {
                            break;
                        }
                        after = current.substring(selectionStart, index);
                    }
                }
                // Narrow the text before the cursor to the number next to it
                if (!StringUtil.isNumeric(before)) {
                    for (int index = selectionStart; index > 0; index--) {
                        int previous = index - 1;
                        if (!StringUtil.isNumeric(current.substring(previous, index)) && !",".equals(current.substring(previous, index))) {
                            break;
                        }
                        before = current.substring(previous, selectionStart);
                    }
                }
                VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess:    startString end  = " + after);
                VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess:    endString start  = " + before);
                // Pasting text with a "." is refused when the whole formula, or the number on
                // either side of the cursor, already holds a "." and is numeric. This keeps one
                // number from getting two decimal points.
                if (contains && (StringUtil.isNumeric(current) && current.contains(".") || StringUtil.isNumeric(after) && after.contains(".")
                        || StringUtil.isNumeric(before) && before.contains("."))) {
                    VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess contains(.)  invalid return");
                    CalculatorUtils.showToast(context, 2131755264);
                    return;
                }
            }
        } else {
            resetLocalState();
        }
        ArrayList<Integer> keys = new ArrayList<>();
        // Commas are dropped before key mapping, so pasted grouping like "1,234" is typed as 1234.
        // KeyClassifier is not asked to map a comma.
        String digits = text.replaceAll(",", "");
        int next;
        for (int index = 0; index < digits.length(); index = next) {
            next = index + 1;
            String character = digits.substring(index, next);
            int key = KeyClassifier.classify(context, character);
            // A single character with no key (-1) shows the toast and aborts the paste. No key has
            // been fed in at this point, so the input is left as it was.
            if (-1 == key) {
                CalculatorUtils.showToast(context, 2131755264);
                return;
            }
            keys.add(key);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess  start: ");
        // Any running evaluation on either panel is cancelled, and the error flag is cleared,
        // before keys are fed in. Otherwise a pending result could overwrite the pasted input.
        cancelIfEvaluating(false);
        cancelIfEvaluatingEx(false);
        checkErrorReset();
        errorShown = false;
        for (Integer key : keys) {
            onInputLocal(key, true);
            // The formula is redrawn after each key, not once at the end, so each key sees the
            // text as it is after the key before it.
            redisplayLocFormula(localInputView);
        }
        onInputEdited(localInputView);
        // A formula that is no longer a plain number moves the local input up, the same way as
        // typing an operator.
        if (!StringUtil.isNumeric(localInputView.getTextString())) {
            setLocalInputUp(localInputView.getTextString(), true);
        }
        // The other panel is recomputed from the current exchangeRate after every successful
        // paste.
        insertExchange(exchangeRate);
    }

    public void insertClipOtherProcess(String text) {
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess  ==  " + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int selectionStart = otherInputView.getSelectionStart();
        int selectionEnd = otherInputView.getSelectionEnd();
        // This mirrors insertClipLocalProcess for the other panel. It uses otherState,
        // onInputOther and insertOthToExchange, and it clears mOthResultVisible instead of
        // errorShown.
        SpannableStringBuilder builder = otherCalculator.getOtherExpression(0L).toOtherText(context);
        if (selectionStart != selectionEnd) {
            resetLocalState();
            resetState();
        } else if (otherState != ExchangeState.RESULT && builder != null) {
            String current = builder.toString();
            if (!TextUtils.isEmpty(current)) {
                boolean contains = text.contains(".");
                if (selectionStart > current.length()) {
                    selectionStart = current.length();
                } else if (selectionStart < 0) {
                    selectionStart = 0;
                }
                String before = current.substring(0, selectionStart);
                String after = current.substring(selectionStart);
                // Narrow the text after the cursor to the number next to it
                if (!StringUtil.isNumeric(after)) {
                    int next;
                    for (int index = selectionStart; index < current.length(); index = next) {
                        next = index + 1;
                        if (!StringUtil.isNumeric(current.substring(index, next)) && !",".equals(current.substring(index, next))) {
                            break;
                        }
                        after = current.substring(selectionStart, index);
                    }
                }
                // Narrow the text before the cursor to the number next to it
                if (!StringUtil.isNumeric(before)) {
                    for (int index = selectionStart; index > 0; index--) {
                        int previous = index - 1;
                        if (!StringUtil.isNumeric(current.substring(previous, index)) && !",".equals(current.substring(previous, index))) {
                            break;
                        }
                        before = current.substring(previous, selectionStart);
                    }
                }
                VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess:    startString end  = " + after);
                VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess:    endString start  = " + before);
                if (contains && (StringUtil.isNumeric(current) && current.contains(".") || StringUtil.isNumeric(after) && after.contains(".")
                        || StringUtil.isNumeric(before) && before.contains("."))) {
                    VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess contains(.)  invalid return");
                    CalculatorUtils.showToast(context, 2131755264);
                    return;
                }
            }
        } else {
            resetLocalState();
        }
        ArrayList<Integer> keys = new ArrayList<>();
        String digits = text.replaceAll(",", "");
        int next;
        for (int index = 0; index < digits.length(); index = next) {
            next = index + 1;
            String character = digits.substring(index, next);
            int key = KeyClassifier.classify(context, character);
            if (-1 == key) {
                CalculatorUtils.showToast(context, 2131755264);
                return;
            }
            keys.add(key);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess  start: ");
        cancelIfEvaluating(false);
        cancelIfEvaluatingEx(false);
        checkErrorReset();
        mOthResultVisible = false;
        for (Integer key : keys) {
            onInputOther(key, true);
            redisplayOthFormula(otherInputView);
        }
        onInputTextChanged(otherInputView);
        if (!StringUtil.isNumeric(otherInputView.getTextString())) {
            animateOtherInputUp(otherInputView.getTextString(), true);
        }
        insertOthToExchange(exchangeRate);
    }
}
