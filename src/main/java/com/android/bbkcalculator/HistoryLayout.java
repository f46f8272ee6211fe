/*
 * Drives a calculator's history panel: a list of past results that slides in from the left edge,
 * with an empty state, a confirm-before-clear dialog and a toggle button whose icon and the memory
 * (MR) key change with the panel's state. initAllViews must run once before any open or close
 * call, because it captures the toggle and MR views and builds the four animators, the two
 * AnimatorSets, the list, the adapter and the dialog. Each set first fades the toggle icon out; at
 * that midpoint the collapse animator's end handler flips mHistoryListOpen and swaps the icon and
 * MR label, and then the slide and the fade-in follow. mAnimationRunning, the running state of
 * both sets and mHistoryListOpen gate every open and close request, and scheduleDataChange defers
 * a store reload until the next close finishes. Data is read from the shared HistoryStore into
 * historyData and pushed to HistoryAdapter through a posted call.
 */
package com.android.bbkcalculator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.HistoryStore;

import com.android.bbkcalculator.keybord.ColorMrText;
import com.android.bbkcalculator.view.ClickButton;
import com.torviria.widget.dialog.MessageDialog;
import com.torviria.widget.dialog.MessageDialogBuilder;

import app.history.HistoryAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import app.tips.AlertBuilder;
import app.tips.CalcDialog;

import app.util.LogUtils;
import app.util.OutlineUtils;
import app.util.DateUtils;
import app.util.TalkBackUtils;
import app.util.TypefaceUtils;
import app.util.ToastUtils;
import app.util.AppVersion;
import app.util.DeviceUtils;
import app.util.CalculatorUtils;
import app.util.ReflectUtils;
import app.util.SpUtils;
import app.util.StringUtil;
import app.util.IconUtils;

import analytics.VcdUtils;

import event.EventDispatcher;

import androidx.core.content.res.ResourcesCompat;

