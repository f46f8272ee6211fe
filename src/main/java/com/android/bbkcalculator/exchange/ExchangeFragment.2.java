package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui.KeyClassifier;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.R;
import com.android.bbkcalculator.keybord.ColorNumberExText;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.torviria.widget.dividerline.VDivider;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import analytics.VcdUtils;

import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.IconUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.TalkBackUtils;
import app.util.TypefaceUtils;

import animation.AnimationState;

import refresh.ScrollCallback;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener, CalculatorEngine.ResultListener, CalculatorEngine.InputListener,
        InputTextView.AccessibilityEventListener {

    private static final String TAG = "BBKCalculator/ExchangeFragment";

    // view refs
    private Context context;
    private ConstraintLayout othPanel;
    private ConstraintLayout localPanel;
    private InputTextView otherInputView;
    private InputTextView localInputView;
    private CalculatorLocResult localResultView;
    private CalculatorOthResult otherResultView;

    private TextView localCodeLabel;
    private TextView othCodeLabel;
    private TextView localCountryText;
    private TextView othHint;
    private TextView localUnitView;
    private ImageView leftIcon;
    private ImageView otherBackIcon;
    private TextView hintText;
    private ColorNumberExText exchangeRateText;
    private ColorNumberExText otherNumberText;

    private NestedScrollRefreshLoadMoreLayout nestedRefreshLayout;
    private RelativeLayout bottomPanel;
    private RefreshLinearLayout refreshLayout;
    private VDivider divider;
    private ButtonGroupLayout buttonGroup;

    private final View.OnTouchListener touchListener;
    // core fields
    private ExchangeUtils exchangeCache;
    private SQLiteDatabase database;
    private Uri pendingUri;
    private View rootView;
    private AnimationState animationState;
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private ExchangeState localState;

    // animators
    private ValueAnimator inputEvalAnim;
    private ValueAnimator inputEvalAnimAlt;
    private ValueAnimator inputResultDownAnim;
    private ValueAnimator inputSizeAnim;
    private ValueAnimator mOthUpAnimator;
    private ValueAnimator mOthAlphaAnimator;
    private ValueAnimator otherResultEqAnim;
    private ValueAnimator otherExpandAnimator;

    // state flags
    private boolean errorShown;
    private boolean isLocalInput;
    private boolean inputLocked;

    // layout measurement fields
    private static int localResultHeight;
    private static int otherResultHeight;
    private static int localInputMinHeight;
    private static int areaHeight;
    private static int inputAreaWidth;

    private static float localResultTextSize;
    private static float localInputBaseHeight;
    private static float inputTextSize;
    private static float otherResultTextSize;
    private static float inputRefTextSize;
    public static float inputTextHeight;
    private static float othMaxTextSize;

    private float inputTextOffsetX;
    private float inputTextOffsetY;
    private float localResultStartY;

    private float otherInputDeltaY;

    private float inputResultOffsetX;
    private float localInputStartX;
    private float inputResultOffsetY;
    private float localResultStartX;
    private float lastTouchX;

    private float localEqStartScale;
    private float otherEqStartScale;
    private float localEqEndScale;
    private float otherEqEndScale;

    public static float othInputTopMargin;
    public static float othInputBaseTopMargin;
    public static float inputBaseY;
    public static float locInputBottom;
    public static float inputTargetY;

    // misc
    private String unprocessedChars;

    private enum ExchangeState {
        INPUT, EVALUATE, INIT, INIT_FOR_RESULT, ANIMATE, RESULT, ERROR, MEMORY
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Only the eight animators named here get start-of-animation geometry; any other animator
        // passed in falls through with nothing set, so a new animator needs its own branch.
        if (animator == inputEvalAnim) {
            inputTextSize = localInputView.getAutoFitTextSize(localInputView.getTextString());
            // Offset centres the scaled text in the area: the area height minus the input width
            // rescaled by the ratio of the reference text height to the current text height,
            // halved. With area 200, width 100 and a height ratio of 1.0 it gives (200 - 100) / 2
            // = 50.
            inputTextOffsetX = (areaHeight - inputAreaWidth * CalculatorUtils.getTextHeight(context, inputRefTextSize) /
                    CalculatorUtils.getTextHeight(context, inputTextSize)) / 2.0f;
            // Vertical offset depends on inputTextOffsetX computed just above, so these two
            // assignments must stay in this order.
            inputTextOffsetY = inputBaseY + inputAreaWidth - (inputTextHeight / 2.0f + areaHeight + inputTextOffsetX);
            // The view is widened only when the auto-fit size exceeds the reference size; it is
            // never narrowed here.
            if (inputRefTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                // Width scales the current mode value by the size ratio, then truncates to int.
                // With sizes 60 and 40 and a mode value of 300 it gives (int) (1.5 * 300) = 450.
                params.width = (int) (inputTextSize / inputRefTextSize * getCurrentMode());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == otherExpandAnimator) {
            // Other-panel counterpart of the branch above: it works on otherInputView, with
            // localInputBaseHeight as the reference size.
            othMaxTextSize = otherInputView.getAutoFitTextSize(otherInputView.getTextString());
            localResultStartY = (areaHeight - localInputMinHeight * CalculatorUtils.getTextHeight(context, localInputBaseHeight) /
                    CalculatorUtils.getTextHeight(context, othMaxTextSize)) / 2.0f;
            // Uses localResultStartY from the previous line, so the order matters here as well.
            otherInputDeltaY = othInputTopMargin + localInputMinHeight - (othInputBaseTopMargin / 2.0f + areaHeight + localResultStartY);
            if (localInputBaseHeight < othMaxTextSize) {
                ViewGroup.LayoutParams params = otherInputView.getLayoutParams();
                params.width = (int) (othMaxTextSize / localInputBaseHeight * getCurrentMode());
                otherInputView.setLayoutParams(params);
            }
        } else if (animator == inputSizeAnim) {
            // Unlike the evaluation branches, this one starts from the view's maximum text size,
            // not the auto-fit size.
            inputTextSize = localInputView.getMaxTextSize();
            inputResultOffsetX = (inputAreaWidth - localResultHeight * CalculatorUtils.getTextHeight(context, inputTextSize) /
                    CalculatorUtils.getTextHeight(context, localResultTextSize)) / 2.0f;
            // Reads inputTextOffsetY, which only the inputEvalAnim and inputEvalAnimAlt branches
            // set; before either has run it keeps its constructor value 0.
            inputResultOffsetY = locInputBottom - inputTextOffsetY + localResultHeight - (inputBaseY + inputAreaWidth - inputResultOffsetX);
        } else if (animator == otherResultEqAnim) {
            othMaxTextSize = otherInputView.getMaxTextSize();
            // The start and end values here are text heights and measured text widths, though the
            // fields are named as scales.
            otherEqStartScale = CalculatorUtils.getTextHeight(context, othMaxTextSize);
            localEqStartScale = CalculatorUtils.getTextHeight(context, otherResultTextSize);

            // Sets otherInputView's own Paint to the maximum size so that measureText returns the
            // result string's width at that size. This changes the input view's paint as a side
            // effect.
            Paint paint = otherInputView.getPaint();
            paint.setTextSize(othMaxTextSize);
            otherEqEndScale = paint.measureText(otherResultView.getText().toString());
            // The same string measured with the result view's current paint gives the width to
            // compare against.
            localEqEndScale = otherResultView.getPaint().measureText(otherResultView.getText().toString());
            localInputStartX = (localInputMinHeight - otherResultHeight * otherEqStartScale / localEqStartScale) / 2.0f;

            // Depends on otherInputDeltaY, which only the otherExpandAnimator and mOthUpAnimator
            // branches set.
            localResultStartX = inputTargetY - otherInputDeltaY + otherResultHeight -
                    (othInputTopMargin + localInputMinHeight - localInputStartX);
        } else if (animator == inputEvalAnimAlt) {
            // Same computation as the inputEvalAnim branch; the two branches have to be kept in
            // step.
            inputTextSize = localInputView.getAutoFitTextSize(localInputView.getTextString());
            inputTextOffsetX = (areaHeight - inputAreaWidth * CalculatorUtils.getTextHeight(context, inputRefTextSize) /
                    CalculatorUtils.getTextHeight(context, inputTextSize)) / 2.0f;
            inputTextOffsetY = inputBaseY + inputAreaWidth - (inputTextHeight / 2.0f + areaHeight + inputTextOffsetX);
            if (inputRefTextSize < inputTextSize) {
                ViewGroup.LayoutParams params = localInputView.getLayoutParams();
                params.width = (int) (inputTextSize / inputRefTextSize * getCurrentMode());
                localInputView.setLayoutParams(params);
            }
        } else if (animator == mOthUpAnimator) {
            // Same computation as the otherExpandAnimator branch; the two branches have to be kept
            // in step.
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
            VLog.d(TAG, "onAnimationStart mLocResultEqAnimDOWN");
            // The result view is placed at the input's base Y and given the input's text size, so
            // the downward animation starts from where the input text was drawn.
            localResultView.setY(inputBaseY);
            localResultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
            // Recomputed here, not reused from inputSizeAnim, because this animator can start
            // without that one having run.
            inputResultOffsetX = (inputAreaWidth - localResultHeight * CalculatorUtils.getTextHeight(context, inputTextSize) /
                    CalculatorUtils.getTextHeight(context, localResultTextSize)) / 2.0f;
            inputResultOffsetY = locInputBottom - inputTextOffsetY + localResultHeight - (inputBaseY + inputAreaWidth - inputResultOffsetX);
            // Alpha and colour are reset because a previous animation may have faded or recoloured
            // the result view.
            localResultView.setAlpha(1.0f);
            localResultView.setTextColor(getActiveTextColor());
        } else if (animator == mOthAlphaAnimator) {
            VLog.d(TAG, "onAnimationStart mOthResultEqAnimDOWN");
            // Mirror of the branch above for the other panel: the result view starts at the
            // input's maximum size and top margin.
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
     * Offsets and scales start at zero. They are only meaningful once the matching animator's
     * onAnimationStart has filled them in.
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
        // One shared touch listener is kept so that both input views send their touches to
        // onInputTouch.
        touchListener = (v, event) -> {
            return ExchangeFragment.this.onInputTouch(v, event);
        };
    }

    /**
     * errorShown is set in every case, but the error text appears only in the ERROR or INIT state.
     * In any other state the flag changes and nothing else.
     */
    private void showErrorState() {
        this.errorShown = true;
        if (localState == ExchangeState.ERROR || localState == ExchangeState.INIT) {
            this.localResultView.setText(this.context.getResources().getString(R.string.num_error));
            this.localResultView.setVisibility(View.VISIBLE);
            this.otherInputView.setText(this.context.getResources().getString(R.string.num_error));
            // The announcement is delayed 100 ms, after the text change, so that the spoken error
            // is not cut off by the view's own update.
            this.otherInputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeFragment.this.otherInputView.announceForAccessibility(ExchangeFragment.this.g0(R.string.num_error));
                }
            }, 100L);
        }
    }

    /**
     * Returns an empty string when no URI is pending. When a URI is pending, a missing parameter
     * gives whatever getQueryParameter returns, so callers must handle both cases.
     */
    private String getUriParam(String str) {
        Uri uri = this.pendingUri;
        if (uri != null) {
            return uri.getQueryParameter(str);
        }
        return "";
    }

    private void clearDisplay() {
        cancelIfEvaluatingEx(true);
    }

    /**
     * Any running evaluation is cancelled before the engine is reset, so a late result cannot land
     * on the cleared state.
     */
    private void onResetLocal() {
        cancelIfEvaluating(true);
        localCalculator.resetLocal();
        setState(ExchangeState.INPUT);
    }

    private void onResetOther() {
        cancelIfEvaluatingEx(true);
        otherCalculator.resetOther();
        setExState(ExchangeState.INPUT);
    }

    /**
     * True only for a non-null, non-empty buffer. Null and "" are treated alike.
     */
    private boolean hasPendingInput() {
        String str = this.unprocessedChars;
        return str != null && !str.isEmpty();
    }

    /**
     * menuId is the bit mask built in prepareActionMenu, plus 12 and 14 for the right-aligned
     * paste layouts. Ids not listed, including 0, leave the menu empty.
     */
    private void inflateMenuForId(ActionMode mode, int menuId, Menu menu) {
        VLog.d(TAG, "inflateMenu: id : " + menuId);
        MenuInflater inflater = mode.getMenuInflater();
        // The menu is cleared even when no inflater is available, so a stale menu is never shown.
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
     * source selects the view: 0 is the local input, 1 the other input, 2 the local result, 3 the
     * other result. Any other value counts as selected.
     */
    private void prepareActionMenu(String clipText, ActionMode mode, Menu menu, int source) {
        VLog.d(TAG, "inflateMeun: inputType " + source + " clipDataStrTrim == " + clipText);
        // Menu id bits: 1 = text is selected, 2 = clipboard text can be pasted (input views only)
        boolean hasClipboard = (clipText != null);
        boolean hasSelection;
        int pasteFlag = 0;
        switch (source) {
            case 0:
                // A selection counts only when the text is non-empty and the selection start and
                // end differ; an empty view or a bare cursor gives none.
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
            default:
                hasSelection = true;
                break;
        }
        // Example: the local input with a selection and pasteable clipboard text gives 2 | 1 = 3,
        // the paste menu.
        inflateMenuForId(mode, hasSelection ? pasteFlag | 1 : pasteFlag, menu);
    }

    private void updateActionMenu(ActionMode mode, Menu menu, int source) {
        prepareActionMenu(readClipboardNumber(), mode, menu, source);
    }

    private void initViews() {
        buttonGroup = (ButtonGroupLayout) rootView.findViewById(R.id.button_group);
        if (this.buttonGroup != null) {
            this.buttonGroup.setAllChildOnClickListener(this.buttonClickListener);
        }
        this.leftIcon = (ImageView) rootView.findViewById(R.id.icon_left);
        this.otherBackIcon = (ImageView) rootView.findViewById(R.id.oth_back);
        // Night mode is set to 0 for both icons before the icon style is applied.
        this.leftIcon.setNightMode(0);
        this.otherBackIcon.setNightMode(0);
        IconUtils.applyIconStyle(this.leftIcon, 1061175, R.drawable.icon_view_clear);
        IconUtils.applyIconStyle(this.otherBackIcon, 1061175, R.drawable.icon_view_clear);
        this.exchangeRateText = (ColorNumberExText) rootView.findViewById(R.id.exchange_rate_text);
        this.otherNumberText = (ColorNumberExText) rootView.findViewById(R.id.oth_number_text);
        this.otherNumberText.setText(CalculatorUtils.localDot);
        if (this.exchangeRateText != null) {
            this.exchangeRateText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VcdUtils.writeButtonData(69);
                    // Long press clears the inputs only when the stored "input_type" flag is true.
                    // The default false consumes the event and does nothing.
                    if (!SpUtils.getBooleanWithDefault("input_type", false)) {
                        VLog.d(ExchangeFragment.TAG, "onLongClick,default status\uff0creturn.");
                        return true;
                    }
                    ExchangeFragment.this.clearAllInputs();
                    return true;
                }
            });
        }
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
        // On large-density screens the panel and result margins are zeroed to gain space.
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
        // Input data is loaded before listeners and input types are configured, so restoring text
        // does not trigger the change listeners set up below.
        loadInputData();
        bottomPanel.setOnTouchListener(this);
        othPanel.setOnClickListener(this);
        localPanel.setOnClickListener(this);
        // No soft keyboard, single line and hidden cursor: text comes only from the calculator's
        // own buttons.
        localInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        localInputView.setShowSoftInputOnFocus(false);
        localInputView.setSingleLine(true);
        localInputView.setZoom(true);
        localInputView.setCursorVisible(false);
        localInputView.setOnClickListener(this);
        localInputView.setLongClickable(true);
        localInputView.setTypeface(DeviceUtils.isPadMode() ? TypefaceUtils.getOverseaTypeface(500) : TypefaceUtils.getDefaultTypeface(60));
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
        // The accessibility hooks are registered again in the block below, so this one adds
        // nothing while TalkBack is on.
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
        if (TalkBackUtils.isTalkBackEnabled()) {
            localInputView.setCustomAccessibilityEvent(this);
            otherInputView.setCustomAccessibilityEvent(this);
            localInputView.setFocusable(true);
            localInputView.setLongClickable(true);
            // With TalkBack on, key input is removed and text made selectable, so the views can be
            // read and selected but not edited by the keyboard.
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
        // Both result views bind to their engine at index 0, the same index that onDeleteInput
        // reads state from.
        localResultView.bindEngine(this.localCalculator, 0L);
        otherResultView.bindEngine(this.otherCalculator, 0L);
        KeyClassifier.bindView(rootView);
        localInputView.setOnTextChangeListener(text -> {
            ExchangeFragment.this.onLocalTextChanged(text);
        });
        otherInputView.setOnTextChangeListener(text -> {
            ExchangeFragment.this.onOtherTextChanged(text);
        });
        otherResultView.setOnDragListener((dragView, event) -> {
            return ExchangeFragment.acceptDragEvent(dragView, event);
        });
        nestedRefreshLayout.N(() -> {
            ExchangeFragment.this.resetFocusState();
        });
        divider = (VDivider) rootView.findViewById(R.id.big_divider1);
        VDivider divider2 = (VDivider) rootView.findViewById(R.id.big_divider2);
        VDivider divider3 = (VDivider) rootView.findViewById(R.id.big_divider3);
        int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.sub_big_divider_divider_height);
        divider.setDividerHeight(dividerHeight);
        divider2.setDividerHeight(dividerHeight);
        divider3.setDividerHeight(dividerHeight);
        nestedRefreshLayout.M(new ScrollCallback() {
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
        setupActionModes();
    }

    private void onDeleteInput() {
        // If an evaluation was in progress, cancelling it is the whole action; nothing is deleted.
        if (cancelIfEvaluating(false)) {
            VLog.d(TAG, "onDeleteLocal,cancelIfEvaluating,return.");
            return;
        }
        VLog.d(TAG, "onDeleteLocal()");
        // After a result, delete resets the input instead of removing a character.
        if (localState == ExchangeState.RESULT) {
            resetExInputStatus(isLocalInput);
        } else if (hasPendingInput()) {
            String str2 = unprocessedChars;
            // Safe only because hasPendingInput guarantees at least one character. This drops the
            // last buffered character.
            unprocessedChars = str2.substring(0, str2.length() - 1);
        } else {
            boolean hasPendingDigits = localCalculator.getStateAt(0L).hasPendingDigits();
            // The second hasPendingInput check is always true in this branch, since the branch
            // above handled a non-empty buffer.
            if (hasPendingDigits && !hasPendingInput()) {
                localResultView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExchangeFragment.this.localResultView.announceForAccessibility(ExchangeFragment.this.a0().getString(R.string.selection_chosen));
                    }
                }, 100L);
            }
            replaceLocalDigits(localInputView);
        }
        setState(ExchangeState.INPUT);
        onInputEdited(localInputView);
        // Re-laid out only while the text is still a plain number and the state is no longer
        // RESULT.
        if (localState != ExchangeState.RESULT && StringUtil.isNumber(localInputView.getTextString())) {
            setLocalInputDown(localInputView.getTextString(), true);
        }
    }

    private void loadExchangeData() {
        // Both the exchange and currency-list loads are tracked before the refresh starts.
        BBKCalculatorApplication.getInstance().getDataManager().trackLoad("tag_load_exchange");
        BBKCalculatorApplication.getInstance().getDataManager().trackLoad("tag_load_currencylist");
        refreshOnTouch();
    }

}
