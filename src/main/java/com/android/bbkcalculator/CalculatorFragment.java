/*
 * Connects the keypad to the CalculatorEngine instance returned by getInstance, which holds one
 * main expression slot. A key press becomes an id, may be logged to analytics, and then either
 * runs a special action (equals, clear, delete, 2nd, Deg/Rad, memory) or is appended to the
 * engine's expression at the formula cursor, after which the formula is redrawn and a live result
 * is requested. Engine answers come back through onEvaluated, onFailed, onCancelled and
 * onUnexpected and are passed to the result view. A pending equals starts a fade whose end records
 * history, collapses the expression into its result and replays keys queued during the fade. View
 * fields are nulled in onDestroyView, and hasView guards callbacks that can arrive after that.
 */
package com.android.bbkcalculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.Fragment;

import com.android.bbkcalculator.entry.AreaBean;
import com.android.bbkcalculator.keybord.BaseSymbolText;
import com.android.bbkcalculator.keybord.ColorMrText;
import com.android.bbkcalculator.keybord.KeyButton;
import com.android.bbkcalculator.keybord.TndText;
import com.android.bbkcalculator.view.ButtonGroupLayout;
import com.android.bbkcalculator.view.CustomHorizontalScrollView;

import analytics.VcdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tips.CalcDialog;
import app.ui.HistoryStore;
import app.ui.KeyClassifier;
import app.util.CalculatorUtils;
import app.util.DateUtils;
import app.util.LiveDataHolder;
import app.util.LogUtils;
import app.util.SpUtils;
import app.util.TalkBackUtils;
import event.EventDispatcher;
import sound.TonePlayer;

