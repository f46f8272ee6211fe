/*
 * Carries one currency row in memory: country and currency codes, currency name and its PY form,
 * and the exchange rate, all as strings, plus a checked flag that has no column in the table.
 */
package app.currency;

public class CurrencyItem {
    private String mCountryCode;
    private String mCurrencyName;
    /**
     * Kept as text exactly as stored; CurrencyDatabaseUtils compares it with "0" and "0.0" as
     * strings to skip zero rates.
     */
    private String mExchange;
    private String mCurrencyCode;
    private String mCurrencyNamePY;
    private boolean mChecked;

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getCurrencyName() {
        return mCurrencyName;
    }

    public String getCurrencyNamePy() {
        return mCurrencyNamePY;
    }

    public String getExchange() {
        return mExchange;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    public void setCurrencyName(String currencyName) {
        this.mCurrencyName = currencyName;
    }

    public void setCurrencyNamePy(String currencyNamePy) {
        this.mCurrencyNamePY = currencyNamePy;
    }

    public void setExchange(String exchange) {
        this.mExchange = exchange;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    /**
     * Used when query results are logged; it prints the five string fields but not the checked
     * flag's value.
     */
    public String toString() {
        return "ItemBean{" +
                "mImageUrl='" +
                ", mCountryCode='" + this.mCountryCode + '\'' +
                ", mCurrencyName='" + this.mCurrencyName + '\'' +
                ", mExchange='" + this.mExchange + '\'' +
                ", mCurrencyCode='" + this.mCurrencyCode + '\'' +
                ", mCurrencyNamePY='" + this.mCurrencyNamePY + '\'' +
                ", mCurrencyNameEn=''" +
                ", mChecked='" +
                '}';
    }
}
