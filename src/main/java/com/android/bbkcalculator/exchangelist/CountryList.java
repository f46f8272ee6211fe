/*
 * Shows a searchable, letter-indexed list of currencies and hands the one the user picks back to
 * the calling screen. A CountryViewModel loads and filters the items. Its countryList and
 * filterMode live data drive the adapter, the blank view, the toolbar and the letter thumb.
 * Dragging the side thumb scrolls to the first item at or after a letter, and scrolling the list
 * moves the thumb's highlight back. The search bar slides in from the toolbar menu item, first
 * asking to dismiss the keyguard if the device is locked, and slides out on its right button or
 * Back. Picking an item sets the result extras, and in multi-window mode also preferences, then
 * finishes.
 */
package com.android.bbkcalculator.exchangelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.currency.CurrencyItem;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.LogUtils;
import app.util.ReflectUtils;
import app.util.SpUtils;
import app.util.StatusBarUtils;

import analytics.VcdUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;
import com.torviria.widget.blank.VBlankTextView;
import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.indexbar.ThumbSelector;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.search.VSearchView;
import com.torviria.widget.search.SearchViewDelegate;
import com.torviria.widget.toolbar.VToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import receiver.LocaleChangeReceiver;

/**
 * 汇率转换列表
 */
public class CountryList extends BaseActivity implements SearchViewDelegate.SearchCallback {
    /**
     * LogUtils TAG
     */
    private static final String TAG = "BBKCalculator/CountryList";
    /**
     * Current list of CurrencyItem entries pushed by the view model. It is null until the first
     * countryList update, so readers such as onScrolled check for null or empty first.
     */
    private ArrayList countries;
    private VRecyclerView recyclerView;
    private CountryAdapter adapter;
    /**
     * Index labels loaded from resources in observeViewModel. Their length marks how many leading
     * entries of countries scrollToLetter skips and which click positions are reported as header
     * picks.
     */
    private String[] headerLabels;
    /**
     * The Interpolator
     */
    final private Interpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Created lazily in registerReceivers and set back to null after unregistering, so a later
     * registration builds a fresh one.
     */
    private LocaleChangeReceiver localeReceiver = null;
    private VDivider titleDivider;
    private VToolbar toolbar;
    private ConstraintLayout searchContainer;
    private VSearchView searchView;
    /**
     * Built in onCreate before initViews, because updateThumbVisibility reads its filterMode.
     */
    private CountryViewModel viewModel;
    /**
     * 屏幕键盘唤起相关
     */
    private KeyguardManager keyguardManager;
    /**
     * 字母thumb相关
     *
     */
    private VToastThumb toastThumb = null;
    /**
     * Position of the last first-visible row whose name matched an alphabet letter. onScrolled
     * compares against it to tell when the list has moved back above that letter.
     */
    private int lastScrollIndex;
    /**
     * Alphabet index of the letter row last seen at the top. It is passed to the thumb as the
     * active position, or one less when scrolling upward past it.
     */
    private int activeLetterIndex;

    /**
     * Thumb letters in order. Index 0 is "#", which scrollToLetter treats as the top of the list,
     * and index n for n >= 1 is the nth capital letter.
     */
    private final List alphabet = Arrays.asList("#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z");

    /**
     * Id returned by toolbar.addMenuItem. The menu listener compares against it to know when the
     * search item was pressed.
     */
    private int searchMenuItemId;
    private LinearLayoutManager layoutManager;
    private View searchListView;
    /**
     * True from the start of the show animation until the start of the hide animation. It gates
     * the title divider and the empty-result blank view.
     */
    private boolean searchVisible = false;
    private VBlankView blankView;
    /**
     * 开关屏幕广播接收类
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Only screen-off is acted on, although user-present and screen-on are also registered.
        // Turning the screen off clears the show-when-locked flag set in onCreate, so after that
        // the activity no longer appears over the keyguard.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logDebug(TAG, "mScreenReceiver action = " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setShowWhenLocked(false);
            }
        }

    };
    /**
     * Set when the thumb starts a scroll. The next onScrolled letter update is then skipped and
     * the flag cleared, so the thumb keeps the letter the user selected instead of jumping to the
     * row that ends up first.
     */
    private boolean scrollFromThumb = false;
    private InputMethodManager inputMethodManager;


