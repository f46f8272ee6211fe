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

import animstate.AnimationState;

import app.util.TalkBackUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;

import analytics.VcdUtils;

import vivo.util.VLog;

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
     * Each side of the converter tracks one of these states on its own, one for the local field
     * and one for the other.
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
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d("BBKCalculator/ExchangeFragment", "onReceive: ");
            // Reloads the currency list using the current local input, then notes that the
            // broadcast has arrived.
            requestCurrencyList(getLocalInputText(), "");
            isReceiverTriggered = true;
        }
    }

    public static String exchangeRate = "";
    public static float inputBaseY;
    public static float locInputBottom;
    public static float inputTextSize;
    public static float othMaxTextSize;
    public static float localInputBaseHeight;
    public static float othInputBaseTopMargin;
    public static float othResultTopMargin;
    public static float locResultTopMargin;
    private static float inputRefTextSize;
    private static float othInputTopMargin;
    private static float inputTargetY;
    private static float inputTextHeight;
    private static float otherResultTextSize;
    private static float localResultTextSize;
    private static int localResultHeight;
    private static int otherResultHeight;
    private static int inputAreaWidth;
    private static int areaHeight;
    private static int localInputMinHeight;
    private static final Intent networkSettingsIntent = new Intent("com.vivo.settings.panel.action.NETWORK")
            .setPackage("com.android.settings");
    public static boolean animating = false;
    private RefreshLinearLayout refreshLayout;
    private String localCurrencyCode;
    private boolean isLocalInput;
    private String otherCurrencyCode;
    private String localCurrencyName;
    private boolean errorShown;
    private String otherCurrencyName;
    private ValueAnimator localExpandAnimator;
    private boolean mOthResultVisible;
    private String localCountryCode;
    private ValueAnimator othExpandAnimator;
    private String otherCountryCode;
    private ValueAnimator locInputDownAnimator;
    private String localInputBuffer;
    private ValueAnimator otherCollapseAnimator;
    private String otherInputBuffer;
    private ValueAnimator localResultFadeIn;
    private String localCountryText;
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
    boolean evaluationPending;
    private ImageView localFlagView;
    boolean isOtherResultDirty;
    private ImageView otherFlagView;
    private ColorNumberExText otherCodeText;
    private InputTextView localInputView;
    private InputTextView othInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult othResultView;
    private TextView localLabel;
    private boolean localResultShown;
    private TextView othLabel;
    private boolean otherResultShown;
    private TextView localUnitView;
    private View lastClickedView;
    private TextView otherUnitView;
    private ExchangeState localState;
    private TextView localNameView;
    private boolean isTalkBackOpen;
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
    private ExchangeUtils exchangeCache = new ExchangeUtils();
    private boolean isRefreshing = false;
    private boolean isNetworkAvailable = false;
    private boolean isFirstLoad = true;
    private List exchangeHistory = new ArrayList<>();
    private String lastLocalInput = "";
    private String lastOtherInput = "";
    private boolean hasPendingIntent = false;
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
    private final CalculatorEngine.MemoryListener memoryListener = new CalculatorEngine.MemoryListener() {
        @Override
        public void onMemoryUpdate(int value, int clearAllInputs, int showResult, String s) {

        }

        @Override
        public void onMemoryStateChanged() {
            VLog.d("BBKCalculator/ExchangeFragment", "onMemoryStateChanged: ");
        }
    };
    private boolean isLocalAnimating = false;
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
    private boolean insertedOther = false;
    private boolean forceEvaluate = false;
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickedView = v;
            // Pending evaluations are cancelled before the key is handled so that a stale result
            // cannot overwrite the text this key produces.
            cancelAllEvaluations();
            ExchangeFragment.animating = false;
            markUsedExchange();
            int id = v.getId();

            // Clear, delete and equals each get their own branch; every other id is treated as a
            // digit or operator key and goes through the input path below.
            if (id != R.id.e_clr) {
                if (id != R.id.e_del) {
                    if (id != R.id.e_eq) {
                        VLog.d("BBKCalculator/ExchangeFragment", "onClick: default == " + ExchangeFragment.this.hasPendingInput());

                        dispatchButtonCode(id);

                        cancelIfEvaluating(false);
                        cancelIfEvaluatingEx(false);

                        checkErrorReset();

                        // While the stored input type is false, the fields still show their
                        // default state; the first real key wipes both inputs and buffers before
                        // typing starts, then saves the type as true so this reset runs only once.
                        boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);

                        if (!isInputMode) {
                            clearAllInputs();
                            othInputView.setTextString("");
                            localInputView.setTextString("");
                            localInputBuffer = "";
                            otherInputBuffer = "";

                            if (isLocalInputActive()) {
                                applyInputStyle();
                            } else {
                                refreshInputStyle();
                            }
                        }

                        // Saving true here also unlocks the delete and clear branches, which
                        // return early while the stored input type is still false.
                        ExchangeUtils.saveInputType(context, Boolean.TRUE);

                        // Exactly one side is the active input; the other side's value is derived
                        // through the exchange rate, so each branch edits its own field and then
                        // inserts the converted value into the opposite one.
                        if (!isLocalInput) {
                            if (DeviceUtils.isPadMode()) {
                                othInputView.requestFocus();
                                othInputView.setCursorVisible(true);
                            }
                            ExchangeFragment.this.mOthResultVisible = false;
                            if (!hasPendingInput()) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: other input " + KeyClassifier.isOperatorKey(id));

                                // Operator keys leave the input where it is, so the field only
                                // moves up for keys that are not operators.
                                if (!KeyClassifier.isOperatorKey(id)) {
                                    animateOtherInputUp(othInputView.getTextString(), true);
                                }

                                // This id is dispatched twice, once inside this check and once
                                // just below, so that key is applied to the input two times per
                                // click.
                                if (id == 2131296516) {
                                    onInputOther(id, true);
                                    onInputTextChanged(othInputView);
                                }

                                onInputOther(id, true);

                                onInputTextChanged(othInputView);

                                // The converted value is recomputed with the current static rate
                                // after every key, so the opposite field always reflects the
                                // latest input.
                                insertOthToExchange(exchangeRate);
                            }
                        } else {
                            if (DeviceUtils.isPadMode()) {
                                localInputView.requestFocus();
                                localInputView.setCursorVisible(true);
                            }
                            errorShown = false;
                            if (!hasPendingInput()) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: local input " + KeyClassifier.isOperatorKey(id));

                                if (!KeyClassifier.isOperatorKey(id)) {
                                    setLocalInputUp(localInputView.getTextString(), true);
                                }

                                if (id == 2131296516) {
                                    onInputLocal(id, true);
                                    onInputEdited(localInputView);
                                }

                                onInputLocal(id, true);

                                onInputEdited(localInputView);

                                insertExchange(exchangeRate);
                                VLog.d("BBKCalculator/ExchangeFragment", "onClick: mLocResultText == " + localResultView.getTextString());
                            }
                        }
                    } else {

                        if (!DeviceUtils.isPadMode()) {
                            othInputView.setCursorVisible(false);
                            localInputView.setCursorVisible(false);
                        }
                        VcdUtils.writeButtonData(24);

                        // Equals is ignored while another animation is playing, so the two cannot
                        // run over each other.
                        if (CalculatorFragment.animationPlaying) {
                            VLog.d("BBKCalculator/ExchangeFragment", "click e_eq , IS_ANIMATION_PLAYING , return.");
                            return;
                        }

                        onEquals(false);

                        if (TalkBackUtils.isTalkBackEnabled()) {
                            StringBuilder builder = new StringBuilder();
                            Editable mOthInputText = othInputView.getText();
                            CharSequence mOthLabelText = othLabel.getText();
                            Editable mOthResultText = othResultView.getText();
                            Editable mLocInputText = localInputView.getText();
                            CharSequence mLocLabelText = localLabel.getText();
                            String mLocResultTextStr = localResultView.getText().toString();
                            VLog.d("BBKCalculator/ExchangeFragment", "<-mIsLocalInput->" + isLocalInput);
                            // When both inputs hold text, the spoken equation starts from the
                            // active side, using its evaluated result when there is one and
                            // otherwise its raw input; with no input, the hints are read instead.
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
                                CharSequence mOthHint = othInputView.getHint();
                                CharSequence mLocHint = localInputView.getHint();
                                if (!TextUtils.isEmpty(mOthHint)) {
                                    appendEquation(builder, mOthHint, mOthLabelText, mLocHint, mLocLabelText);
                                }
                            }
                            // The announcement is delayed by 100 ms so that it comes after the
                            // text changes made by the equals handling.
                            if (builder.length() > 0) {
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

                    VcdUtils.writeButtonData(22);

                    // Delete does nothing until the first real key has switched the fields out of
                    // their default state.
                    boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);
                    if (!isInputMode) {
                        VLog.d("BBKCalculator/ExchangeFragment", "e_del,default status\uff0creturn.");
                        return;
                    }

                    if (CalculatorFragment.animationPlaying) {
                        VLog.d("BBKCalculator/ExchangeFragment", "click e_del , IS_ANIMATION_PLAYING , return.");
                        return;
                    }

                    checkErrorReset();

                    // After deleting, the opposite field is recomputed so that both sides stay
                    // consistent with the shortened input.
                    if (isLocalInput) {
                        errorShown = false;

                        onDeleteInput();
                        insertExchange(exchangeRate);
                    } else {
                        mOthResultVisible = false;

                        onDeleteOther2();
                        insertOthToExchange(exchangeRate);
                    }
                }
            } else {

                if (!DeviceUtils.isPadMode()) {
                    othInputView.setCursorVisible(false);
                    localInputView.setCursorVisible(false);
                }
                VcdUtils.writeButtonData(23);

                boolean isInputMode = SpUtils.getBooleanWithDefault("input_type", false);
                if (!isInputMode) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onClick: e_clr\uff0cdefault status\uff0creturn.");
                    return;
                }

                // Clear sets the shared talk-back flag before the inputs are wiped, then announces
                // the clear action 100 ms later.
                TalkBackUtils.talkBackFlag2 = true;

                clearAllInputs();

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
     * -65536 is opaque red as an ARGB int.
     */
    private ForegroundColorSpan errorColorSpan = new ForegroundColorSpan(-65536);
    private boolean isReceiverTriggered = false;
    private final View.OnTouchListener touchListener;

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        Animator.AnimatorListener.super.onAnimationEnd(animation, isReverse);
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        Animator.AnimatorListener.super.onAnimationStart(animation, isReverse);
    }

    /**
     * Each animator leaves its views in a fixed end state when it finishes; identity comparison
     * picks the branch, so each field must still refer to the animator that was started.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == localResultFadeIn) {
            localResultView.setAlpha(1.0F);
        } else if (animation == otherMoveAnimator) {
            othResultView.setAlpha(1.0F);
        } else if (animation == locInputDownAnimator) {
            // The input width is reset to the value for the current mode once the downward move
            // ends, because it may have changed during the animation.
            ViewGroup.LayoutParams editLp = localInputView.getLayoutParams();
            editLp.width = getCurrentMode();
            localInputView.setLayoutParams(editLp);
        } else if (animation == localFadeAnimator) {
            localResultView.setAlpha(0.0F);
        } else if (animation == otherCollapseAnimator) {
            ViewGroup.LayoutParams othEditLp = othInputView.getLayoutParams();
            othEditLp.width = getCurrentMode();
            othInputView.setLayoutParams(othEditLp);
        } else if (animation == otherFadeAnimator) {
            othResultView.setAlpha(0.0F);
        } else if (animation == locResultAnimator) {
            localInputView.setY(inputBaseY);
            // The pivot is moved to the bottom right corner so the scaled text stays anchored to
            // the right and bottom edges of the field.
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            float locUpScale = getLocUpScale();
            // The up scale can be NaN, for example when a size used in its ratio is zero, so it is
            // applied only when it is a real number.
            if (!Float.valueOf(locUpScale).isNaN()) {
                localInputView.setScaleX(locUpScale);
                localInputView.setScaleY(locUpScale);
            }
        } else if (animation == otherResultEqAnim) {
            othInputView.setY(locInputBottom);
            othInputView.setPivotX(othInputView.getWidth());
            othInputView.setPivotY(othInputView.getHeight());
            float othUpScale = getOthUpScale();
            if (!Float.valueOf(othUpScale).isNaN()) {
                othInputView.setScaleX(othUpScale);
                othInputView.setScaleY(othUpScale);
            }
        } else if (animation == inputSizeAnim) {
            this.localInputView.setAlpha(1.0F);
            // The input view receives the finished result so that further keys continue from it;
            // the result view is then emptied, restored to its resting size, position and scale,
            // and hidden until the next evaluation.
            String locVal = getLocalResultText();
            SpannableString report = applyExponentSpans(locVal);
            String result = report.toString();
            localInputView.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor, result, 20));
            localInputView.setSelection(locVal.length());
            localResultView.setText("");
            localInputView.setY(inputBaseY);
            localResultView.setY(locResultTopMargin);
            localResultView.getLayoutParams().height = localResultHeight;
            localResultView.setTextSize(0, localResultTextSize);
            localResultView.setScaleX(1.0F);
            localResultView.setScaleY(1.0F);
            localResultView.setTextColor(getAccentColor());
            localResultView.setAlpha(0.0F);
            // The local side is left in the result state here; the other side uses a separate
            // state setter.
            setState(ExchangeState.RESULT);
        } else if (animation == inputResultDownAnim) {
            this.othInputView.setAlpha(1.0F);
            String othVal = getOtherResultText();
            SpannableString report = applyExponentSpans(othVal);
            String result = report.toString();
            othInputView.setText(CalcStringUtils.highlightSpans(BBKCalculatorApplication.themeColor, result, 20));
            othInputView.setSelection(othVal.length());
            othResultView.setText("");
            othInputView.setY(locInputBottom);
            othResultView.setY(othResultTopMargin);
            othResultView.getLayoutParams().height = otherResultHeight;
            othResultView.setTextSize(0, otherResultTextSize);
            othResultView.setScaleX(1.0F);
            othResultView.setScaleY(1.0F);
            othResultView.setTextColor(getAccentColor());
            othResultView.setAlpha(0.0F);
            // Focus is dropped from the other input once its result has been moved into it.
            othInputView.clearFocus();
            setExState(ExchangeState.RESULT);
        } else if (animation == inputEvalAnimAlt) {
            this.localInputView.setAlpha(1.0F);
            localInputView.setSelection(localInputView.getText().length());
            // The input is left raised by the stored offset at the smallest text size, so the
            // result shown below it has room.
            localInputView.setY(inputBaseY - inputTextOffsetY);
            localInputView.setTextSize(0, context.getResources().getDimension(R.dimen.min_text_size));
            localInputView.setTextColor(getActiveTextColor());
        } else if (animation == mOthUpAnimator) {
            othInputView.setAlpha(1);
            othInputView.setSelection(othInputView.getText().length());
            othInputView.setY(locInputBottom - otherInputDeltaY);
            othInputView.setTextSize(0, context.getResources().getDimension(R.dimen.min_text_size));
            othInputView.setTextColor(getActiveTextColor());
        }
        else if (animation == inputEvalAnim){
            VLog.d("BBKCalculator/ExchangeFragment", "onAnimationEnd: mLocResultEqAnimDOWN");
            localResultView.setAlpha(1.0F);
            // The result is placed under the raised input, using the same offset that raised it,
            // so the gap between the two stays the same.
            localResultView.setY(locResultTopMargin - inputTextOffsetY);
            localResultView.getLayoutParams().height = localResultHeight;
            localResultView.setTextSize(0, localResultTextSize);
            localResultView.setScaleX(1.0F);
            localResultView.setScaleY(1.0F);
            localResultView.setTextColor(getAccentColor());
            VLog.d("BBKCalculator/ExchangeFragment", "mLocResultText-->"  + localResultView);

        }else if (animation == mOthAlphaAnimator){
            VLog.d("BBKCalculator/ExchangeFragment", "onAnimationEnd: mOthResultEqAnimDOWN");
           othResultView.setAlpha(1.0F);
           othResultView.setY(othResultTopMargin - otherInputDeltaY);
           othResultView.getLayoutParams().height = otherResultHeight;
           othResultView.setTextSize(0, otherResultTextSize);
           othResultView.setScaleX(1.0F);
           othResultView.setScaleY(1.0F);
           othResultView.setTextColor(getAccentColor());
            VLog.d("BBKCalculator/ExchangeFragment", "mOthResultText-->" + othResultView);

        }
        // This runs after every animator ends, whichever branch matched, so the shared playing
        // flag clears even for animators not listed above; the equals and delete handlers return
        // early while it is set.
        CalculatorFragment.animationPlaying= false;
        // Cancelling here stops the remaining animators once any one finishes, so only one
        // end-state layout is applied per pass.
        cancelAnimators();

    }
}
