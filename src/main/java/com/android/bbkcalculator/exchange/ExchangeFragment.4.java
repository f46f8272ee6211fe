package com.android.bbkcalculator.exchange;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.ui.KeyClassifier;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.CalculatorEngine;
import com.android.bbkcalculator.entry.CurrencyEntry;
import com.android.bbkcalculator.entry.ExchangeEntry;
import com.android.bbkcalculator.helper.CountryProvide;
import com.android.bbkcalculator.view.ButtonGroupLayout;

import app.currency.CountryDatabaseHelper;
import app.currency.CurrencyDatabaseUtils;
import app.net.GsonRequest;
import app.net.NetUtils;
import app.net.ResponseListener;
import request.CountryViewModel;
import request.NoConnectionError;
import request.RequestError;
import request.RetryPolicy;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.ExchangeUtils;
import app.util.FfpmReporter;
import app.util.SpUtils;
import app.util.TalkBackUtils;

import analytics.VcdUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import vivo.util.VLog;

public class ExchangeFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, CalculatorEngine.ResultListener, CalculatorEngine.InputListener, InputTextView.AccessibilityEventListener {
    private String localCountryCode;
    private Context context;
    private String otherCurrencyName;
    private com.android.bbkcalculator.exchange.CalculatorLocResult localResultView;
    private com.android.bbkcalculator.exchange.CalculatorOthResult otherResultView;
    private CalculatorEngine localCalculator;
    private CalculatorEngine otherCalculator;
    private String localInput;
    private CurrencyDatabaseUtils currencyDao;
    private boolean inputLocked;
    private TextView othCodeLabel;
    private String localResultBuffer;
    private ExchangeState localState;
    private ExchangeState otherState;
    private String otherCountryCode;
    private ButtonGroupLayout buttonGroup;
    private String localCurrencyCode;
    private String otherCurrencyCode;
    private String localCurrencyName;
    private RelativeLayout bottomPanel;
    private String otherExchange = "";
    private String localExchange = "";

    private String version = "";
    private ExchangeReceiver localeReceiver = null;
    private TextView hintText;
    private ExchangeUtils exchangeCache = new ExchangeUtils();
    private android.database.sqlite.SQLiteDatabase database;
    private boolean hasPendingIntent = false;
    private boolean forceUp = false;
    private boolean isResultAnimating = false;
    private int animationDuration = 0;
    private float inputResultOffsetX = 0.0F;
    private float otherFontSizeScale = 0.0F;
    private boolean isLocalMoved = false;
    private boolean isOtherMoved = false;
    private TextView localUnitView;
    private boolean insertedOther = false;
    private static final Intent networkSettingsIntent = new Intent("com.vivo.settings.panel.action.NETWORK").setPackage("com.android.settings");
    private boolean forceEvaluate = false;
    private String[] currencyArgs;