    /**
     * For the search item while the keyguard is locked, search opens only if the dismiss request
     * succeeds; a cancel or error just logs. Any other case, including any other item id, opens
     * search straight away. The listener always returns true to mark the click as handled.
     */
    private final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            LogUtils.logDebug(TAG, "mSearchButtonPressedListener:  ");
            if (item.getItemId() == searchMenuItemId && keyguardManager.isKeyguardLocked()) {
                LogUtils.logDebug(TAG, "requestDismissKeyguard");
                keyguardManager.requestDismissKeyguard(CountryList.this, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissCancelled() {
                        LogUtils.logDebug(TAG, "onDismissCancelled: ");
                    }

                    @Override
                    public void onDismissError() {
                        LogUtils.logDebug(TAG, "onDismissError: ");
                    }

                    @Override
                    public void onDismissSucceeded() {
                        LogUtils.logDebug(TAG, "onDismissSucceeded: ");
                        showSearch();
                    }
                });
            } else {
                showSearch();
            }
            return true;
        }
    };

    /**
     * Toolbar navigation handler; it closes the list without setting a result.
     */
    private void onLeftButtonClick(View view) {
        LogUtils.logDebug(TAG, "mLeftButtonPressedListener:  ");
        finish();
    }

    /**
     * Bound to a title click in initViews, so tapping the title smooth-scrolls back to the first
     * row.
     */
    private void scrollToTop(View view) {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Order matters: initViews must create the adapter before observeViewModel registers
     * onCountriesChanged, which calls the adapter. The activity is allowed over the lock screen
     * before any content is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        CalculatorUtils.sizeUnused = getResources().getConfiguration().smallestScreenWidthDp;
        setContentView(R.layout.country_list_layout);
        viewModel = new CountryViewModel();
        initViews();
        observeViewModel();
        initKeyguardManager();
        registerReceivers();
    }

    /**
     * Both receivers are registered through CalculatorUtils.registerReceiverCompat and removed in
     * onDestroy through unregisterReceivers.
     */
    private void registerReceivers() {
        // 监听语言切换
        if (localeReceiver == null) {
            localeReceiver = new LocaleChangeReceiver();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        CalculatorUtils.registerReceiverCompat(this, localeReceiver, filter, true);
        // 屏幕开关广播接收
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            CalculatorUtils.registerReceiverCompat(this, screenReceiver, mIntentFilter, true);
    }
    /**
     * The thumb is shown only outside multi-window mode, when not filtering, and when the stored
     * locale reads ZH_CN or EN_US in any case. With a missing preference the abbreviation contains
     * "null", which matches neither. Any other case hides it with GONE.
     */
    private void updateThumbVisibility() {
        boolean isFilterMode = Boolean.TRUE.equals(viewModel.filterMode.getValue());
        if (toastThumb != null && !isInMultiWindowMode()) {
            // 只有在非过滤模式下且支持的语言才显示 thumb
            boolean shouldShow = !isFilterMode && ("ZH_CN".equalsIgnoreCase(getLocaleAbbreviation())
                    || "EN_US".equalsIgnoreCase(getLocaleAbbreviation()));
            toastThumb.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        } else if (toastThumb != null) {
            toastThumb.setVisibility(View.GONE);
        }
    }


    /**
     * Visibility is checked again on resume, since the multi-window state or the stored locale may
     * have changed while the activity was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateThumbVisibility();
    }

    /**
     * True shows the blank view and hides the list from accessibility services, so only the
     * empty-state message is announced. False dismisses it and exposes the list again.
     */
    private void updateAccessibilityState(boolean isEmpty) {
        if (isEmpty) {
            blankView.postShow();
            recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            blankView.dismiss();
            recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Rechecks thumb visibility after a configuration change handled in place, such as entering or
     * leaving multi-window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateThumbVisibility();
    }

    /**
     * Position 0 ("#") jumps straight to the top. Otherwise it walks the entries after the header
     * labels and compares each item's first character with the chosen letter. The pinyin name is
     * used when the stored language is ZH, and the currency name otherwise. It stops at the first
     * item whose character code is at least the letter's code, which relies on that part of the
     * list being sorted by initial. Example: the thumb at index 3 is "C" (67). An item starting
     * with "D" (68) is chosen if no "C" item comes before it. In pad mode "A" always goes to row
     * 0.
     */
    private void scrollToLetter(View v, int position) {
        if (position == 0) {
            layoutManager.scrollToPosition(0);
            return;
        }
        String currLang = SpUtils.getString("local_language", null);
        try {
            for (int i = headerLabels.length; i < countries.size(); i++) {
                int scrollToLetterAsciiCodeNumber;
                if ("ZH".equalsIgnoreCase(currLang)) {
                    LogUtils.logDebug(TAG, " showThumbPopWin:2 " + ((CurrencyItem) countries.get(i)).getCurrencyNamePy().substring(0, 1));
                    scrollToLetterAsciiCodeNumber = Integer.parseInt(toAsciiCodes(((CurrencyItem) countries.get(i)).getCurrencyNamePy().substring(0, 1)));
                } else {
                    scrollToLetterAsciiCodeNumber = Integer.parseInt(toAsciiCodes(((CurrencyItem) countries.get(i)).getCurrencyName().substring(0, 1)));
                    LogUtils.logDebug(TAG, " showThumbPopWin:3" + ((CurrencyItem) countries.get(i)).getCurrencyName().substring(0, 1));
                }
                int currLetterAsciiCodeNumber = Integer.parseInt(toAsciiCodes((String) alphabet.get(position)));
                if (scrollToLetterAsciiCodeNumber >= currLetterAsciiCodeNumber) {
                    LogUtils.logDebug(TAG, " showThumbPopWin: " + i);
                    layoutManager.scrollToPositionWithOffset((position == 1  &&  DeviceUtils.isPadMode()) ? 0 : i, 0);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null name or an empty string for substring, is logged and
            // leaves the scroll position unchanged.
            LogUtils.logError(TAG,"e " + e);
        }
    }


    /**
     * 将字符串转成以逗号分隔的字符编码
     */
    private String toAsciiCodes(String cnStr) {
        // Upper-cases with the default locale and joins each char code with commas, e.g. "ab"
        // becomes "65,66". Callers pass one character, so the result is a single number that
        // Integer.parseInt accepts.
        StringBuffer sb = new StringBuffer();
        char[] cs = cnStr.toUpperCase(Locale.getDefault()).toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (i != cs.length - 1) {
                sb.append((int) cs[i]).append(",");
            } else {
                sb.append((int) cs[i]);
            }
        }
        cnStr = sb.toString();
        LogUtils.logDebug(TAG, "stringToAscii: "+sb);
        return cnStr;
    }

    /**
     * Receivers are removed after super.onDestroy, matching their registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void unregisterReceivers() {
        CalculatorUtils.unregisterReceiverSafely(this, localeReceiver);
        CalculatorUtils.unregisterReceiverSafely(this, screenReceiver);
        localeReceiver = null;
    }
    /**
     * Start and change both flag the scroll as thumb-driven before jumping, so onScrolled does not
     * overwrite the active letter. On start, stopScroll halts any fling that would carry the list
     * past the target letter.
     */
    private void setupThumbListener() {
        if (toastThumb != null) {
            LogUtils.logDebug(TAG, "addAbcThumbsSelectListener: ");
            this.toastThumb.setSlideListener(new ThumbSelector.SlideListener() {
                @Override
                public void onSlideStart(View v, int position) {
                    scrollFromThumb = true;
                    scrollToLetter(v, position);
                    recyclerView.stopScroll();
                    recyclerView.smoothScrollBy(recyclerView.getScrollY(), 0);
                }

                @Override
                public void onSlideChanged(View v, int position) {
                    scrollFromThumb = true;
                    scrollToLetter(v, position);

                }

                @Override
                public void onSlideEnd(View v) {
                }
            });
        }
    }
    /**
     * Slides the search container down from -200 to 0 while fading it in over 350 ms. It is made
     * VISIBLE on animation start, because hideSearch leaves it GONE. The search view switches to
     * search mode only after the slide ends. Meanwhile the list and thumb are hidden from
     * accessibility.
     */
    private void showSearch() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(searchContainer, "translationY", new float[]{-200f, 0f});
        animatorSet.playTogether(ObjectAnimator.ofFloat(searchContainer, "alpha", new float[]{0f, 1f}), animatorY);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                searchVisible = true;
                searchContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchView.switchToSearch();
            }
        });
        animatorSet.start();
        recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        toastThumb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Clears the adapter's highlight text and the view model filter first, so the full list is
     * back before the bar slides up. The container becomes GONE and the search view returns to
     * normal only when the animation ends. onBackPressed relies on that visibility to decide
     * whether Back closes search.
     */
    private void hideSearch() {
        adapter.setSearchText("");
        viewModel.filter("");
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(searchContainer, "translationY",new float[]{0f, -200f});
        animatorSet.playTogether(ObjectAnimator.ofFloat(searchContainer, "alpha", new float[]{1f, 0f}), animatorY);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                searchVisible = false;
                updateAccessibilityState(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchContainer.setVisibility(View.GONE);
                searchView.switchToNormal();
            }
        });
        animatorSet.start();
        recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        toastThumb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Builds "language_country" from the stored preferences, compared case-insensitively by
     * updateThumbVisibility.
     */
    private String getLocaleAbbreviation() {
        String country = SpUtils.getString("local_country", null);
        String language = SpUtils.getString("local_language", null);
        LogUtils.logDebug(TAG,"getAbbreviation : " + language + "_" + country);
        return language + "_" + country;
    }

    /**
     * Ignores items lacking a country code or exchange. Analytics get whether the click position
     * lies inside the header range, 1 to headerLabels.length - 1. Only the first line of the
     * country code, split on newlines, is returned. Every completed path sets result code 1 and
     * finishes.
     */
    private void onCountryItemClick(final CurrencyItem itemBean, final int position) {
        if (itemBean == null || itemBean.getCountryCode() == null || itemBean.getExchange() == null) {
            LogUtils.logInfo(TAG, "onItemClick, itemBean null,return.");
            return;
        }
        String CurrencyCode = itemBean.getCurrencyCode();
        LogUtils.logDebug(TAG, "onItemClick : CurrencyCode ===" + CurrencyCode + " mExchange === " + itemBean.getExchange());
        VcdUtils.reportCurrencyChange(CurrencyCode, headerLabels != null && position > 0 && position < headerLabels.length);
        SpUtils.putString("check_position", CurrencyCode);
        Intent intent = new Intent();
        intent.putExtra("other_currency", itemBean.getCurrencyName());
        intent.putExtra("other_currency_code", CurrencyCode);
        String[] cName = itemBean.getCountryCode().split("\n");
        LogUtils.logDebug(TAG, "onItemClick  getCurrencyCode === isInMultiWindowMode() " + isInMultiWindowMode());
        LogUtils.logDebug(TAG, "onItemClick  getCurrencyCode === REQUEST_CODE() " + SpUtils.getInt("REQUEST_CODE", 1));
        // When the name or code is missing, the result is returned without the multi-window
        // preference writes below.
        if (itemBean.getCurrencyName() == null || CurrencyCode == null || cName[0] == null || itemBean.getExchange() == null) {
            intent.putExtra("other_country_code", cName[0]);
            intent.putExtra("exchange", itemBean.getExchange());
            setResult(1, intent);
            finish();
            return;
        }
        // 多窗口模式下直接保存所选货币
        if (isInMultiWindowMode()) {
            // A stored REQUEST_CODE of 0 means the pick replaces the "other" currency. Any other
            // value, including the default 1 when unset, replaces the "local" one. Preferences are
            // written directly because the caller may not receive the result the usual way in
            // multi-window mode.
            if (SpUtils.getInt("REQUEST_CODE", 1) == 0) {
                SpUtils.putString("other_currency", itemBean.getCurrencyName());
                SpUtils.putString("other_currency_code", CurrencyCode);
                SpUtils.putString("other_country_code", cName[0]);
                SpUtils.putString("other_exchange", itemBean.getExchange());
            } else {
                SpUtils.putString("local_currency", itemBean.getCurrencyName());
                SpUtils.putString("local_currency_code", CurrencyCode);
                SpUtils.putString("local_country_code", cName[0]);
                SpUtils.putString("local_exchange", itemBean.getExchange());
            }
        }
        intent.putExtra("other_country_code", cName[0]);
        intent.putExtra("exchange", itemBean.getExchange());
        setResult(1, intent);
        finish();
    }

    /**
     * Looks up the input method service once and caches it. It uses the search field's window
     * token to close the keyboard; it is called when the user starts dragging the list.
     */
    private void hideSoftKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchView.getSearchEdit().getWindowToken(), 0);
        }
    }

    /**
     * Header labels are read before loading so they are ready when the first list arrives.
     * filterMode toggles the toolbar, and countryList replaces the adapter data.
     */
    private void observeViewModel() {
        headerLabels = getResources().getStringArray(R.array.country_index);
        viewModel.loadData(this);
        viewModel.filterMode.observe(this, this::updateToolbarVisibility);
        viewModel.countryList.observe(this, this::onCountriesChanged);
    }

    private void initKeyguardManager() {
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Wires every view in order: the search container pushed below the status bar, the blank view,
     * the list, the search view, the toolbar, the thumb, the adapter and the scroll listener.
     * countries is still null when the adapter is built; data arrives later through
     * onCountriesChanged.
     */
    private void initViews() {
        searchContainer = findViewById(R.id.search_container);
        // Checked after a short delay, once the window exists, so the list closes itself when
        // CalculatorUtils reports a freeform window.
        searchContainer.postDelayed(this::finishIfRequired, 10);
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) searchContainer.getLayoutParams();
        int statusBarHeight = StatusBarUtils.getDimenPixelSize(CountryList.this, "status_bar_height");
        params.setMargins(0, statusBarHeight, 0, 0);
        searchContainer.setLayoutParams(params);
        searchContainer.requestLayout();
        blankView = findViewById(R.id.blank_view);
        blankView.getBlankTextView().setTextColor(getColor(R.color.time_color));
        blankView.setBackgroundFollowSystemColor(false);
        ((VBlankTextView) blankView.getBlankTextView()).setHasSetCustomGravity(true);
        searchListView = findViewById(R.id.search_view_list);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.country_lists);
        ReflectUtils.setNightMode(recyclerView, 0);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchView = findViewById(R.id.search_view);
        // 设置搜索结果背景的透明度
        searchView.setSearchResultShadowAlpha(104);
        // 设置搜索框背景色
        searchView.setBackgroundColorResId(R.color.card_common_color);
        searchView.setFollowSystemColor(false);
        // A single empty state set matches every view state, so the cursor always uses the app
        // theme color.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{BBKCalculatorApplication.themeColor});
        searchView.setCursorColor(colorStateList, PorterDuff.Mode.SRC);
        searchView.setBlurEnable(false);
        searchView.setSearchHint(this.getString(R.string.search_item_hint));
        searchView.setSearchListener(this);
        searchView.setRightButtonText(getText(R.string.right_button_text));
        searchView.setRightButtonOnClickListener(this::onRightButtonClick);
        searchView.setSearchList(searchListView);
        searchView.setRightButtonTextColor(BBKCalculatorApplication.themeColor);
        searchView.setRightButtonLineColor(BBKCalculatorApplication.themeColor);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.modify_currency_title));
            toolbar.showInCenter(false);
            toolbar.setNavigationIcon(3859);
            toolbar.setNavigationOnClickListener(this::onLeftButtonClick);
            searchMenuItemId = toolbar.addMenuItem(3873);
            toolbar.getMenuItemView(searchMenuItemId).setContentDescription(getString(R.string.content_description_search));
            toolbar.setMenuItemClickListener(menuItemClickListener);
        }
        toastThumb = findViewById(R.id.thumbView);
        toastThumb.setToastDelayedTime(300);
        toastThumb.setAlphabet(alphabet);
        toastThumb.setToastBgColor(getColor(R.color.abc_thumb_bg_color));
        toastThumb.setActivePostion(0);
        toastThumb.setNewAnimation(true);
        // The thumb text size is reduced only for an expanded foldable in landscape; otherwise it
        // keeps its default.
        if (CalculatorUtils.isFoldableExpanded(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toastThumb.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
            }
        }
        setupThumbListener();
        adapter = new CountryAdapter(getApplicationContext(), countries);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onCountryItemClick);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events can arrive before the first data update, so there is nothing to
                // index yet.
                if (countries == null || countries.isEmpty()) {
                    return;
                }
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                String curLetter = "";
                if (toolbar != null) {
                    // While row 0 is first, the title divider appears once that row's top has
                    // scrolled above the list edge. Below row 0 it always shows. The extra
                    // titleDivider view follows the same rule, but only while search is visible.
                    if (firstVisibleItemPosition == 0 && recyclerView.getChildAt(0) != null) {
                        final boolean isContentShowing = recyclerView.getChildAt(0).getTop() < 0;
                        toolbar.setTitleDividerVisibility(isContentShowing);
                        titleDivider.setVisibility((searchVisible && recyclerView.getChildAt(0).getTop() < 0) ? View.VISIBLE : View.GONE);
                    } else {
                        toolbar.setTitleDividerVisibility(firstVisibleItemPosition != 0 );
                        titleDivider.setVisibility((searchVisible && firstVisibleItemPosition != 0) ? View.VISIBLE : View.GONE);
                    }
                }
                if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < countries.size()) {
                    curLetter = ((CurrencyItem) countries.get(firstVisibleItemPosition)).getCurrencyName();
                }
                // Only rows whose currency name equals an alphabet entry move the highlight, and
                // lastScrollIndex records such a row. When the list has moved above that row, the
                // previous letter is highlighted instead. A thumb-driven scroll consumes
                // scrollFromThumb here instead of changing the highlight.
                if (alphabet.contains(curLetter)) {
                    activeLetterIndex = alphabet.indexOf(curLetter);
                    if (!scrollFromThumb) {
                        toastThumb.setActivePostion(activeLetterIndex);
                    } else {
                        scrollFromThumb = false;
                    }
                    lastScrollIndex = firstVisibleItemPosition;
                } else if (firstVisibleItemPosition < lastScrollIndex) {
                    if (!scrollFromThumb) {
                        toastThumb.setActivePostion(activeLetterIndex - 1);
                    } else {
                        scrollFromThumb = false;
                    }
                }
            }
        });
        toolbar.setOnTitleClickListener(this::scrollToTop);
        // Looked up after the scroll listener is added; onScrolled uses it, and it is set before
        // any scroll can happen.
        titleDivider = findViewById(R.id.title_divider);
    }

    /**
     * Hides the toolbar while the view model is in filter mode and rechecks the thumb, which is
     * also hidden then.
     */
    private void updateToolbarVisibility(Boolean Filter) {
        toolbar.setVisibility(Filter ? View.GONE : View.VISIBLE);
        updateThumbVisibility();
    }

    /**
     * The blank view appears only for an empty, non-null list while search is visible, so an empty
     * list with search closed shows no empty state.
     */
    private void onCountriesChanged(ArrayList list) {
        LogUtils.logDebug(TAG, "list is null : " + (list == null));
        countries = list;
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        updateAccessibilityState(list != null && list.isEmpty() && searchVisible);
    }

    /**
     * Reads a static flag in CalculatorUtils; nothing happens unless it is set.
     */
    private void finishIfRequired(){
        if (CalculatorUtils.isFreeformWindow){
           finish();
        }
    }

    private void onRightButtonClick(View view) {
        hideSearch();
    }

    /**
     * Every keystroke refilters and updates the adapter's search text. With empty text the search
     * list view shows and the list and thumb are hidden from accessibility. Once text is typed,
     * the search list view hides and the filtered list becomes accessible.
     */
    @Override
    public void onSearchTextChanged(String searchText) {
        adapter.setSearchText(searchText);
        viewModel.filter(searchText);
        searchListView.setVisibility(TextUtils.isEmpty(searchText) ? View.VISIBLE : View.GONE);
        recyclerView.setImportantForAccessibility(TextUtils.isEmpty(searchText) ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        toastThumb.setImportantForAccessibility(TextUtils.isEmpty(searchText) ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Always reports false; this activity keeps its own search state in searchVisible and the
     * container's visibility.
     */
    @Override
    public boolean isSearchShown() {
        return false;
    }

    @Override
    public void setSearchListVisible(boolean visible) {
    }

    @Override
    public void setSearchEnabled(boolean enabled) {
    }

    /**
     * Back first closes an open search bar, based on whether the container is VISIBLE, and only
     * finishes when search is already hidden.
     */
    @Override
    public void onBackPressed() {
        toolbar.getLeftButton().setClickable(true);
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hideSearch();
            return;
        }
        super.onBackPressed();
    }

}