/**
 * The calculator screen: keypad, formula and live result, memory keys, the scientific keys of the
 * landscape keypad and the history panel. Keys go to CalculatorEngine, whose results come back
 * through ResultListener and are shown by CalculatorResult. Activity code may call any public
 * member before the view exists (Calculator.getCalculatorFragment() can hand out a fragment that
 * is not attached yet).
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, CalculatorEngine.ResultListener, CalculatorEngine.MemoryListener,
        EventDispatcher.EventListener, CalculatorFormula.OnTextChangeListener {

    private static final String TAG = "BBKCalculator/CalculatorFragment";
    /**
     * CalculatorResult evaluates with evaluateAndNotify on layout in any mode other than
     * NO_SCROLL and SHOW_EXPR_SCROLL: the live result must not raise the error dialogs of a
     * required evaluation.
     */
    private static final int LIVE_RESULT_SCROLL = 1;
    /**
     * Slot of the main expression in the engine; every engine call in this class uses it, so the
     * screen edits exactly one expression.
     */
    private static final long MAIN_INDEX = 0L;
    /**
     * Preference key for whether the history list was open at the last pause; it is read back only
     * after restoreKeyboardState has set needRestoreKeyboard.
     */
    private static final String PREF_HISTORY_OPEN = "HistoryListOpen";
    /**
     * Preference key of the memory display string. onClearAllTextView writes it, or removes it
     * when the memory is empty, and a non-empty value makes onViewCreated refresh the result view.
     */
    private static final String PREF_MEMORY_VALUE = "mcmrResult";
    /**
     * Analytics code of each key, from the labels in VcdUtils.writeButtonData; a key of the 2nd
     * state has an id of its own. Keys not listed (digits, 00, e) send nothing.
     */
    private static final Map<Integer, Integer> KEY_CODES = new HashMap<>();

    static {
        KEY_CODES.put(R.id.mrc, 0);
        KEY_CODES.put(R.id.plus, 1);
        KEY_CODES.put(R.id.mminus, 2);
        // The portrait and landscape recall keys log the same code, 3. The Deg/Rad key is not
        // listed because handleKey picks its code at press time.
        KEY_CODES.put(R.id.mr_button, 3);
        KEY_CODES.put(R.id.mr_land, 3);
        KEY_CODES.put(R.id.op_pct, 4);
        KEY_CODES.put(R.id.clr, 26);
        KEY_CODES.put(R.id.del, 27);
        KEY_CODES.put(R.id.op_negate, 28);
        KEY_CODES.put(R.id.eq, 29);
        KEY_CODES.put(R.id.op_reciprocal, 30);
        KEY_CODES.put(R.id.op_two_pow, 31);
        KEY_CODES.put(R.id.fun_arctanh, 32);
        KEY_CODES.put(R.id.fun_arccosh, 33);
        KEY_CODES.put(R.id.fun_arcsinh, 34);
        KEY_CODES.put(R.id.fun_exp, 35);
        KEY_CODES.put(R.id.fun_tanh, 36);
        KEY_CODES.put(R.id.fun_cosh, 37);
        KEY_CODES.put(R.id.fun_sinh, 38);
        KEY_CODES.put(R.id.const_pi, 39);
        KEY_CODES.put(R.id.fun_lg, 40);
        KEY_CODES.put(R.id.fun_log, 41);
        KEY_CODES.put(R.id.fun_arctan, 42);
        KEY_CODES.put(R.id.fun_arccos, 43);
        KEY_CODES.put(R.id.fun_arcsin, 44);
        KEY_CODES.put(R.id.fun_ln, 45);
        KEY_CODES.put(R.id.fun_tan, 46);
        KEY_CODES.put(R.id.fun_cos, 47);
        KEY_CODES.put(R.id.fun_sin, 48);
        KEY_CODES.put(R.id.op_fact, 49);
        KEY_CODES.put(R.id.op_cbrt, 51);
        KEY_CODES.put(R.id.op_pow_xy, 52);
        KEY_CODES.put(R.id.op_sqrt, 53);
        KEY_CODES.put(R.id.op_cube, 54);
        KEY_CODES.put(R.id.op_sqr, 55);
        KEY_CODES.put(R.id.rparen, 56);
        KEY_CODES.put(R.id.lparen, 57);
        KEY_CODES.put(R.id.toggle_inv, 58);
        KEY_CODES.put(R.id.op_random, 60);
        KEY_CODES.put(R.id.op_ten_pow, 61);
        KEY_CODES.put(R.id.op_add, 62);
        KEY_CODES.put(R.id.op_mul, 63);
        KEY_CODES.put(R.id.op_div, 64);
        KEY_CODES.put(R.id.op_sub, 65);
        KEY_CODES.put(R.id.dec_point, 66);
    }

    /**
     * True while the equals animation runs: equals and delete are ignored then, here and in the
     * exchange screen, and other keys wait in pendingKeys.
     */
    public static boolean animationPlaying = false;
    /**
     * Set and cleared together with animationPlaying by the equals animator's listener.
     */
    public static boolean isAnimating = false;

    /**
     * Listener type of memory operations shown on the display.
     */
    public interface CalculatorListener {
    }

    /**
     * Filled lazily by engine(), and not cleared in onDestroyView, so it lasts as long as the
     * fragment.
     */
    private CalculatorEngine engine;
    private View rootView;
    private CalculatorFormula formulaView;
    private CalculatorResult resultView;
    private CustomHorizontalScrollView formulaScroll;
    private ViewGroup displayLayout;
    private View historyButton;
    private HistoryLayout historyLayout;
    private ButtonGroupLayout keypad;
    private ColorMrText mrView;
    private TndText invView;
    private BaseSymbolText degView;
    /**
     * Chosen in onCreateView. When true, the history panel sits beside the keypad and stays open
     * instead of overlaying the display.
     */
    private boolean splitLayout = false;
    private boolean landscapeLayout = false;
    /**
     * Set by onEquals and consumed by the next onEvaluated to start the fade. clearAll, onFailed
     * and onCancelled reset it, so a stale result cannot trigger the fade.
     */
    private boolean equalsPending = false;
    /**
     * Id of the M+ or M- key whose result is awaited, or 0 when none is.
     */
    private int memoryKeyPending = 0;
    /**
     * Set in onEvaluated once a memory key's result has arrived; onClearAllTextView then clears
     * the entry and resets it.
     */
    private boolean memoryKeyPressed = false;
    /**
     * One-shot flag from restoreKeyboardState, consumed by the next onViewCreated.
     */
    private boolean needRestoreKeyboard = false;
    /**
     * Keeps initHistory from binding the panel twice for one view; reset when the view is
     * destroyed.
     */
    private boolean historyReady = false;
    /**
     * Created once per fragment by setValueAnimatorView and kept across views; onDestroyView only
     * cancels it.
     */
    private ValueAnimator equalsAnimator;
    private AlertDialog errorDialog;
    private CalcDialog percentTip;
    /**
     * Key ids pressed during the equals fade, replayed in press order by finishEquals.
     */
    private final List<Integer> pendingKeys = new ArrayList<>();
    /**
     * Touch areas of the visible keys. They are rebuilt by initAreaList and emptied whenever the
     * key set changes (2nd toggle, view destroyed).
     */
    private final List<AreaBean> areaList = new ArrayList<>();
    private int areaMode = 0;

    public CalculatorFragment() {
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // Split needs an expanded foldable outside multi-window. Landscape is only considered when
        // not split, so the two flags are never both true.
        splitLayout = CalculatorUtils.isFoldableExpanded(context) && !Calculator.sInMultiWindow;
        landscapeLayout = !splitLayout && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Published statically for other code that needs the keypad shape before or without this
        // fragment's view.
        Calculator.isLandscapeLayout = landscapeLayout;
        int layout = splitLayout ? R.layout.fragment_calculator_split : R.layout.fragment_calculator;
        rootView = inflater.inflate(layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is attached here, so getContext is non-null and engine() returns a real
        // instance.
        engine = engine();
        formulaView = view.findViewById(R.id.formula);
        resultView = view.findViewById(R.id.result);
        formulaScroll = view.findViewById(R.id.formula_scroll);
        displayLayout = view.findViewById(R.id.display_layout);
        historyButton = view.findViewById(R.id.history_image_button);
        // Split and single layouts give the history panel different ids.
        historyLayout = view.findViewById(splitLayout ? R.id.secondary_history_view : R.id.history_layout);
        keypad = view.findViewById(R.id.keypad);
        // The landscape keypad has its own recall key id; handleKey treats both ids as recall.
        mrView = view.findViewById(landscapeLayout ? R.id.mr_land : R.id.mr_button);
        invView = view.findViewById(R.id.toggle_inv);
        degView = view.findViewById(R.id.deg);

        KeyClassifier.setPrimaryView(keypad);
        // Every keypad child, including digits, reaches onClick.
        keypad.setAllChildOnClickListener(this);
        View delete = view.findViewById(R.id.del);
        if (delete != null) {
            // Only delete has a long press, which clears everything.
            delete.setOnLongClickListener(this);
        }
        formulaView.setZoom(true);
        // Keeps the system keyboard hidden while the formula still takes focus and shows a cursor.
        formulaView.setShowSoftInputOnFocus(false);
        formulaView.setOnTextChangeListener(this);
        if (formulaScroll != null) {
            formulaScroll.setScrollingEnabled(true);
        }
        // Callbacks are set before restoreMain and the first evaluation below, so their results
        // reach this fragment.
        engine.setUiCallback(this);
        resultView.setScrollListener(LIVE_RESULT_SCROLL, this);
        resultView.bindEvaluator(engine, MAIN_INDEX);
        // Paired with unregister in onDestroyView; onEvent only handles the clear-history event.
        EventDispatcher.getInstance().register(this);
        // Observing with the view lifecycle owner stops these observers when the view is
        // destroyed. The tip shows once because showPercentTip sets the stored flag.
        LiveDataHolder.getFirst().observe(getViewLifecycleOwner(), show -> {
            if (show && !SpUtils.hasShownPercentTips()) {
                showPercentTip();
            }
        });
        // A new percent mode changes the value of the formula on screen.
        LiveDataHolder.getSecond().observe(getViewLifecycleOwner(), mode -> {
            dismissHintPopup();
            // The expression text is unchanged, so the engine is told its value is stale before
            // re-evaluating.
            engine.markMainChanged();
            updateLiveResult();
        });

        if (degView != null) {
            showDegreeMode();
        }
        if (historyButton != null) {
            historyButton.setOnClickListener(v -> onHistoryButtonClick());
        }
        // The history is bound on view creation, so the split panel can open without a tap.
        initHistory();

        // Memory comes back from its stored value; the expression from the engine's saved slot.
        if (!TextUtils.isEmpty(SpUtils.getString(PREF_MEMORY_VALUE, null))) {
            resultView.refresh();
        }
        // Brings back what saveMain stored in onPause, before the formula is drawn from it.
        engine.restoreMain();
        // A view rebuilt after a configuration change does not read its old text out again.
        TalkBackUtils.talkBackFlag5 = savedInstanceState != null;
        // Drawn as an expression, not as a result, so it stays editable.
        showExpression(false);
        TalkBackUtils.talkBackFlag5 = false;
        updateLiveResult();
        updateMemoryState();
        // Only the overlay panel is reopened here; a split panel is opened by initHistory unless
        // the keyguard is locked.
        if (needRestoreKeyboard) {
            needRestoreKeyboard = false;
            if (SpUtils.getBooleanWithDefault(PREF_HISTORY_OPEN, false) && historyLayout != null && !splitLayout) {
                // Posted so the panel opens after the first layout has measured it.
                historyLayout.post(() -> historyLayout.openHistoryList());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // rootView is non-null only between view creation and destruction, so an expression is
        // saved only while a view exists.
        if (engine != null && rootView != null) {
            engine.saveMain(MAIN_INDEX);
        }
        // The open state is stored only after initHistory has bound the panel for this view.
        if (historyLayout != null && historyReady) {
            SpUtils.putBoolean(PREF_HISTORY_OPEN, historyLayout.getHistoryListOpen());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getInstance().unregister(this);
        if (historyLayout != null && historyReady) {
            historyLayout.dismissClearDialog();
            historyLayout.cancelAnimators();
        }
        // Clears the layout handed to HistoryHelper and HistoryStore in initHistory.
        HistoryHelper.getInstance().setHistoryLayout(null);
        HistoryStore.getInstance(requireContext()).setLayout(null);
        dismissErrorDialog();
        dismissHintPopup();
        percentTip = null;
        TonePlayer.getInstance().release();
        KeyClassifier.setPrimaryView(null);
        rootView = null;
        formulaView = null;
        resultView = null;
        formulaScroll = null;
        displayLayout = null;
        historyButton = null;
        historyLayout = null;
        keypad = null;
        mrView = null;
        invView = null;
        degView = null;
        historyReady = false;
        // The areas were built from this view's keys.
        areaList.clear();
        // Cancelled once the views are gone, so its end finishes no calculation.
        if (equalsAnimator != null) {
            // ValueAnimator.cancel also calls onAnimationEnd, which resets both flags and reaches
            // finishEquals. That method returns at once because hasView is now false, so no
            // history is recorded.
            equalsAnimator.cancel();
        }
    }

    // ---------------------------------------------------------------- members the activity and views call

    public void clearPendingKeys() {
        pendingKeys.clear();
    }

    /**
     * Records which screen of a foldable and which display mode the calculator was last shown on.
     */
    public void saveScreenDevice() {
        BBKCalculatorApplication app = BBKCalculatorApplication.getInstance();
        // The application instance may be absent; nothing is stored then.
        if (app == null) {
            return;
        }
        SpUtils.putBoolean("IS_FOLD_DEVICE_INNER_SCREEN", CalculatorUtils.isFoldableExpanded(app));
        SpUtils.putInt("DispalyID", app.displayId);
    }

    public boolean shouldInterceptBackPressed() {
        // Back is taken only by an open overlay panel; the split panel never closes this way.
        return historyLayout != null && historyReady && !splitLayout && historyLayout.getHistoryListOpen();
    }

    public void onBackPressed() {
        if (shouldInterceptBackPressed()) {
            historyLayout.closeHistoryList(1);
        }
    }

    /**
     * Prepares the equals animation; needs no view, the activity calls it before the view exists.
     */
    public void setValueAnimatorView() {
        // Idempotent, so the activity and onEvaluated can both call it.
        if (equalsAnimator != null) {
            return;
        }
        // Fades the result from opaque to transparent over 200 ms. The result view may be gone
        // while it runs, so each frame checks it.
        equalsAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        equalsAnimator.setDuration(200);
        equalsAnimator.addUpdateListener(animation -> {
            if (resultView != null) {
                resultView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        equalsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationPlaying = true;
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationPlaying = false;
                isAnimating = false;
                if (resultView != null) {
                    // Alpha is restored before finishEquals so the next result is visible.
                    resultView.setAlpha(1.0f);
                }
                finishEquals();
            }
        });
    }

    /**
     * The activity restores a foldable's state: the history panel reopens as it was left.
     */
    public void restoreKeyboardState() {
        needRestoreKeyboard = true;
    }

    /**
     * Dismisses the percent tip if it is showing.
     */
    public void dismissHintPopup() {
        if (percentTip != null) {
            // percentTip is null until the tip is first shown and again after onDestroyView.
            percentTip.dismiss();
        }
    }

    public void dismissTips() {
        dismissHintPopup();
    }

    /**
     * Types a history formula or result (plain text, no grouping commas) at the cursor.
     */
    public void inputHistoryValue(String value, boolean fromHistory) {
        // Needs a view and non-empty text.
        if (!hasView() || TextUtils.isEmpty(value)) {
            return;
        }
        LogUtils.logDebug(TAG, "inputHistoryValue " + value + " fromHistory=" + fromHistory);
        // Picking an entry from the overlay list closes it so the formula becomes visible.
        if (fromHistory && historyLayout != null && !splitLayout && historyLayout.getHistoryListOpen()) {
            historyLayout.closeHistoryList(2);
        }
        // The TalkBack flag is raised only while the text is typed, then lowered before the live
        // result updates.
        TalkBackUtils.talkBackFlag7 = true;
        insertText(value);
        TalkBackUtils.talkBackFlag7 = false;
        afterInput();
    }

    public boolean isSplitLayout() {
        // False without a view, even if the split layout was chosen.
        return splitLayout && hasView();
    }

    public boolean hasMemory() {
        CalculatorEngine e = engine();
        // A memory index of 0 means no memory is held. engine() returns null only when neither a
        // context nor the application is available.
        return e != null && e.getMemoryIndex() != 0L;
    }

    public void restoreInputFocus() {
        if (formulaView != null) {
            formulaView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public boolean isInactive() {
        return !isAdded() || isHidden() || !hasView();
    }

    /**
     * Fits the formula text size to its width. Called from the formula's onMeasure, so the size is
     * only set when it changes.
     */
    public void updateFormula(String text) {
        if (formulaView == null) {
            return;
        }
        // The formula applies sizes in dp, so they are compared in dp.
        int size = CalculatorUtils.pxToDp(formulaView.getContext(), formulaView.getVariableTextSize(text));
        // Both sizes are rounded to whole dp by pxToDp. Comparing them skips setTextSize, which
        // would ask for a new layout from inside onMeasure, when nothing changed.
        if (size != CalculatorUtils.pxToDp(formulaView.getContext(), formulaView.getTextSize())) {
            formulaView.setTextSize(size);
        }
    }

    public List<AreaBean> getAreaList() {
        return areaList;
    }

    /**
     * Builds the touch areas of the keys that ColorLayout drives (KeyButton and TndText keys).
     * mode 1 is the inverse (2nd) keypad.
     */
    public void initAreaList(int mode) {
        // The mode is kept even when there is no keypad, and the old areas are dropped first.
        areaMode = mode;
        areaList.clear();
        if (keypad == null) {
            return;
        }
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View child = keypad.getChildAt(i);
            // Only visible KeyButton and TndText children get an area; hidden keys of the other
            // keypad state are left out.
            if (child.getVisibility() == View.VISIBLE && (child instanceof KeyButton || child instanceof TndText)) {
                areaList.add(AreaBean.of(child));
            }
        }
        LogUtils.logDebug(TAG, "initAreaList mode=" + areaMode + " size=" + areaList.size());
    }

    public void updateAreaList() {
        for (AreaBean bean : areaList) {
            // Each bean updates itself; the list is not rebuilt.
            bean.update();
        }
    }

    public boolean canHandleDelete() {
        return isSplitLayout();
    }

    /**
     * Sets up the history panel; after the keyguard was dismissed for it, the panel opens.
     */
    void initHistoryLayout() {
        if (!hasView()) {
            return;
        }
        // The history is bound if needed. The panel opens, never closes, because it was asked for.
        initHistory();
        if (historyLayout != null && !historyLayout.getHistoryListOpen()) {
            historyLayout.toggleHistoryList();
        }
    }

    // ---------------------------------------------------------------- keys

    @Override
    public void onClick(View v) {
        if (!hasView()) {
            return;
        }
        // A BaseSymbolText key is identified by its function id, not its view id; everything after
        // this works on that id.
        int id = v instanceof BaseSymbolText ? ((BaseSymbolText) v).getFunctionId() : v.getId();
        if (animationPlaying) {
            // Equals and delete are ignored during the equals animation; other keys wait.
            if (id != R.id.eq && id != R.id.del) {
                // A key pressed during the fade is appended after finishEquals has replaced the
                // formula with its result. For example, a "+" pressed while the fade runs
                // continues from the result.
                pendingKeys.add(id);
            }
            return;
        }
        handleKey(id);
    }

    @Override
    public boolean onLongClick(View v) {
        // Ignored during the equals animation, as the single press is; returning true keeps the
        // single click from also firing.
        if (v.getId() == R.id.del && !animationPlaying) {
            TalkBackUtils.talkBackFlag1 = true;
            clearAll();
            TalkBackUtils.talkBackFlag1 = false;
            return true;
        }
        return false;
    }

    private void handleKey(int id) {
        // The lookup is null for digits and other unlisted keys, and nothing is logged for them.
        Integer code = KEY_CODES.get(id);
        if (id == R.id.deg) {
            // The Deg/Rad key is named by the mode it offers: "Rad" while in degrees.
            code = engine.isDegreeMode(MAIN_INDEX) ? 12 : 11;
        }
        if (code != null) {
            VcdUtils.writeButtonData(code);
        }
        if (id == R.id.eq) {
            onEquals();
        } else if (id == R.id.clr) {
            clearAll();
        } else if (id == R.id.del) {
            onDelete();
        } else if (id == R.id.toggle_inv) {
            toggleInverse();
        } else if (id == R.id.deg) {
            engine.setDegreeMode(!engine.isDegreeMode(MAIN_INDEX));
            showDegreeMode();
            updateLiveResult();
        } else if (id == R.id.mrc) {
            onMemoryClear();
        } else if (id == R.id.plus || id == R.id.mminus) {
            onMemoryChange(id);
        } else if (id == R.id.mr_button || id == R.id.mr_land) {
            onMemoryRecall();
        } else if (id == R.id.btn_double_zero) {
            // 00 is typed as two zero keys with one live update after both.
            appendKey(R.id.digit_0);
            appendKey(R.id.digit_0);
            afterInput();
        } else {
            appendKey(id);
            afterInput();
        }
    }

    private boolean appendKey(int id) {
        // Any evaluation still running for the main slot is cancelled before the expression
        // changes, so its result cannot describe old text.
        engine.cancelMainForIndex(MAIN_INDEX, false);
        // The selection start can be -1 when the formula has no selection; it is treated as the
        // start.
        int start = Math.max(formulaView.getSelectionStart(), 0);
        boolean added = engine.append(id, start, formulaView);
        // The formula is redrawn after every key, so the next appendKey reads the new cursor.
        showExpression(false);
        return added;
    }

    /**
     * Types text key by key: digits, separators, operators and function names.
     */
    private void insertText(String text) {
        // Function names are typed as one key. For example, "sin-1(0.5)" reads the letters "sin",
        // takes the "-1" suffix, looks up "sin-1", and swallows the "(" the key adds; then '0',
        // '.', '5' and ')' go one by one. Text with no key id is skipped.
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int id;
            // e and π go through the single-character lookup; E is handled next as its own key.
            if (Character.isLetter(c) && c != 'e' && c != 'E' && c != 'π') {
                int end = i;
                while (end < text.length() && Character.isLetter(text.charAt(end))) {
                    end++;
                }
                if (end < text.length() && text.startsWith("-1", end)) {
                    end += 2;
                }
                id = KeyClassifier.keyIdForText(requireContext(), text.substring(i, end));
                // A function key brings its own "(".
                if (id != -1 && end < text.length() && text.charAt(end) == '(') {
                    // If the name has no key, the "(" is not swallowed and is typed as a plain
                    // parenthesis on the next pass.
                    end++;
                }
                i = end;
            } else if (c == 'E') {
                id = R.id.op_eng;
                i++;
            } else {
                id = KeyClassifier.keyIdForCharFull(c);
                i++;
            }
            if (id != -1) {
                appendKey(id);
            }
        }
    }

    private void onDelete() {
        engine.cancelMainForIndex(MAIN_INDEX, false);
        // The deletion happens at the formula cursor, so nothing is removed when the cursor is at
        // the start or the formula is empty.
        int pos = formulaView.getSelectionStart();
        if (pos <= 0 || TextUtils.isEmpty(formulaView.getText())) {
            return;
        }
        TalkBackUtils.talkBackFlag1 = false;
        // The engine removes the text before the cursor; a non-null return is the text that must
        // be typed back in.
        String rest = engine.getMainString(pos);
        showExpression(false);
        if (rest != null) {
            // The constant right of a removed operator comes back joined to the left one.
            insertText(rest);
        }
        afterInput();
    }

    private void clearAll() {
        engine.cancelMainForIndex(MAIN_INDEX, false);
        engine.clearMainExpr();
        // A result still in flight neither starts the fade nor moves memory after a clear.
        equalsPending = false;
        memoryKeyPending = 0;
        formulaView.changeTextTo("", false);
        resultView.setIsHasEnterFormulaData(false);
        resultView.clearDisplay();
        dismissErrorDialog();
    }

    private void toggleInverse() {
        if (invView == null) {
            return;
        }
        // The new state is set on both the view's selection and TndText's own flag. The keypad
        // shows primary functions when 2nd is off.
        boolean selected = !invView.isSelected();
        invView.setSelected(selected);
        invView.setSelect(selected);
        keypad.setFunction(!selected);
        // The visible keys change, so the areas are stale until initAreaList runs again.
        areaList.clear();
    }

    private void showDegreeMode() {
        boolean degree = engine.isDegreeMode(MAIN_INDEX);
        // The key offers the other mode: "Rad" while in degrees, "Deg" while in radians.
        degView.setText(degree ? R.string.str_bt_rad : R.string.str_bt_deg);
        // The content description names the current mode, while the label shows the other one.
        degView.setContentDescription(getString(degree ? R.string.angle_in_deg : R.string.angle_in_rad));
    }

    /**
     * Tells once, at the first percent, that the percent mode can be chosen in Settings.
     */
    private void showPercentTip() {
        if (percentTip == null) {
            String text = getString(R.string.percent_mode_tip);
            // Built once per view, sized to the root view's width.
            percentTip = new CalcDialog.SimpleBuilder(requireContext(), text, rootView.getWidth()).create();
            percentTip.setAutoDismiss(true);
            percentTip.setTipsContentDescription(text);
            percentTip.setArrowVisible(true);
        }
        percentTip.showAtAnchor(rootView.findViewById(R.id.op_pct), 0, 0);
        // Marked shown so the LiveData observer never shows it again.
        SpUtils.setPercentTipsShown(true);
    }

    private void afterInput() {
        // Tells the result view whether any formula text exists, then refreshes the live result.
        resultView.setIsHasEnterFormulaData(!TextUtils.isEmpty(formulaView.getText()));
        updateLiveResult();
    }

    // ---------------------------------------------------------------- display

    private void showExpression(boolean isResult) {
        CalculatorExpr expr = engine.getExpr(MAIN_INDEX);
        // An empty slot is drawn as empty text.
        CharSequence text = expr == null ? "" : expr.toSpannable(requireContext());
        formulaView.changeTextTo(text, isResult);
        if (formulaScroll != null) {
            // Posted so the scroll happens after the new text is laid out. The field is checked
            // again because the view may be destroyed before the post runs.
            formulaScroll.post(() -> {
                if (formulaScroll != null) {
                    formulaScroll.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private void updateLiveResult() {
        CalculatorExpr expr = engine.getExpr(MAIN_INDEX);
        // An expression with nothing to compute, such as a lone number, clears the result line
        // instead of echoing itself.
        if (expr != null && expr.hasInterestingOps()) {
            // Passing the result view with this listener lets the engine report both to the
            // display and to onEvaluated or onFailed.
            engine.evaluateAndNotify(MAIN_INDEX, this, resultView);
        } else {
            resultView.clearDisplay();
        }
    }

    @Override
    public void onTextChange(String newText) {
        if (formulaScroll != null) {
            // Scrolling is enabled only when the formula is wider than its box.
            formulaScroll.setScrollingEnabled(formulaView != null && formulaView.canHorizontalScroll());
        }
    }

    // ---------------------------------------------------------------- equals

    private void onEquals() {
        CalculatorExpr expr = engine.getExpr(MAIN_INDEX);
        // A plain number has nothing to calculate.
        if (expr == null || !expr.hasInterestingOps()) {
            return;
        }
        // onEvaluated consumes this flag to start the fade; the result text is read later, in
        // finishEquals.
        equalsPending = true;
        resultView.setIsHasEnterFormulaData(true);
        engine.requireMainResult(MAIN_INDEX, this, resultView);
    }

    /**
     * Records the finished calculation in the history and puts the result in the formula.
     */
    private void finishEquals() {
        if (!hasView()) {
            return;
        }
        // The formula is read before collapseMain replaces it with the result.
        String formula = formulaView.getTextString();
        String result = CalculatorUtils.normalizeSeparators(resultView.getTextString());
        // Nothing is recorded when either side is empty, for example after a failure cleared the
        // display.
        if (!TextUtils.isEmpty(formula) && !TextUtils.isEmpty(result)) {
            Map<String, String> map = new HashMap<>();
            map.put("history", formula);
            map.put("result", result);
            // The angle mode is stored only for trigonometric formulas. Because the check is by
            // substring, "sinh" and "arctan" count too, and "12+3" gets an empty value.
            map.put("degrad", hasAngleFunction(formula)
                    ? (engine.isDegreeMode(MAIN_INDEX) ? "Deg" : "Rad") : "");
            map.put("datetime", DateUtils.formatDate(System.currentTimeMillis()));
            HistoryHelper.getInstance().notifyHistoryChanged(map);
        }
        // The expression becomes its result, which is shown as a result and no longer as an
        // expression.
        engine.collapseMain(MAIN_INDEX);
        showExpression(true);
        resultView.clearDisplay();
        resultView.setIsHasEnterFormulaData(false);
        // The queue is copied and emptied first, so the replay runs against an empty queue.
        List<Integer> keys = new ArrayList<>(pendingKeys);
        pendingKeys.clear();
        for (int key : keys) {
            handleKey(key);
        }
    }

    private static boolean hasAngleFunction(String formula) {
        // A plain substring test on the formula text as shown.
        return formula.contains("sin") || formula.contains("cos") || formula.contains("tan");
    }

    // ---------------------------------------------------------------- memory

    private void onMemoryChange(int id) {
        CalculatorExpr expr = engine.getExpr(MAIN_INDEX);
        // With nothing entered, M+ and M- do nothing.
        if (expr == null || expr.isEmpty()) {
            return;
        }
        memoryKeyPending = id;
        // The memory update waits for a required result; onEvaluated finishes it.
        engine.requireMainResult(MAIN_INDEX, this, resultView);
    }

    private void onMemoryClear() {
        long index = engine.getMemoryIndex();
        // Clear does nothing when no memory is held.
        if (index == 0L) {
            return;
        }
        engine.memoryClearRange(index);
    }

    private void onMemoryRecall() {
        long index = engine.getMemoryIndex();
        if (index == 0L) {
            return;
        }
        // The value is formatted for the current cursor position.
        String value = engine.getMemoryDisplayString(formulaView.getSelectionStart(), index);
        if (!TextUtils.isEmpty(value)) {
            // Typed as a plain number: grouping commas would read as decimal points.
            insertText(value.replace(",", ""));
            afterInput();
        }
    }

    private void updateMemoryState() {
        if (mrView != null) {
            // The recall key shows the "memory" state only while the engine holds a memory.
            mrView.setSelectState("memory", hasMemory());
        }
    }

    /**
     * The engine calls this whenever the memory was set or cleared.
     */
    @Override
    public void onClearAllTextView() {
        long index = engine.getMemoryIndex();
        // Position 0 is passed because the stored string does not depend on the cursor.
        String value = index == 0L ? null : engine.getMemoryDisplayString(0, index);
        // The stored value is updated before the view check, so memory persists even when no view
        // exists.
        if (TextUtils.isEmpty(value)) {
            SpUtils.remove(PREF_MEMORY_VALUE);
        } else {
            SpUtils.putString(PREF_MEMORY_VALUE, value);
        }
        if (!hasView()) {
            return;
        }
        updateMemoryState();
        if (memoryKeyPressed) {
            // M+ and M- finish the current entry.
            memoryKeyPressed = false;
            clearAll();
        }
    }

    @Override
    public void onError(int titleId, int messageId, int buttonId, String key) {
        // No dialog is shown without a view or while the activity is finishing.
        if (!hasView() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Only one error dialog exists at a time.
        dismissErrorDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A title id of 0 means the dialog has no title.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);
        // The engine offers no public way to lengthen its time limit, so the dialog only informs.
        builder.setPositiveButton(R.string.lb_ok, null);
        LogUtils.logDebug(TAG, "onError key=" + key + " button=" + buttonId);
        errorDialog = builder.show();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = null;
    }

    // ---------------------------------------------------------------- engine results

    @Override
    public void onEvaluated(long index, int initPrecOffset, int msdIndex, int lsdOffset, String truncatedWholePart) {
        if (!hasView()) {
            return;
        }
        // The display is updated first, so memory navigation and the fade act on the new result.
        resultView.onEvaluated(index, initPrecOffset, msdIndex, lsdOffset, truncatedWholePart);
        if (memoryKeyPending != 0) {
            int key = memoryKeyPending;
            memoryKeyPending = 0;
            // onClearAllTextView clears the entry once the engine reports the memory change.
            memoryKeyPressed = true;
            // M+ calls navigateBackward and M- calls navigateForward on the result view.
            if (key == R.id.plus) {
                resultView.navigateBackward();
            } else {
                resultView.navigateForward();
            }
        }
        if (equalsPending) {
            equalsPending = false;
            // Covers the case where the activity never prepared the animator.
            if (equalsAnimator == null) {
                setValueAnimatorView();
            }
            // Starting the animator raises animationPlaying, so keys pressed from here on are
            // queued.
            equalsAnimator.start();
        }
    }

    @Override
    public void onFailed(long index, int errorId) {
        // A failed request ends any pending equals or memory key, so a later live result does not
        // act on it.
        equalsPending = false;
        memoryKeyPending = 0;
        if (hasView()) {
            resultView.onFailed(index, errorId);
        }
    }

    @Override
    public void onCancelled(long index) {
        // A cancelled request is treated like a failed one for pending equals and memory keys.
        equalsPending = false;
        memoryKeyPending = 0;
        if (hasView()) {
            resultView.onCancelled(index);
        }
    }

    @Override
    public void onUnexpected(long index) {
        // Pending equals and memory state are left as they are.
        if (hasView()) {
            resultView.onUnexpected(index);
        }
    }

    // ---------------------------------------------------------------- history

    @Override
    public void onEvent(int event) {
        if (event == EventDispatcher.EVENT_CLEAR_HISTORY) {
            // Uses the application context, so history can be cleared while no view exists.
            HistoryStore.getInstance(BBKCalculatorApplication.getInstance()).clearHistory();
        }
    }

    private void initHistory() {
        // Binds once per view and needs the panel view.
        if (historyLayout == null || historyReady) {
            return;
        }
        HistoryStore store = HistoryStore.getInstance(requireContext());
        store.setLayout(historyLayout);
        // Beside the keypad (split) the panel stays open, so taps on the display must not close it.
        historyLayout.initAllViews(historyButton, splitLayout ? null : displayLayout,
                splitLayout ? null : resultView, mrView);
        HistoryHelper.getInstance().setHistoryLayout(historyLayout);
        // The store is filled only after its layout and the helper are set.
        store.initHistory();
        historyReady = true;
        KeyguardManager keyguardManager = requireContext().getSystemService(KeyguardManager.class);
        // History is private: beside the keypad it opens only once the keyguard is dismissed.
        if (splitLayout && (keyguardManager == null || !keyguardManager.isKeyguardLocked())) {
            // Posted so the panel opens after layout; the field is checked again because the view
            // may be gone by then.
            historyLayout.post(() -> {
                if (historyLayout != null) {
                    historyLayout.openHistoryList();
                }
            });
        }
    }

    private void onHistoryButtonClick() {
        Activity activity = getActivity();
        if (activity == null || historyLayout == null) {
            return;
        }
        KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
        // While locked, the tap only asks for the keyguard to be dismissed; the panel does not
        // toggle.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            // History is private: it opens only once the keyguard was dismissed.
            keyguardManager.requestDismissKeyguard(activity, new HistoryDismissCallback(this));
            return;
        }
        // The history is bound on first use, then the panel flips between open and closed.
        initHistory();
        historyLayout.toggleHistoryList();
    }

    // ---------------------------------------------------------------- helpers

    private boolean hasView() {
        // All three must exist; onDestroyView nulls them together.
        return rootView != null && formulaView != null && resultView != null;
    }

    private CalculatorEngine engine() {
        if (engine != null) {
            return engine;
        }
        // When detached, the engine is taken from the application context; the result is cached
        // after the first success.
        Context context = getContext();
        if (context == null) {
            context = BBKCalculatorApplication.getInstance();
        }
        if (context == null) {
            return null;
        }
        engine = CalculatorEngine.getInstance(context);
        return engine;
    }
}
