/*
 * Runs a two-field currency converter: the user types an amount or an arithmetic expression into
 * the local or the other currency field, and a CalculatorEngine for that side evaluates it. The
 * converted amount is then built in the opposite side's engine as key presses: the rate with a
 * multiply key for the local side, or with a divide key for the other side, plus the typed input.
 * Each side has its own ExchangeState, which engine callbacks move through INPUT, EVALUATE,
 * ANIMATE, RESULT and ERROR. Volley requests fetch the currency list and then the rates, write
 * them to the country database in transactions and keep copies through SpUtils; the rate is the
 * other rate divided by the local rate. Paired 300 ms ValueAnimators raise and lower inputs and
 * swap results into them, using sizes cached in static fields, and state is saved on pause or hide
 * and rebuilt key by key in onActivityCreated.
 */
package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;
import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.keybord.ColorNumberExText;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.dividerline.VDivider;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import app.currency.CurrencyDatabaseUtils;
import java.util.ArrayList;
import java.util.List;
import app.util.ReflectUtils;
import app.util.TalkBackUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import analytics.VcdUtils;
import vivo.util.VLog;
import android.graphics.Paint;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import app.util.CalculatorUtils;
import util.DisplayUtils;
import app.util.IconUtils;
import app.util.StringUtil;
import app.util.TypefaceUtils;
import refresh.ScrollCallback;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.widget.EditText;
import com.torviria.widget.blank.VBlankTextView;
import java.text.NumberFormat;
import java.util.Locale;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.IntentFilter;
import com.android.bbkcalculator.entry.AreaBean;
import com.android.bbkcalculator.entry.CurrencyEntry;
import com.android.bbkcalculator.keybord.KeyButton;
import com.android.bbkcalculator.keybord.TndText;
import com.android.bbkcalculator.entry.ExchangeEntry;
import com.android.bbkcalculator.helper.CountryProvide;
import app.currency.CountryDatabaseHelper;
import app.net.GsonRequest;
import app.net.NetUtils;
import app.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import app.util.FfpmReporter;
import java.util.Iterator;
import org.json.JSONObject;
import android.view.DragEvent;
import app.currency.CurrencyItem;
import app.util.LogUtils;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.Configuration;
import androidx.constraintlayout.widget.Guideline;
import com.android.bbkcalculator.Calculator;
import android.content.ClipData;
import com.android.bbkcalculator.exchangelist.CountryList;
import expr.AnimationState;
import expr.EvalException;

/**
 * One object receives every touch, click, animator and engine callback. Each callback tells its
 * sources apart by view id or by animator instance, so a new animator must be compared by identity
 * in onAnimationStart, onAnimationUpdate and onAnimationEnd. Otherwise it falls through every
 * branch and only toggles CalculatorFragment.animationPlaying.
 */
