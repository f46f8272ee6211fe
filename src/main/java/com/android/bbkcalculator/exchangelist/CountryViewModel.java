package com.android.bbkcalculator.exchangelist;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.currency.CurrencyDatabaseUtils;
import app.currency.CurrencyItem;
import app.util.LogUtils;
import app.util.SpUtils;
import app.util.ThreadPoolManager;

import com.android.bbkcalculator.R;
import com.android.bbkcalculator.helper.CountryProvide;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the rows of the currency picker. The full list is the header block (the first label of
 * R.array.country_index as its title row, then the currencies whose codes follow it) and after it
 * every cached currency, sorted and grouped under letter rows whose currency name is the letter.
 * While a search text is set, the list holds only the matching currencies and filterMode is true.
 */
public class CountryViewModel extends ViewModel {
    private static final String TAG = "BBKCalculator/CountryViewModel";

    public final MutableLiveData<Boolean> filterMode = new MutableLiveData<>();
    public final MutableLiveData<ArrayList> countryList = new MutableLiveData<>();

    /**
     * Every currency from the cache, in list order, without header or letter rows.
     */
    private volatile ArrayList<CurrencyItem> currencies = new ArrayList<>();
    /**
     * This is the header block plus the letter-grouped rows. Each load replaces it whole. It is
     * volatile so the main thread sees the list built by the worker.
     */
    private volatile ArrayList fullList = new ArrayList();
    private String filterText = "";

    public void loadData(Context context) {
        // The application context keeps the background task from holding on to an Activity.
        final Context appContext = context.getApplicationContext();
        // The array is read on the calling thread, before the task starts.
        final String[] headerLabels = appContext.getResources().getStringArray(R.array.country_index);
        ThreadPoolManager.getInstance().execute(() -> {
            ArrayList rows = new CurrencyDatabaseUtils(appContext).queryList(appContext,
                    CountryProvide.contentUri, null, null, null, null);
            ArrayList<CurrencyItem> items = new ArrayList<>();
            if (rows != null) {
                for (Object row : rows) {
                    items.add((CurrencyItem) row);
                }
            }
            // In Chinese, rows sort and group by pinyin; in other languages, by name.
            final boolean pinyin = "ZH".equalsIgnoreCase(SpUtils.getString("local_language", null));
            // sortKey upper-cases the key, so "a" and "A" sort and group together. A missing key
            // sorts as "".
            items.sort((a, b) -> sortKey(a, pinyin).compareTo(sortKey(b, pinyin)));
            ArrayList list = new ArrayList();
            // Header block: the title row, then the listed currencies that the cache holds.
            CurrencyItem title = new CurrencyItem();
            title.setCurrencyName(headerLabels.length > 0 ? headerLabels[0] : "");
            list.add(title);
            for (int i = 1; i < headerLabels.length; i++) {
                CurrencyItem found = null;
                for (CurrencyItem item : items) {
                    // Header codes are matched ignoring case, and the first match wins.
                    if (headerLabels[i].equalsIgnoreCase(item.getCurrencyCode())) {
                        found = item;
                        break;
                    }
                }
                if (found == null) {
                    // Keeps the block as long as the array, so positions below it stay in step
                    // with headerLabels.length; a currency the cache lacks shows as its code.
                    found = new CurrencyItem();
                    found.setCurrencyName(headerLabels[i]);
                    found.setCurrencyCode(headerLabels[i]);
                }
                list.add(found);
            }
            String lastLetter = null;
            for (CurrencyItem item : items) {
                String letter = initialOf(item, pinyin);
                // A letter row is added each time the initial changes. Since items are sorted on
                // the same key, each of "A" to "Z" gets exactly one row.
                if (!letter.equals(lastLetter)) {
                    CurrencyItem letterRow = new CurrencyItem();
                    letterRow.setCurrencyName(letter);
                    letterRow.setCurrencyNamePy(letter);
                    list.add(letterRow);
                    lastLetter = letter;
                }
                list.add(item);
            }
            LogUtils.logDebug(TAG, "loadData: " + items.size() + " currencies");
            // currencies is set before fullList and before postFiltered, so a search running at
            // once sees the new data.
            currencies = items;
            fullList = list;
            postFiltered();
        });
    }

    public void filter(String text) {
        // The text is trimmed, so blank text counts as no search and brings back the full list.
        filterText = text == null ? "" : text.trim();
        // setValue must run on the main thread, so filter() has to be called from there.
        filterMode.setValue(!TextUtils.isEmpty(filterText));
        postFiltered();
    }

    /**
     * This runs on the worker after loading and on the main thread from filter(). postValue works
     * from either thread, and synchronized stops the two from interleaving.
     */
    private synchronized void postFiltered() {
        String text = filterText;
        if (TextUtils.isEmpty(text)) {
            countryList.postValue(fullList);
            return;
        }
        // The match ignores case. For example, "us" finds the code "USD".
        String key = text.toLowerCase(Locale.ROOT);
        ArrayList result = new ArrayList();
        for (CurrencyItem item : currencies) {
            if (contains(item.getCurrencyName(), key) || contains(item.getCurrencyCode(), key)
                    || contains(item.getCurrencyNamePy(), key)) {
                result.add(item);
            }
        }
        countryList.postValue(result);
    }

    private static boolean contains(String value, String key) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }

    private static String sortKey(CurrencyItem item, boolean pinyin) {
        String key = pinyin ? item.getCurrencyNamePy() : item.getCurrencyName();
        return key == null ? "" : key.toUpperCase(Locale.ROOT);
    }

    /**
     * "A" to "Z" from the pinyin (Chinese) or the name (other languages), as CountryList's index
     * bar reads them; any other initial goes under "#".
     */
    private static String initialOf(CurrencyItem item, boolean pinyin) {
        String key = sortKey(item, pinyin);
        if (!key.isEmpty()) {
            char c = key.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