public class HistoryLayout extends RelativeLayout {
    private static final String DATE_TIME_KEY = "datetime";
    private static final String TAG = "BBKCalculator/HistoryLayout";
    /**
     * Resolved once at construction from the application's resources; findViews and findListViews
     * use it to round the outlines of the clear button and the list background.
     */
    private final int cornerRadius = BBKCalculatorApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.calc_l1_80px);
    private Calculator mCalculator = null;

    private Animatable mClearHistoryAnimation;

    private ClickButton mClearHistoryButton;


    private LinearLayout mEmptyView;

    private LinearLayout mHistoryButtonsLayout;

    private LinearLayout mHistoryContainer;

    private ListView mHistoryList;
    private ValueAnimator mHideAnimator;
    private HistoryAdapter mHistoryAdapter;
    private View mHistoryToggleButton;
    /**
     * True while the panel counts as shown. It becomes true only in the collapse animator's end
     * handler and false only in resetMrView, so during the first 150 ms fade of an open it still
     * reads false.
     */
    private boolean mHistoryListOpen = false;
    private ImageView mLoadingImageView;
    private ValueAnimator mShowAnimator;
    /**
     * Set by scheduleDataChange. Together with mDataChangeRefresh it makes the close set's end
     * handler reload HistoryStore and redraw; both flags are cleared on every close end, whether
     * or not a reload ran.
     */
    private boolean mDataChangePending = false;
    private boolean mDataChangeRefresh = false;
    /**
     * True from the start of either AnimatorSet until it ends or is cancelled; openHistoryList and
     * closeHistoryList return at once while it is set.
     */
    private boolean mAnimationRunning = false;
    /**
     * Two-state background filled in by initPressedStates: the pressed shape for state_pressed and
     * the theme-tinted shape for every other state.
     */
    private StateListDrawable pressedBackground = new StateListDrawable();
    private ColorMrText mMrView;

    /**
     * Raw list of history entries from HistoryStore; isLatestEntryToday reads its entries as
     * Map<String, String> keyed by "datetime". Null until findViews or refreshHistoryData loads
     * it.
     */
    private ArrayList historyData;
    /**
     * Set when the clear dialog is shown and cleared only when the user confirms; read through
     * isClearDialogShowing.
     */
    public boolean mIsClearConfirmDialogShowing = false;
    private CalcDialog mHistoryDataAvailableTipsPopup;
    private View mHistoryDataAvailableTipsAnchorView;
    /**
     * Taken from the last onMeasure specs. Both stay 0 until the first measure, which makes the
     * padding getters clamp to 0 and the slide offsets 0.
     */
    private int viewWidth, viewHeight;
    private ValueAnimator collapseIconAnimator;
    private ValueAnimator expandIconAnimator;
    /**
     * Built in createAnimatorSets; both sets share collapseIconAnimator and expandIconAnimator and
     * differ only in the slide animator.
     */
    private AnimatorSet openAnimatorSet, closeAnimatorSet;
    /**
     * Rebuilt on every findViews call. dismissClearDialog sets it to null, after which
     * showClearDialog and onClearButtonClick do nothing.
     */
    private MessageDialog mClearHistoryConfirmDialog;

    /**
     * Inflation constructor. The context must be the Calculator activity, because
     * initPressedStates casts it and keeps it as mCalculator for every later resource and fragment
     * lookup.
     */
    public HistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressedStates(context);
    }

    /**
     * 历史记录为空时见聚焦
     */
    private void requestNoHistoryFocus() {
        // Both conditions matter: without TalkBack the container is left unfocusable, and a null
        // container means findViews has not run yet. Either case falls through to the error log
        // below.
        if (TalkBackUtils.isTalkBackEnabled() && null != mHistoryContainer) {
            mHistoryContainer.setFocusable(true);
            mHistoryContainer.setFocusableInTouchMode(true);
            mHistoryContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            TalkBackUtils.clearTwoClickAction(mHistoryContainer);
            return;
        }
        LogUtils.logError(TAG, "setNoHistoryLayoutFocus is null return");
    }

    /**
     * 关闭历史记录
     */
    private void closeHistoryIfOpen() {
        // Only a settled, open panel is closed; a tap during either animation is dropped, not
        // queued.
        boolean openHasnRun = openAnimatorSet.isRunning();
        boolean closeHasnRun = closeAnimatorSet.isRunning();
        // Source type 2 is recorded by closeHistoryList through VcdUtils; the toggle passes 1 and
        // the clear confirmation -1.
        if (!openHasnRun && !closeHasnRun && mHistoryListOpen) {
            // 关闭历史记录
            closeHistoryList(2);

        }
    }

    private void showDataAvailableTips() {
        // Needs non-empty history and the stored flag still true. The flag is written false as
        // soon as the show is posted, so later opens skip the hint.
        boolean isFirst = SpUtils.getBooleanWithDefault("history_data_available_first_hint", true);
        LogUtils.logDebug(TAG, "showHistoryDataAvailableTips isFirst=" + isFirst);
        LogUtils.logDebug(TAG, "showHistoryDataAvailableTips mViewWidth=" + viewWidth);
        if (isFirst && historyData != null && !historyData.isEmpty()) {
            mHistoryDataAvailableTipsAnchorView = findViewById(R.id.history_image_button);
            // Built lazily on first use, with viewWidth at that moment as its width argument, and
            // reused afterwards.
            if (mHistoryDataAvailableTipsPopup == null) {
                AlertBuilder builder = new CalcDialog.SimpleBuilder(getContext(), getResources().getString(R.string.history_hint), viewWidth);
                mHistoryDataAvailableTipsPopup = builder.create();
                builder.getTitleView().setTypeface(DeviceUtils.isPadMode() ? TypefaceUtils.getOverseaTypeface(500) : TypefaceUtils.getDefaultTypeface(50));
                mHistoryDataAvailableTipsPopup.setAutoDismiss(true);
                mHistoryDataAvailableTipsPopup.setTipsContentDescription(getResources().getString(R.string.history_hint));
                mHistoryDataAvailableTipsPopup.setArrowGravity(8388693);
                mHistoryDataAvailableTipsPopup.setArrowVisible(true);
            }
            // Any tip the calculator fragment is showing is dismissed first so the two popups do
            // not overlap.
            if (mCalculator != null) {
                if (mCalculator.getCalculatorFragment() != null) {
                    CalculatorFragment fragment = mCalculator.getCalculatorFragment();
                    fragment.dismissTips();
                }
            }
            // Posting runs showTipPopup from the message queue, after the open set's end callback
            // has returned.
            post(() -> showTipPopup());
            LogUtils.logDebug(TAG, "showHistoryDataAvailableTips mHistoryDataAvailableTipsPopup is show");
            SpUtils.putBoolean("history_data_available_first_hint", false);
        }

    }

    /**
     * Receives the tapped entry's value from the adapter listener set in findListViews; ignored
     * when history or the value is empty. Grouping commas are stripped before input, so "1,234.5"
     * reaches inputHistoryValue as "1234.5".
     */
    private void useHistoryItem(String memoryValue) {
        if (historyData != null && !historyData.isEmpty()) {
            if (!TextUtils.isEmpty(memoryValue)) {
                if (TalkBackUtils.isTalkBackEnabled()) {
                    TalkBackUtils.talkBackFlag3 = true;
                }
                String num = memoryValue.replace(",", "");
                CalculatorFragment fragment = mCalculator.getCalculatorFragment();
                fragment.inputHistoryValue(num, true);

            }
        }
    }

    /**
     * Returns the MR key to its normal look and marks the panel closed. The MR view is touched
     * only in portrait, or on an unfolded foldable whose fragment is not in split layout, and only
     * when it is the mr_button; the same test guards every MR change in this class. Its selected
     * state follows whether the fragment holds a memory value.
     */
    private void resetMrView() {
        if ((!(isLandscape()) || (CalculatorUtils.isFoldableExpanded(mCalculator)
                && (mCalculator.getCalculatorFragment() != null) && !mCalculator.getCalculatorFragment().isSplitLayout()))
                && (mMrView != null) && (mMrView.getId() == R.id.mr_button)) {
            mMrView.setText(mCalculator.getResources().getString(R.string.mr_button));
            mMrView.setTextColor(mCalculator.getResources().getColor(R.color.am_black_70));
            if (CalculatorUtils.isTablet(mCalculator)) {
                // Tablets use calc_size_22 and phones calc_size_32; setMrTextWithSize replaces the
                // text set just above with a sized span of the same string.
                setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_22),
                        mCalculator.getResources().getString(R.string.mr_button));
            } else {
                setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_32),
                        mCalculator.getResources().getString(R.string.mr_button));
            }
            mMrView.setContentDescription(mCalculator.getResources().getString(R.string.mrbutton_talk_back));
            TalkBackUtils.clearLongClickAction(mMrView);
            boolean hasMem = (mCalculator.getCalculatorFragment() != null) && mCalculator.getCalculatorFragment().hasMemory();
            mMrView.setSelectState("closeHistoryEnd", hasMem);
            mMrView.setClearState(false);
            mMrView.invalidate();
        }
        // The flag and applyHistoryListState run even when the MR test fails, so this always hides
        // the panel containers.
        mHistoryListOpen = false;
        applyHistoryListState();
    }

    /**
     * mCalculator must be assigned before the two background builders run, since both read its
     * resources.
     */
    private void initPressedStates(Context context) {
        mCalculator = (Calculator) context;
        // The negative attribute matches "not pressed", so the normal shape covers every state
        // except pressed.
        pressedBackground.addState(new int[]{-android.R.attr.state_pressed}, createNormalBackground());

        // 添加状态：按下状态
        pressedBackground.addState(new int[]{android.R.attr.state_pressed}, createPressedBackground());
    }

    /**
     * Builds one 150 ms icon fade; control points (0,0) and (1,1) make the path interpolator
     * linear, and every frame goes to onAnimatedAlpha. Only a fade-out (start > end) gets the end
     * listener, because the icon and MR label are swapped while they are fully transparent, before
     * the fade-in that follows in the set.
     */
    private ValueAnimator createIconAnimator(float start, float end) {
        PathInterpolator interpolator = new PathInterpolator(0.0F, 0.0F, 1.0F, 1.0F);
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(start, end);
        iconAnimator.setInterpolator(interpolator);
        iconAnimator.setDuration(150);
        iconAnimator.addUpdateListener(animation -> onAnimatedAlpha(animation));
        if (start > end) {
            iconAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // One handler serves both directions: the flag still holds the state before
                    // the toggle, so false means the panel is being opened and true means it is
                    // being closed.
                    if (mHistoryListOpen == false) {
                        if (mHistoryToggleButton instanceof ImageButton) {
                            IconUtils.applyIconStyleWithColor((ImageButton) mHistoryToggleButton, 1061276, R.drawable.history_colse,
                                    mCalculator.getColor(R.color.unspecify));
                        } else {
                            mHistoryToggleButton.setBackgroundResource(R.drawable.history_colse);
                        }
                        mHistoryToggleButton.setContentDescription(mCalculator.getString(R.string.history_show));
                        // While the panel is open, the MR key becomes a memory-clear key in the
                        // theme color, with a long-click action and setClearState(true).
                        if ((!(isLandscape()) || (CalculatorUtils.isFoldableExpanded(mCalculator)
                                && (mCalculator.getCalculatorFragment() != null) && !mCalculator.getCalculatorFragment().isSplitLayout())) &&
                                (mMrView != null) && (mMrView.getId() == R.id.mr_button)) {
                            mMrView.setText(mCalculator.getResources().getString(R.string.memory_clear));
                            mMrView.setTextColor(BBKCalculatorApplication.themeColor);
                            if (CalculatorUtils.isTablet(mCalculator)) {
                                setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_21),
                                        mCalculator.getResources().getString(R.string.memory_clear));
                            } else {
                                setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_28),
                                        mCalculator.getResources().getString(R.string.memory_clear));
                            }

                            // Later setMrTextWithSize calls replace earlier ones: where both this
                            // version check and pad mode hold, the key ends at calc_size_28 with
                            // the mrc_button text and the variable typeface.
                            if (AppVersion.isVersion14NotFoldable()) {
                                if (CalculatorUtils.isTablet(mCalculator)) {
                                    setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_27),
                                            mCalculator.getResources().getString(R.string.mrc_button));
                                } else {
                                    setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_28),
                                            mCalculator.getResources().getString(R.string.mrc_button));
                                }
                                mMrView.setTypefaces(TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22"));
                            }
                            if (DeviceUtils.isPadMode()) {
                                setMrTextWithSize(getResources().getDimensionPixelSize(R.dimen.calc_size_28),
                                        mCalculator.getResources().getString(R.string.mrc_button));
                                mMrView.setTypefaces(TypefaceUtils.getMonsterTypeface("'wght' 300,'opsz' 22"));
                            }

                            mMrView.setContentDescription(mCalculator.getResources().getString(R.string.mrc_talk_back));
                            TalkBackUtils.addLongClickAction(mMrView);
                            mMrView.setClearState(true);
                            mMrView.invalidate();
                        }

                        // Opening flips the flag here, after the icon swap; applyHistoryListState
                        // then makes the containers visible ahead of the slide-in.
                        mHistoryListOpen = true;
                        applyHistoryListState();
                    } else {
                        if (mHistoryToggleButton instanceof ImageButton) {
                            IconUtils.applyIconStyleWithColor((ImageButton) mHistoryToggleButton, 1060973, R.drawable.history_open,
                                    mCalculator.getColor(R.color.unspecify));
                        } else {
                            mHistoryToggleButton.setBackgroundResource(R.drawable.history_open);
                        }
                        mHistoryToggleButton.setContentDescription(mCalculator.getString(R.string.history_close));
                        // resetMrView sets the flag false and hides the containers; the hide
                        // animator's start handler shows them again for the slide-out.
                        resetMrView();
                    }
                    // Cancels the four animators and clears their fields; the AnimatorSets hold
                    // their own references to them.
                    cancelAnimators();
                    // With TalkBack on, input focus returns to the calculator fragment after each
                    // toggle.
                    if (TalkBackUtils.isTalkBackEnabled() && mCalculator != null &&
                            mCalculator.getCalculatorFragment() != null) {
                        mCalculator.getCalculatorFragment().restoreInputFocus();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return iconAnimator;
    }

    /**
     * Show runs 1 to 0 over 350 ms and hide 0 to 1 over 250 ms; since x = -viewWidth * progress, 1
     * is fully off the left edge and 0 is in place. The icon pair is a fade-out followed by a
     * fade-in.
     */
    private void createAnimators() {
        mShowAnimator = createSlideAnimator(1.0F, 0.0F, 350, true);
        mHideAnimator = createSlideAnimator(0.0F, 1.0F, 250, false);
        collapseIconAnimator = createIconAnimator(1.0F, 0.0F);
        expandIconAnimator = createIconAnimator(0.0F, 1.0F);
    }

    private void createAnimatorSets() {
        openAnimatorSet = new AnimatorSet();
        // In both sets collapseIconAnimator runs first, then the slide together with
        // expandIconAnimator, so the state flip in the collapse end handler happens between them.
        openAnimatorSet.play(mShowAnimator).with(expandIconAnimator).after(collapseIconAnimator);
        openAnimatorSet.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The first-use hint is offered only when an open finishes, not when it is
                // cancelled.
                showDataAvailableTips();
                mAnimationRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        closeAnimatorSet = new AnimatorSet();
        closeAnimatorSet.play(mHideAnimator).with(expandIconAnimator).after(collapseIconAnimator);
        closeAnimatorSet.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A change posted by scheduleDataChange reloads HistoryStore and redraws only
                // after the panel has slid away; the reload is posted so it runs after this
                // callback.
                if (mDataChangePending && mDataChangeRefresh) {
                    post(() -> {
                        HistoryStore.getInstance(mCalculator).initHistory();
                        updateHistoryView();
                    });
                }
                // Cleared on every close end, so a pending change with refresh false is dropped
                // without a reload.
                mDataChangePending = false;
                mDataChangeRefresh = false;
                mAnimationRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * isShow picks one curve for the slide-in and another for the slide-out; every frame goes to
     * onSlideUpdate. Only the hide animator (start < end) gets the listener below.
     */
    private ValueAnimator createSlideAnimator(float start, float end, int duration, boolean isShow) {
        PathInterpolator interpolator;
        if (isShow) {
            interpolator = new PathInterpolator(0.2F, 0.45F, 0.32F, 1.0F);
        } else {
            interpolator = new PathInterpolator(0.4F, 0.01F, 0.63F, 0.87F);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> onSlideUpdate(animation));
        if (start < end) {
            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // In a close, the collapse end handler's resetMrView has hidden both
                    // containers before this slide starts; they are shown again so the slide-out
                    // is visible, and the empty or filled content is set for the panel's next
                    // appearance.
                    mHistoryContainer.setVisibility(View.VISIBLE);
                    mHistoryButtonsLayout.setVisibility(View.VISIBLE);

                    // Null history skips both branches and leaves the content views as they were.
                    if (historyData != null && historyData.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mClearHistoryAnimation.start();
                        mHistoryList.setVisibility(View.GONE);
                        mClearHistoryButton.setBackgroundColor(BBKCalculatorApplication.getInstance().getColor(R.color.history_clear_button_background));
                        if (CalculatorUtils.isTablet(mCalculator)) {
                            mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty_pad);
                        } else {
                            mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_phone);
                        }
                        mClearHistoryButton.setEnabled(false);
                        requestNoHistoryFocus();
                    }
                    if (historyData != null && !historyData.isEmpty()) {
                        // During a close mHistoryListOpen is already false here, so this branch
                        // runs whenever history is non-empty.
                        if (!mHistoryListOpen) {
                            mEmptyView.setVisibility(View.GONE);
                            mClearHistoryAnimation.stop();
                            mHistoryList.setVisibility(View.VISIBLE);
                            updateClearButtonStyle();
                            mClearHistoryButton.setEnabled(true);
                            if (CalculatorUtils.isTablet(mCalculator)) {
                                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_pad);
                            } else {
                                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty);
                            }
                            updateClearButtonText();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The slide ends at x = -viewWidth (for example -1080); the panel is then
                    // parked at twice that, -2160, and hidden until onSlideUpdate moves it back on
                    // the next open.
                    mHistoryContainer.setX(-2.0F * viewWidth);
                    mHistoryButtonsLayout.setX(-2.0F * viewWidth);
                    mHistoryContainer.setVisibility(View.INVISIBLE);
                    cancelAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return valueAnimator;
    }

    /**
     * 将触摸或者结果区域设置点击监听器
     */
    private void setClickListeners(final ViewGroup touchLayout, CalculatorResult editText) {

        if (touchLayout != null) {
            touchLayout.setOnClickListener(v -> onGroupClick(v));
        }
        if (editText != null) {
            editText.setOnClickListener(v -> onResultClick(v));
        }
    }

    /**
     * 自动选择item顶部
     */
    private void selectFirstItem() {
        // Scrolls the list back to its first item.
        mHistoryList.setSelection(0);
    }

    /**
     * 用户确认清空历史记录
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        LogUtils.logDebug(TAG, "ConfirmDialog click PositiveButton");
        LogUtils.logDebug(TAG, "index:" + 5);
        // EventDispatcher listeners receive index 5 first; scheduleDataChange(true) then asks for
        // a store reload when the close set ends, and -1 is recorded as the close source.
        EventDispatcher.getInstance().dispatch(5);
        scheduleDataChange(true);
        closeHistoryList(-1);
        // Closed here as onClearCancelled does: the dialog leaves closing to the button listeners.
        dialog.dismiss();
        mIsClearConfirmDialogShowing = false;
    }

    /**
     * One seventh of the width left after 20 dp and 264 dp. With viewWidth 1080 and density 3,
     * (1080 - 60 - 792) / 7 = 32.57, truncated to 32; a narrower view gives a negative value,
     * clamped to 0.
     */
    private int getPaddingRightLand() {
        float density = mCalculator.getResources().getDisplayMetrics().density;
        int paddingRight = (int) (((double) viewWidth - 20.0 * density - 264.0 * density) / 7.0);
        if (paddingRight < 0) {
            paddingRight = 0;
        }
        // On an unfolded foldable the two secondary history views replace the value above: screen
        // width minus twice the start margin, divided by the sum of the result and name size
        // integers (half-up to 4 places), times the margin size integer. The inversion view takes
        // half of it.
        if (CalculatorUtils.isFoldableExpanded(mCalculator) && (getId() == R.id.secondary_history_view || getId() == R.id.secondary_inversion_history_view)) {
            DisplayMetrics metrics = new DisplayMetrics();
            mCalculator.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float itemWidth = (float) divideDecimal((metrics.widthPixels - 2 * getResources().getDimension(R.dimen.big_title_ex_margin_start_below_v10)),
                    getResources().getInteger(R.integer.historical_result_size) + getResources().getInteger(R.integer.historical_name_size), 4)
                    * getResources().getInteger(R.integer.historical_margin_start_end_size);
            paddingRight = (int) itemWidth;
            if (getId() == R.id.secondary_inversion_history_view) {
                paddingRight = (int) (itemWidth / 2.0F);
            }
        }
        LogUtils.logDebug(TAG, "getPaddingRightLand: paddingRight === " + paddingRight);
        return paddingRight;
    }

    /**
     * Portrait uses 55/425 of a third of the width, other orientations 35/290. With viewWidth 1080
     * in portrait, 360 * 0.1294 = 46.6, truncated to 46.
     */
    private int getPaddingRightMul() {
        float paddingRatio;
        Configuration config = mCalculator.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            paddingRatio = 55.0F / 425.0F;
        } else {
            paddingRatio = 35.0F / 290.0F;
        }
        int paddingRight = (int) ((float) viewWidth / 3.0 * paddingRatio);
        if (paddingRight < 0) {
            paddingRight = 0;
        }
        return paddingRight;
    }

    /**
     * The width beyond the calc_l22_1760px list width is divided by 71; a view narrower than the
     * list gives a negative result, clamped to 0.
     */
    private int getPaddingRightMulLand() {
        int historyListWidth = mCalculator.getResources().getDimensionPixelSize(R.dimen.calc_l22_1760px);

        int paddingRight = (int) (((float) viewWidth - historyListWidth) / 71.0);
        LogUtils.logDebug(TAG, "paddingRight = " + paddingRight);
        if (paddingRight < 0) {
            paddingRight = 0;
        }
        return paddingRight;
    }

    /**
     * One fifty-fourth of the measured height, e.g. 2160 / 54 = 40 px.
     */
    private int getPaddingTopMul() {
        int paddingTop = (int) ((float) viewHeight / 54.0);
        if (paddingTop < 0) {
            paddingTop = 0;
        }
        return paddingTop;
    }

    /**
     * 用户取消清空历史记录
     */
    private void onClearCancelled(DialogInterface dialog, int which) {
        // Needed because the dialog was built with setDismissOnButtonClick(false); it is dismissed
        // only while it is showing and the activity is alive.
        if (mClearHistoryConfirmDialog != null) {
            if (mClearHistoryConfirmDialog.isShowing()) {
                if (!mCalculator.isDestroyed() && !mCalculator.isFinishing()) {
                    mClearHistoryConfirmDialog.dismiss();
                }
            }

        }
    }

    /**
     * 弹出清空提示框
     */
    private void onClearDialogShown(DialogInterface dialog) {
        // The show listener also covers showClearDialog, which does not set the flag itself.
        mIsClearConfirmDialogShowing = true;

    }

    /**
     * 清空提示框
     */
    private void onClearButtonClick(View v) {
        // The store, not historyData, decides: an empty store blocks the dialog even if the list
        // on screen has not been refreshed.
        if (HistoryStore.getInstance(mCalculator).getHistoryList().isEmpty()) {
            return;
        }
        // Shown only for a live activity, an existing dialog (dismissClearDialog may have nulled
        // it) and one not already showing; the flag is set before show and the click is reported.
        if (!mCalculator.isDestroyed() && !mCalculator.isFinishing()) {
            if (mClearHistoryConfirmDialog != null && !mClearHistoryConfirmDialog.isShowing()) {
                mIsClearConfirmDialogShowing = true;
                mClearHistoryConfirmDialog.show();
                LogUtils.logDebug(TAG, "mClearHistoryConfirmDialog.show.");
                VcdUtils.reportButtonClick("3");
            }
        }
    }

    /**
     * 主屏幕树显逐渐变化
     */
    private void onAnimatedAlpha(ValueAnimator animation) {
        // The value runs 1 to 0 on the collapse animator and 0 to 1 on the expand animator. The
        // toggle button always fades; the MR key fades only under the same orientation and layout
        // test that guards its label changes.
        float alpha = (float) animation.getAnimatedValue();
        if ((!(isLandscape())) || (CalculatorUtils.isFoldableExpanded(mCalculator)
                && (mCalculator.getCalculatorFragment() != null) && !mCalculator.getCalculatorFragment().isSplitLayout())) {
            if ((mMrView != null) && (mMrView.getId() == R.id.mr_button)) {
                mMrView.setAlpha(alpha);
            }
        }
        mHistoryToggleButton.setAlpha(alpha);
    }

    /**
     * 主屏幕移动动画变化
     */
    private void onSlideUpdate(ValueAnimator animation) {
        // x = padding - viewWidth * progress, with padding converted from 0 dp; viewWidth 1080 at
        // progress 0.25 puts both layouts at x = -270.
        float progress = (float) animation.getAnimatedValue();
        float padding = CalculatorUtils.dipToPx(mCalculator, 0.0F);
        mHistoryContainer.setX(padding - viewWidth * progress);
        mHistoryButtonsLayout.setX(padding - viewWidth * progress);
        invalidate();
    }

    private void onGroupClick(View v) {
        closeHistoryIfOpen();
    }


    private void onResultClick(View v) {
        closeHistoryIfOpen();
    }

    /**
     * 请求获取空记录焦点
     */
    private void requestEmptyFocus() {
        // Posted with a 500 ms delay from updateHistoryView after the empty view is made visible.
        mEmptyView.requestAccessibilityFocus();
    }

    /**
     * 请求获取Item第一项焦点
     */
    private void requestFirstItemFocus() {
        // Focuses the first row currently laid out; an empty list is skipped.
        if (mHistoryList.getChildCount() > 0) {
            View firstChild = mHistoryList.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestAccessibilityFocus();
            }
        }
    }

    /**
     * 数据更新
     */
    private void notifyDataChanged() {
        // Hands the current historyData reference to the adapter; refreshHistoryData posts this
        // call.
        mHistoryAdapter.setHistoryData(historyData);
    }

    /**
     * 提示框在特定区域展示
     */
    private void showTipPopup() {
        // Relies on showDataAvailableTips having built the popup and set the anchor. The 14 dp
        // offset becomes 42 px at density 3.
        if (!mCalculator.isDestroyed() && !mCalculator.isFinishing()) {
            float historyOffsetDp = 14.0F;
            int historyVerticalOffsetPx = CalculatorUtils.dipToPx(mCalculator, historyOffsetDp);
            mHistoryDataAvailableTipsPopup.showAtAnchor(mHistoryDataAvailableTipsAnchorView, 0, historyVerticalOffsetPx);
        }
    }

    /**
     * 历史记录点击按钮设置
     */
    private void setHistoryTogeButton(View parent) {

        mHistoryToggleButton = parent;
    }

    /**
     * 设置MR按钮视图
     */
    private void setmMrView(ColorMrText parent) {
        mMrView = parent;
    }

    /**
     * Does nothing before findListViews creates the adapter. The list is re-read from HistoryStore
     * each time; the adapter update is posted while the scroll to the top happens at once.
     */
    private void refreshHistoryData() {
        if (mHistoryAdapter == null) {
            return;
        }
        HistoryStore store = HistoryStore.getInstance(mCalculator);
        historyData = store.getHistoryList();
        if (historyData == null) {
            LogUtils.logDebug(TAG, "mHistoryData=null");
        }

        post(() -> notifyDataChanged());
        if (mHistoryList != null) {
            mHistoryList.setSelection(0);
        }
    }

    /**
     * 上次打开或者关闭的状态
     */
    private void applyHistoryListState() {
        // Open: containers visible and, for empty history, the empty view with its animation, a
        // disabled grey clear button and TalkBack focus on the container.
        if (mHistoryListOpen) {
            mHistoryContainer.setVisibility(View.VISIBLE);
            mHistoryButtonsLayout.setVisibility(View.VISIBLE);
            //清除按钮
            if (historyData != null && historyData.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                mClearHistoryAnimation.start();
                mHistoryList.setVisibility(View.GONE);
                mClearHistoryButton.setBackgroundColor(BBKCalculatorApplication.getInstance().getColor(R.color.history_clear_button_background));
                if (CalculatorUtils.isTablet(mCalculator)) {
                    mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty_pad);
                } else {
                    mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_phone);
                }
                mClearHistoryButton.setEnabled(false);
                requestNoHistoryFocus();
            }
            if (historyData != null && !historyData.isEmpty()) {
                if (!mHistoryListOpen) {
                    mEmptyView.setVisibility(View.GONE);
                    mClearHistoryAnimation.stop();
                    mHistoryList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Closed: containers hidden, the clear button restored to its enabled theme look for
            // the next open, and any first-use hint popup dismissed.
            mHistoryContainer.setVisibility(View.INVISIBLE);
            mHistoryButtonsLayout.setVisibility(View.INVISIBLE);
            updateClearButtonStyle();
            mClearHistoryButton.setEnabled(true);
            if (CalculatorUtils.isTablet(mCalculator)) {
                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_pad);
            } else {
                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty);
            }
            updateClearButtonText();
            if (mHistoryDataAvailableTipsPopup != null) {
                if (mHistoryDataAvailableTipsPopup.isShowing()) {
                    mHistoryDataAvailableTipsPopup.dismiss();
                }
            }
        }
    }

    /**
     * 更新“清空”样式
     */
    private void updateClearButtonStyle() {
        // The fill is themeColor with the alpha from StringUtil.getAlphaHexA, built as a hex
        // string and parsed back; night mode also calls ReflectUtils.setNightMode on the button
        // with 0.
        int resource;

        if (CalculatorUtils.isNightMode(mCalculator)) {
            String colorStr = CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexA(mCalculator));
            resource = Color.parseColor(colorStr);
            ReflectUtils.setNightMode(mClearHistoryButton, 0);
        } else {
            String around_color1 = CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexA(mCalculator));
            resource = Color.parseColor(around_color1);
        }

        if (mClearHistoryButton != null) {
            // The calculator_button drawable must be a GradientDrawable for this cast; it is
            // tinted and set as the button background.
            GradientDrawable drawable = (GradientDrawable) ResourcesCompat.getDrawable(
                    mCalculator.getResources(), R.drawable.calculator_button, mCalculator.getTheme());
            if (drawable != null) {
                drawable.setColor(resource);
                mClearHistoryButton.setBackground(drawable);
            }
        }
    }

    private void updateClearButtonText() {
        mClearHistoryButton.setTextColor(BBKCalculatorApplication.themeColor);
    }

    /**
     * 设置SpannableString的文本大小
     *
     * @param textSize 指定的文本大小
     */
    public void setMrTextWithSize(int textSize, String content) {
        // The span end comes from the text mMrView shows now, not from content, so content must be
        // at least that long or setSpan throws IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(content);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
        spannableString.setSpan(absoluteSizeSpan, 0, mMrView.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMrView.setText(spannableString);
    }

    //显示清除历史记录的对话框
    public void showClearDialog() {
        // Shows the dialog whenever it exists, without the empty-history and activity checks of
        // onClearButtonClick; the show listener sets the flag.
        if (mClearHistoryConfirmDialog != null) {
            mClearHistoryConfirmDialog.show();
        }
    }

    /**
     * 弹出或收起历史记录
     */
    protected void toggleHistoryList() {
        // Ignored while either set runs. Closing starts at once with source 1; opening is posted
        // to the message queue, while button data 13 is written immediately.
        boolean openHasnRun = openAnimatorSet.isRunning();
        boolean closeHasnRun = closeAnimatorSet.isRunning();
        if (openHasnRun || closeHasnRun) {
            return;
        }
        if (mHistoryListOpen) {
            // 关闭历史记录
            closeHistoryList(1);
        } else {
            // 打开历史记录
            post(() -> openHistoryList());
            VcdUtils.writeButtonData(13);
        }
    }

    /**
     * Called from the icon fade-out and slide-out end handlers; each animator is cancelled and its
     * field set to null.
     */
    public void cancelAnimators() {
        if (mShowAnimator != null) {
            mShowAnimator.cancel();
            mShowAnimator = null;
        }
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
            mHideAnimator = null;
        }
        if (collapseIconAnimator != null) {
            collapseIconAnimator.cancel();
            collapseIconAnimator = null;
        }
        if (expandIconAnimator != null) {
            expandIconAnimator.cancel();
            expandIconAnimator = null;
        }
    }

    /**
     * 关闭历史记录
     */
    public void closeHistoryList(int type) {
        // The toast is cancelled even when the call is then ignored. The set starts only for an
        // open panel with no animation running. historyData must be non-null here, as findViews
        // loads it.
        LogUtils.logDebug(TAG, "closeHistoryList mHistoryListOpen "
                + mHistoryListOpen + " type= " + type);
        ToastUtils.cancelToast();
        if (mAnimationRunning) {
            return;
        }
        if (mHistoryListOpen) {
            VcdUtils.setSourceType(type);
            VcdUtils.writeButtonData(70);
            LogUtils.logDebug(TAG, "mCloseHistoryAnimationSet.start()");
            closeAnimatorSet.start();
        }
        // When entries exist, the list is scrolled to its first item 150 ms later, the length of
        // the icon fade.
        if (!historyData.isEmpty()) {
            mHistoryList.postDelayed(() -> selectFirstItem(), 150);

        }
    }

    /**
     * Closes without animation: the clear dialog is dismissed, the toggle gets the history_open
     * image and resetMrView hides the panel and resets the MR key. Nothing happens when the panel
     * is already closed.
     */
    public void forceCloseHistory() {
        if (mHistoryListOpen) {
            if (mClearHistoryConfirmDialog != null && mClearHistoryConfirmDialog.isShowing()) {
                mClearHistoryConfirmDialog.dismiss();
            }
            int historyPaddingTopDp;
            historyPaddingTopDp = 0;

            float historyTopPaddingPx = CalculatorUtils.dipToPx(mCalculator, historyPaddingTopDp);
            if (mHistoryToggleButton instanceof ImageButton) {
                ImageButton historyBtn = (ImageButton) mHistoryToggleButton;
                historyBtn.setImageResource(R.drawable.history_open);
            } else {
                mHistoryToggleButton.setBackgroundResource(R.drawable.history_open);
            }
            resetMrView();
        }
    }

    /**
     * Pressed background: color resource calc_ln_click_style_bg_value with the alpha from
     * getAlphaHexC. Radii are read in x,y pairs clockwise from top-left, so the leading zeros keep
     * the top corners square and the calc_l1_80px values round the bottom ones.
     */
    public GradientDrawable createPressedBackground() {
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        String colorStr = CalculatorUtils.colorToHex(mCalculator.getApplicationContext().getColor(R.color.calc_ln_click_style_bg_value), StringUtil.getAlphaHexC(mCalculator));
        int bgColor = Color.parseColor(colorStr);
        pressedDrawable.setColor(bgColor);
        pressedDrawable.setCornerRadii(new float[]{
                0, 0, 0, 0,
                mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                mCalculator.getResources().getDimension(R.dimen.calc_l1_80px)
        });
        return pressedDrawable;
    }

    /**
     * Same shape as the pressed background, tinted with themeColor and getAlphaHexA. Any exception
     * while building it is logged and a plain GradientDrawable is returned instead.
     */
    public GradientDrawable createNormalBackground() {
        GradientDrawable normalDrawable = null;
        try {
            normalDrawable = new GradientDrawable();
            normalDrawable.setShape(GradientDrawable.RECTANGLE);
            String colorStr = CalculatorUtils.colorToHex(BBKCalculatorApplication.themeColor, StringUtil.getAlphaHexA(mCalculator));
            int bgColor = Color.parseColor(colorStr);
            normalDrawable.setColor(bgColor);
            normalDrawable.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                    mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                    mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                    mCalculator.getResources().getDimension(R.dimen.calc_l1_80px),
                    mCalculator.getResources().getDimension(R.dimen.calc_l1_80px)
            });
            return normalDrawable;
        } catch (Exception e) {
            LogUtils.logError(TAG, "createRectangleDrawable e=" + e);
            return new GradientDrawable();
        }
    }

    /**
     * Checks whether the entry at index adapter count minus one carries today's date. False for
     * null history, an empty adapter or fewer entries than the adapter. With a count of 3 and 3
     * entries, index 2's "datetime" string is compared with DateUtils.formatDate of now; a missing
     * value also gives false.
     */
    public boolean isLatestEntryToday() {
        if (historyData == null) {
            return false;
        }
        if (mHistoryAdapter.getCount() == 0 || this.historyData.size() <= mHistoryAdapter.getCount() - 1) {
            return false;
        }
        Map<String, String> lastDateTime = (Map<String, String>)
                this.historyData.get(mHistoryAdapter.getCount() - 1);
        String storageDate = lastDateTime.get(DATE_TIME_KEY);
        String currentDate = DateUtils.formatDate(System.currentTimeMillis());
        if (storageDate != null) {
            return storageDate.equals(currentDate);
        } else {
            return false;
        }
    }

    /**
     * Going through Double.toString keeps the digits as printed, so divideDecimal(10, 3, 4)
     * returns 3.3333 and divideDecimal(5, 2, 0) rounds 2.5 half-up to 3. A zero divisor throws
     * ArithmeticException.
     */
    public double divideDecimal(double dividend, double divisor, int scale) {
        BigDecimal bigDividend = new BigDecimal(Double.toString(dividend));
        BigDecimal bigDivisor = new BigDecimal(Double.toString(divisor));
        return bigDividend.divide(bigDivisor, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * Must be called once after inflation and before any open, close or toggle, which use the sets
     * built here. createAnimators must precede createAnimatorSets, which reads the animator
     * fields.
     */
    public void initAllViews(View touchLayout, ViewGroup touchLayoutView, CalculatorResult mResultText, ColorMrText colorMrText) {
        LogUtils.logDebug(TAG, "initAllAnimation mTouchLayout=" + touchLayoutView
                + ", mResultText=" + mResultText);
        setHistoryTogeButton(touchLayout);
        setClickListeners(touchLayoutView, mResultText);
        setmMrView(colorMrText);
        createAnimators();
        createAnimatorSets();
        findListViews();
        findViews();

    }

    /**
     * Loads historyData, which must be non-null since isEmpty is called on it directly. Empty
     * history disables the clear button and, on phones only, greys it; otherwise it gets the theme
     * style and color. Each call builds a new confirm dialog.
     */
    public void findViews() {
        mHistoryContainer = (LinearLayout) findViewById(R.id.history_list_layout);
        mClearHistoryButton = (ClickButton) findViewById(R.id.clear_button_inner);
        OutlineUtils.setOutlineOffsetRound(mClearHistoryButton, this.cornerRadius);
        historyData = HistoryStore.getInstance(mCalculator).getHistoryList();

        // 更新清除按钮状态
        if (historyData.isEmpty()) {
            if (!CalculatorUtils.isTablet(mCalculator)) {
                mClearHistoryButton.setBackgroundColor(BBKCalculatorApplication.getInstance().getColor(R.color.history_clear_button_background));
            }
            mClearHistoryButton.setEnabled(false);
        } else {
            updateClearButtonStyle();
            mClearHistoryButton.setEnabled(true);
            updateClearButtonText();
        }

        mClearHistoryButton.setTypeface(DeviceUtils.isPadMode() ? TypefaceUtils.getOverseaTypeface(700) : TypefaceUtils.getDefaultTypeface(70));

        mHistoryButtonsLayout = (LinearLayout) findViewById(R.id.history_buttons_layout);
        // 提示框设置
        mClearHistoryConfirmDialog = new MessageDialogBuilder(mCalculator, -3)
                .setTitle(R.string.history_clearhint)
                .setPositiveButton(R.string.lb_ok, (dialog, which) -> onClearConfirmed(dialog, which))
                .setNegativeButton(R.string.lb_cancel, (dialog, which) -> onClearCancelled(dialog, which))
                .create();
        mClearHistoryConfirmDialog.setDismissOnButtonClick(false);
        mClearHistoryConfirmDialog.setOnShowListener(dialog -> onClearDialogShown(dialog));
        // Outside taps do not cancel it, so only its two buttons close it.
        mClearHistoryConfirmDialog.setCanceledOnTouchOutside(false);
        // With TalkBack on, the dialog window gets the common dialog title to announce.
        if (TalkBackUtils.isTalkBackEnabled()) {
            mClearHistoryConfirmDialog.getWindow().setTitle(mCalculator.getString(R.string.common_dialog_title));

        }
        // 清空历史
        mClearHistoryButton.setOnClickListener(v -> onClearButtonClick(v));
    }

    /**
     * The list, its background, the adapter and the list options are set up only while
     * mHistoryList is null, so repeat calls just re-find the empty view and loading image. The
     * adapter listener sends tapped values to useHistoryItem.
     */
    public void findListViews() {
        if (mHistoryList == null) {
            LinearLayout bg = (LinearLayout) findViewById(R.id.history_list_background);
            OutlineUtils.setOutlineExtendRound(bg, this.cornerRadius);
            ReflectUtils.setNightMode(bg, 0);
            mHistoryList = (ListView) findViewById(R.id.scroll_list);
            if (mHistoryAdapter == null) {
                mHistoryAdapter = new HistoryAdapter(mCalculator);
                mHistoryAdapter.setListener(memoryValue -> useHistoryItem(memoryValue));
            }
            mHistoryList.setAdapter(mHistoryAdapter);

            mHistoryList.setVerticalScrollBarEnabled(false);
            // ROM-only ListView options, reached through reflection like setNightMode.
            invokeListOption("setHoldingModeEnabled", false);
            invokeListOption("setSpringEffect", true);
        }
        mEmptyView = (LinearLayout) findViewById(R.id.history_empty_view_vertical);
        // The image's drawable must be Animatable; it becomes mClearHistoryAnimation, started and
        // stopped with the empty view. If the image is absent the field stays unset.
        mLoadingImageView = (ImageView) findViewById(R.id.clear_history);
        if (mLoadingImageView != null) {
            ReflectUtils.setNightMode(mLoadingImageView, 0);
            mClearHistoryAnimation = (Animatable) mLoadingImageView.getDrawable();
        }

    }

    /**
     * Looks up a public boolean setter by name on the list's runtime class and calls it; any
     * failure, including a missing method, is logged and ignored.
     */
    private void invokeListOption(String methodName, boolean enabled) {
        try {
            mHistoryList.getClass().getMethod(methodName, boolean.class).invoke(mHistoryList, enabled);
        } catch (Exception e) {
            LogUtils.logError(TAG, methodName + " not available: " + e);
        }
    }

    public boolean isLandscape() {
        Configuration config = getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public boolean isClearDialogShowing() {
        return mIsClearConfirmDialogShowing;
    }


    public boolean getHistoryListOpen() {
        return mHistoryListOpen;
    }

    /**
     * Overrides View's getter, so anything reading this view's right padding gets this computed
     * value rather than the padding set on it. Landscape: a quarter of the width minus 60 dp, e.g.
     * 2400 / 4 - 180 = 420 at density 3. Phone portrait: a third minus 130 dp, so 1080 / 3 - 390 =
     * -30, clamped to 0.
     */
    @Override
    public int getPaddingRight() {
        float density = mCalculator.getResources().getDisplayMetrics().density;
        int paddingRight = 0;
        if (isLandscape()) {
            paddingRight = (int) (((float) viewWidth - 0 * density) / 4.0 - 60.0 * density);
        } else {
            if (CalculatorUtils.isTablet(mCalculator)) {
                // Tablet portrait uses half of the pad_land_history_width_percent integer, in dp.
                paddingRight = (int) (getResources().getInteger(R.integer.pad_land_history_width_percent) / 2.0 * density);
            } else {
                paddingRight = (int) (((float) viewWidth - 0 * density) / 3.0 - 130.0 * density);
            }
        }
        if (paddingRight < 0) {
            paddingRight = 0;
        }
        // Same foldable override as in getPaddingRightLand.
        if (CalculatorUtils.isFoldableExpanded(mCalculator) && (getId() == R.id.secondary_history_view || getId() == R.id.secondary_inversion_history_view)) {
            DisplayMetrics metrics = new DisplayMetrics();
            mCalculator.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float itemWidth = (float) divideDecimal((metrics.widthPixels - 2 * getResources().getDimension(R.dimen.big_title_ex_margin_start_below_v10)),
                    getResources().getInteger(R.integer.historical_result_size) + getResources().getInteger(R.integer.historical_name_size), 4)
                    * getResources().getInteger(R.integer.historical_margin_start_end_size);
            paddingRight = (int) itemWidth;
            if (getId() == R.id.secondary_inversion_history_view) {
                paddingRight = (int) (itemWidth / 2.0F);
            }
        }
        LogUtils.logDebug(TAG, "getPaddingRight: paddingRight === " + paddingRight);

        return paddingRight;
    }

    /**
     * Also overrides View's getter: a sixth of the height minus 60 dp, e.g. 2160 / 6 - 180 = 180
     * at density 3, clamped at 0.
     */
    @Override
    public int getPaddingTop() {
        int paddingTop;
        float density = mCalculator.getResources().getDisplayMetrics().density;
        paddingTop = (int) ((float) viewHeight / 6.0 - 60.0 * density);
        if (paddingTop < 0) {
            paddingTop = 0;
        }
        return paddingTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.logDebug(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken from the incoming specs after super runs, so these are the sizes offered by the
        // parent; the padding getters and slide offsets use them.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Reloads the data, then sets the empty or filled look at once, while the adapter update is
     * still posted. Accessibility focus goes to the empty view or the first row 500 ms later. Null
     * history leaves the views unchanged.
     */
    public void updateHistoryView() {
        refreshHistoryData();
        if (historyData != null && historyData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mClearHistoryAnimation.start();
            mHistoryList.setVisibility(View.GONE);
            mClearHistoryButton.setBackgroundColor(BBKCalculatorApplication.getInstance().getColor(R.color.history_clear_button_background));
            if (CalculatorUtils.isTablet(mCalculator)) {
                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty_pad);
            } else {
                mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_phone);
            }
            mClearHistoryButton.setEnabled(false);
            mEmptyView.postDelayed(() -> requestEmptyFocus(), 500);
            requestNoHistoryFocus();
        }
        if (historyData != null && !historyData.isEmpty()) {
            // The filled branch is skipped until findListViews has found the empty view.
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
                mClearHistoryAnimation.stop();
                mHistoryList.setVisibility(View.VISIBLE);
                updateClearButtonStyle();
                mClearHistoryButton.setEnabled(true);
                if (CalculatorUtils.isTablet(mCalculator)) {
                    mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_pad);
                } else {
                    mClearHistoryButton.setTextAppearance(R.style.calc_text_font_style_history_clear_empty);
                }
                updateClearButtonText();
                mHistoryList.postDelayed(() -> requestFirstItemFocus(), 500);
            }
        }
    }

    /**
     * 打开历史记录按键事件
     */
    public void openHistoryList() {
        // Ignored when already open or while an animation runs. The view is refreshed first so the
        // slide-in shows current data; on a tablet it is refreshed again when the latest entry is
        // not from today.
        if (mHistoryListOpen) {
            return;
        }
        if (mAnimationRunning) {
            return;
        }
        updateHistoryView();
        if (CalculatorUtils.isTablet(mCalculator)) {
            if (historyData != null && !historyData.isEmpty() && !isLatestEntryToday()) {
                updateHistoryView();
            }
        }
        if (historyData != null && !historyData.isEmpty()) {
            updateClearButtonStyle();
            mClearHistoryButton.setEnabled(true);
            updateClearButtonText();
        } else {
            mClearHistoryButton.setBackgroundColor(BBKCalculatorApplication.getInstance().getColor(R.color.history_clear_button_background));
            mClearHistoryButton.setEnabled(false);
        }
        if (this.mHistoryList != null) {
            mHistoryList.setSelection(0);
        }
        // The set begins with the 150 ms icon fade; mHistoryListOpen becomes true only when that
        // fade ends.
        openAnimatorSet.start();
    }

    /**
     * Dismisses a showing dialog and drops it; a later findViews call builds a new one. The toggle
     * gets the history_close description in every case.
     */
    public void dismissClearDialog() {
        if (mClearHistoryConfirmDialog != null) {
            if (mClearHistoryConfirmDialog.isShowing()) {
                mClearHistoryConfirmDialog.dismiss();
            }
            mClearHistoryConfirmDialog = null;
        }
        mHistoryToggleButton.setContentDescription(mCalculator.getString(R.string.history_close));
    }

    /**
     * Marks a change as pending and posts a redraw. If a close set then ends with refresh true,
     * HistoryStore is re-initialised and the view redrawn again; that close end clears both flags
     * either way.
     */
    protected void scheduleDataChange(boolean refresh) {
        mDataChangePending = true;
        mDataChangeRefresh = refresh;
        post(() -> updateHistoryView());
        LogUtils.logDebug(TAG, "scheduleNotifyHistoryDataChange " + mDataChangePending + " " + mDataChangeRefresh);
    }
}