public class ExchangeFragment
        extends Fragment
        implements View.OnTouchListener,
        View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener,
        CalculatorEngine.ResultListener,
        CalculatorEngine.InputListener,
        InputTextView.AccessibilityEventListener {

    /**
     * Display state of one side; localState and otherState each hold one. saveLocalState and
     * saveOtherState store ordinal() values, and restoreLocalCurrent and restoreOtherCurrent read
     * them back through values()[...]. Reordering or inserting constants therefore changes the
     * meaning of states already saved on the device.
     */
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

    // Reloads the currency list when the broadcast arrives.
    private class ExchangeReceiver extends BroadcastReceiver {
        /**
         * Registered for LOCALE_CHANGED in registerLocaleReceiver. After a language switch the
         * currency names must be fetched again, so the list is requested with the tag from
         * getLanguage and an empty second argument. On success that request chains into the rate
         * request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d("BBKCalculator/ExchangeFragment", "onReceive: ");
            requestCurrencyList(getLanguage(), "");
            // Set on every received broadcast, not when the receiver is registered.
            isReceiverRegistered = true;
        }
    }

    /**
     * Rate string produced by computeExchange as other rate ÷ local rate. It is empty when either
     * per-currency rate is empty, and it is the error text when evaluation throws. Being public
     * and static, one value is shared by every instance and by any class that reads it.
     */
    public static String exchangeRate = "";
        /**
         * The static layout values from here down are written by updateTextSizes and cacheMargins
         * and read by the animator callbacks. Because they are static, the instance that measured
         * last sets them for every instance.
         */
        public static float locInputBottom;
    public static float inputTextSize;
    public static float othMaxTextSize;
    public static float localInputBaseHeight;
    public static float othInputBaseTopMargin;
    public static float othResultTopMargin;
    public static float locResultTopMargin;
    /**
     * Reference text size from the exchange_input_ref_text_size dimen; the local input scales
     * toward it while it is raised.
     */
    private static float inputRefTextSize;
    private static float othInputTopMargin;
    /**
     * Start line of the result views in the fade animators. Nothing in this class assigns it, so
     * it keeps the default 0 unless set elsewhere.
     */
    private static float inputTargetY;
    private static float inputTextHeight;
    private static float otherResultTextSize;
    private static float localResultTextSize;
    private static int localResultHeight;
    private static int otherResultHeight;
    /**
     * Despite its name, updateTextSizes stores the local input view's layout height here.
     * getDragDistance and the offset formulas use it as that height.
     */
    private static int inputAreaWidth;
    /**
     * The exchange_result_area_gap dimen in pixels, truncated to int. It is the gap between a
     * raised input and the text below it.
     */
    private static int areaHeight;
    /**
     * Holds the other input view's layout height, set in updateTextSizes. The other-side scale
     * formulas divide it by othMaxTextSize.
     */
    private static int localInputMinHeight;
    /**
     * Settings panel intent pinned to the settings package. isPanelActionAvailable checks that it
     * resolves before openNetworkSettings launches it; otherwise a standard platform settings
     * action is used.
     */
    private static final Intent networkSettingsIntent = new Intent("com.vivo.settings.panel.action.NETWORK")
            .setPackage("com.android.settings");
    /**
     * Set true whenever an input or result animation is requested. The key listener clears it
     * before handling each key. It is public and static, so other classes can read it.
     */
    public static boolean animating = false;
    private RefreshLinearLayout refreshLayout;
    private String localCurrencyCode;
    private boolean isLocalInput;
    private String otherCurrencyCode;
    private String localCurrencyName;
    /**
     * True once the local side shows an error. onFailed reads it to decide whether the local
     * result stays visible, and it is saved as LOC_ERROR_STATE on pause or hide while the local
     * side is active.
     */
    private boolean errorShown;
    private String otherCurrencyName;
    private ValueAnimator localExpandAnimator;
    /**
     * Other-side counterpart of errorShown. It is saved as OTH_ERROR_STATE, and clearLocalResult
     * reads it to decide whether the local input shows the error string.
     */
    private boolean mOthResultVisible;
    private String localCountryCode;
    private ValueAnimator othExpandAnimator;
    private String otherCountryCode;
    private ValueAnimator locInputDownAnimator;
    /**
     * Loaded from the saved "local_result" text in restoreDisplay; restoreLocalDisplay re-enters
     * the same saved string.
     */
    private String localInputBuffer;
    private ValueAnimator otherCollapseAnimator;
    private String otherInputBuffer;
    private ValueAnimator localResultFadeIn;
    private TextView localCountryText;
    private ValueAnimator otherMoveAnimator;
    private String otherCountryText;
    private ValueAnimator localFadeAnimator;
    private ValueAnimator otherFadeAnimator;
    private ValueAnimator locResultAnimator;
    private ValueAnimator inputEvalAnimAlt;
    private ValueAnimator inputSizeAnim;
    private ValueAnimator inputEvalAnim;
    private ViewGroup containerView;
    private ValueAnimator otherResultEqAnim;
    private ValueAnimator mOthUpAnimator;
    private ValueAnimator inputResultDownAnim;
    /**
     * Recreated on each network response and URI lookup, then used for row builds, updates,
     * inserts and queries.
     */
    private CurrencyDatabaseUtils currencyDao;
    private ValueAnimator mOthAlphaAnimator;
    private ClipboardManager clipboardManager;
    private boolean hasClipboardText;
    private Intent pendingIntent;
    private Context context;
    private VDivider divider;
    private CalculatorEngine localCalculator;
    private CalculatorEngine othCalculator;
    private SQLiteDatabase sqLiteDatabase;
    private int animationDuration;
    private VBlankView blankView;
    private ButtonGroupLayout buttonGroup;
    private ColorNumberExText localCodeText;
    /**
     * True when the restored local state was ERROR; the next onEvaluated clears it.
     */
    boolean evaluationPending;
    private ImageView localFlagView;
    /**
     * True when the restored other state was ERROR.
     */
    boolean isOtherResultDirty;
    private ImageView otherFlagView;
    private ColorNumberExText otherCodeText;
    private InputTextView localInputView;
        private CalculatorLocResult localResultView;
            private boolean localResultShown;
        private boolean otherResultShown;
    private TextView localUnitView;
    private View lastClickedView;
    private TextView otherUnitView;
    /**
     * Local side state. It usually changes through setState, but restoreDisplay,
     * restoreLocalDisplay, restoreOtherDisplay and saveLocalState assign it directly, which skips
     * setState's result-mode and focus side effects.
     */
    private ExchangeState localState;
    private TextView localNameView;
    private boolean isTalkBackOpen;
    /**
     * Other side state, changed through setExState except in the same restore paths that assign
     * localState directly.
     */
    private ExchangeState otherState;
    private TextView otherNameView;
    private String currentCurrency;
    private ConstraintLayout localPanelLayout;
    private String currentUnit;
    private ConstraintLayout otherPanelLayout;
    private String[] localResults;
    private RelativeLayout bottomLayout;
    private String[] currencyArgs;
    private boolean isWatchConnected = false;
    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout = null;
    private String localDisplayText = "";
    private String rateDescription = "";
    private String otherDisplayText = "";
    private int inputMode = 0;
    private LayoutInflater inflater = null;
    private ExchangeReceiver exchangeReceiver = null;
    /**
     * Instance used for pinyin lookup and for some save calls; other places call ExchangeUtils
     * statically.
     */
    private ExchangeUtils exchangeCache = new ExchangeUtils();
    private boolean isRefreshing = false;
    private boolean isNetworkAvailable = false;
    private boolean isFirstLoad = true;
    /**
     * Starts as an empty list and is not read in this class.
     */
    private List exchangeHistory = new ArrayList<>();
    private String lastLocalInput = "";
    private String lastOtherInput = "";
        private Uri pendingUri = null;
    private boolean isKeyboardShown = false;
    private boolean isLandscape = false;
    private boolean isResultAnimating = false;
    private boolean isAnimRunning = false;
    private boolean animationEnabled = true;
    private boolean isSwapping = false;
    private boolean isHalted = false;
    private View rootView = null;
    private int animationCount = 0;
    private AnimationState animationState = new AnimationState();
    /**
     * Memory callbacks are accepted but do nothing beyond one log line.
     */
    private final CalculatorEngine.MemoryListener memoryListener = new CalculatorEngine.MemoryListener() {
        @Override
        public void onError(int value, int clearAllInputs, int showResult, String s) {

        }

        @Override
        public void onClearAllTextView() {
            VLog.d("BBKCalculator/ExchangeFragment", "onMemoryStateChanged: ");
        }
    };
        private boolean isAnimationStarting = false;
    private float inputTextOffsetX = 0.0f;
    private float inputTextOffsetY = 0.0f;
    private float localResultStartY = 0.0f;
    private float otherInputDeltaY = 0.0f;
    private float inputResultOffsetX = 0.0f;
    private float localInputStartX = 0.0f;
    private float inputResultOffsetY = 0.0f;
    private float localResultStartX = 0.0f;
    private float otherResultStartX = 0.0f;
    private float localInputEndY = 0.0f;
    private float otherInputEndY = 0.0f;
    private float lastTouchX = 0.0f;
    private float otherResultEndY = 0.0f;
    private float localFontSizeScale = 0.0f;
    private float otherInputEndX = 0.0f;
    private float localResultEndX = 0.0f;
    private float otherFontSizeScale = 0.0f;
    private int localDelayMs = 0;
    private int otherDelayMs = 0;
    private boolean isLocalMoved = false;
    private boolean isOtherMoved = false;
    private boolean isLocalFading = false;
    private boolean lastInputInvalid = false;
    private boolean equalPressed = false;
    private String pendingText = null;
    private float localEqStartScale = 0.0f;
    private float otherEqStartScale = 0.0f;
    private float localEqEndScale = 0.0f;
    private float otherEqEndScale = 0.0f;
        private boolean forceEvaluate = false;
    /**
     * Handles every key of the button group; initViews attaches it. Clear, delete and equals have
     * their own branches. Any other key is entered into the active side, and then the opposite
     * side is rebuilt from the new text and the rate.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickedView = v;
            // Drops any instant evaluation still queued for a side in INPUT, so the expression is
            // not evaluated between the old text and the new key.
            cancelAllEvaluations();
            // Clears the shared flag so this key press starts from an idle animation state.
            ExchangeFragment.animating = false;
            // Marks the converter as used; reportExchangeInfoIfNeeded reports the pair once and
            // clears the flag.
            markUsedExchange();
            int id = v.getId();

            // Branches in order: e_clr, then e_del, then e_eq, and the innermost else handles
            // digit, decimal, 00 and operator keys.
            if (id != R.id.e_clr) {
                if (id != R.id.e_del) {
                    if (id != R.id.e_eq) {
                        VLog.d("BBKCalculator/ExchangeFragment", "onClick: default == " + ExchangeFragment.this.hasPendingInput());

                        // Only logs usage codes for the decimal, 00 and operator keys; plain
                        // digits match no case there.
                        dispatchButtonCode(id);

                        // Cancels an equals evaluation on either side, so the key edits the live
                        // expression and does not race a pending result.
                        cancelIfEvaluating(false);
                        cancelIfEvaluatingEx(false);

                        // Clears both sides first when a selection menu is open, or when the
                        // active field is empty while the opposite side shows an error.
                        checkErrorReset();

                        // input_type false means the default pair still shows: 1 unit of the other
                        // currency against its local value, in inactive colours. The first key
                        // then empties both fields and both engines, so typing starts from nothing
                        // and not from the default text.
                        boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);

                        if (!isInputMode) {
                            clearAllInputs();
                            otherInputView.setTextString("");
                            localInputView.setTextString("");
                            localInputBuffer = "";
                            otherInputBuffer = "";

                            // Gives the focused side the active colour and cursor after the wipe.
                            if (isLocalInputActive()) {
                                applyInputStyle();
                            } else {
                                refreshInputStyle();
                            }
                        }

                        // From now on the fields hold user input, so loadInput, initExView and
                        // restoreDisplay no longer rebuild the default pair.
                        ExchangeUtils.saveInputType(context, Boolean.TRUE);

                        // isLocalInput picks the side that receives the key; handleTouch changes
                        // it when a field is tapped.
                        if (!isLocalInput) {
                            // On tablets the focused field keeps a visible cursor so the key lands
                            // at the caret.
                            if (DeviceUtils.isPadMode()) {
                                otherInputView.requestFocus();
                                otherInputView.setCursorVisible(true);
                            }
                            // A new key clears the other side's error flag, which is saved on
                            // pause.
                            ExchangeFragment.this.mOthResultVisible = false;
                            // While unparsed characters remain, the key is neither entered nor
                            // converted on this side.
                            if (!hasPendingInput()) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: other input " + KeyClassifier.isOperatorKey(id));

                                // Operator keys leave the input where it is. Any other key raises
                                // the other input so its instant result can show beneath it; the
                                // raise animates only when the input is not already up.
                                if (!KeyClassifier.isOperatorKey(id)) {
                                    animateOtherInputUp(otherInputView.getTextString(), true);
                                }

                                // The 00 key is passed to the engine one extra time here, with a
                                // redisplay and evaluation in between, so with the common call
                                // below it is entered twice.
                                if (id == R.id.digit_00_ex) {
                                    onInputOther(id, true);
                                    onInputTextChanged(otherInputView);
                                }

                                // Enters the key through inputOther: at the cursor when it is
                                // visible, else at the end of the text.
                                onInputOther(id, true);

                                // Redisplays the formula, sets INPUT, and either marks the engine
                                // changed when unparsed characters exist or evaluates at once.
                                onInputTextChanged(otherInputView);

                                // Rebuilds the local side from the new other text and the current
                                // rate, so both fields agree after every key.
                                insertOthToExchange(exchangeRate);
                            }
                        } else {
                            if (DeviceUtils.isPadMode()) {
                                localInputView.requestFocus();
                                localInputView.setCursorVisible(true);
                            }
                            errorShown = false;
                            // Mirror of the other-side path: raise the input for non-operators,
                            // enter the key (00 twice), redisplay and evaluate, then rebuild the
                            // other side from the local text.
                            if (!hasPendingInput()) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: local input " + KeyClassifier.isOperatorKey(id));

                                if (!KeyClassifier.isOperatorKey(id)) {
                                    setLocalInputUp(localInputView.getTextString(), true);
                                }

                                if (id == R.id.digit_00_ex) {
                                    onInputLocal(id, true);
                                    onInputEdited(localInputView);
                                }

                                onInputLocal(id, true);

                                onInputEdited(localInputView);

                                insertLocToExchange(exchangeRate);
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: mLocResultText == " + localResultView.getTextString());
                            }
                        }
                    } else {

                        // Off tablets the cursors hide once equals is pressed.
                        if (!DeviceUtils.isPadMode()) {
                            otherInputView.setCursorVisible(false);
                            localInputView.setCursorVisible(false);
                        }
                        // Usage data only.
                        VcdUtils.writeButtonData(24);

                        // Equals is ignored while an animation is still moving views, so it cannot
                        // start a second animation over the final positions that onAnimationEnd
                        // sets.
                        if (CalculatorFragment.animationPlaying) {
                            VLog.d("BBKCalculator/ExchangeFragment", "click e_eq , IS_ANIMATION_PLAYING , return.");
                            return;
                        }

                        // isTouch false: a side that is not in INPUT shows its error text, instead
                        // of just clearing its result.
                        onEquals(false);

                        // With TalkBack on, a sentence in the form "amount name = amount name" is
                        // built, active side first, and announced 100 ms later.
                        if (TalkBackUtils.isTalkBackEnabled()) {
                            StringBuilder builder = new StringBuilder();
                            Editable mOthInputText = otherInputView.getText();
                            CharSequence mOthLabelText = othCodeLabel.getText();
                            Editable mOthResultText = otherResultView.getText();
                            Editable mLocInputText = localInputView.getText();
                            CharSequence mLocLabelText = localCodeLabel.getText();
                            String mLocResultTextStr = localResultView.getText().toString();
                            VLog.d("BBKCalculator/ExchangeFragment", "<-mIsLocalInput->" + isLocalInput);
                            // Both fields filled: the active side's result is spoken, or its input
                            // when no result shows, followed by the opposite input.
                            if (!TextUtils.isEmpty(mOthInputText) && !TextUtils.isEmpty(mLocInputText)) {
                                if (isLocalInput) {
                                    if (!TextUtils.isEmpty(mLocResultTextStr)) {
                                        appendEquation(builder, mLocResultTextStr, mLocLabelText, mOthInputText, mOthLabelText);
                                    } else {
                                        appendEquation(builder, mLocInputText, mLocLabelText, mOthInputText, mOthLabelText);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mOthResultText)) {
                                        appendEquation(builder, mOthResultText, mOthLabelText, mLocInputText, mLocLabelText);
                                    } else {
                                        appendEquation(builder, mOthInputText, mOthLabelText, mLocInputText, mLocLabelText);
                                    }
                                }
                            } else {
                                // One field empty: the two hints are spoken instead, when the
                                // other field has a hint.
                                CharSequence mOthHint = otherInputView.getHint();
                                CharSequence mLocHint = localInputView.getHint();
                                if (!TextUtils.isEmpty(mOthHint)) {
                                    appendEquation(builder, mOthHint, mOthLabelText, mLocHint, mLocLabelText);
                                }
                            }
                            if (builder.length() > 0) {
                                // Delayed so the announcement follows the screen change made by
                                // onEquals.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TalkBackUtils.announceText(rootView.findViewById(R.id.e_eq), builder.toString());
                                    }
                                }, 100);
                            }
                        }
                    }
                } else {

                    // Usage data only.
                    VcdUtils.writeButtonData(22);

                    // Delete does nothing while the default pair shows.
                    boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);
                    if (!isInputMode) {
                        VLog.d("BBKCalculator/ExchangeFragment", "e_del,default status\uff0creturn.");
                        return;
                    }

                    // Delete is ignored mid-animation, as equals is.
                    if (CalculatorFragment.animationPlaying) {
                        VLog.d("BBKCalculator/ExchangeFragment", "click e_del , IS_ANIMATION_PLAYING , return.");
                        return;
                    }

                    checkErrorReset();

                    // Deletes on the active side and clears that side's error flag, then rebuilds
                    // the opposite side from the shortened text.
                    if (isLocalInput) {
                        errorShown = false;

                        onDeleteInput();
                        insertLocToExchange(exchangeRate);
                    } else {
                        mOthResultVisible = false;

                        onDeleteOther();
                        insertOthToExchange(exchangeRate);
                    }
                }
            } else {

                // Clear hides both cursors off tablets.
                if (!DeviceUtils.isPadMode()) {
                    otherInputView.setCursorVisible(false);
                    localInputView.setCursorVisible(false);
                }
                VcdUtils.writeButtonData(23);

                // Nothing to clear while the default pair shows.
                boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);
                if (!isInputMode) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onClick: e_clr\uff0cdefault status\uff0creturn.");
                    return;
                }

                // Flag read by TalkBack helpers; clearAllInputs sets it back to false at its end.
                TalkBackUtils.talkBackFlag2 = true;

                // Cancels both sides, lowers raised inputs, resets both engines and states, and
                // sets input_type TRUE so the screen stays in typing mode.
                clearAllInputs();

                // Announced after 100 ms so it follows the cleared screen.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.announceForAccessibility(ExchangeFragment.this.getString(R.string.intermediate_clear_button));
                    }
                }, 100);
            }
        }
    };
    /**
     * A single span instance that every redisplay attaches to the unparsed characters appended
     * after the formula.
     */
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(-65536);
    private boolean isReceiverTriggered = false;
    /**
     * Final field assigned in the constructor. It routes touches on both input fields to
     * onInputTouch.
     */
    private final View.OnTouchListener touchListener;

    /**
     * Forwards to the interface default, which calls the one-argument overload below.
     */
    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        Animator.AnimatorListener.super.onAnimationEnd(animation, isReverse);
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        Animator.AnimatorListener.super.onAnimationStart(animation, isReverse);
    }

    /**
     * Snaps views to the final state of the animator that ended, found by instance. Every end then
     * clears CalculatorFragment.animationPlaying and cancels and nulls the animators listed in
     * cancelLocalAnimators, so those are rebuilt on the next use.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // End of the result fade-in started by setLocalInputUp: the result is left fully opaque.
        if (animation == localResultFadeIn) {
            localResultView.setAlpha(1.0F);
        } else if (animation == otherMoveAnimator) {
            otherResultView.setAlpha(1.0F);
        } else if (animation == locInputDownAnimator) {
            ViewGroup.LayoutParams editLp = localInputView.getLayoutParams();
            editLp.width = getCurrentMode();
            localInputView.setLayoutParams(editLp);
        } else if (animation == localFadeAnimator) {
            localResultView.setAlpha(0.0F);
        } else if (animation == otherCollapseAnimator) {
            ViewGroup.LayoutParams othEditLp = otherInputView.getLayoutParams();
            othEditLp.width = getCurrentMode();
            otherInputView.setLayoutParams(othEditLp);
        } else if (animation == otherFadeAnimator) {
            otherResultView.setAlpha(0.0F);
        } else if (animation == locResultAnimator) {
            localInputView.setY(locInputTopMargin);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            float locUpScale = getLocUpScale();
            if (!Float.valueOf(locUpScale).isNaN()) {
                localInputView.setScaleX(locUpScale);
                localInputView.setScaleY(locUpScale);
            }
        } else if (animation == otherResultEqAnim) {
            otherInputView.setY(locInputBottom);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            float othUpScale = getOthUpScale();
            if (!Float.valueOf(othUpScale).isNaN()) {
                otherInputView.setScaleX(othUpScale);
                otherInputView.setScaleY(othUpScale);
            }
        } else if (animation == inputSizeAnim) {
            this.localInputView.setAlpha(1.0F);
            String locVal = getLocalResultText();
            SpannableString report = applyExponentSpans(locVal);
            String result = report.toString();
            localInputView.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor, result, 20));
            localInputView.setSelection(locVal.length());
            localResultView.setText("");
            localInputView.setY(locInputTopMargin);
            localResultView.setY(locResultTopMargin);
            localResultView.getLayoutParams().height = localResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResultTextSize);
            localResultView.setScaleX(1.0F);
            localResultView.setScaleY(1.0F);
            localResultView.setTextColor(getAccentColor());
            localResultView.setAlpha(0.0F);
            setState(ExchangeState.RESULT);
        } else if (animation == otherInputFadeOut) {
            this.otherInputView.setAlpha(1.0F);
            String othVal = getOtherResultText();
            SpannableString report = applyExponentSpans(othVal);
            String result = report.toString();
            otherInputView.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor, result, 20));
            otherInputView.setSelection(othVal.length());
            otherResultView.setText("");
            otherInputView.setY(locInputBottom);
            otherResultView.setY(othResultTopMargin);
            otherResultView.getLayoutParams().height = otherResultHeight;
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherResultTextSize);
            otherResultView.setScaleX(1.0F);
            otherResultView.setScaleY(1.0F);
            otherResultView.setTextColor(getAccentColor());
            otherResultView.setAlpha(0.0F);
            otherInputView.clearFocus();
            setExState(ExchangeState.RESULT);
        } else if (animation == inputEvalAnimAlt) {
            this.localInputView.setAlpha(1.0F);
            localInputView.setSelection(localInputView.getText().length());
            localInputView.setY(locInputTopMargin - inputTextOffsetY);
            localInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.min_text_size));
            localInputView.setTextColor(getActiveTextColor());
        } else if (animation == mOthUpAnimator) {
            // Other-side counterpart for mOthUpAnimator, placed at locInputBottom minus
            // otherInputDeltaY.
            otherInputView.setAlpha(1);
            otherInputView.setSelection(otherInputView.getText().length());
            otherInputView.setY(locInputBottom - otherInputDeltaY);
            otherInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.min_text_size));
            otherInputView.setTextColor(getActiveTextColor());
        }
        else if (animation == inputEvalAnim){
            VLog.d("BBKCalculator/ExchangeFragment", "onAnimationEnd: mLocResultEqAnimDOWN");
            localResultView.setAlpha(1.0F);
            localResultView.setY(locResultTopMargin - inputTextOffsetY);
            localResultView.getLayoutParams().height = localResultHeight;
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResultTextSize);
            localResultView.setScaleX(1.0F);
            localResultView.setScaleY(1.0F);
            localResultView.setTextColor(getAccentColor());
            VLog.d("BBKCalculator/ExchangeFragment", "mLocResultText-->"  + localResultView);

        }else if (animation == otherExpandAnimator){
            VLog.d("BBKCalculator/ExchangeFragment", "onAnimationEnd: mOthResultEqAnimDOWN");
           otherResultView.setAlpha(1.0F);
           otherResultView.setY(othResultTopMargin - otherInputDeltaY);
           otherResultView.getLayoutParams().height = otherResultHeight;
           otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherResultTextSize);
           otherResultView.setScaleX(1.0F);
           otherResultView.setScaleY(1.0F);
           otherResultView.setTextColor(getAccentColor());
            VLog.d("BBKCalculator/ExchangeFragment", "mOthResultText-->" + otherResultView);

        }
        // Any ending animator clears this flag; onAnimationUpdate sets it again on each frame of
        // animators still running.
        CalculatorFragment.animationPlaying= false;
        // Drops the local animator references; setLocalInputDown recreates localFadeAnimator on
        // its next run, and animators not named there are kept and reused.
        cancelLocalAnimators();

    }

    private static final String TAG = "BBKCalculator/ExchangeFragment";
    private ConstraintLayout othPanel;
    private ConstraintLayout localPanel;
    private InputTextView otherInputView;
    private CalculatorOthResult otherResultView;

    private TextView localCodeLabel;
    private TextView othCodeLabel;
    private TextView othHint;
    private ImageView leftIcon;
    private ImageView otherBackIcon;
    private TextView hintText;
    private ColorNumberExText exchangeRateText;
    private ColorNumberExText otherNumberText;
    private RelativeLayout bottomPanel;
    private SQLiteDatabase database;
    private CalculatorEngine otherCalculator;
    /**
     * Raises the other input; created in animateOtherInputUp and matched by identity in every
     * animator callback.
     */
    private ValueAnimator otherExpandAnimator;

    // misc
    private String unprocessedChars;

    /**
     * Computes each animator's start geometry just before its first frame from the sizes cached by
     * updateTextSizes, so onAnimationUpdate only interpolates with percent.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        if (animator == inputEvalAnim) {
            // Auto-fit size for the current text, so the scale starts from what is drawn now.
            inputTextSize = localInputView.getAutoFitTextSize(localInputView.getTextString());
            // Centres the reference-size text line in the gap. Example: areaHeight 40,
            // inputAreaWidth 100, text heights 50 at the reference size and 100 at the current
            // size give (40 − 100 × 50/100) / 2 = −5.
            inputTextOffsetX = (areaHeight - inputAreaWidth * CalculatorUtils.getTextHeight(context, inputRefTextSize) /
                    CalculatorUtils.getTextHeight(context, inputTextSize)) / 2.0f;
            // Total distance the input rises: its top margin plus its height, less half the cached
            // text height, the gap and the centring offset.
            inputTextOffsetY = locInputTopMargin + inputAreaWidth - (inputTextHeight / 2.0f + areaHeight + inputTextOffsetX);
            // Text larger than the reference size would clip when scaled down inside its view, so
            // the width grows by the size ratio first. Example: 96/64 = 1.5 × getCurrentMode.
            if (inputRefTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) (inputTextSize / inputRefTextSize * getCurrentMode());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == otherExpandAnimator) {
            othMaxTextSize = otherInputView.getAutoFitTextSize(otherInputView.getTextString());
            localResultStartY = (areaHeight - localInputMinHeight * CalculatorUtils.getTextHeight(context, localInputBaseHeight) /
                    CalculatorUtils.getTextHeight(context, othMaxTextSize)) / 2.0f;
            otherInputDeltaY = othInputTopMargin + localInputMinHeight - (othInputBaseTopMargin / 2.0f + areaHeight + localResultStartY);
            if (localInputBaseHeight < othMaxTextSize) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) (othMaxTextSize / localInputBaseHeight * getCurrentMode());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == inputSizeAnim) {
            // The result grows into the input, so the input's maximum text size is the target.
            // inputResultOffsetY is how far the result climbs from below the raised input to the
            // input's top line.
            inputTextSize = localInputView.getMaxTextSize();
            inputResultOffsetX = (inputAreaWidth - localResultHeight * CalculatorUtils.getTextHeight(context, inputTextSize) /
                    CalculatorUtils.getTextHeight(context, localResultTextSize)) / 2.0f;
            inputResultOffsetY = locInputBottom - inputTextOffsetY + localResultHeight - (locInputTopMargin + inputAreaWidth - inputResultOffsetX);
        } else if (animator == otherResultEqAnim) {
            othMaxTextSize = otherInputView.getMaxTextSize();
            otherEqStartScale = CalculatorUtils.getTextHeight(context, othMaxTextSize);
            localEqStartScale = CalculatorUtils.getTextHeight(context, otherResultTextSize);

            Paint paint = otherInputView.getPaint();
            // Sets the other input's own Paint to its maximum size to measure the result text, so
            // that Paint keeps this size afterwards.
            paint.setTextSize(othMaxTextSize);
            otherEqEndScale = paint.measureText(otherResultView.getText().toString());
            localEqEndScale = otherResultView.getPaint().measureText(otherResultView.getText().toString());
            localInputStartX = (localInputMinHeight - otherResultHeight * otherEqStartScale / localEqStartScale) / 2.0f;

            localResultStartX = inputTargetY - otherInputDeltaY + otherResultHeight -
                    (othInputTopMargin + localInputMinHeight - localInputStartX);
        } else if (animator == inputEvalAnimAlt) {
            // Same geometry as the inputEvalAnim case.
            inputTextSize = localInputView.getAutoFitTextSize(localInputView.getTextString());
            inputTextOffsetX = (areaHeight - inputAreaWidth * CalculatorUtils.getTextHeight(context, inputRefTextSize) /
                    CalculatorUtils.getTextHeight(context, inputTextSize)) / 2.0f;
            inputTextOffsetY = locInputTopMargin + inputAreaWidth - (inputTextHeight / 2.0f + areaHeight + inputTextOffsetX);
            if (inputRefTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) (inputTextSize / inputRefTextSize * getCurrentMode());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == mOthUpAnimator) {
            // Same geometry as the otherExpandAnimator case.
            othMaxTextSize = otherInputView.getAutoFitTextSize(otherInputView.getTextString());
            localResultStartY = (areaHeight - localInputMinHeight * CalculatorUtils.getTextHeight(context, localInputBaseHeight) /
                    CalculatorUtils.getTextHeight(context, othMaxTextSize)) / 2.0f;
            otherInputDeltaY = othInputTopMargin + localInputMinHeight - (othInputBaseTopMargin / 2.0f + areaHeight + localResultStartY);
            if (localInputBaseHeight < othMaxTextSize) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) (othMaxTextSize / localInputBaseHeight * getCurrentMode());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == inputResultDownAnim) {
            // The local result is first moved onto the input line at the input's text size and the
            // active colour, then the offsets for its descent are computed.
            VLog.d(TAG, "onAnimationStart mLocResultEqAnimDOWN");
            localResultView.setY(locInputTopMargin);
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            inputResultOffsetX = (inputAreaWidth - localResultHeight * CalculatorUtils.getTextHeight(context, inputTextSize) /
                    CalculatorUtils.getTextHeight(context, localResultTextSize)) / 2.0f;
            inputResultOffsetY = locInputBottom - inputTextOffsetY + localResultHeight - (locInputTopMargin + inputAreaWidth - inputResultOffsetX);
            localResultView.setAlpha(1.0f);
            localResultView.setTextColor(getActiveTextColor());
        } else if (animator == mOthAlphaAnimator) {
            // Counterpart for the other result, placed on the other input's top line at
            // othMaxTextSize.
            VLog.d(TAG, "onAnimationStart mOthResultEqAnimDOWN");
            otherResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, othMaxTextSize);
            otherResultView.setY(othInputTopMargin);
            localInputStartX = (localInputMinHeight - otherResultHeight * CalculatorUtils.getTextHeight(context, othMaxTextSize) /
                    CalculatorUtils.getTextHeight(context, otherResultTextSize)) / 2.0f;
            localResultStartX = inputTargetY - otherInputDeltaY + otherResultHeight -
                    (othInputTopMargin + localInputMinHeight - localInputStartX);
            otherResultView.setAlpha(1.0f);
            otherResultView.setTextColor(getActiveTextColor());
        }
    }

    /**
     * Field initialisers already set these same values; the step that matters is assigning the
     * final touchListener, which has no initialiser.
     */
    public ExchangeFragment() {
        this.nestedRefreshLayout = null;
        this.exchangeCache = new ExchangeUtils();
        this.pendingUri = null;
        this.rootView = null;
        this.animationState = new AnimationState();
        this.inputTextOffsetX = 0.0f;
        this.inputTextOffsetY = 0.0f;
        this.localResultStartY = 0.0f;
        this.otherInputDeltaY = 0.0f;
        this.inputResultOffsetX = 0.0f;
        this.localInputStartX = 0.0f;
        this.inputResultOffsetY = 0.0f;
        this.localResultStartX = 0.0f;
        this.lastTouchX = 0.0f;
        this.unprocessedChars = null;
        this.localEqStartScale = 0.0f;
        this.otherEqStartScale = 0.0f;
        this.localEqEndScale = 0.0f;
        this.otherEqEndScale = 0.0f;
        touchListener = (v, event) -> {
            return ExchangeFragment.this.onInputTouch(v, event);
        };
    }

    /**
     * Marks the local error. Only in ERROR or INIT does it write num_error into the local result
     * and the other input, make the result visible and announce it 100 ms later.
     */
    private void showErrorState() {
        this.errorShown = true;
        if (localState == ExchangeState.ERROR || localState == ExchangeState.INIT) {
            this.localResultView.setText(this.context.getResources().getString(R.string.num_error));
            this.localResultView.setVisibility(View.VISIBLE);
            this.otherInputView.setText(this.context.getResources().getString(R.string.num_error));
            this.otherInputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeFragment.this.otherInputView.announceForAccessibility(ExchangeFragment.this.getString(R.string.num_error));
                }
            }, 100L);
        }
    }

    /**
     * Reads a query parameter from the pending launch URI. It returns an empty string when no URI
     * is pending, and whatever getQueryParameter returns otherwise, null when the parameter is
     * absent.
     */
    private String getUriParam(String str) {
        Uri uri = this.pendingUri;
        if (uri != null) {
            return uri.getQueryParameter(str);
        }
        return "";
    }

    /**
     * Force-cancels an other-side evaluation in progress; clearAllInputs calls it.
     */
    private void clearDisplay() {
        cancelIfEvaluatingEx(true);
    }

    /**
     * Cancels any local evaluation, empties the local engine and returns to INPUT. insertProcess
     * and insertOthToExchange call it before re-entering keys, so the new keys never append to old
     * text.
     */
    private void onResetLocal() {
        cancelIfEvaluating(true);
        localCalculator.clearLocal();
        setState(ExchangeState.INPUT);
    }

    /**
     * Other-side counterpart used by insertOtherProcess and insertLocToExchange.
     */
    private void onResetOther() {
        cancelIfEvaluatingEx(true);
        otherCalculator.clearExchange();
        setExState(ExchangeState.INPUT);
    }

    /**
     * True when unparsed characters remain. Entry paths then only mark the engine changed instead
     * of evaluating, and equals reports a syntax error.
     */
    private boolean hasPendingInput() {
        String str = this.unprocessedChars;
        return str != null && !str.isEmpty();
    }

    /**
     * Clears the menu and inflates the resource matching an id from prepareActionMenu. Ids with no
     * case, such as 0 (no selection, nothing to paste), leave the menu empty.
     */
    private void inflateMenuForId(ActionMode mode, int menuId, Menu menu) {
        VLog.d(TAG, "inflateMenu: id : " + menuId);
        MenuInflater inflater = mode.getMenuInflater();
        menu.clear();
        if (inflater != null) {
            if (menuId != 12) {
                if (menuId != 14) {
                    switch (menuId) {
                        case 1:
                            inflater.inflate(R.menu.ex_cursor, menu);
                            break;
                        case 2:
                            inflater.inflate(R.menu.ex_select_all_cursor, menu);
                            break;
                        case 3:
                            inflater.inflate(R.menu.ex_paste, menu);
                            break;
                        case 4:
                            inflater.inflate(R.menu.ex_paste_select_all_cursor, menu);
                            break;
                        case 5:
                            inflater.inflate(R.menu.ex_paste_cursor, menu);
                            break;
                        case 6:
                            inflater.inflate(R.menu.ex_select_all_paste_cursor, menu);
                            break;
                        case 7:
                            inflater.inflate(R.menu.ex_cursor_select_all_paste, menu);
                            break;
                        default:
                            break;
                    }
                } else {
                    inflater.inflate(R.menu.ex_select_all_paste_cursor_right, menu);
                }
            } else {
                inflater.inflate(R.menu.ex_paste_right, menu);
            }
        }
    }

    /**
     * Builds the menu id from two bits, see below. Example: a local input with a selection and
     * text on the clipboard gives 1 | 2 = 3; a result view with a selection gives 1, since result
     * views never get the paste bit.
     */
    private void prepareActionMenu(String clipText, ActionMode mode, Menu menu, int source) {
        VLog.d(TAG, "inflateMeun: inputType " + source + " clipDataStrTrim == " + clipText);
        // Menu id bits: 1 = text is selected, 2 = clipboard text can be pasted (input views only)
        boolean hasClipboard = (clipText != null);
        // A non-null clipboard string counts even when trimming left it empty.
        boolean hasSelection;
        int pasteFlag = 0;
        switch (source) {
            case 0:
                hasSelection = localInputView.length() != 0 && localInputView.getSelectionStart() != localInputView.getSelectionEnd();
                pasteFlag = hasClipboard ? 2 : 0;
                break;
            case 1:
                hasSelection = otherInputView.length() != 0 && otherInputView.getSelectionStart() != otherInputView.getSelectionEnd();
                pasteFlag = hasClipboard ? 2 : 0;
                break;
            case 2:
                hasSelection = localResultView.length() != 0 && localResultView.getSelectionStart() != localResultView.getSelectionEnd();
                break;
            case 3:
                hasSelection = otherResultView.length() != 0 && otherResultView.getSelectionStart() != otherResultView.getSelectionEnd();
                break;
            // Other source values act as if text were selected.
            default:
                hasSelection = true;
                break;
        }
        inflateMenuForId(mode, hasSelection ? pasteFlag | 1 : pasteFlag, menu);
    }

    /**
     * Reads the clipboard each time the menu is prepared, so the paste entry follows the current
     * clipboard.
     */
    private void updateActionMenu(ActionMode mode, Menu menu, int source) {
        prepareActionMenu(readClipboardNumber(), mode, menu, source);
    }

    /**
     * Binds views, listeners and engines. It must run after onCreate has set context and both
     * engines, because it binds the result views to localCalculator and otherCalculator, and
     * before restoreDisplay in onActivityCreated.
     */
    private void initViews() {
        buttonGroup = (ButtonGroupLayout) rootView.findViewById(R.id.button_group);
        if (this.buttonGroup != null) {
            // One listener serves every key of the group.
            this.buttonGroup.setAllChildOnClickListener(this.buttonClickListener);
        }
        this.leftIcon = (ImageView) rootView.findViewById(R.id.icon_left);
        this.otherBackIcon = (ImageView) rootView.findViewById(R.id.oth_back);
        ReflectUtils.setNightMode(this.leftIcon, 0);
        ReflectUtils.setNightMode(this.otherBackIcon, 0);
        IconUtils.applyIconStyle(this.leftIcon, 1061175, R.drawable.icon_view_clear);
        IconUtils.applyIconStyle(this.otherBackIcon, 1061175, R.drawable.icon_view_clear);
        this.exchangeRateText = (ColorNumberExText) rootView.findViewById(R.id.exchange_rate_text);
        this.otherNumberText = (ColorNumberExText) rootView.findViewById(R.id.oth_number_text);
        // Shows the locale decimal separator, which onCreateView computes just before calling
        // initViews.
        this.otherNumberText.setText(CalculatorUtils.localDot);
        if (this.exchangeRateText != null) {
            // Long press on the rate text clears both sides, except while the default pair shows;
            // returning true consumes the press in both cases.
            this.exchangeRateText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VcdUtils.writeButtonData(69);
                    if (!SpUtils.getBooleanWithDefault("input_type", false)) {
                        VLog.d(ExchangeFragment.TAG, "onLongClick,default status\uff0creturn.");
                        return true;
                    }
                    ExchangeFragment.this.clearAllInputs();
                    return true;
                }
            });
        }
        // Registered once per instance; unregisterUpdateReceiver removes it.
        registerLocaleReceiver();
        this.nestedRefreshLayout = (NestedScrollRefreshLoadMoreLayout) rootView.findViewById(R.id.nested_refreshLayout);
        bottomPanel = (RelativeLayout) rootView.findViewById(R.id.sub_bottom);
        localPanel = (ConstraintLayout) rootView.findViewById(R.id.main_input);
        othPanel = (ConstraintLayout) rootView.findViewById(R.id.oth_input);
        otherInputView = (InputTextView) rootView.findViewById(R.id.oth_expression);
        localInputView = (InputTextView) rootView.findViewById(R.id.main_expression);
        otherInputView.setOnLongClickListener(v -> {
            return ExchangeFragment.this.selectAllOther(v);
        });
        localInputView.setOnLongClickListener(v -> {
            return ExchangeFragment.this.selectAllLocal(v);
        });
        localResultView = (CalculatorLocResult) rootView.findViewById(R.id.main_result);
        otherResultView = (CalculatorOthResult) rootView.findViewById(R.id.oth_result);
        localCodeLabel = (TextView) rootView.findViewById(R.id.main_select);
        othCodeLabel = (TextView) rootView.findViewById(R.id.oth_select);
        localCountryText = (TextView) rootView.findViewById(R.id.main_select_country);
        othHint = (TextView) rootView.findViewById(R.id.oth_select_hint);
        // On large density the other panel and the local result lose their margins.
        if (CalculatorUtils.isLargeDensity(this.context)) {
            View oth = othPanel;
            if (oth != null) {
                ((RelativeLayout.LayoutParams) oth.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            View locResult = localResultView;
            if (locResult != null) {
                ((ViewGroup.MarginLayoutParams) locResult.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        }
        localUnitView = (TextView) rootView.findViewById(R.id.main_unit);
        hintText = (TextView) rootView.findViewById(R.id.hint_text);
        hintText.setTypeface(TypefaceUtils.getDefaultTypeface(55));
        refreshLayout = (RefreshLinearLayout) rootView.findViewById(R.id.refresh_linearlayout);
        // Reads the saved pair and rates into fields before any label or conversion uses them.
        loadInputData();
        bottomPanel.setOnTouchListener(this);
        othPanel.setOnClickListener(this);
        localPanel.setOnClickListener(this);
        // Plain text without suggestions and no soft keyboard: characters come only from the
        // on-screen keys and from paste.
        localInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        localInputView.setShowSoftInputOnFocus(false);
        localInputView.setSingleLine(true);
        localInputView.setZoom(true);
        localInputView.setCursorVisible(false);
        localInputView.setOnClickListener(this);
        localInputView.setLongClickable(true);
        localInputView.setTypeface(DeviceUtils.isPadMode() ? TypefaceUtils.getOverseaTypeface(500) : TypefaceUtils.getDefaultTypeface(60));
        // Both fields share touchListener, so focus moves to whichever field was touched.
        localInputView.setOnTouchListener(touchListener);
        otherInputView.setOnTouchListener(touchListener);
        otherInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        otherInputView.setShowSoftInputOnFocus(false);
        otherInputView.setSingleLine(true);
        otherInputView.setCursorVisible(false);
        otherInputView.setZoom(true);
        otherInputView.setOnClickListener(this);
        otherInputView.setLongClickable(true);
        otherInputView.setTypeface(localInputView.getTypeface());
        // With TalkBack, both fields send custom accessibility events to onAccessibilityAction.
        if (TalkBackUtils.isTalkBackEnabled()) {
            localInputView.setCustomAccessibilityEvent(this);
            otherInputView.setCustomAccessibilityEvent(this);
        }
        localResultView.setShowSoftInputOnFocus(false);
        localResultView.setSingleLine(true);
        localResultView.setCursorVisible(false);
        localResultView.setLongClickable(true);
        localResultView.setTypeface(localInputView.getTypeface());
        otherResultView.setShowSoftInputOnFocus(false);
        otherResultView.setSingleLine(true);
        otherResultView.setCursorVisible(false);
        otherResultView.setLongClickable(true);
        otherResultView.setTypeface(localInputView.getTypeface());
        // Under TalkBack all four fields become focusable and selectable with no key listener, so
        // their text can be explored without being edited.
        if (TalkBackUtils.isTalkBackEnabled()) {
            localInputView.setCustomAccessibilityEvent(this);
            otherInputView.setCustomAccessibilityEvent(this);
            localInputView.setFocusable(true);
            localInputView.setLongClickable(true);
            localInputView.setKeyListener(null);
            localInputView.setTextIsSelectable(true);
            otherInputView.setFocusable(true);
            otherInputView.setLongClickable(true);
            otherInputView.setKeyListener(null);
            otherInputView.setTextIsSelectable(true);
            localResultView.setFocusable(true);
            localResultView.setLongClickable(true);
            localResultView.setKeyListener(null);
            localResultView.setTextIsSelectable(true);
            otherResultView.setFocusable(true);
            otherResultView.setLongClickable(true);
            otherResultView.setKeyListener(null);
            otherResultView.setTextIsSelectable(true);
        }
        localResultView.setExchangeFragment(this);
        otherResultView.setExchangeFragment(this);
        // Binds the result views to the engines at index 0, the only index the engine callbacks
        // accept.
        localResultView.bind(this.localCalculator, 0L);
        otherResultView.bindEvaluator(this.otherCalculator, 0L);
        KeyClassifier.setSecondaryView(rootView);
        // Text listeners hide the cursor when a field becomes empty.
        localInputView.setOnTextChangeListener(text -> {
            ExchangeFragment.this.onLocalTextChanged(text);
        });
        otherInputView.setOnTextChangeListener(text -> {
            ExchangeFragment.this.onOtherTextChanged(text);
        });
        // The other result view's drag listener consumes every drag event.
        otherResultView.setOnDragListener((dragView, event) -> {
            return ExchangeFragment.acceptDragEvent(dragView, event);
        });
        // Pull-to-refresh goes through resetFocusState.
        nestedRefreshLayout.setOnRefreshListener(() -> {
            ExchangeFragment.this.resetFocusState();
        });
        divider = (VDivider) rootView.findViewById(R.id.big_divider1);
        VDivider divider2 = (VDivider) rootView.findViewById(R.id.big_divider2);
        VDivider divider3 = (VDivider) rootView.findViewById(R.id.big_divider3);
        // All three dividers get the same height; the scroll callback shows the top one.
        int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.sub_big_divider_divider_height);
        divider.setDividerHeight(dividerHeight);
        divider2.setDividerHeight(dividerHeight);
        divider3.setDividerHeight(dividerHeight);
        nestedRefreshLayout.setScrollCallback(new ScrollCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onScrollOffset(float f) {
                // The top divider is only shown while the content is pulled upwards
                if (ExchangeFragment.this.divider != null) {
                    ExchangeFragment.this.divider.setVisibility(f < 0.0f ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        // Needs the four text views bound above.
        setupActionModes();
    }

    /**
     * Delete on the local side.
     */
    private void onDeleteInput() {
        // A running evaluation is cancelled and this press does nothing else.
        if (cancelIfEvaluating(false)) {
            VLog.d(TAG, "onDeleteLocal,cancelIfEvaluating,return.");
            return;
        }
        VLog.d(TAG, "onDeleteLocal()");
        // In RESULT, delete runs resetExInputStatus instead of editing the text.
        if (localState == ExchangeState.RESULT) {
            resetExInputStatus(isLocalInput);
        } else if (hasPendingInput()) {
            // Unparsed characters are removed one at a time from their end before the formula
            // itself is touched.
            String str2 = unprocessedChars;
            unprocessedChars = str2.substring(0, str2.length() - 1);
        } else {
            // isEmptyEx true means the expression is already empty at delete time, and the
            // announcement is posted 100 ms later.
            boolean hasPendingDigits = localCalculator.getExprEx(0L).isEmptyEx();
            if (hasPendingDigits && !hasPendingInput()) {
                localResultView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExchangeFragment.this.localResultView.announceForAccessibility(ExchangeFragment.this.getResources().getString(R.string.selection_chosen));
                    }
                }, 100L);
            }
            // Rebuilds the number around the cursor through replaceLocalDigits.
            replaceLocalDigits(localInputView);
        }
        setState(ExchangeState.INPUT);
        onInputEdited(localInputView);
        // A plain number no longer needs the raised layout, so the input moves back down when it
        // was up.
        if (localState != ExchangeState.RESULT && StringUtil.isNumber(localInputView.getTextString())) {
            setLocalInputDown(localInputView.getTextString(), true);
        }
    }

    /**
     * Cancels both request tags so responses of older requests are not delivered, then starts a
     * fresh currency request through refreshOnTouch.
     */
    private void loadExchangeData() {
        BBKCalculatorApplication.getInstance().getDataManager().cancelAll("tag_load_exchange");
        BBKCalculatorApplication.getInstance().getDataManager().cancelAll("tag_load_currencylist");
        refreshOnTouch();
    }

    private static final String LOG_TAG = "BBKCalculator/ExchangeFragment";
    /**
     * Per-currency rates as strings, from saved data, a database row or the rate response;
     * computeExchange divides other by local.
     */
    private String otherExchange = "";
    private String localExchange = "";
    /**
     * Data version from the last currency response. Empty means nothing is cached, and failure
     * paths then show a blank view instead of cached data.
     */
    private String version = "";
    /**
     * True while a blank view is shown; onHiddenChanged re-shows it and setErrorGone clears it.
     */
    private boolean blankShown = false;
    /**
     * Makes setUpAnimation raise the local input even when its text is a plain number; reset after
     * use.
     */
    private boolean forceUp = false;
    private boolean otherForceUp = false;
        
    /**
     * The localized error string, loaded in onCreate and returned by evaluateEx and formatResult
     * for failed results.
     */
    private String errorText;
    private boolean localErrorState;
    private boolean otherErrorState;
    /**
     * True while the local input is raised (setLocalInputUp sets it, setLocalInputDown clears it);
     * isExEqRecorded returns it.
     */
    private boolean inputInvalid = false;

    /**
     * Shows the full-page failure view. Callers pass 1 when offline with nothing cached, 2 on a
     * connection error and 3 on a bad response or other error.
     */
    private void showBlankView(int type) {
        // Stops both refresh indicators and hides the currency panels.
        prepareBlankView();
        if (isAdded() && getActivity() != null) {
            blankView = (VBlankView) rootView.findViewById(R.id.exchange_blank_view);
            ((VBlankTextView) blankView.getBlankTextView()).setHasSetCustomGravity(true);
            blankView.getBlankTextView().setTextColor(getActivity().getColor(R.color.exchange_blank_text_color));
            if (blankView != null) {
                String message = getString(type == 1 ? R.string.exchange_blank_offline : type == 3 ? R.string.exchange_blank_server_error : R.string.exchange_blank_load_failed);
                // 1 on a normal phone screen, 0 on large screens or in multitask mode; passed to
                // setOrientation.
                int layoutMode = !DisplayUtils.isLargeScreen(context) && !CalculatorUtils.isMultiTaskMode(context) ? 1 : 0;
                VBlankView.Builder builder = new VBlankView.Builder(blankView).reset().setIconResource(type == 1 ? R.drawable.exchange_blank_offline : R.drawable.exchange_blank_fail)
                        .setOrientation(layoutMode).setBlankText2(message)
                        .setIconLoop(false).setPageCenterVertical2(false).setButtonAutoFit(false).setMaxFontLevel2(BBKCalculatorApplication.blankViewStyle);
                View iconView = blankView.getIconView();
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon_size);
                layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.exchange_blank_icon_size);
                iconView.setLayoutParams(layoutParams);
                // A server error offers only retry. The other types add a second button that opens
                // network settings through resetDisplayState.
                if (type == 3) {
                    builder.setCenterButtons(getString(R.string.exchange_blank_retry), "", view -> hideBlankOnTouch(view), null).create();
                } else {
                    builder.setCenterButtons(getString(R.string.exchange_blank_retry), getString(R.string.exchange_blank_network_settings),
                            view -> hideBlankOnClick(view), view -> resetDisplayState()).create();
                }
                blankView.show();
            }
            // Remembered so onHiddenChanged can show the view again after a tab switch.
            blankShown = true;
        }
    }

    /**
     * Other-side counterpart of onDeleteInput.
     */
    private void onDeleteOther() {
        if (cancelIfEvaluatingEx(false)) {
            VLog.d(LOG_TAG, "onDeleteOther,cancelIfEvaluatingEx,return.");
            return;
        }
        VLog.d(LOG_TAG, "onDeleteOther()");
        // In RESULT, delete runs resetExOthInputStatus.
        if (otherState == ExchangeState.RESULT) {
            resetExOthInputStatus(isLocalInput);
        } else {
            if (hasPendingInput()) {
                unprocessedChars = unprocessedChars.substring(0, unprocessedChars.length()-1);
            } else {
                if (localCalculator.getExprEx(0L).isEmptyEx() && !hasPendingInput()) {
                    localResultView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            localResultView.announceForAccessibility(getResources().getString(R.string.exchange_deleted_all));
                        }
                    },100L);
                }
                // Rebuilds the number around the cursor through replaceOtherDigits.
                replaceOtherDigits(otherInputView);
            }
        }
        setExState(ExchangeState.INPUT);
        onInputTextChanged(otherInputView);
        // Lowers the other input once its text is a plain number again.
        if (otherState != ExchangeState.RESULT && StringUtil.isNumber(otherInputView.getTextString())) {
            animateOtherInputDown(otherInputView.getTextString(), true);
        }
    }
    /**
     * In INPUT, the del key id first drops trailing signs from the expression before the key is
     * entered.
     */
    private void onInputLocal(int editResId, boolean userEdited) {
        if (localState == ExchangeState.INPUT && editResId == R.id.del) {
            localCalculator.getExprEx(0L).removeTrailingSignsEx();
        }
        inputLocal(editResId,userEdited);
    }
    /**
     * Snapshots text sizes, layout heights and dimens into the static fields the animators read.
     * Every animation start method calls it first, and it is skipped until the views are bound.
     */
    private void updateTextSizes() {
        TextView otherView = this.otherInputView;
        if (otherView != null && this.localResultView != null) {
            // The other input's current text size is the start size its scale formulas divide by.
            othMaxTextSize = otherView.getTextSize();
            inputTextSize = this.localInputView.getTextSize();
            localResultTextSize = this.localResultView.getTextSize();
            otherResultTextSize = this.otherResultView.getTextSize();
            inputRefTextSize = this.context.getResources().getDimension(R.dimen.exchange_input_ref_text_size);
            // localInputBaseHeight gets the same reference text size as inputRefTextSize; the
            // other-side formulas use it as their reference.
            localInputBaseHeight = this.context.getResources().getDimension(R.dimen.exchange_input_ref_text_size);
            inputAreaWidth = this.localInputView.getLayoutParams().height;
            localInputMinHeight = this.otherInputView.getLayoutParams().height;
            areaHeight = (int) this.context.getResources().getDimension(R.dimen.exchange_result_area_gap);
            localResultHeight = this.localResultView.getLayoutParams().height;
            otherResultHeight = this.otherResultView.getLayoutParams().height;
        }
    }
    /**
     * Evaluates the active side. isTouch is true when it is called from a field tap in handleTouch
     * rather than from the equals key.
     */
    private void onEquals(boolean isTouch) {
        VLog.d(LOG_TAG, "onEquals: isTouch == " + isTouch);
        if (isLocalInput) {
            localInputView.getTextString();
            VLog.d(LOG_TAG, "onEquals: mCurrentState == " + localState);
            if (localState == ExchangeState.INPUT) {
                // Unparsed characters make the expression invalid. The state goes to EVALUATE so
                // onFailed moves it to ERROR with the syntax message.
                if (hasPendingInput()) {
                    setState(ExchangeState.EVALUATE);
                    onFailed(0L, R.string.error_syntax);
                } else if (localCalculator.getExprEx(0L).hasInterestingOpsEx()) {
                    setState(ExchangeState.EVALUATE);
                    localCalculator.requireLocalResult(0L, this, localResultView);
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
                    onFailed(0L, R.string.error_syntax);
                } else if (otherCalculator.getExprExchange(0L).hasInterestingOpsExchange()) {
                    setExState(ExchangeState.EVALUATE);
                    otherCalculator.requireExchangeResult(0L, this, otherResultView);
                }
            } else if (!isTouch) {
                showOtherError();
            } else {
                otherResultView.setText(null);
            }
        }
    }
    /**
     * Thin wrapper kept symmetric with onInputLocal; the other side has no extra step for the del
     * key.
     */
    private void onInputOther(int viewId, boolean userEdited) {
      inputOther(viewId,userEdited);
    }

    /**
     * Seeds the default pair when either field is empty and input_type is false: the other field
     * gets 1, and the local side is computed from the rate. It also shows the update date once a
     * data version is cached.
     */
    private void initExView() {
        VLog.d(LOG_TAG, "initExView() ");
        if (otherInputView != null && localInputView != null) {
            VLog.d(LOG_TAG, "initExView()  mExOtherEdit: " + otherInputView.getTextString() + " ,mExLocalEdit:" + localInputView.getTextString());
            if ((TextUtils.isEmpty(otherInputView.getTextString()) || TextUtils.isEmpty(localInputView.getTextString()))
                    && !SpUtils.getBooleanWithDefault("input_type", false)) {
                otherInputView.setTextString("1");
                localResultView.setInputState();
                // forceEvaluate makes onEvaluated show the result even though the local input will
                // be a plain number.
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

    /**
     * Other-side counterpart of showErrorState: in ERROR or INIT it writes exchange_error_text
     * into the local input, shows the other result and announces it.
     */
    private void showOtherError() {
        otherErrorState = true;
        if (otherState == ExchangeState.ERROR || otherState == ExchangeState.INIT) {
            otherResultView.setVisibility(View.VISIBLE);
            localInputView.setText(context.getResources().getString(R.string.exchange_error_text));
            localInputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    localInputView.announceForAccessibility(getString(R.string.exchange_error_text));
                }
            }, 100L);
        }
    }

    /**
     * Enters one key on the local side.
     */
    private void inputLocal(int viewId, boolean userEdited) {
        if (localState == ExchangeState.ERROR) {
            // A key after an error starts normal input again.
            setState(ExchangeState.INPUT);
        } else if (localState == ExchangeState.RESULT || localState == ExchangeState.INIT_FOR_RESULT) {
            // A cursor before the end of the text means the key edits inside the shown result;
            // applyInputFunction then decides whether the result is continued or replaced.
            boolean midEditAction = localInputView.getSelectionStart() < localInputView.getText().length();
            applyInputFunction(viewId, midEditAction);
        }


        // A hidden cursor means keys always append at the end of the text.
        int start = (localInputView.isCursorVisible()) ? localInputView.getSelectionStart() : localInputView.getText().length();
        localCalculator.appendLocal(viewId, start, userEdited);
        // Keeps the caret after the last character while the cursor is hidden.
        if (!localInputView.isCursorVisible() && isLocalInput) {
            EditText editText = localInputView;
            editText.setSelection(editText.getText().length());
        }
    }
    /**
     * Restores the saved pair and rates. exchangeRate is recomputed rather than read, so an empty
     * rate for either currency gives an empty string.
     */
    private void loadInputData() {
        localErrorState = SpUtils.getBooleanWithDefault("LOC_ERROR_STATE", false);
        otherErrorState = SpUtils.getBooleanWithDefault("OTH_ERROR_STATE", false);
        otherCurrencyCode = SpUtils.getString("other_currency_code", null);
        localCurrencyCode = SpUtils.getString("local_currency_code", null);
        otherCurrencyName = SpUtils.getString("other_currency", null);
        localCurrencyName = SpUtils.getString("local_currency", null);
        localCountryCode = SpUtils.getString("local_country_code", null);
        otherCountryCode = SpUtils.getString("other_country_code", null);
        otherExchange = SpUtils.getString("other_exchange", null);
        localExchange = SpUtils.getString("local_exchange", null);
        exchangeRate = computeExchange(otherExchange, localExchange);
        version = SpUtils.getString("ver", "");
        VLog.d(LOG_TAG, "initInputData: mOtherCurrencyCode == " + otherCurrencyCode + "  mLocalCurrencyCode == " + localCurrencyCode);
        VLog.d(LOG_TAG, "initInputData: mOtherExchange == " + otherExchange + "  mLocalExchange == " + localExchange + ",mExchange:" + exchangeRate);
    }

    /**
     * Enters one key on the other side, mirroring inputLocal.
     */
    private void inputOther(int viewId, boolean userEdited) {
        if (otherState == ExchangeState.ERROR) {
            setExState(ExchangeState.INPUT);
        } else if (otherState == ExchangeState.RESULT || otherState == ExchangeState.INIT_FOR_RESULT) {
            boolean midEdit = otherInputView.getSelectionStart() < otherInputView.getText().length();
            switchToInputExchange(viewId, midEdit);
        }

        int start = (otherInputView.isCursorVisible()) ? otherInputView.getSelectionStart() : otherInputView.getText().length();
        // Insertion point is the cursor when it is visible, else the end of the text.
        otherCalculator.appendExchange(viewId, start, userEdited);
        if (!otherInputView.isCursorVisible() && !isLocalInput) {
            EditText editText = otherInputView;
            editText.setSelection(editText.getText().length());
        }
    }
    // 本币一侧显示计算结果
    private void onResult(boolean showAnim, boolean initTimePreserved) {
        // Finishes a local result: a non-error result is copied into the input, and the result
        // view pivots at its bottom-right padding corner. animate true runs the swap through
        // setLocalResultText; false lands directly in RESULT.
        VLog.d(LOG_TAG, "onResult animate == " + showAnim);
        VLog.d(LOG_TAG, "onResult resultWasPreserved == " + initTimePreserved);
        localInputView.getMinimumTextSize();
        if (!localResultView.isError()) {
            localInputView.setTextString(localResultView.getText().toString());
        }
        localResultView.getTextSize();
      localResultView.setPivotX(localResultView.getWidth() - localResultView.getPaddingRight());
      localResultView.setPivotY(localResultView.getHeight() - localResultView.getPaddingBottom());
        localInputView.getCurrentTextColor();
        // initTimePreserved is true for INIT_FOR_RESULT or RESULT, where the engine re-presents
        // its kept result; otherwise the fresh result is saved with saveLocalPreserve.
        if (initTimePreserved) {
            localCalculator.representLocal();
        } else {
            localCalculator.saveLocalPreserve(0L, true);
            String inputExpr = localInputView.getTextString();
            localResultView.getTextString();
            if (CalculatorUtils.isValidExpression(inputExpr)) {
                CalculatorUtils.removeTrailingOperator(inputExpr);
            }
        }
        if (showAnim) {
            setState(ExchangeState.ANIMATE);
            setLocalResultText(this.localResultView.getText().toString(), true);
        } else {
            setState(ExchangeState.RESULT);
        }
    }
    // 外币一侧显示计算结果
    private void onResultEx(boolean showAnim, boolean initTimePreserved) {
        // Other-side counterpart of onResult, ending in setOtherResultText or RESULT.
        VLog.d(LOG_TAG, "onResultEx animate == " + showAnim);
        VLog.d(LOG_TAG, "onResultEx resultWasPreserved == " + initTimePreserved);
        otherInputView.getMinimumTextSize();
        if (!otherResultView.isError()) {
            otherInputView.setTextString(otherResultView.getText().toString());
        }
        otherResultView.getTextSize();
        otherResultView.setPivotX(otherResultView.getWidth() - otherResultView.getPaddingRight());
        otherResultView.setPivotY(otherResultView.getHeight() - otherResultView.getPaddingBottom());
        otherInputView.getCurrentTextColor();
        if (initTimePreserved) {
            otherCalculator.representExchange();
        } else {
            otherCalculator.saveExchangePreserve(0L, true);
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

    /**
     * Example: ("12", "A", "9.6", "B") appends "12 A = 9.6 B".
     */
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
     * Rounds binary noise in additions and subtractions to the largest number of decimals written
     * in the expression. Example: "0.1+0.2" with result 0.30000000000000004 has parts "0.1" and
     * "0.2" with one decimal each, so formatting to at most one fraction digit gives 0.3. It is
     * skipped for Infinity, for results without '.', and for expressions failing
     * isValidExpression.
     */
    private double fixFloatingPointError(String expr, double result) {
        String cleaned = String.valueOf(result);
        if (!"Infinity".equals(cleaned) && cleaned.contains(".") && isValidExpression(expr)) {
            // Splits on '+', U+2212 and '-', so each part is one operand.
            String[] parts = expr.split("[+]|[\u2212]|-");
            int maxDecimalPlaces = 0;
            for (String part : parts) {
                if (part.contains(".")) {
                    String decimalPart = part.trim().substring(part.indexOf("."));
                    // Trailing zeros do not count: ".50" counts as one decimal.
                    while (decimalPart != null && decimalPart.endsWith("0")) {
                        decimalPart = decimalPart.substring(0, decimalPart.length() - 1);
                    }
                    if (decimalPart != null) {
                        maxDecimalPlaces = Math.max(maxDecimalPlaces, decimalPart.length() - 1);
                    }
                }
            }
            VLog.d(LOG_TAG, "digitLengthMax：" + maxDecimalPlaces);
            // The English locale keeps '.' as decimal separator for parseDouble, and grouping
            // commas are stripped before parsing.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatter.setMaximumFractionDigits(maxDecimalPlaces);
            try {
                result = Double.parseDouble(formatter.format(result).replace(",", ""));
                VLog.d(LOG_TAG, "avoidFloatingPointNumErrorInAddAndSub result=" + result);
            } catch (Exception e) {
                VLog.e(LOG_TAG, "avoidFloatingPointNumErrorInAddAndSub e:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * NaN or the error text sets errorShown and returns errorText. Otherwise U+2212 becomes '-'
     * and "Infinity" becomes "∞", which evaluateEx in turn replaces with the error text.
     */
    private String formatResult(double value, int precision) {
        String formatted = formatExponent(value, precision).trim();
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
        // Returns true only when a local evaluation was running and has been cancelled; delete and
        // paste callers then drop the current action.
        VLog.d(LOG_TAG, "cancelIfEvaluating: mCurrentState == " + this.localState);
        if (this.localState != ExchangeState.EVALUATE) {
            return false;
        }
        this.localCalculator.cancelLocalForIndex(0L, z);
        return true;
    }
    // 显示两侧的币种名称和代码
    private void updateCurrencyLabels() {
        // Labels show the currency names and the smaller texts show the codes. Skipped until
        // initViews has bound all four views.
        if (this.othHint != null && this.localCountryText != null && this.othCodeLabel != null && this.localCodeLabel != null) {
            this.othCodeLabel.setText(this.otherCurrencyName);
            this.localCodeLabel.setText(this.localCurrencyName);
            this.othHint.setText(this.otherCurrencyCode);
            this.localCountryText.setText(this.localCurrencyCode);
            //设置TalkBack语音播报内容
            if (TalkBackUtils.isTalkBackEnabled()) {
                // TalkBack reads name followed by code for each panel.
                othPanel.setContentDescription(TalkBackUtils.addTalkbackFrontText(otherCurrencyName+otherCurrencyCode));
                localPanel.setContentDescription(TalkBackUtils.addTalkbackFrontText(localCurrencyName+localCurrencyCode));
            }

        }
    }

    private void redisplayAfterLocal(InputTextView inputTextView) {
        // Builds the formula text with unparsed characters appended, without setting it on a view.
        SpannableStringBuilder displayText = localCalculator.getExprEx(0L).toSpannableEx(this.context);
        VLog.d(LOG_TAG, "redisplayAfterLocalForExChange: formula == " + displayText);
        VLog.d(LOG_TAG, "redisplayAfterLocalForExChange: mUnprocessedChars == " + unprocessedChars);
        if (unprocessedChars != null) {
            displayText.append(unprocessedChars, errorColorSpan, 33);
        }
        // After converted keys are entered, the local side is evaluated at once, unless unparsed
        // characters remain, in which case the engine is only marked changed; insertOthToExchange
        // ends here.
        setState(ExchangeState.INPUT);
        if (hasPendingInput()) {
            this.localCalculator.markExChanged();
        } else {
            evaluateInstantIfNecessary();
        }
    }

    private boolean cancelIfEvaluatingEx(boolean forceCancel) {
        // Returns true only when an other-side evaluation was running and has been cancelled.
        VLog.d(LOG_TAG, "cancelIfEvaluatingEx: mExCurrentState " + (otherState == ExchangeState.EVALUATE));
        if (otherState == ExchangeState.EVALUATE) {
            VLog.d(LOG_TAG, "cancelIfEvaluatingEx: cancelExchange ");
            otherCalculator.cancelExchangeForIndex(0L, forceCancel);
            return true;
        }
        return false;
    }

    /**
     * Runs after each local edit.
     */
    private void onInputEdited(InputTextView inputTextView) {
        redisplayFormula(inputTextView);
        setState(ExchangeState.INPUT);

        String inputText = inputTextView.getTextString().replace(",", "");
        // A plain digit string resets the result view. Anything else sets inputInvalid, the flag
        // setLocalInputDown checks before lowering.
        if (CalculatorUtils.isDigits(inputText)) {
            localResultView.reset();
        } else {
            inputInvalid = true;
        }
        // An emptied field clears both sides, since there is nothing to convert.
        if (inputTextView.getTextString().isEmpty()) {
           clearAllInputs();
        } else if (hasPendingInput()) {
            this.localCalculator.markExChanged();
        } else {
            evaluateInstantIfNecessary();
        }
    }

    /**
     * Only a real change has side effects: entering INPUT puts the result view in mode 0 and may
     * drop focus from the other input.
     */
    private void setState(ExchangeState state) {
        VLog.d(LOG_TAG,"setState: " + state);
        if (localState != state) {
            if (state == ExchangeState.INPUT) {
                localResultView.setMode(0, null);
                clearOtherFocusIfNeeded();
            }
            localState = state;
        }
    }

    /**
     * 取消所有计算初始计算状态
     */
    private void cancelAllEvaluations() {
        // Each side is cancelled only while it is in INPUT.
        if (localState == ExchangeState.INPUT) {
            // Force flag true, so an instant evaluation queued by the previous key is dropped.
            localCalculator.cancelLocalForIndex(0L, true);
        }

        if (otherState == ExchangeState.INPUT) {
            otherCalculator.cancelExchangeForIndex(0L, true);
        }
    }

    //即时计算——外币输入框UI
    private void redisplayAfterOther() {
        // Other-side counterpart of redisplayAfterLocal; insertLocToExchange ends here, so the
        // converted other amount is evaluated at once.
        SpannableStringBuilder displayText = otherCalculator.getExprExchange(0L).toSpannableExchange(this.context);
        VLog.d(LOG_TAG,"redisplayAfterOtherForExChange:   formula == " + ((Object) displayText));
        VLog.d(LOG_TAG,"redisplayAfterOtherForExChange: mUnprocessedChars == " + unprocessedChars);
        if (unprocessedChars != null) {
            displayText.append(unprocessedChars, errorColorSpan, 33);
        }
        setExState(ExchangeState.INPUT);
        if (hasPendingInput()) {
            this.otherCalculator.markExchangeChanged();
        } else {
            evaluateInstantIfNecessaryEx();
        }
    }

    /**
     * Restores the raised layout for the active side. It raises when the text is an expression and
     * the saved LOCAL_UP or OTHER_UP flag is set, or when forceUp or otherForceUp is set. The flag
     * argument becomes the animate argument.
     */
    private void setUpAnimation(boolean z) {
        if (isLocalInput) {
            // Focus returns to the active field only in typing mode.
            if (!localInputView.hasFocus() && SpUtils.getBooleanWithDefault("input_type", false)) {
                VLog.d(LOG_TAG, "setUpAnimation: mExLocalEdit.requestFocus()");
                TalkBackUtils.requestFocusIfNotTalkBack(localInputView);
            }
            // 输入为非纯数字的表达式时才上移，forceUp 可强制上移
            boolean needsAnimation = !TextUtils.isEmpty(localInputView.getTextString())
                    && !StringUtil.isNumber(localInputView.getTextString().replace(",", ""))
                    && (localState != ExchangeState.RESULT || localState != ExchangeState.INIT_FOR_RESULT)
                    && localUpType;
            // Neither an expression nor a forced raise: nothing moves.
            if (!needsAnimation && !forceUp) {
                return;
            }
            // animationEnabled is false only while the raise is being started, and the result
            // alpha is set to 1 on both sides of that call.
            animationEnabled = false;
            localResultView.setAlpha(1.0f);
            localResultView.setVisibility(View.VISIBLE);
            setLocalInputUp(localInputView.getTextString(), z);
            localResultView.setAlpha(1.0f);
            // A forced raise is used once.
            forceUp = false;
            animationEnabled = true;
        } else {
            if (!otherInputView.hasFocus() && SpUtils.getBooleanWithDefault("input_type", false)) {
                TalkBackUtils.requestFocusIfNotTalkBack(otherInputView);
            }
            boolean needsAnimation = !TextUtils.isEmpty(otherInputView.getTextString())
                    && !StringUtil.isNumber(otherInputView.getTextString().replace(",", ""))
                    && (otherState != ExchangeState.RESULT || otherState != ExchangeState.INIT_FOR_RESULT)
                    && otherUpType;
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

    /**
     * Shrinks and raises the two characters after an 'n', 's' or 'h' that is followed by '-', when
     * that letter is not first and has two characters after it. Example: "2n-5" gets superscript
     * and half-size spans on "-5", indices 2 to 4.
     */
    private  SpannableString applyExponentSpans(String s) {
        if (s == null) {
            s = "";
        }
        SpannableString spannableString = new SpannableString(s);
        char charAt;
        int length = s.length();

        int i = 0;
        while (i < length) {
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
    /**
     * Snapshots of the displayed texts taken in hideBottomPanel. localInput and otherInput are
     * what saveExchangeData writes; requestExchangeRate also sets them for the default pair.
     */
    private String localInput;
    private String localResultBuffer;
    /**
     * Locale receiver registered in initViews; null when not registered.
     */
    private ExchangeReceiver localeReceiver = null;


    /**
     * Other-side counterpart of onInputEdited. A non-digit text sets isLocalMoved, the flag
     * animateOtherInputDown checks before lowering.
     */
    private void onInputTextChanged(InputTextView inputTextView) {
        redisplayExFormula(inputTextView);
        setExState(ExchangeState.INPUT);
        String plainText = inputTextView.getTextString().replace(",", "");
        if (CalculatorUtils.isDigits(plainText)) {
            otherResultView.reset();
        } else {
            isLocalMoved = true;
        }

        if (inputTextView.getTextString().isEmpty()) {
            clearAllInputs();
        } else if (hasPendingInput()) {
            otherCalculator.markExchangeChanged();
        } else {
            evaluateInstantIfNecessaryEx();
        }

    }

    private void markUsedExchange() {
        SpUtils.putBoolean("IsUsedExchange", true);
    }

    /**
     * Falls back to cached data after a failed update: reapplies the input style or default pair,
     * seeds the fields, refreshes the labels, shows the panels and adjusts margins.
     */
    private void showLoadFailure() {
        loadInput();
        initExView();
        updateCurrencyLabels();

        if (bottomPanel != null) {
            setResultVisible(true);
        }

        adjustLayoutMargins();
    }

    /**
     * Settings can only open once the lock screen is gone. When locked, dismissal is requested and
     * settings open on success; cancel and error only log. Unlocked, settings open at once.
     */
    private void requestKeyguardDismiss() {
        KeyguardManager keyguardManager = (KeyguardManager) this.context.getSystemService("keyguard");
        if (keyguardManager.isKeyguardLocked() && getActivity() != null) {
            VLog.d("BBKCalculator/ExchangeFragment", "requestDismissKeyguard");
            keyguardManager.requestDismissKeyguard(this.getActivity(), new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    VLog.d("BBKCalculator/ExchangeFragment", "onDismissCancelled: ");
                }

                @Override
                public void onDismissError() {
                    VLog.d("BBKCalculator/ExchangeFragment", "onDismissError: ");
                }

                @Override
                public void onDismissSucceeded() {
                    VLog.d("BBKCalculator/ExchangeFragment", "onDismissSucceeded: ");
                    ExchangeFragment.this.resetDisplayState();
                }
            });
        } else {
            resetDisplayState();
        }

    }

    /**
     * Listens for LOCALE_CHANGED so the currency names follow the system language; registered at
     * most once.
     */
    private void registerLocaleReceiver() {
        if (this.localeReceiver == null) {
            this.localeReceiver = new ExchangeReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            CalculatorUtils.registerReceiverCompat(this.context, this.localeReceiver, filter, true);
        }
    }

    /**
     * Shows the currency panels and reapplies the raised layout through setUpAnimation.
     */
    private void setResultVisible(boolean flag) {
        bottomPanel.setVisibility(View.VISIBLE);
        setUpAnimation(flag);
    }

    /**
     * Logs usage codes only; the key itself is entered elsewhere.
     */
    private void dispatchButtonCode(int code) {
        switch (code) {
            case R.id.dec_point_ex:
                VcdUtils.writeButtonData(67);
                break;
            case R.id.digit_00_ex:
                VcdUtils.writeButtonData(25);
                if (TalkBackUtils.isTalkBackEnabled()) {
                    // Flag read by TalkBack helpers; the text listeners clear it.
                    TalkBackUtils.talkBackFlag6 = true;
                }
                break;
            case R.id.op_add_ex:
                VcdUtils.writeButtonData(21);
                break;
            case R.id.op_div_ex:
                VcdUtils.writeButtonData(19);
                break;
            case R.id.op_mul_ex:
                VcdUtils.writeButtonData(20);
                break;
            case R.id.op_sub_ex:
                VcdUtils.writeButtonData(18);
                break;
            default:
                break;
        }

    }

    /**
     * Prefers the settings panel intent when it resolves. Otherwise tablets get the internet
     * connectivity panel and phones the general network settings, started from the context with
     * NEW_TASK.
     */
    private void openNetworkSettings() {
        if (this.isPanelActionAvailable()) {
            this.startActivity(networkSettingsIntent);
        } else {
            Intent intent = new Intent(DeviceUtils.isPadMode() ? "android.settings.panel.action.INTERNET_CONNECTIVITY" : "android.settings.NETWORK_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }

    }

    /**
     * First of two chained network steps: fetch the currency list in a language, store it, then
     * request rates for the chosen pair.
     */
    private void requestCurrencyList(String localInput, String otherInput) {
        // Country code from ExchangeUtils; it picks default countries when no pair has been chosen
        // yet.
        final String mCountryCode = ExchangeUtils.getCountryCode();
        animationDuration = 0;
        if (TextUtils.isEmpty(localCountryCode) || TextUtils.isEmpty(otherCountryCode)) {
            this.applyCountryCode(mCountryCode);
        }
        // 设备没有网络连接时
        if (!ExchangeUtils.isNetworkAvailable(context)) {
            // With nothing cached a blank offline view shows; otherwise the cached data is shown
            // with an offline status line.
            if (TextUtils.isEmpty(version)) {
                showBlankView(1);
            } else {
                setStatusText(getResources().getString(R.string.exchange_offline_cached));
                loadInput();
                initExView();
                updateCurrencyLabels();
                setResultVisible(true);
                adjustLayoutMargins();
            }
            // Resets the head padding to −1 and stops both refresh indicators, since no request is
            // sent.
            updateRefreshPadding(-1);
            stopRefreshing();
            endRefresh();
            return;
        }

        VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency: KEY_IS_FIRST == " + SpUtils.getBooleanWithDefault("is_first", true));
        final String currencyUrl = NetUtils.getInstance().getCurrencyUrl();
        String currencyPostBody = NetUtils.getInstance().getCurrencyPostBody(localInput, otherInput);
        // Only one currency request is in flight at a time.
        BBKCalculatorApplication.getInstance().getDataManager().cancelAll("tag_load_currencylist");
        // The response may arrive after the fragment detached, so each callback first checks
        // isAdded.
        Request request = new GsonRequest(1, currencyUrl, currencyPostBody, CurrencyEntry.class, new ResponseListener<CurrencyEntry>() {
            @Override
            public void onResponse(CurrencyEntry currencyEntry) {
                if (!isAdded()) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse, fragment is not added, return.");
                    return;
                }
                currencyDao = new CurrencyDatabaseUtils(context);
                VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency,onSuccessResponse. currencyEntry == " + currencyEntry);
                // Success needs retcode 0 and a non-empty data list.
                if (currencyEntry != null && currencyEntry.getRetcode() == 0 && currencyEntry.getData() != null && !currencyEntry.getData().isEmpty()) {
                    List<CurrencyEntry.DataBean> dataBeans = currencyEntry.getData();
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse: " + currencyEntry.getVer());
                    // Storing the version marks data as cached for later offline and failure
                    // paths.
                    SpUtils.putString("ver", currencyEntry.getVer());
                    if (SpUtils.getBooleanWithDefault("is_first", true)) {
                        // First run only: resets the country table through the helper's onUpgrade,
                        // passing the current database field, before getDatabase opens a fresh
                        // writable handle.
                        CountryDatabaseHelper.getInstance(context).onUpgrade(database, 1, 1);
                    }
                    getDatabase();
                    // All rows go in one transaction. If any step throws, setTransactionSuccessful
                    // is skipped and endTransaction rolls the batch back.
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < dataBeans.size(); i++) {
                            // Each row may fill the pair's currency code and name from its country
                            // codes, see matchCurrencies.
                            matchCurrencies(dataBeans.get(i).getCy(), dataBeans.get(i).getCurr(), dataBeans.get(i).getName());
                            ContentValues values = currencyDao.buildCurrencyValues(dataBeans.get(i).getCurr(), dataBeans.get(i).getCy(), dataBeans.get(i).getName(), exchangeCache.getPinyin(dataBeans.get(i).getName()));
                            currencyArgs = new String[]{dataBeans.get(i).getCurr()};
                            // Insert the currency when no existing row was updated
                            if (!currencyDao.updateRecord(context, values, "curr=?", currencyArgs)) {
                                // updateRecord returns false when no row matched the currency
                                // code; the row is then inserted, so the table holds one row per
                                // code.
                                currencyDao.insertRecord(context, CountryProvide.contentUri, values);
                            }

                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeFragment", "requestCurrency  e == " + e);
                    } finally {
                        database.endTransaction();
                        if (database.isOpen()) {
                            closeDatabase();
                        }
                    }
                    // true: applies any pending launch URI but starts no rate request there, since
                    // one follows below.
                    updateFromIntent(true);
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse:  Name ==" + localCurrencyName + otherCurrencyName);
                    if (!TextUtils.isEmpty(localCurrencyName) && !TextUtils.isEmpty(otherCurrencyName)) {
                        // Saves both names once both are known.
                        exchangeCache.saveCurrencyName(context, otherCurrencyName, localCurrencyName);
                    }
                    // Saves the current language and country through ExchangeUtils.
                    detectLocaleCountry();
                    // Fills an empty code or name with defaults before rates are requested.
                    ensureCurrencies();
                    requestExchangeRate(localCurrencyCode, otherCurrencyCode);
                } else {
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse: update_fail mVer" + version);
                    if (TextUtils.isEmpty(version)) {
                        showBlankView(3);
                    } else {
                        showLoadFailure();
                        if (getActivity() != null) {
                            setStatusText(getResources().getString(R.string.exchange_update_failed));
                        }
                    }
                    stopRefreshing();
                    endRefresh();
                    // Reports the failure with the retcode, or with an empty string when there was
                    // no body.
                    FfpmReporter.getInstance().reportCurrencyRequestException("10091_1_1", currencyUrl, "", (currencyEntry != null) ? String.valueOf(currencyEntry.getRetcode()) : "");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onErrorResponse, fragment is not added, return.");
                    return;
                }
                if (error != null) {
                    VLog.d("BBKCalculator/ExchangeFragment", " requestCurrency  NoConnectionErrorvv:" + error.toString());
                    // NoConnectionError is a Volley error raised when no connection could be made.
                    // With nothing cached, blank view type 2 shows; otherwise cached data with a
                    // no-connection status.
                    if (error instanceof NoConnectionError) {
                        if (TextUtils.isEmpty(version)) {
                            showBlankView(2);
                        } else {
                            showLoadFailure();
                            if (getActivity() != null) {
                                setStatusText(getResources().getString(R.string.exchange_no_connection));
                            }
                        }
                    } else if (TextUtils.isEmpty(version)) {
                        showBlankView(3);
                    } else {
                        showLoadFailure();
                        if (getActivity() != null) {
                            setStatusText(getResources().getString(R.string.exchange_update_failed));
                        }
                    }
                }
                stopRefreshing();
                endRefresh();
                String errorMsg = error.getMessage();
                // Messages listed in NETWORK_EXCEPTIONS are not reported.
                if (!TextUtils.isEmpty(errorMsg) && !FfpmReporter.NETWORK_EXCEPTIONS.contains(errorMsg)) {
                    FfpmReporter.getInstance().reportCurrencyRequestException("10091_1_2", currencyUrl, error.getMessage(), "");
                }
            }
        });
        // 20 s timeout, one retry, backoff multiplier 1.0; caching is off, so every refresh
        // reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        request.setShouldCache(false);
        // Tag used by cancelAll at the top of this method and in loadExchangeData.
        request.setTag("tag_load_currencylist");
        BBKCalculatorApplication.getInstance().getDataManager().add(request);
    }

    /**
     * An operator key, or a number key typed inside the shown result (flag), goes on from the
     * result; any other key resets the local calculator, so a new number starts.
     */
    private void applyInputFunction(int inputType, boolean flag) {
        // collapseLocal continues from the result at the engine's last index; clearLocal starts an
        // empty expression. Either way the side returns to INPUT.
        if ((!flag || !KeyClassifier.isDigitOrDotKey(inputType)) && !KeyClassifier.isOperatorKey(inputType)) {
            localCalculator.clearLocal();
        } else {
            CalculatorUtils.flagUnused = true;
            localCalculator.collapseLocal(localCalculator.getLastDbIndex());
        }
        setState(ExchangeState.INPUT);
    }

    private boolean isLocalUpdateNeeded() {
        // True when the locale language or country is empty, or differs ignoring case from the
        // saved local_language and local_country. Currency names then have to be reloaded in the
        // new language.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(language) || TextUtils.isEmpty(country) || !language.equalsIgnoreCase(SpUtils.getString("local_language", (String) null)) || !country.equalsIgnoreCase(SpUtils.getString("local_country", (String) null));
    }

    private void requestExchangeRate(String localCode, String otherCode) {
        // Second step: fetches rates for the pair and refreshes the conversion; it does nothing
        // when either code is empty.
        VLog.d("BBKCalculator/ExchangeFragment", " requestExchange," + localCode + ":" + otherCode + version);
        if (!TextUtils.isEmpty(localCode) && !TextUtils.isEmpty(otherCode)) {
            // Offline with cached data: shows it with an offline status and stops the refresh.
            if (!ExchangeUtils.isNetworkAvailable(this.context)) {
                if (!TextUtils.isEmpty(this.version)) {
                    this.setStatusText(this.getResources().getString(R.string.exchange_offline_cached));
                    this.loadInput();
                    this.initExView();
                    this.adjustLayoutMargins();
                }
                this.stopRefreshing();
                this.endRefresh();
            } else {
                final String exchangeUrl = NetUtils.getInstance().getExchangeUrl();
                String pinyinUrl = NetUtils.getInstance().getExchangePostBody(localCode, otherCode);
                // Only one rate request is in flight at a time.
                BBKCalculatorApplication.getInstance().getDataManager().cancelAll("tag_load_exchange");
                Request countContentURL = new GsonRequest(1, exchangeUrl, pinyinUrl, ExchangeEntry.class, new ResponseListener<ExchangeEntry>() {
                    @Override
                    public void onResponse(ExchangeEntry entry) {
                        VLog.d("BBKCalculator/ExchangeFragment",  "requestExchange,onSuccessResponse.");
                        if (entry != null && entry.getRetcode() == 0 && entry.getData() != null) {
                            VLog.d("BBKCalculator/ExchangeFragment", "exchange:" + localCode + ":" + otherCode);
                            if (localResultBuffer != null && localInput != null && !TextUtils.isEmpty(localResultBuffer)) {
                                TextUtils.isEmpty(localInput);
                            }
                            currencyDao = new CurrencyDatabaseUtils(context);
                            BBKCalculatorApplication.setSupportEmbedded(false);
                            getDatabase();
                            database.beginTransaction();
                            try {
                                // Rates arrive as a JSON object keyed by currency code. Every key
                                // updates its row, and codes equal to the pair's codes, ignoring
                                // case, also update localExchange and otherExchange.
                                JSONObject rates = new JSONObject(String.valueOf(entry.getData().getRate()));
                                Iterator<String> iterator = rates.keys();
                                while (iterator.hasNext()) {
                                    String curr = iterator.next();
                                    String rate = rates.getString(curr);
                                    if (curr.equalsIgnoreCase(localCurrencyCode)) {
                                        localExchange = rate;
                                    }
                                    if (curr.equalsIgnoreCase(otherCurrencyCode)) {
                                        otherExchange = rate;
                                    }
                                    ContentValues values = currencyDao.buildExchangeValues(curr, rate);
                                    currencyArgs = new String[]{curr};
                                    currencyDao.updateRecord(context, values, "curr=?", currencyArgs);
                                }
                                // Commits only when every key parsed; on an exception the updates
                                // roll back but the pair's rates already read stay set.
                                database.setTransactionSuccessful();
                            } catch (Exception e) {
                                VLog.e("BBKCalculator/ExchangeFragment", "requestExchange,Exception " + e);
                            } finally {
                                database.endTransaction();
                                closeDatabase();
                            }
                            // Applies defaults or a failure status when a rate of the pair is zero
                            // or empty.
                            ensureCurrencySelected();
                            // Example: other rate "7.2" and local rate "1" give "7.2÷1", evaluated
                            // to 7.2.
                            exchangeRate = computeExchange(otherExchange, localExchange);
                            VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: mExchange  == " + exchangeRate);
                            // Default state: the pair is shown as 1 unit of the other currency
                            // against the rate, in inactive colours, and saved as the default
                            // input.
                            if (!SpUtils.getBooleanWithDefault("input_type", false)) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: setDefaultType  == ");
                                localResultBuffer = "1";
                                localInput = exchangeRate;
                                clearInputFocus();
                                setDefaultTextColors();
                                exchangeCache.saveInputType(context, Boolean.FALSE);
                                exchangeCache.saveDefaultInput(context, "1", "" + exchangeRate);
                                initExView();
                            } else if (localState != ExchangeState.ERROR && otherState != ExchangeState.ERROR) {
                                if (SpUtils.getBooleanWithDefault("input_type", false) && isLocalInputActive()) {
                                    otherResultView.setInputMode();
                                    // Makes onExchangeEvaluated display the result even when the
                                    // other input ends as a plain number.
                                    forceExEvaluate = true;
                                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: insertLocToExchange  == ");
                                    insertLocToExchange(exchangeRate);
                                } else {
                                    localResultView.setInputState();
                                    // Makes onEvaluated display the local result even when the
                                    // local input is a plain number.
                                    forceEvaluate = true;
                                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: insertOthToExchange  == ");
                                    insertOthToExchange(exchangeRate);
                                }
                            }
                            // Saves the rate source names that getTimeFormat prints.
                            exchangeCache.saveResource(context, entry.getData().getCfrom(), entry.getData().getCfromEn());
                            // The response time is saved and shown as the update time.
                            long timeMillis = System.currentTimeMillis();
                            showResultHint(timeMillis);
                            exchangeCache.saveExchange(context, "" + exchangeRate, localExchange, otherExchange);
                            if (bottomPanel != null) {
                                updateCurrencyLabels();
                                if (!TextUtils.isEmpty(version) && hintText != null) {
                                    hintText.setVisibility(View.VISIBLE);
                                    refreshUpdateDate();
                                }
                                setErrorGone();
                                setResultVisible(false);
                                localUnitView.setVisibility(View.GONE);
                                // The first successful load saves the pair and clears is_first;
                                // from then on onCreateView calls initState.
                                if (SpUtils.getBooleanWithDefault("is_first", true)) {
                                    saveExchangeData();
                                    SpUtils.putBoolean("is_first", false);
                                }
                                VLog.d("BBKCalculator/ExchangeFragment", "requestExchange: KEY_IS_FIRST = " + SpUtils.getBooleanWithDefault("is_first", true));
                            }
                            adjustLayoutMargins();
                        } else
                        {
                            VLog.d("BBKCalculator/ExchangeFragment",  "onSuccessResponse: update_fail");
                            if (!TextUtils.isEmpty(version)) {
                                if (getActivity() != null) {
                                    setStatusText(getResources().getString(R.string.exchange_update_failed));
                                }
                                showLoadFailure();
                            }
                            // Reports with the retcode, or empty when there was no body.
                            FfpmReporter.getInstance().reportExchangeRequestException("10091_2_1", exchangeUrl, localCode, otherCode, "", entry != null ? String.valueOf(entry.getRetcode()) : "");
                        }
                        stopRefreshing();
                        endRefresh();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VLog.d("BBKCalculator/ExchangeFragment", "onErrorResponse " + error);
                        // Same split as the currency request: no cache gives a blank view,
                        // otherwise cached data with a status line.
                        if (error instanceof NoConnectionError) {
                            if (TextUtils.isEmpty(version)) {
                                showBlankView(2);
                            } else {
                                if (getActivity() != null) {
                                    setStatusText(getResources().getString(R.string.exchange_no_connection));
                                }
                                showLoadFailure();
                            }
                        } else if (TextUtils.isEmpty(version)) {
                            showBlankView(3);
                        } else {
                            if (getActivity() != null) {
                                setStatusText(getResources().getString(R.string.exchange_update_failed));
                            }
                            showLoadFailure();
                        }

                        stopRefreshing();
                        endRefresh();
                        String errorMsg = error.getMessage();
                        if (!TextUtils.isEmpty(errorMsg) && !FfpmReporter.NETWORK_EXCEPTIONS.contains(errorMsg)) {
                            FfpmReporter.getInstance().reportExchangeRequestException("10091_2_2", exchangeUrl, localCode, otherCode, error.getMessage(), "");
                        }

                    }
                });
                countContentURL.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                countContentURL.setShouldCache(false);
                countContentURL.setTag("tag_load_exchange");
                BBKCalculatorApplication.getInstance().getDataManager().add(countContentURL);
            }
        }
    }


    /**
     * Mirrors applyInputFunction for the other side.
     */
    private void switchToInputExchange(int code, boolean flag) {
        // Same test as applyInputFunction: an operator, or a digit or decimal key typed inside the
        // result, continues from the result; any other key clears the other engine.
        if ((!flag || !KeyClassifier.isDigitOrDotKey(code)) && !KeyClassifier.isOperatorKey(code)) {
            VLog.d("BBKCalculator/ExchangeFragment", "switchToInputEx: AsyncExchangeReevaluator ");
            otherCalculator.clearExchange();
        } else {
            CalculatorUtils.flagUnused = true;
            otherCalculator.collapseExchange(otherCalculator.getLastDbIndex());
        }
        setExState(ExchangeState.INPUT);
    }
                    /**
                     * Last text seen by each text listener, used to detect a field turning empty.
                     */
                    private String lastLocalText = "";
    private String lastOtherText = "";
    /**
     * False while a pull-to-refresh runs; currency panel taps are ignored then, and endRefresh
     * sets it back.
     */
    private boolean isCursorVisible = true;
    /**
     * Set when tapping the other field evaluated the local side.
     */
    private boolean isEqualPressedFlag = false;
    /**
     * True once the local result has moved into the input (setLocalResultText). It blocks another
     * swap until setLocalInputUp clears it, and is restored from IS_EQUP.
     */
    private boolean embedded;

    // Re-enters the number under the cursor key by key and moves the cursor back into place.
    private void replaceLocalDigits(InputTextView inputTextView) {
        int newSelectionEnd;
        int displayedLength = inputTextView.getTextString().length();
        int oldTextLength;
        // Cursor at the very start: there is nothing before it to rebuild.
        if (inputTextView.getSelectionStart() <= 0) {
            return;
        } else if (ExchangeState.RESULT == this.localState) {
            newSelectionEnd = this.localCalculator.getExprEx(0L).startOffsetAtSide(this.context, displayedLength, true);
        } else {
            newSelectionEnd = this.localCalculator.getExprEx(0L).startOffsetAtSide(this.context, inputTextView.getSelectionStart(), true);
        }
        oldTextLength = inputTextView.getTextString().length();
        // The number text at the cursor, as the engine reports it.
        String value = this.localCalculator.getLocalString(inputTextView.getSelectionStart());
        // The decimal point is stripped before the number is re-entered. A '.' must be escaped
        // because replaceAll takes a regex, where a bare '.' would match every character and empty
        // the value.
        String decimal = String.valueOf(KeyClassifier.decimalPoint());
        if (".".equals(decimal)) {
            decimal = "\\.";
        }

        if (!TextUtils.isEmpty(value)) {
            redisplayFormula(inputTextView);
            inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            value = value.replaceAll(decimal, "");
            // Only a parsable value is re-entered, one key per character at the current cursor,
            // with a redisplay after each key.
            if (this.localCalculator.isParsable(value)) {
                int len = value.length();
                for (int i = 0; i < len; i++) {
                    this.localCalculator.appendLocal(KeyClassifier.exKeyIdForText(this.context, String.valueOf(value.charAt(i))),
                            inputTextView.getSelectionStart(), true);
                    redisplayFormula(inputTextView);
                }
                // When the rebuilt formula has the same length as before, the target offset moves
                // one position right.
                if (oldTextLength == this.localCalculator.getExprEx(0L).toSpannableEx(this.context).length()) {
                    newSelectionEnd++;
                }
                // Moves the cursor to the end, runs the edit path (evaluation and conversion),
                // then puts the cursor at the target, clamped to the text length.
                inputTextView.setCursorToEnd(this.localCalculator.getExprEx(0L).toSpannableEx(this.context));
                onInputEdited(this.localInputView);
                inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            }
        }
    }

    /**
     * Despite its name, this only opens network settings. It serves the blank view's settings
     * button and runs after the lock screen is dismissed.
     */
    private void resetDisplayState() {
        openNetworkSettings();
    }

    // Re-enters the number under the cursor key by key and moves the cursor back into place.
    private void replaceOtherDigits(InputTextView inputTextView) {
        // Other-side counterpart of replaceLocalDigits, using the exchange engine and
        // redisplayExFormula.
        int newSelectionEnd;
        int displayedLength = inputTextView.getTextString().length();
        int oldTextLength;
        if (inputTextView.getSelectionStart() <= 0) {
            return;
        } else if (ExchangeState.RESULT == this.otherState) {
            newSelectionEnd = this.otherCalculator.getExprExchange(0L).startOffsetAtSide(this.context, displayedLength, false);
        } else {
            newSelectionEnd = this.otherCalculator.getExprExchange(0L).startOffsetAtSide(this.context, inputTextView.getSelectionStart(), false);
        }
        oldTextLength = inputTextView.getTextString().length();
        String value = this.otherCalculator.getExchangeDisplay(inputTextView.getSelectionStart());
        String decimal = String.valueOf(KeyClassifier.decimalPoint());
        if (".".equals(decimal)) {
            decimal = "\\.";
        }

        if (!TextUtils.isEmpty(value)) {
            redisplayExFormula(this.otherInputView);
            inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            value = value.replaceAll(decimal, "");
            if (this.otherCalculator.isParsable(value)) {
                int oldLength = value.length();
                for (int i = 0; i < oldLength; i++) {
                    this.otherCalculator.appendExchange(KeyClassifier.exKeyIdForText(this.context, String.valueOf(value.charAt(i))),
                            inputTextView.getSelectionStart(), true);
                    redisplayExFormula(inputTextView);
                }
                if (oldTextLength == this.otherCalculator.getExprExchange(0L).toSpannableExchange(this.context).length()) {
                    newSelectionEnd++;
                }
                inputTextView.setCursorToEnd(this.otherCalculator.getExprExchange(0L).toSpannableExchange(this.context));
                onInputTextChanged(this.otherInputView);
                inputTextView.setSelectionClamped(newSelectionEnd, inputTextView.length());
            }
        }
    }

    // Drops a leading '+' and leading zeros from the exponent of the value's string form.
    private String formatExponent(double x, int precision) {
        // Example: 1.0E10 prints as "1.0E10" and is kept as is; an exponent text "+05" would
        // become "5". Values without an exponent pass through unchanged.
        String resultStr = String.valueOf(x);
        if (resultStr == null) {
            return "NaN";
        }
        String mantissaStr = resultStr;
        String exponentStr = null;
        int expoIdx = resultStr.indexOf(69);
        if (-1 != expoIdx) {
            mantissaStr = resultStr.substring(0, expoIdx);
            exponentStr = resultStr.substring(expoIdx + 1);
            if (exponentStr.startsWith("+")) {
                exponentStr = exponentStr.substring(1);
            }
            try {
                // parseInt drops leading zeros and the sign '+'; on failure the stripped text is
                // kept.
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

    /**
     * Switches the active side when a field is tapped or activated through accessibility.
     */
    private void handleTouch(View v) {
        boolean isEmpty;

        if (R.id.main_expression == v.getId()) {
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: getExLocalInputString == " + TextUtils.isEmpty(getLocalInputText()));
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: isOthUping() == " + isOthEqRecorded());
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: mIsLocalInput == " + this.isLocalInput);
            VLog.d("BBKCalculator/ExchangeFragment","onTouch: INPUT_TYPE == " + SpUtils.getBooleanWithDefault("input_type", false));

            // The tapped field shows its cursor at once.
            this.localInputView.setCursorVisible(true);
            // Tapping while the default pair shows, or while the local text still equals the saved
            // default text, wipes both sides so the user starts from an empty field.
            if (!SpUtils.getBooleanWithDefault("input_type", false) || (!TextUtils.isEmpty(getLocalInputText()) && getDisplayedLocalText().equals(getLocalInputText()))) {
                this.localInputView.setTextString("");
                this.otherInputView.setTextString("");
                this.otherResultView.setTextString("");
                this.localResultView.setTextString("");
                clearAllInputs();
            }
            // Leaving the other side while its input is raised and in INPUT: onEquals(true)
            // evaluates the other side, because isLocalInput is still false here.
            if (!TextUtils.isEmpty(getLocalInputText()) && isOthEqRecorded() && !this.isLocalInput) {
                if (this.otherState == ExchangeState.INPUT) {
                    this.isLocalFading = false;
                    this.isHalted = true;
                    VLog.d("BBKCalculator/ExchangeFragment", "onTouch:  onEquals Other");
                    onEquals(true);
                }
            }
            // Active colour and cursor go to the local field before it becomes the active side.
            applyInputStyle();
            this.isLocalInput = true;
        } else if (R.id.oth_expression == v.getId()) {
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: getExOtherInputString == " + TextUtils.isEmpty(getLocalInputText()));
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: isUping() == " + isExEqRecorded());
            VLog.d("BBKCalculator/ExchangeFragment", "onTouch: mIsLocalInput == " + this.isLocalInput);
            VLog.d("BBKCalculator/ExchangeFragment","onTouch: INPUT_TYPE == " + SpUtils.getBooleanWithDefault("input_type", false));

            this.otherInputView.setCursorVisible(true);
            if (!SpUtils.getBooleanWithDefault("input_type", false) || (!TextUtils.isEmpty(getLocalInputText()) && getDisplayedLocalText().equals(getLocalInputText()))) {
                this.localInputView.setTextString("");
                this.otherInputView.setTextString("");
                this.otherResultView.setTextString("");
                this.localResultView.setTextString("");
                clearAllInputs();
            }
            if (TextUtils.isEmpty(getLocalInputText())) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            // Leaving the local side while it is raised and in INPUT: evaluates it. isSwapping
            // keeps onEvaluated from pushing a conversion into the other side during this switch.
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
        // Persists the active side.
        ExchangeUtils.saveIsFocus(this.context, this.isLocalInput);
    }

    /**
     * True when each character passes StringUtil.isNumber or is '+', '-', U+2212, '(' or ')'; null
     * is false and an empty string is true. It limits the rounding step to additions and
     * subtractions.
     */
    private boolean isValidExpression(String text) {
        if (text == null) {
            return false;
        }
        for (char e : text.toCharArray()) {
            if (!StringUtil.isNumber(String.valueOf(e)) && !"-".equals(String.valueOf(e)) && !"\u2212".equals(String.valueOf(e))
                    && !"+".equals(String.valueOf(e)) && !"(".equals(String.valueOf(e)) && !")".equals(String.valueOf(e))) {
                return false;
            }
        }
        return true;
    }

    private void restoreDisplay() {
        // The active side is restored first, both for the engine state and for the display.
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
        // Text already on screen: only the input style is reapplied.
        if (!TextUtils.isEmpty(this.localInputView.getTextString()) || !TextUtils.isEmpty(this.otherInputView.getTextString())) {
            restoreInputMode();
            return;
        }
        // Otherwise, while IS_EXCHANGE_UPDATE is false, the saved strings are re-entered as keys
        // on the active side and converted into the other side; the flag is then set.
        if (!SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            this.localResultBuffer = SpUtils.getString("other_input", null);
            this.localInput = SpUtils.getString("local_input", null);
            this.localInputBuffer = SpUtils.getString("local_result", null);
            this.otherInputBuffer = SpUtils.getString("other_result", null);
            this.otherState = ExchangeState.INPUT;
            this.localState = ExchangeState.INPUT;
            boolean isEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
            if (this.isLocalInput) {
                boolean z;
                // Raised layout and forced display when the saved local text is an expression with
                // a saved result; embedded (a swap already done) suppresses both.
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
                insertLocToExchange(exchangeRate);
            } else {
                boolean z2;
                // Other side: raised and forced only when equals was not pressed, a saved result
                // exists and the text is an expression.
                if (isEqualPressed || TextUtils.isEmpty(this.otherInputBuffer)
                        || StringUtil.isNumber(this.localResultBuffer)) {
                    z2 = false;
                } else {
                    z2 = true;
                }
                this.forceExEvaluate = z2;
                this.isAnimRunning = z2;
                this.isLocalMoved = z2;
                insertOtherProcess(this.localResultBuffer);
                insertOthToExchange(exchangeRate);
            }
            SpUtils.putBoolean("IS_EXCHANGE_UPDATE", true);
        }
        restoreInputMode();
    }

    /**
     * Unregisters the locale receiver and nulls it, so registerLocaleReceiver can add it again.
     */
    private void unregisterUpdateReceiver() {
        if (this.localeReceiver != null) {
            this.context.unregisterReceiver(this.localeReceiver);
            this.localeReceiver = null;
        }
    }

    /**
     * Takes a text snapshot through hideBottomPanel only while the panel is visible.
     */
    private void closeBottomPanelIfOpen() {
        if (this.bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        }
    }

    /**
     * Plus, U+2212 minus, ×, ÷, '/' and '*'. ASCII '-' is not in the set, so evaluateEx keeps a
     * trailing '-'.
     */
    static boolean isOperator(char c) {
        return "+\u2212\u00d7\u00f7/*".indexOf(c) != -1;
    }

    /**
     * Only with accessibility touch enabled.
     */
    private void clearOtherFocusIfNeeded() {
        if (CalculatorUtils.isAccessibilityTouchEnabled(this.context)) {
            this.otherInputView.clearFocus();
        }
    }

    private void updateView() {
        // Runs after a currency choice or a new intent. It reloads the currency list when the UI
        // language differs from the saved one, then refreshes labels, input style, the default
        // pair and margins.
        VLog.d("BBKCalculator/ExchangeFragment","upDateView: ");
        String currentLocal = getResources().getConfiguration().locale.getLanguage();
        String oldLocal = SpUtils.getString("local_language", null);
        clearInputFocus();
        if (!currentLocal.equalsIgnoreCase(oldLocal)) {
            VLog.d("BBKCalculator/ExchangeFragment","upDateView: oldLocal = " + oldLocal);
            updateRefreshPadding(0);
            requestCurrencyList(getLanguage(), "");
        }
        updateCurrencyLabels();
        loadInput();
        initExView();
        adjustLayoutMargins();
    }

    private void updateFromIntent(boolean isNoLoad) {
        // Applies currencies and an amount from a launch URI, matched by currency codes or, when
        // either code is empty, by country codes.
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
                // Country codes are matched with LIKE and % on both sides, so a code inside a
                // longer stored code list matches.
                if (!TextUtils.isEmpty(uriParamOtherCountryCode) && !TextUtils.isEmpty(uriParamLocalCountryCode)) {
                    VLog.d("BBKCalculator/ExchangeFragment", "uriOtherCountryCode:" + uriParamOtherCountryCode + "uriLocalCountryCode:" + uriParamLocalCountryCode);
                    uriParamWhereOther = "code like \"%" + uriParamOtherCountryCode.replace("\"", "\"\"") + "%\"";
                    uriParamWhereLocal = "code like \"%" + uriParamLocalCountryCode.replace("\"", "\"\"") + "%\"";
                }
            } else {
                VLog.d("BBKCalculator/ExchangeFragment", "uriOtherCurrencyCode:" + uriParamOtherCurrencyCode + "uriLocalCurrencyCode:" + uriParamLocalCurrencyCode);
                // Example: code USD gives curr="USD"; a value A"B becomes curr="A""B".
                uriParamWhereOther = "curr=\"" + uriParamOtherCurrencyCode.replace("\"", "\"\"") + "\"";
                uriParamWhereLocal = "curr=\"" + uriParamLocalCurrencyCode.replace("\"", "\"\"") + "\"";
            }
            // Both sides need a where-clause. A side whose query finds no row keeps its current
            // currency.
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
                // An absent or non-numeric amount falls back to 1.
                if (stringNumber == null || !StringUtil.isNumeric(stringNumber)) {
                    stringNumber = "1";
                }
                this.otherInputView.setTextString(stringNumber);
                // The other field becomes the active side with the cursor at its end, then the
                // amount is entered as keys.
                applyOtherInputText();
                insertOtherProcess(stringNumber);
                ExchangeUtils.saveInputType(this.context, Boolean.TRUE);
            }
        }
        // isNoLoad true consumes the URI without starting a rate request and sets isKeyboardShown,
        // so later queryExchange calls skip the request too.
        if (isNoLoad) {
            this.isKeyboardShown = true;
            this.pendingUri = null;
            return;
        } else {
            requestExchangeRate(this.localCurrencyCode, this.otherCurrencyCode);
            return;
        }
    }

    /**
     * Refresh entry: reloads the list when the locale changed, otherwise rates only, then
     * snapshots the displayed texts.
     */
    private void updateOnTouch() {
        this.version = SpUtils.getString("ver", "");
        VLog.i("BBKCalculator/ExchangeFragment", "updateOntouch: " + isLocalUpdateNeeded());
        if (isLocalUpdateNeeded()) {
            requestCurrencyList(getLanguage(), "");
        } else if (this.bottomPanel != null) {
            requestExchangeRate(this.localCurrencyCode, this.otherCurrencyCode);
        }
        hideBottomPanel();
    }

    /**
     * Requests focus for the other input through TalkBackUtils.
     */
    private void clearOtherFocus() {
        TalkBackUtils.requestFocusIfNotTalkBack(this.otherInputView);
    }

    /**
     * Sets the refresh header padding and ends the refresh animation of the header.
     */
    private void updateRefreshPadding(int paddingTop) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setHeadViewPaddingTop(paddingTop);
            this.refreshLayout.onRefreshFinished();
        }
    }

    /**
     * Selects all on long press. Returning false leaves the long click unconsumed, so the view's
     * own handling, such as the selection action mode, still runs.
     */
    private boolean selectAllOther(View v) {
        this.otherInputView.selectAll();
        return false;
    }

    private boolean selectAllLocal(View v) {
        this.localInputView.selectAll();
        return false;
    }

    /**
     * When the local field goes from text to empty, the cursor hides on phones. Local edits made
     * while the other side is active clear talkBackFlag6.
     */
    private void onLocalTextChanged(String text) {
        if (!this.lastLocalText.isEmpty() && text.isEmpty() && !DeviceUtils.isPadMode()) {
            this.localInputView.setCursorVisible(false);
        }
        this.lastLocalText = text;

        if (!this.isLocalInput) {
            TalkBackUtils.talkBackFlag6 = false;
        }
    }

    /**
     * Persisted so the error state survives the next start.
     */
    private void setLocalErrorState(boolean isError) {
        if (isError) {
            SpUtils.putBoolean("LOC_ERROR_STATE", true);
        } else {
            SpUtils.putBoolean("LOC_ERROR_STATE", false);
        }
    }

    /**
     * True when some activity resolves the settings panel intent; any exception counts as
     * unavailable.
     */
    private boolean isPanelActionAvailable() {
        boolean z = false;
        try {
            if (!this.context.getPackageManager().queryIntentActivities(networkSettingsIntent, 1).isEmpty()) {
                z = true;
            }
        } catch (Exception e) {
            VLog.e("BBKCalculator/ExchangeFragment", "validatePanelAction failed! ", e);
            return false;
        }

        return z;
    }

    /**
     * Other-side counterpart of onLocalTextChanged.
     */
    private void onOtherTextChanged(String text) {
        if (!this.lastOtherText.isEmpty() && text.isEmpty() && !DeviceUtils.isPadMode()) {
            this.otherInputView.setCursorVisible(false);
        }
        this.lastOtherText = text;
        if (this.isLocalInput) {
            TalkBackUtils.talkBackFlag6 = false;
        }
    }

    /**
     * Result height minus local input height, since inputAreaWidth holds that height.
     * mOthUpAnimator grows a height from the input's by this amount, ending at localResultHeight.
     */
    private float getDragDistance() {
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
        // Focus is cleared and an update started only when the nested layout's isLoadingMore() returns false.
        if (!this.nestedRefreshLayout.isLoadingMore()) {
            this.localInputView.clearFocus();
            this.otherInputView.clearFocus();
            // Blocks currency panel taps until endRefresh restores the flag.
            this.isCursorVisible = false;
            updateOnTouch();
        }
    }

    /**
     * Retry button: hides the blank view and restarts loading.
     */
    private void hideBlankOnClick(View v) {
        this.blankView.setVisibility(View.GONE);
        loadExchangeData();
    }

    /**
     * Reapplies the active style to the focused side, only in typing mode.
     */
    private void restoreInputMode() {
        if (SpUtils.getBooleanWithDefault("input_type", false)) {
            if (isLocalInputActive()) {
                applyInputStyle();
            } else {
                refreshInputStyle();
            }
        }
    }



    /**
     * Retry button for the server-error blank view; same effect as hideBlankOnClick.
     */
    private void hideBlankOnTouch(View v) {
        this.blankView.setVisibility(View.GONE);
        loadExchangeData();
    }
    /**
     * Static margin values written by cacheMargins.
     */
    public static float othInputBottom;
    public static float locInputTopMargin;
    public static float locInputBaseTopMargin;
    /**
     * Amount of the default pair, set to "1" in loadInput.
     */
    private String baseAmount;
    /**
     * True while a selection action mode is open on that field; checkErrorReset then clears
     * everything on the next key.
     */
    private boolean isLocalEditing = false;
    private boolean isOtherEditing = false;
    /**
     * IS_EQUP applied to the side that had focus when onCreate ran.
     */
    private boolean localEqualPressed = false;
    private boolean otherEqualPressed = false;

    /**
     * Consumes every drag event on the local input.
     */
    private static boolean onLocalDrag(View view, DragEvent event) {
        return true;
    }

    /**
     * Replaces the text action menus of all four fields. Source ids are 0 for the local input, 1
     * for the other input, 2 for the local result and 3 for the other result, and are passed to
     * updateActionMenu and onMenuItemAction.
     */
    private void setupActionModes() {
        this.localInputView.setCustomInsertionActionModeCallback(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                updateActionMenu(mode, menu, 0);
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
                // Opening a selection mode selects the whole text and marks the field as being
                // edited.
                ExchangeFragment.this.localInputView.setSelectAllOnFocus(true);
                ExchangeFragment.this.localInputView.selectAll();
                ExchangeFragment.this.isLocalEditing = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                updateActionMenu(mode, menu, 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                onMenuItemAction(mode, item, 0);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Closing the mode ends the edit mark, so keys stop clearing both sides.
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
                updateActionMenu(mode, menu, 1);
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
                updateActionMenu(mode, menu, 1);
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
                // The insertion menu appears on a result view only when it has text.
                return !TextUtils.isEmpty(ExchangeFragment.this.localResultView.getText());
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                updateActionMenu(mode, menu, 2);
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
                updateActionMenu(mode, menu, 2);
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
                updateActionMenu(mode, menu, 3);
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
                updateActionMenu(mode, menu, 3);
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

    /**
     * Routes through requestKeyguardDismiss, which opens network settings.
     */
    private void onClearClick(View v) {
        requestKeyguardDismiss();
    }

    /**
     * Focus follows the touched field, and any view other than the local input focuses the other
     * input. Returning false lets the view handle the touch as usual.
     */
    private boolean onInputTouch(View view, MotionEvent event) {
        if (view == null || view.getId() != R.id.main_expression) {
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

    /**
     * Stores the laid-out margins once the views exist. locInputBottom is the local input's top
     * margin plus its height plus the local result's top margin; for example 20 + 100 + 10 = 130.
     * othInputBottom is built the same way.
     */
    private void cacheMargins() {
        if (this.localInputView != null && this.otherInputView != null && this.otherResultView != null && this.localResultView != null) {
            ViewGroup.MarginLayoutParams localParams = (ViewGroup.MarginLayoutParams) this.localInputView.getLayoutParams();
            ViewGroup.MarginLayoutParams othParams = (ViewGroup.MarginLayoutParams) this.otherInputView.getLayoutParams();
            ViewGroup.MarginLayoutParams locResultParams = (ViewGroup.MarginLayoutParams) this.localResultView.getLayoutParams();
            ViewGroup.MarginLayoutParams othResultParams = (ViewGroup.MarginLayoutParams) this.otherResultView.getLayoutParams();
            locInputTopMargin = localParams.topMargin;
            locInputBaseTopMargin = localParams.topMargin;
            othInputTopMargin = othParams.topMargin;
            othInputBaseTopMargin = othParams.topMargin;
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
        // Scans from the end so a rewrite only shifts text already visited. Starting at length − 5
        // keeps the four "tan(" characters in range, and the preceding-'a' check skips "atan(". An
        // unclosed call is closed by appending one ')' per open level.
        for (int i = input.length() - 5; i >= 0; i--) {
            if (input.charAt(i) == 't' && input.charAt(i + 1) == 'a' && input.charAt(i + 2) == 'n' && input.charAt(i + 3) == '(' && (i <= 0 || input.charAt(i - 1) != 'a')) {
                int start = i + 4;
                int parenDepth = 1;
                for (int iplus = start; iplus < input.length(); iplus++) {
                    if (input.charAt(iplus) == '(') {
                        parenDepth++;
                    }
                    if (input.charAt(iplus) == ')') {
                        parenDepth--;
                        if (parenDepth == 0) {
                            String t = input.substring(start, iplus);
                            input = input.substring(0, i) + "(sin(" + t + ")÷cos(" + t + "))" + input.substring(iplus);
                            break;
                        }
                    } else if (iplus == input.length() - 1) {
                        StringBuilder sb = new StringBuilder(input.substring(start, iplus));
                        for (int j = 0; j < parenDepth; j++) {
                            sb.append(')');
                        }
                        input = input.substring(0, i) + "(sin(" + sb + ")÷cos(" + sb + "))";
                        break;
                    }
                }
            }
        }
        return input;
    }

    private void loadInput() {
        // In the default state it resets to the default pair; in typing mode it reapplies the
        // active side's style.
        VLog.d("BBKCalculator/ExchangeFragment", "getInput: INPUT_TYPE = " + (!SpUtils.getBooleanWithDefault("input_type", false)));
        if (!SpUtils.getBooleanWithDefault("input_type", false)) {
            ExchangeUtils.saveInputType(this.context, Boolean.FALSE);
            // The rate string is read back from the "exchange" entry and the base amount is 1.
            this.exchangeRate = SpUtils.getString("exchange", null);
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
        // A saved error comes back as INIT and a saved result as INIT_FOR_RESULT, so the next
        // engine callback re-presents it without animation.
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
                // ANIMATE and MEMORY reach this case and are returned unchanged after a log line.
                VLog.e("BBKCalculator/ExchangeFragment", "Impossible saved state:" + input);
                return input;
        }
    }

    /**
     * Only a real change has side effects: entering INPUT resets the other result's listener and
     * may drop focus.
     */
    private void setExState(ExchangeState state) {
        VLog.d("BBKCalculator/ExchangeFragment", "setExState: " + state);
        if (this.otherState != state) {
            if (state == ExchangeState.INPUT) {
                this.otherResultView.setListener(0, null);
                clearOtherFocusIfNeeded();
            }
            this.otherState = state;
        }
    }

    /**
     * Copy works from all four fields and shows a toast. Paste enters normalized clipboard text
     * only into the two inputs. Other items are ignored.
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
                        insertClipLocalProcess(clipText);
                    } else if (type == 1) {
                        insertClipOtherProcess(clipText);
                    }
                    mode.finish();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Language tag for the list request: simplified Chinese script gives "zh-CN", otherwise
     * language-country such as "en-US", with the language first mapped by
     * ExchangeUtils.mapLanguageCode.
     */
    private String getLanguage() {
        String language = ExchangeUtils.mapLanguageCode(Locale.getDefault().getLanguage());
        String script = Locale.getDefault().getScript();
        if ("zh".equals(language) && "Hans".equals(script)) {
            VLog.d("BBKCalculator/ExchangeFragment", "getLanguage  ==" + language + "-" + script);
            return language + "-CN";
        }
        String country = Locale.getDefault().getCountry();
        VLog.d("BBKCalculator/ExchangeFragment", "getLanguage  ==" + language + "-" + country);
        return language + "-" + country;
    }

    /**
     * Only cancels a running local evaluation; the engine keeps its text.
     */
    private void resetLocalState() {
        cancelIfEvaluating(true);
    }

    /**
     * restoreDisplay needs the views bound in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VLog.d("BBKCalculator/ExchangeFragment", " onActivityCreated: ");
        restoreDisplay();
    }

    /**
     * Scale at which the input, drawn with its own Paint, is as wide as the result scaled to the
     * input's size. Example: a result 200 px wide at 40 px text and input 80 px text measuring 400
     * px give 200 × (80/40) / 400 = 1. Empty text gives 0/0, which is NaN.
     */
    public float getLocUpScale() {
        float localResultWidth = this.localResultView.getPaint().measureText(this.localResultView.getText().toString());
        float originTextSize = this.localInputView.getPaint().measureText(this.localResultView.getText().toString());
        float scale = (localResultWidth * (this.localInputView.getTextSize() / this.localResultView.getTextSize())) / originTextSize;
        VLog.d("BBKCalculator/ExchangeFragment", "getLocUpScale:" + scale);
        return scale;
    }

    /**
     * Resets both sides to empty typing mode.
     */
    public void clearAllInputs() {
        this.errorShown = false;
        this.mOthResultVisible = false;
        resetLocalState();
        clearDisplay();
        ExchangeUtils.saveInputType(this.context, Boolean.TRUE);
        // null text with animate true lowers each input only when it was raised.
        setLocalInputDown(null, true);
        animateOtherInputDown(null, true);
        resetState();
        TalkBackUtils.talkBackFlag2 = false;
    }

    /**
     * With the other side's error flag set the local input shows the error string, otherwise it is
     * emptied; the result view is hidden either way.
     */
    public void clearLocalResult() {
        if (this.mOthResultVisible) {
            this.localInputView.setText(this.context.getResources().getString(R.string.error));
        } else {
            this.localInputView.setTextString("");
        }
        this.localResultView.setVisibility(View.GONE);
    }

    /**
     * The picked side comes from REQUEST_CODE saved in onClick, not from requestCode. Result code
     * 1 and non-null data are required, and both sides read the same "other_*" extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        int request = SpUtils.getInt("REQUEST_CODE", 1);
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
        // Runs whenever data is non-null, even when nothing was picked, to refresh labels and
        // input.
        updateView();
        adjustLayoutMargins();
    }

    /**
     * Same ratio as getLocUpScale, but the input Paint is first set to its maximum size. It also
     * posts a focus request on the other input after 100 ms.
     */
    public float getOthUpScale() {
        float othResultWidth = this.otherResultView.getPaint().measureText(this.otherResultView.getText().toString());
        othMaxTextSize = this.otherInputView.getMaxTextSize();
        Paint othInputPaint = this.otherInputView.getPaint();
        othInputPaint.setTextSize(othMaxTextSize);
        float originTextSize = othInputPaint.measureText(this.otherResultView.getText().toString());
        float scale = (othResultWidth * (this.otherInputView.getTextSize() / this.otherResultView.getTextSize())) / originTextSize;
        VLog.d("BBKCalculator/ExchangeFragment", "getOthUpScale:" + scale);
        this.otherInputView.postDelayed(() -> {
            clearOtherFocus();
        }, 100L);
        return scale;
    }

    /**
     * Full reset of both sides: unparsed characters, result views, engines and states; then both
     * fields redisplay the empty formulas.
     */
    public void resetState() {
        this.unprocessedChars = null;
        this.localResultView.reset();
        this.otherResultView.reset();
        this.localCalculator.clearLocal();
        this.otherCalculator.clearExchange();
        setState(ExchangeState.INPUT);
        setExState(ExchangeState.INPUT);
        redisplayFormula(this.localInputView);
        redisplayExFormula(this.otherInputView);
    }

    /**
     * Lowers the local input and fades out its result.
     */
    public void setLocalInputDown(String inputText, boolean localInput) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputDown:  isUping " + this.inputInvalid);
        // Animates only when the input was raised (inputInvalid) and localInput is true.
        if (localInput && this.inputInvalid) {
            animating = true;
            // While another animation plays it returns without clearing inputInvalid, so the input
            // stays recorded as raised.
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputDown:  start anim ");
            updateTextSizes();
            // Animators are created once and reused. cancelLocalAnimators nulls localFadeAnimator
            // after each animation end, so it is rebuilt here.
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
        // Recorded as lowered.
        this.inputInvalid = false;
    }

    public int getAccentColor() {
        return this.context.getResources().getColor(R.color.exchange_accent_color);
    }

    /**
     * Local side active: both fields get the active colour, and the local field gets the cursor
     * and touch focus; with TalkBack it also takes focus.
     */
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

    /**
     * Returns "" when detached and null when formatting threw. Otherwise format_string is filled
     * with the rate source (resource_cn for zh-cn, else resource_en) and the formatted date and
     * time.
     */
    public String getTimeFormat(long currentTime) {
        VLog.d("BBKCalculator/ExchangeFragment", "getTimeFormat: time " + currentTime);
        if (!isAdded()) {
            return "";
        }
        String patternTime = null;
        try {
            Date date = new Date(currentTime);
            patternTime = DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(date);
        } catch (Exception e) {
            new SimpleDateFormat("M/d/yyyy " + getResources().getString(R.string.time_pattern), Locale.getDefault());
            VLog.e("BBKCalculator/ExchangeFragment", "getTimeFormat,Exception " + e.getMessage());
        }
        String patternInfo = getResources().getString(R.string.format_string);
        if (patternTime == null) {
            return null;
        }
        String mLanguage = getLanguage();
        if ("zh-cn".equalsIgnoreCase(mLanguage)) {
            return String.format(patternInfo, new Object[]{SpUtils.getString("resource_cn", ""), patternTime});
        }
        return String.format(patternInfo, new Object[]{SpUtils.getString("resource_en", ""), patternTime});
    }

    /**
     * Raises the local input and fades in its instant result below. It runs when onTouchUp is true
     * and the input is not already raised, or when forceUp is set.
     */
    public void setLocalInputUp(String expressionTivo, boolean onTouchUp) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalInputUp:  isUping ==  " + this.inputInvalid);
        if (onTouchUp && (!this.inputInvalid || this.forceUp)) {
            animating = true;
            // While another animation plays it returns early, and the raised flags below stay
            // unchanged.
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
        // Recorded as raised, and embedded false allows the next result swap.
        this.inputInvalid = true;
        this.embedded = false;
    }

    /**
     * Resets the refresh header padding.
     */
    public void stopRefreshing() {
        if (this.refreshLayout != null) {
            this.refreshLayout.initHeadPadding();
        }
    }

    /**
     * On equals, when the input is raised and no swap happened yet, the input rises out
     * (locResultAnimator) while the result grows into its place (inputSizeAnim); onAnimationEnd
     * writes the result into the input. Without animation a non-empty result is written straight
     * into the input.
     */
    public void setLocalResultText(String result, boolean updateResult) {
        VLog.d("BBKCalculator/ExchangeFragment", "setLocalResultText:  isUping " + this.inputInvalid + !this.embedded);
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
        // Marks the swap done and the input lowered, even when no animation ran.
        this.embedded = true;
        this.inputInvalid = false;
        // An empty result goes to clearLocalResult, which shows the error string or empties the
        // input.
        if (result == null || "".equals(result)) {
            clearLocalResult();
        }
        if (!updateResult && !"".equals(result)) {
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            this.localInputView.setTextString(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.d("BBKCalculator/ExchangeFragment", "onCreate:  ");
        this.context = getActivity();
        this.localCalculator = CalculatorEngine.getLocalInstance(this.context);
        this.otherCalculator = CalculatorEngine.getExchangeInstance(this.context);
        // Assignment inside the condition: isLocalInput takes the saved focus value, which also
        // picks the branch.
        if (this.isLocalInput = SpUtils.getBooleanWithDefault("focus", false)) {
            this.localEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        } else {
            this.otherEqualPressed = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "onCreate:  mIsLocalInput == " + this.isLocalInput);
        setOtherResultShown(this.otherEqualPressed);
        setEmbedded(this.localEqualPressed);
        // Error text used by evaluateEx, formatResult and the conversion paths.
        this.errorText = this.context.getResources().getString(R.string.error);
        // Clipboard used for copy and for reading paste text.
        this.clipboardManager = (ClipboardManager) this.context.getSystemService("clipboard");
    }
    private ViewGroup calculatorContainer;
    private int otherMode = 0;
    private boolean isDeleteMode = false;
    private ValueAnimator localCollapseAnimator;
    private ValueAnimator localMoveAnimator;
    private ValueAnimator localResultAnimator;

    private ValueAnimator otherInputFadeOut;
    /**
     * Normal width of the input views, set in onCreateView.
     */
    private int currentMode;
    private boolean exchangeError;
    /**
     * Last value computed by computeExchange; exchangeError marks when it is the error text.
     */
    private String computedExchange;
    private boolean hidden = false;

    /**
     * Stops the pull-to-refresh spinner and allows currency panel taps again.
     */
    public void endRefresh() {
        if (nestedRefreshLayout != null) {
            nestedRefreshLayout.setRefreshing(false);
        }
        isCursorVisible = true;
    }

    public void setOtherUpdatePending(boolean updatePending) {
        isResultAnimating = updatePending;
    }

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
        // Landscape on large density moves the guideline to 52%.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                CalculatorUtils.isLargeDensity(context)) {
            Guideline guideline = rootView.findViewById(R.id.guideline);
            guideline.setGuidelinePercent(0.52f);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "onCreateView:  ");
        KeyClassifier.setSecondaryView(rootView);
        // Display width minus two side margins; onAnimationStart and onAnimationEnd use it as the
        // input's normal width.
        currentMode = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 2 * (int) getResources().getDimension(R.dimen.calculator_recycler_view_start_top_andbom);
        // Separators are computed before initViews, which shows localDot.
        CalculatorUtils.localDot = CalculatorUtils.computeDecimalSeparator();
        CalculatorUtils.localComma = CalculatorUtils.computeGroupSeparator();
        initViews();
        boolean isFirst = SpUtils.getBooleanWithDefault("is_first", true);
        // initState runs only after the first successful load has cleared is_first.
        if (!isFirst) {
            initState();
        }
        return rootView;
    }

    /**
     * Local error flag set: the other input shows the error text, otherwise it is emptied; the
     * other result hides.
     */
    public void updateOtherErrorText() {
        if (errorShown) {
            otherInputView.setText(context.getResources().getString(R.string.exchange_error_text));
        } else {
            otherInputView.setTextString("");
        }
        otherResultView.setVisibility(View.GONE);
    }

    /**
     * Drops the static secondary view reference and the key listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.d("BBKCalculator/ExchangeFragment", "onDestroy: ");
        KeyClassifier.setSecondaryView(null);
        buttonClickListener = null;
    }

    /**
     * Rate as other ÷ local, evaluated by evaluateEx. Either value empty gives "". An evaluation
     * exception yields the error text and sets exchangeError.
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
        if (expression.equals(computedExchange)) {
            exchangeError = false;
        }
        return computedExchange;
    }

    /**
     * Applies a new pair or URI: recomputes the rate, reconverts unless a side shows an error,
     * then snapshots and saves.
     */
    public void queryExchange() {
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange: mOtherExchange  == " + otherExchange + "  mLocalExchange == " + localExchange);
        // Until the first currency response has set isKeyboardShown, this also starts a rate
        // request.
        updateFromIntent(isKeyboardShown);
        localResults = new String[]{"exchange"};
        exchangeRate = computeExchange(otherExchange, localExchange);
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange   mLocalInput === " + localInput);
        VLog.d("BBKCalculator/ExchangeFragment", "onQueryExchange   mOtherInput === " + localResultBuffer);
        if (localState != ExchangeState.ERROR && otherState != ExchangeState.ERROR) {
            if (SpUtils.getBooleanWithDefault("input_type", false) && isLocalInputActive()) {
                otherResultView.setInputMode();
                forceExEvaluate = true;
                insertLocToExchange(exchangeRate);
            } else {
                localResultView.setInputState();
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

    /**
     * Lowers the other input when it was raised (isLocalMoved) and fades its result out.
     */
    public void animateOtherInputDown(String othResultText, boolean updateMemory) {
        VLog.d("BBKCalculator/ExchangeFragment", "setExOthInputDown:  isOthUping " + isLocalMoved);
        boolean withAnim = updateMemory && isLocalMoved;
        if (withAnim) {
            animating = true;
            if (CalculatorFragment.animationPlaying) {
                return;
            }
            updateTextSizes();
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
        // Recorded as lowered.
        isLocalMoved = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void restoreLocalCurrent() {
        // Ordinal saved by saveLocalState, defaulting to INPUT.
        setState(ExchangeState.values()[SpUtils.getInt("Exchange_display_loc_state", ExchangeState.INPUT.ordinal())]);
        evaluationPending = localState == ExchangeState.ERROR;
        // The key is shared with the other side, so both restore the same unparsed characters.
        CharSequence unprocessed = SpUtils.getString("Exchange_unprocessed_chars", null);
        if (unprocessed != null) {
            unprocessedChars = unprocessed.toString();
        }
        // A RESULT side is rebuilt from saved text in restoreLocalDisplay, so the engine's own
        // state is not restored.
        if (localState != ExchangeState.RESULT) {
            localCalculator.restoreLocal();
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

    /**
     * Puts the restored local state on screen.
     */
    public void restoreLocalDisplay() {
        ExchangeState state = localState;
        if (state == ExchangeState.RESULT || state == ExchangeState.INIT_FOR_RESULT) {
            // Clears both engines and sets both states to INPUT directly, then re-enters the saved
            // result text as keys.
            otherCalculator.clearExchange();
            localCalculator.clearLocal();
            localState = otherState = ExchangeState.INPUT;
            insertProcess(SpUtils.getString("local_result", null));
        } else if (isLocalInput) {
            redisplayFormula(localInputView);
        }
        state = localState;
        // INPUT gets result mode 1; any other state is normalized first and gets mode 2.
        if (state == ExchangeState.INPUT) {
            localResultView.setMode(1, this);
        } else {
            setState(normalizeState(state));
            localResultView.setMode(2, this);
        }
        // Other field empty once the rebuild flag is set: the other side is recomputed from the
        // local side and shown even if it is a plain number.
        if (TextUtils.isEmpty(otherInputView.getTextString()) && SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            forceExEvaluate = true;
            isDeleteMode = true;
            insertLocToExchange(exchangeRate);
        }
        // The active local side is re-evaluated so its instant result shows.
        if (isLocalInput && !TextUtils.isEmpty(localInputView.getText())) {
            onInputEdited(localInputView);
        }
    }

    /**
     * Raises the other input and fades in its result. It runs when the input is not already raised
     * (isLocalMoved false) or when isAnimRunning is set.
     */
    public void animateOtherInputUp(String str, boolean updateMemory) {
        VLog.d("BBKCalculator/ExchangeFragment", "setOtherInputUp:  ");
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
        // isLocalMoved records the other input as raised, and isOtherMoved false allows the next
        // result swap.
        isLocalMoved = true;
        isOtherMoved = false;
    }

    /**
     * Other-side counterpart of restoreLocalCurrent, reading its own state key and the shared
     * unparsed-character key.
     */
    public void restoreOtherCurrent() {
        VLog.d("BBKCalculator/ExchangeFragment", "initOthData: ");
        setExState(ExchangeState.values()[SpUtils.getInt("Exchange_display_oth_state", ExchangeState.INPUT.ordinal())]);
        isOtherResultDirty = otherState == ExchangeState.ERROR;
        CharSequence unprocessed = SpUtils.getString("Exchange_unprocessed_chars", null);
        if (unprocessed != null) {
            unprocessedChars = unprocessed.toString();
        }
        if (otherState != ExchangeState.RESULT) {
            VLog.d("BBKCalculator/ExchangeFragment", "initOthData: InstanceStateOth ");
            otherCalculator.restoreExchange();
        }
    }

    /**
     * Opens the writable country database and keeps the handle in database; synchronized with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return database = CountryDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Other-side counterpart of setLocalResultText, using otherInputFadeOut and otherResultEqAnim
     * and the isLocalMoved and isOtherMoved flags.
     */
    public void setOtherResultText(String str, boolean isShowAnim) {
        VLog.d("BBKCalculator/ExchangeFragment",
                "setOtherResultText str:" + str + " ,flag:" + isShowAnim);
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
        // Marks the swap done and the input lowered.
        isOtherMoved = true;
        isLocalMoved = false;
        if (str == null || "".equals(str)) {
            applyOtherInputText();
        }
        // Without animation a non-empty result is written straight into the other input, unless an
        // animation is playing.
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
        if (!Calculator.isNormalLayout ) {
            if (!hidden) {
                localUpType = SpUtils.getBooleanWithDefault("LOCAL_UP", false);
                otherUpType = SpUtils.getBooleanWithDefault("OTHER_UP", false);
                if (DeviceUtils.isPadMode()) {
                    if (isLocalInput) {
                        this.localInputView.requestFocus();
                    } else {
                        this.otherInputView.requestFocus();
                    }
                }
            } else {
                // Up flags are not saved in multi-window or freeform windows.
                if (!Calculator.sInMultiWindow && !CalculatorUtils.isFreeformWindow) {
                    ExchangeUtils.saveUpFlags(context, inputInvalid, isLocalMoved);
                }
                saveExchangeData();
                // Both fields empty: the next start shows the default pair.
                if(otherInputView != null && TextUtils.isEmpty(otherInputView.getTextString()) &&
                        localInputView != null && TextUtils.isEmpty(localInputView.getTextString())
                ){
                    ExchangeUtils.saveInputType(context, Boolean.FALSE);
                }
                saveInputStates();
                if (isLocalInput) {
                    setLocalErrorState(errorShown);
                } else {
                    setOtherErrorState(mOthResultVisible);
                }
            }
        }
        // A blank view shown before hiding is shown again.
        if (!hidden && blankShown && blankView != null) {
            blankView.postShow();
        }
    }

    /**
     * Cancels and nulls the five local animators named here; the other animators are kept.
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

    /**
     * Other-side counterpart of restoreLocalDisplay, re-entering the saved "other_result" text and
     * recomputing an empty local field.
     */
    public void restoreOtherDisplay() {
        ExchangeState state = otherState;
        if (state == ExchangeState.RESULT || state == ExchangeState.INIT_FOR_RESULT) {
            otherCalculator.clearExchange();
            localCalculator.clearLocal();
            localState = otherState = ExchangeState.INPUT;
            insertOtherProcess(SpUtils.getString("other_result", null));
        } else if (!isLocalInput) {
            redisplayExFormula(otherInputView);
        }
        state = otherState;
        if (state == ExchangeState.INPUT) {
            otherResultView.setListener(1, this);
        } else {
            setExState(normalizeState(state));
            otherResultView.setListener(2, this);
        }
        if (TextUtils.isEmpty(localInputView.getTextString()) && SpUtils.getBooleanWithDefault("IS_EXCHANGE_UPDATE", false)) {
            forceEvaluate = true;
            isResultAnimating = true;
            insertOthToExchange(exchangeRate);
        }
        if (!isLocalInput && !TextUtils.isEmpty(otherInputView.getText())) {
            onInputTextChanged(otherInputView);
        }
    }

    /**
     * Shows a status line in localUnitView; requestExchangeRate hides it again on success.
     */
    public void setStatusText(String str) {
        if (localUnitView != null) {
            localUnitView.setText(str);
            localUnitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start-up path once data has loaded before: dismisses blank views, reads the version and swap
     * flag, and caches margins. It then either requests the list or shows the cached data.
     */
    public void initState() {
        setErrorGone();
        version = SpUtils.getString("ver", "");
        embedded = SpUtils.getBooleanWithDefault("IS_EQUP", false);
        cacheMargins();
        if (BBKCalculatorApplication.isSupportEmbedded()) {
            updateRefreshPadding(0);
            restoreInputMode();
            requestCurrencyList(getLanguage(), "");
        } else {
            if (!TextUtils.isEmpty(version)) {
                setResultVisible(true);
                updateView();
            } else {
                setErrorGone();
                updateRefreshPadding(0);
                requestCurrencyList(getLanguage(), "");
            }

        }
    }

    /**
     * Pastes a number into the local side at the cursor.
     */
    public void insertClipLocalProcess(String text) {
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess  ==  " + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int selectionStart = localInputView.getSelectionStart();
        int selectionEnd = localInputView.getSelectionEnd();
        SpannableStringBuilder builder = localCalculator.getExprEx(0L).toSpannableEx(context);
        // A selected range is replaced: both sides reset before the pasted number is entered.
        if (selectionStart != selectionEnd) {
            resetLocalState();
            resetState();
        } else if (localState != ExchangeState.RESULT && builder != null) {
            String current = builder.toString();
            if (!TextUtils.isEmpty(current)) {
                boolean contains = text.contains(".");
                // The cursor is clamped into the formula text.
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
                // A pasted decimal next to a number that already has a '.' would give two points
                // in one number, so a toast shows and nothing is entered.
                if (contains && (StringUtil.isNumeric(current) && current.contains(".") || StringUtil.isNumeric(after) && after.contains(".")
                        || StringUtil.isNumeric(before) && before.contains("."))) {
                    VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess contains(.)  invalid return");
                    CalculatorUtils.showToast(context, R.string.exchange_paste_invalid);
                    return;
                }
            }
        } else {
            resetLocalState();
        }
        ArrayList<Integer> keys = new ArrayList<>();
        // Grouping commas are dropped. Every other character must map to a key, else nothing is
        // entered, because keys are collected before any is applied.
        String digits = text.replaceAll(",", "");
        int next;
        for (int index = 0; index < digits.length(); index = next) {
            next = index + 1;
            String character = digits.substring(index, next);
            int key = KeyClassifier.exKeyIdForText(context, character);
            if (-1 == key) {
                CalculatorUtils.showToast(context, R.string.exchange_paste_invalid);
                return;
            }
            keys.add(key);
        }
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipLocalProcess  start: ");
        cancelIfEvaluating(false);
        cancelIfEvaluatingEx(false);
        checkErrorReset();
        errorShown = false;
        // Each key is entered and redisplayed in turn, so the cursor advances with the text.
        for (Integer key : keys) {
            onInputLocal(key, true);
            redisplayFormula(localInputView);
        }
        onInputEdited(localInputView);
        // An expression raises the input; then the other side is recomputed from the local text.
        if (!StringUtil.isNumeric(localInputView.getTextString())) {
            setLocalInputUp(localInputView.getTextString(), true);
        }
        insertLocToExchange(exchangeRate);
    }

    /**
     * Other-side counterpart of insertClipLocalProcess.
     */
    public void insertClipOtherProcess(String text) {
        VLog.d("BBKCalculator/ExchangeFragment", "insertClipOtherProcess  ==  " + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int selectionStart = otherInputView.getSelectionStart();
        int selectionEnd = otherInputView.getSelectionEnd();
        SpannableStringBuilder builder = otherCalculator.getExprExchange(0L).toSpannableExchange(context);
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
                    CalculatorUtils.showToast(context, R.string.exchange_paste_invalid);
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
            int key = KeyClassifier.exKeyIdForText(context, character);
            if (-1 == key) {
                CalculatorUtils.showToast(context, R.string.exchange_paste_invalid);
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
            redisplayExFormula(otherInputView);
        }
        onInputTextChanged(otherInputView);
        if (!StringUtil.isNumeric(otherInputView.getTextString())) {
            animateOtherInputUp(otherInputView.getTextString(), true);
        }
        insertOthToExchange(exchangeRate);
    }
                /**
                 * Last formula text written by redisplayFormula and redisplayExFormula.
                 */
                private String localFormulaText;
    private String otherFormulaText;
    private ValueAnimator localEqAnimator;
    private ValueAnimator localEqFollowAnimator;
    private ValueAnimator otherEqAnimator;
    private ValueAnimator otherEqFollowAnimator;
    /**
     * Set when the local equals result is raised; resetExInputStatus animates only while it is
     * true.
     */
    private boolean localEqUp;
    boolean localError;
    boolean otherError;
    /**
     * Saved LOCAL_UP and OTHER_UP flags, reread on resume and on show; setUpAnimation raises an
     * expression only when the side's flag is set.
     */
    private boolean localUpType;
    private boolean otherUpType;
    /**
     * Set by evaluateEx when nothing was left to evaluate.
     */
    private boolean exInputEmpty;
        private String exResultText;
    private List historyList = new ArrayList<>();
    private boolean viewCreated = false;
    private boolean localMoved = false;
    private boolean otherMoved = false;
    /**
     * Counts code matches in matchCurrencies; at 2 further rows are skipped.
     */
    private int matchedCurrencyCount = 0;
    /**
     * When set, the next onExchangeEvaluated skips syncing the local side; it is always reset
     * there.
     */
    private boolean skipLocalSync = false;
    private float beginMoveValue = 0.0F;
    private float endMoveValue = 0.0F;
    private boolean otherInputReset = false;
    private boolean otherEqUp = false;
    private boolean localInputReset = false;
    /**
     * Forces onExchangeEvaluated to show a result even for a plain-number other input; reset
     * there.
     */
    private boolean forceExEvaluate = false;

    /**
     * Enters the rate, a multiply key and the input into the local engine, each string fed last
     * character first. The engine places each key at the cursor or at the end, as inputLocal
     * decides. The error text is entered as is; any other rate is first passed through
     * toPlainNumber.
     */
    public void insertExprToLocal(String exchange, String input) {
        if (!exchange.equals(errorText)) {
            exchange = CalculatorUtils.toPlainNumber(exchange);
        }
        // keys are fed from the last character back to the first
        for (int i = 0; i < exchange.length(); i++) {
            String key = exchange.substring(exchange.length() - i - 1, exchange.length() - i);
            onInputLocal(KeyClassifier.exKeyIdForText(context, key), false);
        }
        onInputLocal(R.id.op_mul_ex, false);
        // A one-character input needs no reversal.
        if (input.length() == 1) {
            onInputLocal(KeyClassifier.exKeyIdForText(context, input), false);
        } else {
            VLog.d(TAG, "insertExprToLocal:  input == " + input);
            for (int length = input.length(); length > 0; length--) {
                String key = input.substring(length - 1, length);
                onInputLocal(KeyClassifier.exKeyIdForText(context, key), false);
            }
        }
    }

    /**
     * Formats the saved update_date, 0 when none is saved, into the hint.
     */
    public void refreshUpdateDate() {
        Long updateDate = SpUtils.getLong("update_date", 0L);
        if (!TextUtils.isEmpty("" + updateDate) && hintText != null) {
            String text = getTimeFormat(updateDate);
            hintText.setText(text);
        }
    }

    /**
     * Other-side counterpart of insertExprToLocal, using a divide key between rate and input.
     */
    public void insertExprToOther(String exchange, String input) {
        if (!exchange.equals(errorText)) {
            exchange = CalculatorUtils.toPlainNumber(exchange);
        }
        // keys are fed from the last character back to the first
        for (int i = 0; i < exchange.length(); i++) {
            String key = exchange.substring(exchange.length() - i - 1, exchange.length() - i);
            onInputOther(KeyClassifier.exKeyIdForText(context, key), false);
        }
        onInputOther(R.id.op_div_ex, false);
        if (input.length() == 1) {
            onInputOther(KeyClassifier.exKeyIdForText(context, input), false);
        } else {
            VLog.d(TAG, "insertExprToLocal:  input == " + input);
            for (int length = input.length(); length > 0; length--) {
                String key = input.substring(length - 1, length);
                onInputOther(KeyClassifier.exKeyIdForText(context, key), false);
            }
        }
    }

    /**
     * Formula plus unparsed characters in the error span; the text is kept in otherFormulaText and
     * pushed to the view.
     */
    void redisplayExFormula(InputTextView view) {
        SpannableStringBuilder builder = otherCalculator.getExprExchange(0L).toSpannableExchange(context);
        VLog.d(TAG, "redisplayExFormula:  formula == " + builder);
        VLog.d(TAG, "redisplayExFormula:  mUnprocessedChars == " + this.unprocessedChars);
        String unprocessedChars = this.unprocessedChars;
        if (unprocessedChars != null) {
            builder.append(unprocessedChars, errorColorSpan, 33);
        }
        otherFormulaText = "" + builder;
        view.updateText(builder);
    }

    @Override
    public void onPause() {
        super.onPause();
        VLog.d(TAG, "onPause  mHideState == " + hidden);
        cancelLocalAnimators();
        // Saves only when the fragment is visible; onHiddenChanged already saved when it was
        // hidden.
        if (!hidden) {
            ExchangeUtils.saveUpFlags(context, localInputReset, otherInputReset);
            saveExchangeData();
            if (TextUtils.isEmpty(otherInputView.getTextString()) && TextUtils.isEmpty(localInputView.getTextString())) {
                ExchangeUtils.saveInputType(context, Boolean.FALSE);
            }
            saveInputStates();
            if (isLocalInput) {
                setLocalErrorState(errorShown);
            } else {
                setOtherErrorState(mOthResultVisible);
            }
        }
    }

    /**
     * Empties the other result view's text.
     */
    public void clearOtherResult() {
        otherResultView.setText("");
    }

    public void insertLocToExchange(String exchange) {
        // The other side is cleared first, so an empty rate or empty local text leaves it empty.
        onResetOther();
        VLog.d(TAG, "insertLocToExchange process " + exchange);
        if (TextUtils.isEmpty(exchange)) {
            return;
        }
        String textString = localInputView.getTextString();
        if (TextUtils.isEmpty(textString)) {
            return;
        }
        String input = textString.replaceAll(",", "");
        String rate = exchange.replaceAll(",", "");
        // A plain number is converted directly.
        if (StringUtil.isNumber(input)) {
            insertExprToOther(rate, input);
        } else if (!input.equals(context.getResources().getString(R.string.exchange_error_overflow))
                && !input.equals(context.getResources().getString(R.string.exchange_error_domain))
                && !input.equals(context.getResources().getString(R.string.exchange_error_invalid))
                && !input.equals(context.getResources().getString(R.string.exchange_error_divide_zero))
                && !input.equals(context.getResources().getString(R.string.exchange_error_too_large))) {
            localResultView.getTextString();
            VLog.d(TAG, "insertLocToExchange: input " + input);
            VLog.d(TAG, "insertLocToExchange: isError " + localError);
            String current = localInputView.getTextString().replaceAll(",", "");
            // a trailing non-digit character is dropped before wrapping the input in brackets
            String bracketed = "(" + (!TextUtils.isEmpty(current) && !StringUtil.isNumber(current.substring(current.length() - 1))
                    ? current.substring(0, current.length() - 1) : current).replaceAll(",", "") + ")";
            VLog.d(TAG, "insertLocExchange:  input result === " + bracketed);
            // Example: "12+3×" becomes "(12+3)"; the parentheses keep the whole expression as one
            // operand next to the rate.
            insertExprToOther(rate, bracketed);
        } else {
            onInputOther(R.id.exchange_error_input_key, false);
        }
        // Evaluates the other side at once, unless unparsed characters remain.
        redisplayAfterOther();
    }

    /**
     * Formula plus unparsed characters in the error span; the text is kept in localFormulaText and
     * pushed to the view.
     */
    void redisplayFormula(InputTextView view) {
        SpannableStringBuilder builder = localCalculator.getExprEx(0L).toSpannableEx(context);
        VLog.d(TAG, " redisplayFormula:  formula == " + builder);
        String unprocessedChars = this.unprocessedChars;
        if (unprocessedChars != null) {
            builder.append(unprocessedChars, errorColorSpan, 33);
        }
        localFormulaText = "" + builder;
        view.updateText(builder);
    }

    /**
     * Each field is checked for null, so this can run before initViews.
     */
    public void clearInputFocus() {
        if (otherInputView != null) {
            otherInputView.clearFocus();
        }
        if (localInputView != null) {
            localInputView.clearFocus();
        }
    }

    /**
     * Rebuilds the local expression from text. Example: "1,234" becomes "1234", and keys 4, 3, 2,
     * 1 are entered.
     */
    public void insertProcess(String process) {
        onResetLocal();
        VLog.d(TAG, "insertProcess process ==  " + process);
        if (TextUtils.isEmpty(process)) {
            return;
        }
        String expr = process.replaceAll(",", "");
        expr.length();
        for (int i = 0; i < expr.length(); i++) {
            String key = expr.substring(expr.length() - i - 1, expr.length() - i);
            onInputLocal(KeyClassifier.exKeyIdForText(context, key), false);
        }
        // Shows the rebuilt formula and returns to INPUT without evaluating.
        redisplayFormula(localInputView);
        setState(ExchangeState.INPUT);
    }

    /**
     * Pull-down refresh: a new list request, with the refresh header padding set only when the
     * network is up.
     */
    public void refreshOnTouch() {
        VLog.i(TAG, "refreshOntouch: ");
        requestCurrencyList(getLanguage(), "");
        if (ExchangeUtils.isNetworkAvailable(context)) {
            updateRefreshPadding(0);
        }
    }

    public void clearHistory() {
        historyList.clear();
    }

    /**
     * Other-to-local counterpart of insertLocToExchange, ending in redisplayAfterLocal.
     */
    public void insertOthToExchange(String exchange) {
        VLog.d(TAG, "insertOthToExchange: exchange == " + exchange);
        onResetLocal();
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
        if (StringUtil.isNumber(input)) {
            VLog.d(TAG, "insertOthToExchange: input  isDigital === " + input);
            insertExprToLocal(rate, input);
        } else if (!input.equals(context.getResources().getString(R.string.exchange_error_overflow))
                && !input.equals(context.getResources().getString(R.string.exchange_error_domain))
                && !input.equals(context.getResources().getString(R.string.exchange_error_invalid))
                && !input.equals(context.getResources().getString(R.string.exchange_error_divide_zero))
                && !input.equals(context.getResources().getString(R.string.exchange_error_too_large))) {
            VLog.d(TAG, "insertOthToExchange: result ==" + otherResultView.getTextString());
            String current = otherInputView.getTextString().replaceAll(",", "");
            // a trailing non-digit character is dropped before wrapping the input in brackets
            String bracketed = "(" + (!TextUtils.isEmpty(current) && !StringUtil.isNumber(current.substring(current.length() - 1))
                    ? current.substring(0, current.length() - 1) : current).replaceAll(",", "") + ")";
            VLog.d(TAG, "insertOthToExchange:  input result === " + bracketed);
            insertExprToLocal(rate, bracketed);
        } else {
            onInputLocal(R.id.exchange_error_input_key, false);
        }
        redisplayAfterLocal(localInputView);
    }

    /**
     * Closes the handle from getDatabase; synchronized with it.
     */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Other-side counterpart of insertProcess.
     */
    public void insertOtherProcess(String process) {
        onResetOther();
        VLog.d(TAG, "insertOtherProcess process " + process);
        if (TextUtils.isEmpty(process)) {
            return;
        }
        String expr = process.replaceAll(",", "");
        expr.length();
        VLog.d(TAG, "insertOtherProcess:  process == " + expr);
        for (int i = 0; i < expr.length(); i++) {
            String key = expr.substring(expr.length() - i - 1, expr.length() - i);
            onInputOther(KeyClassifier.exKeyIdForText(context, key), false);
        }
        redisplayExFormula(otherInputView);
        setExState(ExchangeState.INPUT);
    }

    /**
     * Reports the pair once after the converter was used, then clears the flag that
     * markUsedExchange set.
     */
    public void reportExchangeInfoIfNeeded() {
        boolean isUsedExchange = SpUtils.getBoolean("IsUsedExchange");
        VLog.d(TAG, "reportExchangeInfoIfNeeded , mIsUsedExchange:" + isUsedExchange);
        if (isUsedExchange) {
            VcdUtils.reportExchangeInfo(localCurrencyCode, otherCurrencyCode);
            SpUtils.putBoolean("IsUsedExchange", false);
        }
    }

    /**
     * Assigns currencies to the pair's countries from one list row. countryCodes holds
     * newline-separated country codes, and each exact match sets that side's code and name and
     * counts once. Example: a row "US\nEC" with other country US sets the other currency.
     */
    public void matchCurrencies(String countryCodes, String currencyCode, String currencyName) {
        if (matchedCurrencyCount == 2) {
            return;
        }
        currencyDao = new CurrencyDatabaseUtils(context);
        if (!TextUtils.isEmpty(countryCodes)) {
            currencyDao = new CurrencyDatabaseUtils(context);
            String[] codes = countryCodes.split("\n");
            // Both country codes must be set, else nothing matches.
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

    /**
     * Local side becomes CN and CNY with the localized default name.
     */
    public void setDefaultLocalCurrency() {
        localCountryCode = "CN";
        localCurrencyCode = "CNY";
        localCurrencyName = getResources().getString(R.string.exchange_default_local_name);
    }

    public void ensureCurrencies() {
        // Any empty code or name of either side picks the default pair.
        if (TextUtils.isEmpty(otherCurrencyCode) || TextUtils.isEmpty(otherCurrencyName) || TextUtils.isEmpty(localCurrencyCode) || TextUtils.isEmpty(localCurrencyName)) {
            chooseDefaultCurrency();
        }
    }

    /**
     * Rereads the saved up flags and resumes loading when needed.
     */
    @Override
    public void onResume() {
        VLog.d(TAG, "onResume: " + isHidden());
        super.onResume();
        localUpType = SpUtils.getBooleanWithDefault("LOCAL_UP", false);
        otherUpType = SpUtils.getBooleanWithDefault("OTHER_UP", false);
        VLog.d(TAG, "onResume: mLocUpType == " + localUpType);
        VLog.d(TAG, "onResume: mOthUpType == " + otherUpType);
        // Default pair after the first run: the rate is reread and the local engine is reset.
        if (!SpUtils.getBooleanWithDefault("input_type", false) && !SpUtils.getBooleanWithDefault("is_first", true)) {
            loadInput();
            onResetLocal();
        }
        if (!isHidden() && bottomPanel.getVisibility() == 0) {
            setResultVisible(false);
        }
        // Data never loaded: the start-up path runs again.
        if (!SpUtils.getBooleanWithDefault("is_first", true) && TextUtils.isEmpty(version)) {
            initState();
        }
    }

    /**
     * Other side becomes CN and CNY with the localized default name.
     */
    public void setDefaultOtherCurrency() {
        otherCountryCode = "CN";
        otherCurrencyCode = "CNY";
        otherCurrencyName = getResources().getString(R.string.exchange_default_local_name);
    }

    public boolean isLocalInputActive() {
        return isLocalInput;
    }

    /**
     * Engine error for the local side; only index 0 is used, and any other index throws.
     */
    @Override
    public void onFailed(long index, int errorId) {
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        localError = true;
        VLog.d(TAG, "onFailed: mCurrentState " + this.localState);
        // Each branch sets ERROR.
        ExchangeState state = this.localState;
        if (state == ExchangeState.EVALUATE) {
            setState(ExchangeState.ERROR);
        } else if (state != ExchangeState.INIT && state != ExchangeState.INIT_FOR_RESULT) {
            setState(ExchangeState.ERROR);
        } else {
            setState(ExchangeState.ERROR);
        }
        // The result view shows the message and is disabled until onEvaluated enables it again.
        localResultView.onFailed(index, errorId);
        // The active style goes to the focused side. On the local side the result stays visible
        // only while errorShown is set.
        if (!isLocalInput) {
            refreshInputStyle();
        } else {
            if (errorShown) {
                localResultView.setVisibility(View.VISIBLE);
            } else {
                localResultView.setVisibility(View.GONE);
            }
            applyInputStyle();
        }
        localResultView.setEnabled(false);
    }

    /**
     * If the other country is US, the local side falls back to CNY. The last branch keeps a
     * matched local currency and sets USD as the other currency.
     */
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
    public void onExchangeFailed(long index, int errorId) {
        VLog.d(TAG, "onExchangeFailed: ");
        if (index != 0L) {
            throw new AssertionError("Unexpected error source");
        }
        otherError = true;
        VLog.d(TAG, "onExchangeFailed: mExCurrentState " + this.otherState);
        ExchangeState state = this.otherState;
        if (state == ExchangeState.EVALUATE) {
            setExState(ExchangeState.ERROR);
        } else if (state != ExchangeState.INIT && state != ExchangeState.INIT_FOR_RESULT) {
            setExState(ExchangeState.ERROR);
        } else {
            setExState(ExchangeState.ERROR);
        }
        otherResultView.onExchangeFailed(index, errorId);
        if (isLocalInput) {
            applyInputStyle();
        } else {
            if (mOthResultVisible) {
                otherResultView.setVisibility(View.VISIBLE);
            } else {
                otherResultView.setVisibility(View.GONE);
            }
            refreshInputStyle();
        }
        otherResultView.setEnabled(false);
    }

    public boolean isLocalMoved() {
        return localMoved;
    }

    /**
     * Delete on a local RESULT: starts the equals follow animators when localEqUp is set and the
     * result is not an error, then records the input as reset.
     */
    public void resetExInputStatus(boolean flag) {
        VLog.d(TAG, "resetExInputStatus isEqUping:" + localEqUp);
        String result = getLocalResultText();
        if (localEqUp && !localResultView.isError()) {
            animating = true;
            if (CalculatorFragment.isAnimating) {
                return;
            }
            updateTextSizes();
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
    public void onExchangeCancelled(long index) {
        setExState(ExchangeState.INPUT);
    }

    @Override
    public void onStop() {
        super.onStop();
        VLog.d(TAG, "onStop: ");
        // Resets the refresh header padding when the fragment stops.
        stopRefreshing();
    }

    public boolean isOtherMoved() {
        return otherMoved;
    }

    /**
     * Other-side counterpart of resetExInputStatus, driven by otherEqUp.
     */
    public void resetExOthInputStatus(boolean flag) {
        VLog.d(TAG, "resetExOthInputStatus isOthEqUping: " + otherEqUp);
        String result = getOtherResultText();
        if (otherEqUp && !otherResultView.isError()) {
            animating = true;
            if (CalculatorFragment.isAnimating) {
                return;
            }
            updateTextSizes();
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
    public void onExchangeEvaluated(long index, int precisionOffset, int msdIndex, int lsdOffset, String wholePart) {
        VLog.d(TAG, "onExchangeEvaluated:  ");
        if (index != 0L) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        otherError = false;
        // A plain-number other input shows no separate result unless forceExEvaluate is set.
        if (!StringUtil.isNumber(otherInputView.getTextString()) || forceExEvaluate) {
            VLog.d(TAG, "onExchangeEvaluated:   onExchangeEvaluated");
            otherResultView.setEnabled(true);
            forceExEvaluate = false;
            otherResultView.onExchangeEvaluated(index, precisionOffset, msdIndex, lsdOffset, wholePart);
            ExchangeState state = this.otherState;
            // INPUT keeps the instant result. Other states finish through onResultEx, animated
            // only after EVALUATE.
            if (state != ExchangeState.INPUT) {
                onResultEx(state == ExchangeState.EVALUATE, state == ExchangeState.INIT_FOR_RESULT || state == ExchangeState.RESULT);
            }
        }
        VLog.d(TAG, "onExchangeEvaluated: display ");
        // Other side active: primes the local result to show on the next local evaluation and
        // keeps focus on the other input.
        if (!isLocalInput && !skipLocalSync) {
            VLog.d(TAG, "onExchangeEvaluated: display insertOthToExchange isLocExchange =  " + forceEvaluate);
            localResultView.setInputState();
            forceEvaluate = true;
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

    /**
     * Zero or empty rate for either currency: with nothing cached a default pair is set, otherwise
     * a failed-update status shows.
     */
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
                    setStatusText(getResources().getString(R.string.exchange_update_failed));
                }
            }
        } else if (TextUtils.isEmpty(version)) {
            if ("US".equalsIgnoreCase(otherCountryCode)) {
                setDefaultLocalCurrency();
            } else {
                setChinaDefaultCurrencies();
            }
        } else if (getActivity() != null) {
            setStatusText(getResources().getString(R.string.exchange_update_failed));
        }
    }

    public boolean isOtherInputReset() {
        return otherInputReset;
    }

    /**
     * The active side is saved first; both write the same unparsed-character key.
     */
    public void saveInputStates() {
        if (isLocalInputActive()) {
            saveLocalState();
            saveOtherState();
        } else {
            saveOtherState();
            saveLocalState();
        }
    }

    /**
     * Evaluates an expression string to a display string.
     */
    String evaluateEx(String input) throws EvalException {
        if (input == null) {
            return errorText;
        }
        // Trimmed, with commas removed.
        String expr = input.trim().replace(",", "");
        // trailing operators are dropped before evaluation
        for (int length = expr.length(); length > 0; length--) {
            int last = length - 1;
            if (!isOperator(expr.charAt(last))) {
                break;
            }
            // Example: "12×3÷" becomes "12×3".
            expr = expr.substring(0, last);
        }
        String expanded = expandTan(expr);
        VLog.v(TAG, "evaluateEx input:" + expanded + ",input.length:" + expanded.length());
        // Empty after stripping: exInputEmpty is set and the error text returned.
        boolean empty = "".equals(expanded);
        boolean allDigits = true;
        if (empty) {
            this.exInputEmpty = true;
            return errorText;
        }
        // Only pure digit strings skip the evaluator; a '.' makes allDigits false.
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
        // Rounded for additions and subtractions, then formatted with precision 22; a result
        // containing ∞ becomes the error text.
        if ((exResultText = formatResult(fixFloatingPointError(expanded, value), 22)).contains("\u221e")) {
            exResultText = errorText;
        }
        VLog.d(TAG, "precisionExControl,exresultLandscape=" + exResultText);
        return exResultText;
    }

    public boolean isLocalInputReset() {
        return localInputReset;
    }
            private final String KEY_EXCHANGE_DISPLAY_LOC_STATE = "Exchange_display_loc_state";
    private final String KEY_EXCHANGE_DISPLAY_OTH_STATE = "Exchange_display_oth_state";
    private final String KEY_EXCHANGE_UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
    private String otherResultBuffer;
    private String otherInput;
    private boolean uiShifted = false;
    private boolean isReceiverRegistered = false;

    @Override
    public void onCancelled(long index) {
        setState(ExchangeState.INPUT);
    }

    /**
     * Saves the pair and the input snapshots taken by hideBottomPanel.
     */
    public void saveExchangeData() {
        ExchangeUtils.saveView(context, otherCountryCode, localCountryCode, otherCurrencyCode, localCurrencyCode, otherCurrencyName, localCurrencyName, otherInput, localInput);
    }

    /**
     * Instant evaluation while typing: only in INPUT with a non-empty formula; the result arrives
     * in onEvaluated.
     */
    public void evaluateInstantIfNecessary() {
        VLog.d(TAG, "evaluateInstantIfNecessary:  ");
        if (localState == ExchangeState.INPUT && !TextUtils.isEmpty(localCalculator.getExprEx(0L).toSpannableEx(context))) {
            localCalculator.evaluateAndNotifyEx(0L, this, localResultView);
        }
    }

    /**
     * Despite its name, this stores the four displayed texts into localInput, otherInput,
     * localResultBuffer and otherResultBuffer while the fragment is attached.
     */
    public void hideBottomPanel() {
        if (getActivity() != null) {
            localInput = localInputView.getTextString();
            otherInput = otherInputView.getTextString();

            localResultBuffer = localResultView.getTextString();
            otherResultBuffer = otherResultView.getTextString();
        }
    }

    /**
     * TalkBack activation of a field acts like a tap on it.
     */
    @Override
    public void onAccessibilityAction(View v, int what) {
        handleTouch(v);
        closeBottomPanelIfOpen();
    }

    /**
     * Other-side counterpart of evaluateInstantIfNecessary; the result arrives in
     * onExchangeEvaluated.
     */
    public void evaluateInstantIfNecessaryEx() {
        VLog.d(TAG, "evaluateInstantIfNecessaryEx:  ");
        if (otherState == ExchangeState.INPUT && !TextUtils.isEmpty(otherCalculator.getExprExchange(0L).toSpannableExchange(context))) {
            otherCalculator.evaluateAndNotifyExchange(0L, this, otherResultView);
        }
    }

    /**
     * Saves the current locale language and country.
     */
    public void detectLocaleCountry() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        ExchangeUtils.saveLanguage(context, language, country);
    }

    /**
     * Text of the first clipboard item, trimmed and without commas; null when there is no
     * clipboard, clip, item or text.
     */
    public String readClipboardNumber() {
        if (clipboardManager == null) {
            return null;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                CharSequence charSequence = item.getText();
                if (charSequence != null) {
                    return charSequence.toString().trim().replace(",", "");
                }
            }
        }
        return null;
    }

    /**
     * Saves the local side for the next start.
     */
    public void saveLocalState() {
        // A finished result is saved as displayed text, which restoreLocalDisplay re-enters as
        // keys.
        if (localState == ExchangeState.RESULT || localState == ExchangeState.INIT_FOR_RESULT) {
            if (localInputView != null) {
                SpUtils.putString("local_result", localInputView.getTextString());
            }
        } else {
            // Other states cancel any evaluation before the engine saves.
            localCalculator.cancelLocalForIndex(0L, true);
        }
        // Never null after this, so ordinal() below always has a value.
        if (localState == null) {
            localState = ExchangeState.INPUT;
        }

        SpUtils.putInt(KEY_EXCHANGE_DISPLAY_LOC_STATE, localState.ordinal());
        SpUtils.putString(KEY_EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);

        localCalculator.saveLocal(0L);
    }

    /**
     * Default countries from the device country code: null or "N" gives US other and CN local,
     * "US" gives CN other and US local, and any other code X gives US other and X local.
     */
    public void applyCountryCode(String simCountryCode) {
        if (simCountryCode == null || simCountryCode.equalsIgnoreCase("N")) {
            otherCountryCode = "US";
            localCountryCode = "CN";
        } else if (simCountryCode.equals("US")) {
            otherCountryCode = "CN";
            localCountryCode = "US";
        } else {
            otherCountryCode = "US";
            localCountryCode = simCountryCode;
        }
        VLog.d(TAG, "getCountry:" + "mOtherCountryCode = " + otherCountryCode + " mLocalCountryCode =" + localCountryCode);
    }

    /**
     * Colour of both fields while the default pair shows.
     */
    public int getInactiveTextColor() {
        return context.getResources().getColor(R.color.canvas_txt_color);
    }

    /**
     * Other-side counterpart of saveLocalState.
     */
    public void saveOtherState() {
        if (otherState == ExchangeState.RESULT || otherState == ExchangeState.INIT_FOR_RESULT) {
            if (otherInputView != null) {
                SpUtils.putString("other_result",
                        otherInputView.getTextString());
            }
        } else {
            otherCalculator.cancelExchangeForIndex(0L, true);
        }
        if (otherState == null) {
            otherState = ExchangeState.INPUT;
        }

        SpUtils.putInt(KEY_EXCHANGE_DISPLAY_OTH_STATE, otherState.ordinal());
        SpUtils.putString(KEY_EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);

        otherCalculator.saveExchange(0L);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    /**
     * Per-frame position, scale, alpha and colour for each animator, from the geometry set in
     * onAnimationStart.
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        // Runs 0 to 1 for the raise and swap animators and 1 to 0 for the lowering and fade
        // animators.
        float percent = (float) animator.getAnimatedValue();
        // Distance an input travels when it exits above: its top margin plus the gap.
        float localInputHeight = locInputTopMargin + areaHeight;
        float otherInputHeight = othInputTopMargin + areaHeight;
        if (animator == inputEvalAnim) {
            // Shrinks from 1 to ref/size while rising by inputTextOffsetY. Example: size 96 and
            // reference 64 give 1 − 1 × (1 − 0.667) = 0.667 at the end.
            float scaleEval = 1 - percent * (1 - inputRefTextSize / inputTextSize);
            localInputView.setY(
                    locInputTopMargin - percent * inputTextOffsetY);
            // Pivot at the bottom-right corner keeps right-aligned text anchored while scaling.
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEval);
            localInputView.setScaleY(scaleEval);
        } else if (animator == otherExpandAnimator) {
            // Scales from 1 down to localInputMinHeight/othMaxTextSize; both terms must be
            // non-zero before any animator starts, or the ratio gives Infinity or NaN.
            float scaleEval = 1 - percent
                    * (1 - localInputMinHeight / othMaxTextSize);
            otherInputView.setY(
                    othInputTopMargin - percent * otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleEval);
            otherInputView.setScaleY(scaleEval);
        } else if (animator == locInputDownAnimator) {
            // Same formula as the raise, but the animator runs from 1 to 0, so the input returns
            // to scale 1 at its top margin.
            float scaleEval = 1 - percent
                    * (1 - inputRefTextSize / inputTextSize);
            localInputView.setY(
                    locInputTopMargin
                            - percent * inputTextOffsetY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEval);
            localInputView.setScaleY(scaleEval);
        } else if (animator == otherCollapseAnimator) {
            float scaleEval = 1 - percent
                    * (1 - localInputMinHeight / othMaxTextSize);
            otherInputView.setY(
                    othInputTopMargin - percent
                            * otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleEval);
            otherInputView.setScaleY(scaleEval);
        } else if (animator == localResultFadeIn) {
            // The result follows the input up; alpha changes only while animationEnabled is true.
            localResultView.setY(
                    inputTargetY - percent * inputTextOffsetY);
            if (animationEnabled) {
                localResultView.setAlpha(percent);
            }
        } else if (animator == otherMoveAnimator) {
            otherResultView.setY(
                    inputTargetY - percent * otherInputDeltaY);
            if (animationEnabled) {
                otherResultView.setAlpha(percent);
            }
        } else if (animator == localFadeAnimator) {
            // Runs 1 to 0: the result slides back to inputTargetY and fades out.
            localResultView.setY(
                    inputTargetY - percent * inputTextOffsetY);
            localResultView.setAlpha(percent);
        } else if (animator == otherFadeAnimator) {
            otherResultView.setY(
                    inputTargetY - percent * otherInputDeltaY);
            otherResultView.setAlpha(percent);
        } else if (animator == locResultAnimator) {
            // Starts where the evaluate animation ended (locInputTopMargin - inputTextOffsetY) and moves
            // up by its own height plus areaHeight while fading out, so the old input exits above
            // the area.
            localInputView.setY(locInputTopMargin - inputTextOffsetY - localInputHeight * percent);
            // Fades out as it rises.
            localInputView.setAlpha(1 - percent);
        } else if (animator == otherInputFadeOut) {
            otherInputView.setY(othInputTopMargin - otherInputDeltaY - otherInputHeight * percent);
            otherInputView.setAlpha(1 - percent);
        } else if (animator == inputSizeAnim) {
            // Grows from 1 to inputTextSize/localResultTextSize while moving from below the raised
            // input to the input's line. The colour switches from accent to active past the
            // halfway point.
            float scaleLocResult = 1 + percent * (inputTextSize / localResultTextSize - 1);
            localResultView.setTextColor(percent > 0.5 ? getActiveTextColor() : getAccentColor());
            localResultView.setY(
                    locInputBottom - inputTextOffsetY - percent * inputResultOffsetY);
            localResultView.setPivotX(localResultView.getWidth());
            localResultView.setPivotY(localResultView.getHeight());
            localResultView.setScaleX(scaleLocResult);
            localResultView.setScaleY(scaleLocResult);
        } else if (animator == otherResultEqAnim) {
            float scaleOthLoc = 1 + percent * (otherEqStartScale / localEqStartScale - 1);
            float scaleLocOth = 1 + percent * (otherEqEndScale / localEqEndScale - 1);
            otherResultView.setTextColor(percent > 0.5 ? getActiveTextColor() : getAccentColor());
            otherResultView.setY(
                    inputTargetY - otherInputDeltaY - percent * localResultStartX);
            otherResultView.setPivotX(otherResultView.getWidth());
            otherResultView.setPivotY(otherResultView.getHeight());
            otherResultView.setScaleX(scaleOthLoc);
            otherResultView.setScaleY(scaleLocOth);
        } else if (animator == inputEvalAnimAlt) {
            // Grows from 1 to ref/size while fading in from 0.
            float scaleEvalAlt = 1 + percent * ((inputRefTextSize / inputTextSize) - 1);
            localInputView.setY(
                    percent * localInputHeight - areaHeight - inputTextOffsetY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEvalAlt);
            localInputView.setScaleY(scaleEvalAlt);
            localInputView.setAlpha(percent);
        } else if (animator == inputResultDownAnim) {
            float scaleResultDown = 1 + percent * ((localInputMinHeight / othMaxTextSize) - 1);
            otherInputView.setY(
                    percent * otherInputHeight - areaHeight - otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleResultDown);
            otherInputView.setScaleY(scaleResultDown);
            otherInputView.setAlpha(percent);
        } else if (animator == mOthUpAnimator) {
            // Height runs from inputAreaWidth at 0 to localResultHeight at 1.
            int otherResultHeight = (int) (inputAreaWidth + getDragDistance() * percent);
            float scaleOthHigh = 1 + percent * ((localResultTextSize / inputTextSize) - 1);
            localResultView.setY(locInputTopMargin + percent * inputResultOffsetY);
            localResultView.setPivotX(localResultView.getWidth());
            localResultView.setPivotY(localResultView.getHeight());
            localResultView.setScaleX(scaleOthHigh);
            localResultView.setScaleY(scaleOthHigh);
            localResultView.setTextColor((1 - percent) > 0.5 ? getActiveTextColor() : getAccentColor());
            localResultView.getLayoutParams().height = otherResultHeight;
        } else if (animator == mOthAlphaAnimator) {
            int otherResultHeight = (int) (localInputMinHeight + getDragDistance() * percent);
            float scaleLocLow = 1 + percent * ((otherResultTextSize / othMaxTextSize) - 1);
            otherResultView.setY(othInputTopMargin + percent * localResultStartX);
            otherResultView.setPivotX(otherResultView.getWidth());
            otherResultView.setPivotY(otherResultView.getHeight());
            otherResultView.setScaleX(scaleLocLow);
            otherResultView.setScaleY(scaleLocLow);
            otherResultView.setTextColor((1 - percent) > 0.5 ? getActiveTextColor() : getAccentColor());
            otherResultView.getLayoutParams().height = otherResultHeight;
        }

        // Set on every frame; onAnimationEnd clears it, and key handlers check it to hold input.
        CalculatorFragment.animationPlaying = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_input:
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                }
                // Ignored while a refresh runs.
                if (!isCursorVisible)
                    return;

                markUsedExchange();
                // The list opens on the current currency. REQUEST_CODE 1 tells onActivityResult to
                // update the local side.
                SpUtils.putString("check_position", localCurrencyCode);
                SpUtils.putInt("REQUEST_CODE", 1);
                pendingIntent = new Intent();
                pendingIntent.setClass(getActivity(), CountryList.class);
                pendingIntent.putExtra("is_calculator", false);
                startActivityForResult(pendingIntent, 1);
                break;
            case R.id.oth_input:
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                }
                if (!isCursorVisible)
                    return;

                markUsedExchange();
                SpUtils.putString("check_position", otherCurrencyCode);
                // REQUEST_CODE 0 updates the other side.
                SpUtils.putInt("REQUEST_CODE", 0);
                pendingIntent = new Intent();
                pendingIntent.setAction("");
                pendingIntent.setClass(getActivity(), CountryList.class);
                pendingIntent.putExtra("is_calculator", false);
                startActivityForResult(pendingIntent, 0);
                break;
            case R.id.main_expression:
            case R.id.oth_expression:
                handleTouch(view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            closeBottomPanelIfOpen();
        }
        return false;
    }

    @Override
    public void onUnexpected(long index) {
    }

    @Override
    public void onEvaluated(long idx, int initPrecPos, int msdPos,
                           int LSDPos, String truncatedWholeNumber) {
        // Engine result for the local side; only index 0 is used.
        VLog.d(TAG, "onEvaluated: ");
        if (idx != 0) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        evaluationPending = false;
        // A plain-number local input shows no separate result unless forceEvaluate is set.
        if (!StringUtil.isNumber(localInputView.getTextString()) || forceEvaluate) {
            localResultView.setEnabled(true);
            forceEvaluate = false;
            localResultView.onEvaluated(idx, initPrecPos, msdPos, LSDPos, truncatedWholeNumber);
            // onResult animates only after equals (EVALUATE) and re-presents a preserved result
            // after INIT_FOR_RESULT or RESULT.
            if (localState != ExchangeState.INPUT) {
                onResult(localState == ExchangeState.EVALUATE, localState == ExchangeState.INIT_FOR_RESULT
                        || localState == ExchangeState.RESULT);
            }
        }
        // Primes the other side's result display for the coming conversion; skipped once after a
        // side switch.
        if (isLocalInput && !isSwapping) {
            VLog.d(TAG, "onEvaluated: insertLocToExchange ");
            otherResultView.setInputMode();
            forceExEvaluate = true;
        }
        if (isSwapping) {
            isSwapping = false;
        }
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * Shows and saves the update time; an empty or null formatted time leaves both untouched.
     */
    public void showResultHint(long updateTime) {

        String hint = getTimeFormat(updateTime);
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        if (hintText != null) {
            hintText.setText(hint);
            hintText.setVisibility(View.VISIBLE);
        }
        ExchangeUtils.saveUpdateDate(context, updateTime);
    }

    /**
     * Normal width of the input views computed in onCreateView.
     */
    public int getCurrentMode() {
        return currentMode;
    }


    public String getLocalInputText() {
        return localInputView != null ? localInputView.getTextString() : "";
    }

    public String getLocalResultText() {
        return localResultView != null ? localResultView.getText().toString() : "";
    }

    public String getOtherInputText() {
        return otherInputView != null ? otherInputView.getTextString() : "";
    }

    /**
     * A new intent arriving before onViewCreated is ignored here; onViewCreated reads the activity
     * intent itself.
     */
    public void handleIncomingIntent(Intent intent) {
        if (viewCreated) {
            pendingUri = intent.getData();
            intent.setData(null);
            queryExchange();
            updateView();
        }
    }

    /**
     * Both fields take the inactive colour used while the default pair shows.
     */
    public void setDefaultTextColors() {
        VLog.d(TAG, "setDefaultType: mExInputLocal === " + localInputView);
        if (localInputView == null || otherInputView == null)
            return;

        localInputView.setTextColor(getInactiveTextColor());
        otherInputView.setTextColor(getInactiveTextColor());
    }

    public String getOtherResultText() {
        return otherResultView != null ? otherResultView.getText().toString() : "";
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void checkErrorReset() {
        // Clears both sides when a selection mode is open, when the active local field is empty
        // while the other side is in ERROR, or when the active other field is empty while the
        // local side is in ERROR.
        if (isLocalEditing || isOtherEditing
                || isLocalInputActive() && otherState == ExchangeState.ERROR && TextUtils.isEmpty(localInputView.getTextString())
                || localState == ExchangeState.ERROR && TextUtils.isEmpty(otherInputView.getTextString()) && !isLocalInputActive()) {
            clearAllInputs();
        }
    }

    public void setErrorGone() {
        // Dismisses the blank view and clears blankShown.
        VLog.d(TAG, "setErrorGone");
        blankShown = false;
        if (blankView != null) {
            blankView.dismiss();
        }
    }

    public int getActiveTextColor() {
        return context.getResources().getColor(R.color.text_color);
    }

    /**
     * On an unfolded foldable outside freeform and multi-window, sets the scroll view height: the
     * dimen minus the taskbar or navigation bar height, or large-density dimens chosen by
     * orientation.
     */
    public void adjustLayoutMargins() {
        if (CalculatorUtils.isFoldableExpanded(context) && !CalculatorUtils.isFreeformWindow && !Calculator.sInMultiWindow) {
            View layout = rootView.findViewById(R.id.scroll_view);
            if (layout != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                if (layoutParams != null) {
                    if (!CalculatorUtils.isLargeDensity(context) || !CalculatorUtils.isPortrait(context)) {
                        int navbar = CalculatorUtils.isTaskbarShown(context) ? CalculatorUtils.getTaskbarHeight(context) : CalculatorUtils.getNavigationBarHeight();
                        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.scroll_view_height_exchange) - navbar;
                    }
                    if (CalculatorUtils.isLargeDensity(context)) {
                        layoutParams.height = CalculatorUtils.isPortrait(context) ?
                                getResources().getDimensionPixelSize(R.dimen.scroll_view_height_exchange_large) :
                                getResources().getDimensionPixelSize(R.dimen.scroll_view_height_exchange_large_l);
                    }
                    layout.setLayoutParams(layoutParams);
                }
            }
        }

        // With a taskbar shown, the local result's margins are zeroed.
        if (CalculatorUtils.isTaskbarShown(context) && localResultView != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) localResultView.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
        }
    }

    public void refreshDisplay() {
    }

    /**
     * The local text of the default state ("1 other = rate local"), as saved with
     * saveDefaultInput; equal to the local input while the user has typed nothing yet.
     */
    private String getDisplayedLocalText() {
        // Reads "default_local_exchange", with "" when nothing is saved.
        return SpUtils.getString("default_local_exchange", "");
    }

    /** Whether the local input stands moved up over its result (setLocalInputUp/Down). */
    public boolean isExEqRecorded() {
        // Read by handleTouch before switching sides.
        return inputInvalid;
    }

    /** Whether the other input stands moved up over its result (animateOtherInputUp/Down). */
    public boolean isOthEqRecorded() {
        return isLocalMoved;
    }

    /** Whether the local side shows its equals result (RESULT state). */
    public boolean isExEqDone() {
        return localState == ExchangeState.RESULT;
    }

    /** Whether the other side shows its equals result (RESULT state). */
    public boolean isOthExEqDone() {
        return otherState == ExchangeState.RESULT;
    }

    /**
     * Before the blank view shows, the refresh indicators stop and the currency panels are hidden;
     * setResultVisible shows them again once rates arrive.
     */
    private void prepareBlankView() {
        // Called at the start of showBlankView.
        stopRefreshing();
        endRefresh();
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /** The other field, just filled with text, becomes the active input with the cursor at its end. */
    private void applyOtherInputText() {
        // Saves the focus choice at once, so a restart restores the other side as active.
        isLocalInput = false;
        ExchangeUtils.saveIsFocus(context, false);
        otherInputView.setSelection(otherInputView.getText().length());
    }

    /** Local China (CNY), other the United States (USD). */
    public void setChinaDefaultCurrencies() {
        // Local CNY from setDefaultLocalCurrency, other USD from setUsdOtherCurrency.
        setDefaultLocalCurrency();
        setUsdOtherCurrency();
    }

    /**
     * The region's own currency stays local when it was matched; the other side is the United
     * States (USD). An unmatched local currency falls back to CNY.
     */
    public void setRegionDefaultCurrencies() {
        // An empty local code or name falls back to CNY before USD is set as the other currency.
        if (TextUtils.isEmpty(localCurrencyCode) || TextUtils.isEmpty(localCurrencyName)) {
            setDefaultLocalCurrency();
        }
        setUsdOtherCurrency();
    }

    private void setUsdOtherCurrency() {
        // Other side becomes US and USD with the localized USD name.
        otherCountryCode = "US";
        otherCurrencyCode = "USD";
        otherCurrencyName = getResources().getString(R.string.currency_USD);
    }

    /**
     * Filled by initAreaList and refreshed by updateAreaList; the same list instance is returned
     * to callers.
     */
    private final List<AreaBean> areaList = new ArrayList<>();

    /** Screen areas of the keys ColorLayout drives by touch position (KeyButton, TndText). */
    public List<AreaBean> getAreaList() {
        // Returns the live list, so callers see later initAreaList and updateAreaList changes.
        return areaList;
    }

    /**
     * Rebuilds the list from the current view tree; empty when no view exists yet.
     */
    public void initAreaList() {
        areaList.clear();
        if (rootView != null) {
            collectAreas(rootView);
        }
    }

    /**
     * Depth-first walk: KeyButton and TndText views are recorded and not descended into, and other
     * groups are searched through all their children.
     */
    private void collectAreas(View view) {
        if (view instanceof KeyButton || view instanceof TndText) {
            areaList.add(AreaBean.of(view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectAreas(group.getChildAt(i));
            }
        }
    }

    /** Re-reads every key's bounds after a layout pass. */
    public void updateAreaList() {
        // Updates each stored area in place; the list keeps the same members.
        for (AreaBean areaBean : areaList) {
            areaBean.update();
        }
    }
}
