/*
 * Reads and writes currency rows, either directly through the shared database helper or through a
 * content provider reached by URI. Two builders pack currency details or an exchange rate into
 * ContentValues keyed by the table's column names, which insertRecord and updateRecord hand to the
 * content resolver. queryItem reads the first matching row straight from the database, while
 * queryList reads every row through the resolver and drops entries lacking a name, code or usable
 * rate.
 */
package app.currency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.helper.CountryProvide;

import java.util.ArrayList;

import vivo.util.VLog;

public class CurrencyDatabaseUtils {
    private static final String TAG = "BBKCalculator/DataBaseUtils";

    private CountryDatabaseHelper dbHelper;
    /**
     * Replaced by a new list on every queryList call, so a list returned earlier is not changed by
     * later queries.
     */
    private ArrayList itemList;

    public CurrencyDatabaseUtils(Context mContext) {
        // The helper comes from the application instance rather than the passed context, so it
        // lives as long as the process; queryItem needs this constructor, since the no-argument
        // one leaves the helper unset.
        this.dbHelper = CountryDatabaseHelper.getInstance(BBKCalculatorApplication.getInstance());
    }

    public CurrencyDatabaseUtils() {
        VLog.d(TAG, "DataBaseUtils: ");
    }

    public ContentValues buildCurrencyValues(String currencyCode, String countryCode, String currencyName, String currencyNamePY) {
        ContentValues values = new ContentValues();
        values.put("curr", currencyCode);
        values.put("code", countryCode);
        values.put("currency_name", currencyName);
        values.put("currency_name_py", currencyNamePY);
        return values;
    }

    /**
     * Only the currency code and rate are set, so an update with these values leaves the name
     * columns untouched.
     */
    public ContentValues buildExchangeValues(String currencyCode, String exchange) {
        ContentValues values = new ContentValues();
        values.put("curr", currencyCode);
        values.put("exchange", exchange);
        return values;
    }

    public void insertRecord(Context context, Uri uri, ContentValues values) {
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Synchronized on this object, so concurrent queries through the same instance run one at a
     * time.
     */
    public synchronized CurrencyItem queryItem(String[] projection, String selection, String[] selectionArgs, String sortOrders) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        CurrencyItem itemBean = null;
        Cursor ret = db.query("CurrencyBase", projection, selection, selectionArgs, null, null, sortOrders);
        if (ret != null && !ret.isClosed()) {
            int retNum = ret.getCount();
            // With one or more matches only the first row is read, in the order set by sortOrders;
            // with none the method returns null.
            if (retNum > 0) {
                ret.moveToNext();
                itemBean = new CurrencyItem();

                // 获取每一列的值
                int currency = ret.getColumnIndex("curr");
                // getColumnIndex gives -1 for a column left out of the projection, so that field
                // stays null in the item.
                if (currency != -1) {
                    itemBean.setCurrencyCode(ret.getString(currency));
                }
                int countryCode = ret.getColumnIndex("code");
                if (countryCode != -1) {
                    itemBean.setCountryCode(ret.getString(countryCode));
                }

                int currencyName = ret.getColumnIndex("currency_name");
                if (currencyName != -1) {
                    itemBean.setCurrencyName(ret.getString(currencyName));
                }

                int exchange = ret.getColumnIndex("exchange");
                if (exchange != -1) {
                    itemBean.setExchange(ret.getString(exchange));
                }

                int currencyNamePy = ret.getColumnIndex("currency_name_py");
                if (currencyNamePy != -1) {
                    itemBean.setCurrencyNamePy(ret.getString(currencyNamePy));
                }

            }
        }
        // The cursor is closed even when it had no rows; a failure while closing is only logged.
        if (ret != null) {
            try {
                ret.close();
            } catch (Exception operatorException) {
                VLog.d(TAG, "queryData e " + operatorException);
            }
        }

        // 输出查询结果
        VLog.d(TAG, "mDataUtils.queryData itemBean : " + itemBean);
        return itemBean;
    }

    public synchronized ArrayList queryList(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        itemList = new ArrayList();

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        // A null cursor from the resolver returns null, while a query with no rows returns an
        // empty list, so callers must handle both.
        if (cursor == null) {
            return null;
        }

        if (!cursor.isClosed()) {
            while (cursor.moveToNext()) {
                CurrencyItem itemBean = new CurrencyItem();

                int currency = cursor.getColumnIndex("curr");
                if (currency != -1) {
                    itemBean.setCurrencyCode(cursor.getString(currency));
                }

                int countryCode = cursor.getColumnIndex("code");
                if (countryCode != -1) {
                    itemBean.setCountryCode(cursor.getString(countryCode));
                }

                int currencyName = cursor.getColumnIndex("currency_name");
                if (currencyName != -1) {
                    itemBean.setCurrencyName(cursor.getString(currencyName));
                }

                int exchange = cursor.getColumnIndex("exchange");
                if (exchange != -1) {
                    itemBean.setExchange(cursor.getString(exchange));
                }

                int currencyNamePy = cursor.getColumnIndex("currency_name_py");
                if (currencyNamePy != -1) {
                    itemBean.setCurrencyNamePy(cursor.getString(currencyNamePy));
                }

                String coutry = itemBean.getCurrencyName();
                String currencyCode = itemBean.getCurrencyCode();
                String countryCodeS = itemBean.getCurrencyCode();
                String exchangeS = itemBean.getExchange();
                // A row is kept only when its currency name and currency code are non-empty and
                // its exchange text is non-empty and not "0" or "0.0"; for example a rate of
                // "0.00" passes, since the match is by exact text.
                if (!TextUtils.isEmpty(coutry) && !TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(countryCodeS) && !"0".equalsIgnoreCase(exchangeS) && !"0.0".equalsIgnoreCase(exchangeS) && !TextUtils.isEmpty(exchangeS)) {
                    this.itemList.add(itemBean);
                }

            }

            try {
                cursor.close();
            } catch (Exception operatorException) {
                VLog.d(TAG, "queryData e " + operatorException);
            }
        }
        return itemList;
    }

    public boolean updateRecord(Context context, ContentValues updateValues, String selection, String[] selectionArgs) {
        boolean isUpdate = false;
        // Always goes to CountryProvide.contentUri; returns true when the resolver reports at
        // least one changed row, false for zero.
        int retNum = context.getContentResolver().update(CountryProvide.contentUri, updateValues, selection, selectionArgs);
        if (retNum > 0) {
            isUpdate = true;
        }
        return isUpdate;
    }

}
