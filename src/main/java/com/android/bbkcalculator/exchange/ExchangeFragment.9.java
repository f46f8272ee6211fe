package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.CalculatorFragment;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.exchangelist.CountryList;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.blank.VBlankView;

import java.util.Locale;

import anim.AnimationState;
import app.util.CalculatorUtils;
import app.util.ExchangeUtils;
import app.util.SpUtils;
import app.util.StringUtil;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment implements View.OnTouchListener,
        View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener, CalculatorEngine.ResultListener,
        CalculatorEngine.InputListener, InputTextView.AccessibilityEventListener {
    private static float inputRefTextSize;
    private static float inputTextSize;
    private static int inputAreaWidth;
    private static int otherResultBaseHeight;
    private static float localInputMinHeight;
    private static float otherInputMinHeight;
    private static float localResultTextSize;
    private static float otherResultTextSize;
    private static int areaHeight;
    public static float inputBaseY;
    public static float inputTargetY;
    public static float locInputBottom;
    public static float othInputTopMargin;
    private final String TAG = "BBKCalculator/ExchangeFragment";
    private final String KEY_EXCHANGE_DISPLAY_LOC_STATE = "Exchange_display_loc_state";
    private final String KEY_EXCHANGE_DISPLAY_OTH_STATE = "Exchange_display_oth_state";
    private final String KEY_EXCHANGE_UNPROCESSED_CHARS = "Exchange_unprocessed_chars";
    private String unprocessedChars = null;
    private AnimationState animationState = new AnimationState();
    private String localResultBuffer;
    private String otherResultBuffer;
    private ValueAnimator inputEvalAnim, otherExpandAnimator,
            locInputDownAnimator, otherCollapseAnimator, localResultFadeIn,
            otherMoveAnimator, localFadeAnimator, otherFadeAnimator,
            locResultAnimator, mOthUpAnimator, mOthAlphaAnimator,
            otherResultEqAnim, inputSizeAnim, otherInputFadeOut,inputResultDownAnim,inputEvalAnimAlt;
    boolean evaluationPending;

    private float inputTextOffsetY = 0.0F;
    private float otherInputDeltaY = 0.0F;
    private float inputResultOffsetY = 0.0F;
    private float localResultStartX = 0.0F;
    private float localEqStartScale = 0.0F;
    private float otherEqStartScale = 0.0F;
    private float localEqEndScale = 0.0F;
    private float otherEqEndScale = 0.0F;

    private ExchangeState localState;
    private ExchangeState otherState;
    private String localInput;
    private String otherInput;
    private boolean isLocalEditing = false;
    private boolean isOtherEditing = false;
    private boolean isSwapping = false;
    private boolean isLocalInput;
    private boolean isCursorVisible = true;
    private boolean animationEnabled = true;
    private boolean uiShifted = false;

    private String localCountryCode;
    private String otherCountryCode;

    private String localCurrencyCode;
    private String otherCurrencyCode;

    private String localCurrencyName;
    private String otherCurrencyName;

    private Intent pendingIntent;
    private boolean hasPendingIntent = false;
    private Uri pendingUri = null;
    private boolean blankShown = false;
    private String errorText;

    private boolean insertedOther = false;
    private boolean forceEvaluate = false;
    private Context context;
    private int currentMode;
    private VBlankView blankView;
    private ClipboardManager clipboardManager;
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private InputTextView localInputView;
    private InputTextView otherInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;
    private View rootView = null;
    private ButtonGroupLayout buttonGroup;
    private boolean embedded;
    private RelativeLayout bottomPanel;
    private TextView hintText;
    private boolean isReceiverRegistered = false;

    @Override
    public void onInputReset(long index) {
        setState(ExchangeState.INPUT);
    }

    public void saveExchangeData() {
        ExchangeUtils.saveAllExchangeData(context, otherCountryCode, localCountryCode, otherCurrencyCode, localCurrencyCode, otherCurrencyName, localCurrencyName, otherInput, localInput);
    }

    private enum ExchangeState {
        INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY
    }

    public void evaluateInstantIfNecessary() {
        VLog.d(TAG, "evaluateInstantIfNecessary:  ");
        // Evaluates only while still typing and only when the input is not empty, so a shown
        // result or an empty line never starts a new evaluation.
        if (localState == ExchangeState.INPUT && !TextUtils.isEmpty(localCalculator.getInputState(0).toDisplayString(context))) {
            localCalculator.evaluateLocal(0, this, localResultView);
        }
    }

    public void hideBottomPanel() {
        if (getActivity() != null) {
            localInput = localInputView.getTextString();
            otherInput = otherInputView.getTextString();

            localResultBuffer = localResultView.getTextString();
            otherResultBuffer = otherResultView.getTextString();
        }
    }

    @Override
    public void onAccessibilityAction(View v, int what) {
        handleTouch(v);
        closeBottomPanelIfOpen();
    }

    public void evaluateInstantIfNecessaryEx() {
        VLog.d(TAG, "evaluateInstantIfNecessaryEx:  ");
        // Same rule as the local side, applied to the other currency's input and engine.
        if (otherState == ExchangeState.INPUT && !TextUtils.isEmpty(otherCalculator.getOtherInputState(0).toOtherDisplayString(context))) {
            otherCalculator.evaluateOther(0, this, otherResultView);
        }
    }

    public void detectLocaleCountry() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        ExchangeUtils.saveLanguage(context, language, country);
    }

    public void setDefaultLocalCurrency() {
        localCountryCode = "US";
        localCurrencyCode = "USD";
        localCurrencyName = getResources().getString(R.string.currency_USD);
    }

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
                    // Commas are dropped so a pasted "1,234.5" reads as 1234.5. Empty or missing
                    // clip data gives null rather than "".
                    return charSequence.toString().trim().replace(",", "");
                }
            }
        }
        return null;
    }

    public void saveLocalState() {
        // A finished result keeps its shown text for restore; any other state clears the pending
        // input so a half-typed expression is not restored.
        if (localState == ExchangeState.RESULT || localState == ExchangeState.INIT_FOR_RESULT) {
            if (localInputView != null) {
                SpUtils.putString("local_result", localInputView.getTextString());
            }
        } else {
            localCalculator.resetLocalInput(0);
        }
        // Null means no state was ever set; it is stored as INPUT so the ordinal below never faces
        // a null.
        if (localState == null) {
            localState = ExchangeState.INPUT;
        }

        // Stored by ordinal, so reordering or inserting ExchangeState constants changes what
        // restored values mean.
        SpUtils.putInt(KEY_EXCHANGE_DISPLAY_LOC_STATE, localState.ordinal());
        // Both save methods write this same key, so whichever runs last wins.
        SpUtils.putString(KEY_EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);

        localCalculator.saveState();
    }

    public void setDefaultOtherCurrency() {
        otherCountryCode = "US";
        otherCurrencyCode = "USD";
        otherCurrencyName = getResources().getString(2131755362);
    }

    public void applyCountryCode(String simCountryCode) {
        // "N" (in any case) is treated like a missing code. A US code pairs with CN on the other
        // side; every other code becomes local with US as the other.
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

    public int getInactiveTextColor() {
        return context.getResources().getColor(R.color.canvas_txt_color);
    }

    public void saveOtherState() {
        if (otherState == ExchangeState.RESULT || otherState == ExchangeState.INIT_FOR_RESULT) {
            if (otherInputView != null) {
                SpUtils.putString("other_result",
                        otherInputView.getTextString());
            }
        } else {
            otherCalculator.resetOtherInput(0);
        }
        if (otherState == null) {
            otherState = ExchangeState.INPUT;
        }

        SpUtils.putInt(KEY_EXCHANGE_DISPLAY_OTH_STATE, otherState.ordinal());
        SpUtils.putString(KEY_EXCHANGE_UNPROCESSED_CHARS, unprocessedChars);

        otherCalculator.saveState();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        // Every animator routed here must animate a float value, since the cast fails for an
        // int-valued animator. The value is treated as progress from 0 to 1.
        float percent = (float) animator.getAnimatedValue();
        // How far the input view must travel to leave the area completely; used by the slide-out
        // and slide-in branches below.
        float localInputHeight = inputBaseY + areaHeight;
        float otherInputHeight = othInputTopMargin + areaHeight;
        if (animator == inputEvalAnim) {
            // Shrinks from full size at 0 to inputRefTextSize/inputTextSize at 1, e.g. 40 and 60
            // give 1 - 1*(1/3) = 0.667 at the end.
            float scaleEval = 1 - percent * (1 - inputRefTextSize / inputTextSize);
            localInputView.setY(
                    inputBaseY - percent * inputTextOffsetY);
            // Pivot at the bottom-right corner keeps the right edge and baseline fixed while the
            // text scales, so right-aligned digits do not shift sideways.
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEval);
            localInputView.setScaleY(scaleEval);
        } else if (animator == otherExpandAnimator) {
            // Scales from 1 down to localInputMinHeight/otherInputMinHeight; both terms must be
            // non-zero before any animator starts, or the ratio gives Infinity or NaN.
            float scaleEval = 1 - percent
                    * (1 - localInputMinHeight / otherInputMinHeight);
            otherInputView.setY(
                    othInputTopMargin - percent * otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleEval);
            otherInputView.setScaleY(scaleEval);
        } else if (animator == locInputDownAnimator) {
            float scaleEval = 1 - percent
                    * (1 - inputRefTextSize / inputTextSize);
            localInputView.setY(
                    inputBaseY
                            - percent * inputTextOffsetY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEval);
            localInputView.setScaleY(scaleEval);
        } else if (animator == otherCollapseAnimator) {
            float scaleEval = 1 - percent
                    * (1 - localInputMinHeight / otherInputMinHeight);
            otherInputView.setY(
                    othInputTopMargin - percent
                            * otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleEval);
            otherInputView.setScaleY(scaleEval);
        } else if (animator == localResultFadeIn) {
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
            localResultView.setY(
                    inputTargetY - percent * inputTextOffsetY);
            localResultView.setAlpha(percent);
        } else if (animator == otherFadeAnimator) {
            otherResultView.setY(
                    inputTargetY - percent * otherInputDeltaY);
            otherResultView.setAlpha(percent);
        } else if (animator == locResultAnimator) {
            // Starts where the evaluate animation ended (inputBaseY - inputTextOffsetY) and moves
            // up by its own height plus areaHeight while fading out, so the old input exits above
            // the area.
            localInputView.setY(inputBaseY - inputTextOffsetY - localInputHeight * percent);
            localInputView.setAlpha(1 - percent);
        } else if (animator == otherInputFadeOut) {
            otherInputView.setY(othInputTopMargin - otherInputDeltaY - otherInputHeight * percent);
            otherInputView.setAlpha(1 - percent);
        } else if (animator == inputSizeAnim) {
            // Grows the result from its own text size to the input text size, e.g. 30 to 60 gives
            // 1 + 1*(2 - 1) = 2 at the end, so the result takes the input's place at equal size.
            float scaleLocResult = 1 + percent * (inputTextSize / localResultTextSize - 1);
            // Color switches at the halfway point instead of blending, so the result turns from
            // the accent color to the active color halfway through the move.
            localResultView.setTextColor(percent > 0.5 ? getActiveTextColor() : getAccentColor());
            localResultView.setY(
                    locInputBottom - inputTextOffsetY - percent * inputResultOffsetY);
            localResultView.setPivotX(localResultView.getWidth());
            localResultView.setPivotY(localResultView.getHeight());
            localResultView.setScaleX(scaleLocResult);
            localResultView.setScaleY(scaleLocResult);
        } else if (animator == otherResultEqAnim) {
            // X and Y scales use different ratios, so the other result can stretch unevenly while
            // it moves; localEqStartScale and localEqEndScale must be non-zero.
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
            // Reverse of the shrink: starts at the evaluated scale (ratio at 0) and grows... wait,
            // at 0 the scale is 1 and at 1 it is the ratio, so the view fades in while settling at
            // the reduced size.
            float scaleEvalAlt = 1 + percent * ((inputRefTextSize / inputTextSize) - 1);
            localInputView.setY(
                    percent * localInputHeight - areaHeight - inputTextOffsetY);
            localInputView.setPivotX(localInputView.getWidth());
            localInputView.setPivotY(localInputView.getHeight());
            localInputView.setScaleX(scaleEvalAlt);
            localInputView.setScaleY(scaleEvalAlt);
            localInputView.setAlpha(percent);
        } else if (animator == inputResultDownAnim) {
            float scaleResultDown = 1 + percent * ((localInputMinHeight / otherInputMinHeight) - 1);
            otherInputView.setY(
                    percent * otherInputHeight - areaHeight - otherInputDeltaY);
            otherInputView.setPivotX(otherInputView.getWidth());
            otherInputView.setPivotY(otherInputView.getHeight());
            otherInputView.setScaleX(scaleResultDown);
            otherInputView.setScaleY(scaleResultDown);
            otherInputView.setAlpha(percent);
        } else if (animator == mOthUpAnimator) {
            // Layout height grows with drag distance as progress goes on; a new height is only
            // applied at the next layout pass.
            int otherResultHeight = (int) (inputAreaWidth + getDragDistance() * percent);
            float scaleOthHigh = 1 + percent * ((localResultTextSize / inputTextSize) - 1);
            localResultView.setY(inputBaseY + percent * inputResultOffsetY);
            localResultView.setPivotX(localResultView.getWidth());
            localResultView.setPivotY(localResultView.getHeight());
            localResultView.setScaleX(scaleOthHigh);
            localResultView.setScaleY(scaleOthHigh);
            // Uses 1 - percent, so the color flip happens halfway in the opposite direction from
            // the result-growing branches.
            localResultView.setTextColor((1 - percent) > 0.5 ? getActiveTextColor() : getAccentColor());
            localResultView.getLayoutParams().height = otherResultHeight;
        } else if (animator == mOthAlphaAnimator) {
            int otherResultHeight = (int) (otherResultBaseHeight + getDragDistance() * percent);
            float scaleLocLow = 1 + percent * ((otherResultTextSize / otherInputMinHeight) - 1);
            otherResultView.setY(othInputTopMargin + percent * localResultStartX);
            otherResultView.setPivotX(otherResultView.getWidth());
            otherResultView.setPivotY(otherResultView.getHeight());
            otherResultView.setScaleX(scaleLocLow);
            otherResultView.setScaleY(scaleLocLow);
            otherResultView.setTextColor((1 - percent) > 0.5 ? getActiveTextColor() : getAccentColor());
            otherResultView.getLayoutParams().height = otherResultHeight;
        }

        // Set on every frame from any animator; it stays true here and is only cleared elsewhere.
        CalculatorFragment.animationPlaying = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.local_input_top:
                // Closes the open bottom panel first, then still goes on to pick a currency unless
                // the cursor is hidden.
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                }
                if (!isCursorVisible)
                    return;

                markUsedExchange();
                SpUtils.putString("check_position", localCurrencyCode);
                // The request code saved here matches the one passed to startActivityForResult: 1
                // picks the local currency, 0 the other.
                SpUtils.putInt("REQUEST_CODE", 1);
                pendingIntent = new Intent();
                pendingIntent.setClass(getActivity(), CountryList.class);
                pendingIntent.putExtra("is_calculator", false);
                startActivityForResult(pendingIntent, 1);
                break;
            case R.id.other_input_top:
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    hideBottomPanel();
                }
                if (!isCursorVisible)
                    return;

                markUsedExchange();
                SpUtils.putString("check_position", otherCurrencyCode);
                SpUtils.putInt("REQUEST_CODE", 0);
                pendingIntent = new Intent();
                pendingIntent.setAction("");
                pendingIntent.setClass(getActivity(), CountryList.class);
                pendingIntent.putExtra("is_calculator", false);
                startActivityForResult(pendingIntent, 0);
                break;
            case R.id.local_result:
            case R.id.btn_swap:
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
    public void onClearResult(long index) {
    }

    @Override
    public void onEvaluate(long idx, int initPrecPos, int msdPos,
                           int LSDPos, String truncatedWholeNumber) {
        VLog.d(TAG, "onEvaluate: ");
        // Only slot 0 is ever evaluated in this fragment, so any other index is treated as a
        // broken invariant.
        if (idx != 0) {
            throw new AssertionError("Unexpected evaluation result index\n");
        }
        evaluationPending = false;
        // A plain number needs no result display, unless forceEvaluate asks for one; the flag is
        // cleared after a single use.
        if (!StringUtil.isNumber(localInputView.getTextString()) || forceEvaluate) {
            localResultView.setEnabled(true);
            forceEvaluate = false;
            localResultView.onEvaluate(idx, initPrecPos, msdPos, LSDPos, truncatedWholeNumber);
            if (localState != ExchangeState.INPUT) {
                // First flag: the result came from a requested evaluation; second flag: it
                // restores a result shown before.
                onResult(localState == ExchangeState.EVALUATE, localState == ExchangeState.INIT_FOR_RESULT
                        || localState == ExchangeState.RESULT);
            }
        }
        // During a swap the converted value is not copied into the other side; the swap flag is
        // cleared after this one result.
        if (isLocalInput && !isSwapping) {
            VLog.d(TAG, "onEvaluate: insertLocToExchange ");
            otherResultView.insertToExchange();
            insertedOther = true;
        }
        if (isSwapping) {
            isSwapping = false;
        }
    }

    public String getErrorText() {
        return errorText;
    }

    public void showResultHint(long updateTime) {

        String hint = getTimeFormat(updateTime);
        // No hint is shown or saved when the time cannot be formatted.
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        if (hintText != null) {
            hintText.setText(hint);
            hintText.setVisibility(View.VISIBLE);
        }
        ExchangeUtils.saveUpdateDate(context, updateTime);
    }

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

    public void handleIncomingIntent(Intent intent) {
        if (hasPendingIntent) {
            // The URI is taken out of the intent so the same data is not handled again on a later
            // pass.
            pendingUri = intent.getData();
            intent.setData(null);
            queryExchange();
            updateView();
        }
    }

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
        // Clears everything while either side is being edited, or when one side shows an error and
        // the active input is empty.
        if (isLocalEditing || isOtherEditing
                || isLocalInputActive() && otherState == ExchangeState.ERROR && TextUtils.isEmpty(localInputView.getTextString())
                || localState == ExchangeState.ERROR && TextUtils.isEmpty(otherInputView.getTextString()) && !isLocalInputActive()) {
            clearAllInputs();
        }
    }

    public void setErrorGone() {
        VLog.d(TAG, "setErrorGone");
        blankShown = false;
        if (blankView != null) {
            blankView.I();
        }
    }

    public int getActiveTextColor() {
        return context.getResources().getColor(R.color.text_color);
    }

    public void adjustLayoutMargins() {
        if (CalculatorUtils.isFoldableExpanded(context) && !CalculatorUtils.isFreeformWindow && !Calculator.sInMultiWindow) {
            View layout = rootView.findViewById(R.id.scroll_view);
            if (layout != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                if (layoutParams != null) {
                    // The navigation bar or taskbar height is subtracted except on a large-density
                    // portrait screen; the large-density branch below then sets its own fixed
                    // height instead.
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

        // When the taskbar is shown the result drops all its margins. The change is made on the
        // layout params directly, with no setLayoutParams call.
        if (CalculatorUtils.isTaskbarShown(context) && localResultView != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) localResultView.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
        }
    }

    public void refreshDisplay() {
    }

    private class ExchangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d(TAG, "onReceive: ");
            requestCurrencyList(getLocalInputText2(), "");
            // Marks the receiver as registered only once a broadcast actually arrives.
            isReceiverRegistered = true;
        }
    }
}