    /**
     * Registered for locale changes. It reloads the currency list so names match the new language,
     * keeping the current local input and an empty other input.
     */
    private class ExchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d("BBKCalculator/ExchangeFragment", "onReceive: ");
            requestCurrencyList(getLocalInputText2(), "");
            isReceiverRegistered = true;
        }
    }


    /**
     * Handles edits to an input field. Empty text clears both sides, pending input resets only the
     * other calculator, and any other text may trigger an immediate evaluation.
     */
    private void onInputTextChanged(InputTextView inputTextView) {
        redisplayOthFormula(inputTextView);
        setExState(ExchangeState.INPUT);
        // Grouping commas are removed before the digit check, so "1,000" counts as plain digits.
        String plainText = inputTextView.getTextString().replace(",", "");
        if (CalculatorUtils.isDigits(plainText)) {
            otherResultView.onDigitsInput();
        } else {
            isLocalMoved = true;
        }

        if (inputTextView.getTextString().isEmpty()) {
            clearAllInputs();
        } else if (hasPendingInput()) {
            otherCalculator.clearEntries();
        } else {
            evaluateInstantIfNecessaryEx();
        }

    }

    private void markUsedExchange() {
        SpUtils.putBoolean("IsUsedExchange", true);
    }

    /**
     * Used when a refresh fails but cached data exists (version is set). It restores the saved
     * input and labels, so the user still sees the last known result.
     */
    private void showLoadFailure() {
        loadInput();
        initExView2();
        updateCurrencyLabels();

        if (bottomPanel != null) {
            setResultVisible(true);
        }

        onLayoutChanged();
    }

    /**
     * While the keyguard is locked, the display is reset only after a successful dismissal. A
     * cancelled dismissal or an error leaves the state unchanged.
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
     * The null check makes registration happen once per fragment instance, so repeated calls never
     * add a second receiver.
     */
    private void registerLocaleReceiver() {
        if (this.localeReceiver == null) {
            this.localeReceiver = new ExchangeReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            CalculatorUtils.registerReceiverCompat(this.context, this.localeReceiver, filter, true);
        }
    }

    /**
     * The panel is always made visible. The flag only chooses the animation direction passed to
     * setUpAnimation.
     */
    private void setResultVisible(boolean flag) {
        bottomPanel.setVisibility(0);
        setUpAnimation(flag);
    }

    private void dispatchButtonCode(int code) {
        switch (code) {
            case 2131296513:
                VcdUtils.writeButtonData(67);
                break;
            case 2131296516:
                VcdUtils.writeButtonData(25);
                if (TalkBackUtils.isTalkBackEnabled()) {
                    TalkBackUtils.talkBackFlag6 = true;
                }
                break;
            case 2131296527:
                VcdUtils.writeButtonData(21);
                break;
            case 2131296528:
                VcdUtils.writeButtonData(19);
                break;
            case 2131296529:
                VcdUtils.writeButtonData(20);
                break;
            case 2131296530:
                VcdUtils.writeButtonData(18);
                break;
            default:
                break;
        }

    }

    /**
     * Prefers the vendor network panel when it is available. Otherwise it falls back to the
     * platform settings action, and 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed because
     * it starts from the context, not from the fragment.
     */
    private void openNetworkSettings() {
        if (this.isPanelActionAvailable()) {
            this.startActivity(networkSettingsIntent);
        } else {
            Intent intent = new Intent(DeviceUtils.isPadMode() ? "android.settings.panel.action.INTERNET_CONNECTIVITY" : "android.settings.NETWORK_SETTINGS");
            intent.setFlags(268435456);
            this.context.startActivity(intent);
        }

    }

    private void requestCurrencyList(String localInput, String otherInput) {
        final String mCountryCode = ExchangeUtils.getCountryCode();
        animationDuration = 0;
        // Country codes are filled in only when either side is still unset, so a user's saved
        // selection is not overwritten on a refresh.
        if (TextUtils.isEmpty(localCountryCode) || TextUtils.isEmpty(otherCountryCode)) {
            this.applyCountryCode(mCountryCode);
        }
        // 设备没有网络连接时
        if (!ExchangeUtils.isNetworkAvailable(context)) {
            // An empty version means no currency data has ever been saved. The code then shows a
            // blank view with a reason code (1 = offline, 2 = no connection, 3 = other failure)
            // instead of cached results.
            if (TextUtils.isEmpty(version)) {
                showBlankView(1);
            } else {
                setStatusText(getResources().getString(2131755304));
                loadInput();
                initExView2();
                updateCurrencyLabels();
                setResultVisible(true);
                onLayoutChanged();
            }
            updateRefreshPadding(-1);
            stopRefreshing();
            endRefresh();
            return;
        }

        VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency: KEY_IS_FIRST == " + SpUtils.getBooleanWithDefault("is_first", true));
        final String currencyUrl = NetUtils.getInstance().getCurrencyUrl();
        String currencyPostBody = NetUtils.getInstance().getCurrencyPostBody(localInput, otherInput);
        // Any earlier list request still in flight is cancelled by tag, so only the newest
        // response updates the UI and the database.
        BBKCalculatorApplication.getInstance().getDataManager().cancelByTag("tag_load_currencylist");
        CountryViewModel request = new GsonRequest(1, currencyUrl, currencyPostBody, CurrencyEntry.class, new ResponseListener<CurrencyEntry>() {
            @Override
            public void onResponse(CurrencyEntry currencyEntry) {
                // Responses can arrive after the fragment is detached. Returning early avoids
                // getResources and context use on a fragment that is no longer attached.
                if (!isAdded()) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse, fragment is not added, return.");
                    return;
                }
                currencyDao = new CurrencyDatabaseUtils(context);
                VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency,onSuccessResponse. currencyEntry == " + currencyEntry);
                if (currencyEntry != null && currencyEntry.getRetcode() == 0 && currencyEntry.getData() != null && !currencyEntry.getData().isEmpty()) {
                    List<CurrencyEntry.DataBean> dataBeans = currencyEntry.getData();
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse: " + currencyEntry.getVer());
                    SpUtils.putString("ver", currencyEntry.getVer());
                    // Defaults to true, so on the first successful load the country tables are
                    // rebuilt before any rows are written. The flag is cleared only after a rate
                    // request also succeeds.
                    if (SpUtils.getBooleanWithDefault("is_first", true)) {
                        CountryDatabaseHelper.getInstance(context).onUpgrade(database, 1, 1);
                    }
                    getDatabase();
                    // All currency rows are written in one transaction. An exception skips
                    // setTransactionSuccessful, so the whole batch rolls back rather than leaving
                    // a partial list.
                    database.beginTransaction();
                    try {
                        for (int i = 0; i < dataBeans.size(); i++) {
                            matchCurrencies(dataBeans.get(i).getCy(), dataBeans.get(i).getCurr(), dataBeans.get(i).getName());
                            ContentValues values = currencyDao.buildCurrencyValues(dataBeans.get(i).getCurr(), dataBeans.get(i).getCy(), dataBeans.get(i).getName(), exchangeCache.getPinyin(dataBeans.get(i).getName()));
                            currencyArgs = new String[]{dataBeans.get(i).getCurr()};
                            // Insert the currency when no existing row was updated
                            if (!currencyDao.updateRecord(context, values, "curr=?", currencyArgs)) {
                                currencyDao.insertRecord(context, CountryProvide.CONTENT_URI, values);
                            }

                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        VLog.e("BBKCalculator/ExchangeFragment", "requestCurrency  e == " + e);
                    } finally {
                        // endTransaction commits or rolls back. The database is then closed, so
                        // later steps have to reopen it through getDatabase.
                        database.endTransaction();
                        if (database.isOpen()) {
                            closeDatabase();
                        }
                    }
                    // These steps run even when the batch above rolled back, so the selection and
                    // the rate request go ahead from whatever the table held before.
                    updateFromIntent(true);
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse:  Name ==" + localCurrencyName + otherCurrencyName);
                    if (!TextUtils.isEmpty(localCurrencyName) && !TextUtils.isEmpty(otherCurrencyName)) {
                        exchangeCache.saveCurrencyName(context, otherCurrencyName, localCurrencyName);
                    }
                    detectLocaleCountry();
                    ensureCurrencies();
                    // Chained after the currency list so that rates are requested for codes the
                    // list step has already settled.
                    requestExchangeRate(localCurrencyCode, otherCurrencyCode);
                } else {
                    VLog.d("BBKCalculator/ExchangeFragment", "requestCurrency onSuccessResponse: update_fail mVer" + version);
                    if (TextUtils.isEmpty(version)) {
                        showBlankView(3);
                    } else {
                        showLoadFailure();
                        if (getActivity() != null) {
                            setStatusText(getResources().getString(2131755062));
                        }
                    }
                    stopRefreshing();
                    endRefresh();
                    FfpmReporter.getInstance().reportCurrencyRequestException("10091_1_1", currencyUrl, "", (currencyEntry != null) ? String.valueOf(currencyEntry.getRetcode()) : "");
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                if (!isAdded()) {
                    VLog.d("BBKCalculator/ExchangeFragment", "onErrorResponse, fragment is not added, return.");
                    return;
                }
                if (error != null) {
                    VLog.d("BBKCalculator/ExchangeFragment", " requestCurrency  NoConnectionErrorvv:" + error.toString());
                    if (error instanceof NoConnectionError) {
                        if (TextUtils.isEmpty(version)) {
                            showBlankView(2);
                        } else {
                            showLoadFailure();
                            if (getActivity() != null) {
                                setStatusText(getResources().getString(2131755298));
                            }
                        }
                    } else if (TextUtils.isEmpty(version)) {
                        showBlankView(3);
                    } else {
                        showLoadFailure();
                        if (getActivity() != null) {
                            setStatusText(getResources().getString(2131755062));
                        }
                    }
                }
                stopRefreshing();
                endRefresh();
                // Called even when error is null, in which case the null check above skips the UI
                // branches but this line still runs.
                String errorMsg = error.getMessage();
                // Reporting skips empty messages and messages in the known network-exception set,
                // so routine connectivity failures are not reported.
                if (!TextUtils.isEmpty(errorMsg) && !FfpmReporter.NETWORK_EXCEPTIONS.contains(errorMsg)) {
                    FfpmReporter.getInstance().reportCurrencyRequestException("10091_1_2", currencyUrl, error.getMessage(), "");
                }
            }
        });
        // A 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the second attempt
        // also waits 20000 ms.
        request.setRetryPolicy(new RetryPolicy(20000, 1, 1.0F));
        // Caching is disabled so every refresh reaches the server. Stale rates would otherwise be
        // served from cache.
        request.setShouldCache(false);
        request.setTag("tag_load_currencylist");
        BBKCalculatorApplication.getInstance().getDataManager().enqueue(request);
    }

    /**
     * Any key other than a number or operator resets the local calculator. Number and operator
     * keys re-evaluate the current local input.
     */
    private void applyInputFunction(int inputType, boolean flag) {
        if (!KeyClassifier.isNumberKey(inputType) && !KeyClassifier.isOperatorKey(inputType)) {
            localCalculator.resetInput();
        } else {
            CalculatorUtils.flagUnused = true;
            localCalculator.reevaluateWith(localCalculator.getCurrentInput());
        }
        setLocalState(ExchangeState.INPUT);
    }

    /**
     * Returns true when the locale is incomplete or differs, ignoring case, from the saved
     * language or country. A missing saved value also counts as a change.
     */
    private boolean isLocalUpdateNeeded() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(language) || TextUtils.isEmpty(country) || !language.equalsIgnoreCase(SpUtils.getString2("local_language", (String) null)) || !country.equalsIgnoreCase(SpUtils.getString2("local_country", (String) null));
    }

    /**
     * Does nothing when either currency code is empty. Without a network it only reports offline
     * and shows cached input if a version exists.
     */
    private void requestExchangeRate(String localCode, String otherCode) {
        VLog.d("BBKCalculator/ExchangeFragment", " requestExchange," + localCode + ":" + otherCode + version);
        if (!TextUtils.isEmpty(localCode) && !TextUtils.isEmpty(otherCode)) {
            if (!ExchangeUtils.isNetworkAvailable(this.context)) {
                if (!TextUtils.isEmpty(this.version)) {
                    this.setStatusText(this.getResources().getString(2131755304));
                    this.loadInput();
                    this.initExView2();
                    this.onLayoutChanged();
                }
                this.stopRefreshing();
                this.endRefresh();
            } else {
                final String exchangeUrl = NetUtils.getInstance().getExchangeUrl();
                String pinyinUrl = NetUtils.getInstance().getExchangePostBody(localCode, otherCode);
                // The same cancel-by-tag rule as the list request applies, so only the latest rate
                // request is kept.
                BBKCalculatorApplication.getInstance().getDataManager().cancelByTag("tag_load_exchange");
                CountryViewModel countContentURL = new GsonRequest(1, exchangeUrl, pinyinUrl, ExchangeEntry.class, new ResponseListener<ExchangeEntry>() {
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
                            try {
                                // The rate payload is read through its string form as a JSON
                                // object of currency code to rate. A parse failure is caught below
                                // and leaves the transaction unmarked, so every rate update in
                                // this batch rolls back.
                                JSONObject rates = new JSONObject(String.valueOf(entry.getData().getRate()));
                                Iterator<String> iterator = rates.keys();
                                database.beginTransaction();
                                // Every returned rate updates its row keyed by currency code. No
                                // insert is done here, so a code with no existing row from the
                                // currency-list step is skipped without notice.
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
                                database.setTransactionSuccessful();
                            } catch (Exception e) {
                                VLog.e("BBKCalculator/ExchangeFragment", "requestExchange,Exception " + e);
                            } finally {
                                database.endTransaction();
                                closeDatabase();
                            }
                            ensureCurrencySelected();
                            // Runs after the transaction loop, so it uses whichever rates matched
                            // the two selected codes. If a code was missing from the response, the
                            // previous value of that field is used, which starts out as "".
                            exchangeRate = computeExchange(otherExchange, localExchange);
                            // Defaults to false, so until an input type has been saved the view is
                            // reset to the "1 = rate" default pair. Otherwise the new rate is
                            // inserted into whichever side is active, but only when neither side
                            // is in an error state.
                            VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: mExchange  == " + exchangeRate);
                            if (!SpUtils.getBooleanWithDefault("input_type", false)) {
                                VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: setDefaultType  == ");
                                localResultBuffer = "1";
                                localInput = exchangeRate;
                                clearFocusAll();
                                setDefaultTextColors();
                                exchangeCache.saveInputType(context, Boolean.FALSE);
                                exchangeCache.saveDefaultInput(context, "1", "" + exchangeRate);
                                initExView2();
                            } else if (localState != ExchangeState.ERROR && otherState != ExchangeState.ERROR) {
                                // When the local side has focus, the rate is inserted into the
                                // other result. Otherwise the other side drives and the local
                                // result is re-evaluated.
                                if (SpUtils.getBooleanWithDefault("input_type", false) && isLocalInputActive()) {
                                    otherResultView.prepareForInsert();
                                    insertedOther = true;
                                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: insertLocToExchange  == ");
                                    insertExchange(exchangeRate);
                                } else {
                                    localResultView.prepareForInsert();
                                    forceEvaluate = true;
                                    VLog.d("BBKCalculator/ExchangeFragment", "onSuccessResponse: insertOthToExchange  == ");
                                    insertOthToExchange(exchangeRate);
                                }
                            }
                            exchangeCache.saveResource(context, entry.getData().getCfrom(), entry.getData().getCfromEn());
                            long timeMillis = System.currentTimeMillis();
                            showResultHint(timeMillis);
                            exchangeCache.saveExchange(context, "" + exchangeRate, localExchange, otherExchange);
                            // UI updates that touch the panel are skipped when the bottom panel
                            // was never inflated, but the rate has already been saved above.
                            if (bottomPanel != null) {
                                updateCurrencyLabels();
                                if (!TextUtils.isEmpty(version) && hintText != null) {
                                    hintText.setVisibility(0);
                                    refreshUpdateDate();
                                }
                                setErrorGone();
                                setResultVisible(false);
                                localUnitView.setVisibility(8);
                                // Clears the first-run flag only after a full successful rate
                                // load, so a failed first attempt rebuilds the tables again next
                                // time.
                                if (SpUtils.getBooleanWithDefault("is_first", true)) {
                                    onFirstLoadCompleted();
                                    SpUtils.putBoolean("is_first", false);
                                }
                                VLog.d("BBKCalculator/ExchangeFragment", "requestExchange: KEY_IS_FIRST = " + SpUtils.getBooleanWithDefault("is_first", true));
                            }
                            onLayoutChanged();
                        } else
                        {
                            VLog.d("BBKCalculator/ExchangeFragment",  "onSuccessResponse: update_fail");
                            if (!TextUtils.isEmpty(version)) {
                                if (getActivity() != null) {
                                    setStatusText(getResources().getString(2131755062));
                                }
                                showLoadFailure();
                            }
                            FfpmReporter.getInstance().reportExchangeRequestException("10091_2_1", exchangeUrl, localCode, otherCode, "", entry != null ? String.valueOf(entry.getRetcode()) : "");
                        }
                        stopRefreshing();
                        endRefresh();
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        VLog.d("BBKCalculator/ExchangeFragment", "onErrorResponse " + error);
                        if (error instanceof NoConnectionError) {
                            if (TextUtils.isEmpty(version)) {
                                showBlankView(2);
                            } else {
                                if (getActivity() != null) {
                                    setStatusText(getResources().getString(2131755298));
                                }
                                showLoadFailure();
                            }
                        } else if (TextUtils.isEmpty(version)) {
                            showBlankView(3);
                        } else {
                            if (getActivity() != null) {
                                setStatusText(getResources().getString(2131755062));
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
                countContentURL.setRetryPolicy(new RetryPolicy(20000, 1, 1.0F));
                countContentURL.setShouldCache(false);
                countContentURL.setTag("tag_load_exchange");
                BBKCalculatorApplication.getInstance().getDataManager().enqueue(countContentURL);
            }
        }
    }


    /**
     * Mirrors applyInputFunction for the other side, but non-number, non-operator keys trigger an
     * asynchronous re-evaluation instead of a reset.
     */
    private void switchToInputExchange(int code, boolean flag) {
        if (!KeyClassifier.isNumberKey(code) && !KeyClassifier.isOperatorKey(code)) {
            VLog.d("BBKCalculator/ExchangeFragment", "switchToInputEx: AsyncExchangeReevaluator ");
            otherCalculator.reevaluateAsync();
        } else {
            CalculatorUtils.flagUnused = true;
            otherCalculator.reevaluateExchangeWith(otherCalculator.getCurrentInput());
        }
        setExState(ExchangeState.INPUT);
    }

    private enum ExchangeState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR,
        MEMORY;
    }
    /**
     * Static, so the last computed rate is shared by every instance of the fragment and survives a
     * fragment being recreated.
     */
    public static String exchangeRate = "";
}
