/*
 * Builds the currency-name and exchange-rate endpoints with their encrypted POST bodies, and
 * decrypts the server replies. Each request pairs a URL from getDomainName with a body whose
 * key=value parameters are AES-encrypted by the application's key cipher and Base64-encoded into a
 * jvq_param field. Replies take the reverse path, through URL decoding and the same cipher's
 * decryptResponse. A lazily created singleton holds no state of its own, and a static helper
 * classifies the active network connection.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.android.bbkcalculator.BBKCalculatorApplication;

import java.net.URLDecoder;

import config.ConfigHelper;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;
import app.util.ReflectUtils;

import vivo.util.VLog;

public final class NetUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NetUtils instance = null;

    public enum NetworkType {
        NULL,
        WIFI,
        MOBILE,
        BLUETOOTH,
        MORE
    }

    private NetUtils() {
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkType networkType = NetworkType.NULL;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return NetworkType.NULL;
        }
        // A network that is present but not CONNECTED counts as NULL. Types 1, 0 and 7 are
        // ConnectivityManager's Wi-Fi, mobile and Bluetooth constants, and any other connected
        // type is MORE.
        return activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED ? NetworkType.NULL : activeNetworkInfo.getType() == 1 ? NetworkType.WIFI : activeNetworkInfo.getType() == 0 ? NetworkType.MOBILE : activeNetworkInfo.getType() == 7 ? NetworkType.BLUETOOTH : NetworkType.MORE;
    }

    // A host set through the system property overrides the server url from the manifest meta-data
    private String getDomainName() {
        String hostFromConfig = getHostFromConfig();
        // Pad mode ignores both sources and reads calculator_key from ConfigHelper, falling back
        // to an empty string.
        if (DeviceUtils.isPadMode()) {
            hostFromConfig = ConfigHelper.getInstance().getString("calculator_key", "");
            VLog.e("Calculator/NetUtils", "vos domainName " + hostFromConfig);
        } else if (!TextUtils.isEmpty(hostFromConfig)) {
            VLog.v("Calculator/NetUtils", "getDomainName NetUtils is for test");
        } else {
            hostFromConfig = CalculatorUtils.getMetaDataString(null, "calculatorServerUrl");
        }
        return hostFromConfig;
    }

    public static NetUtils getInstance() {
        NetUtils netUtils = instance;
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two racing threads from each building one.
        if (netUtils == null) {
            synchronized (NetUtils.class) {
                netUtils = instance;
                if (netUtils == null) {
                    netUtils = new NetUtils();
                    instance = netUtils;
                }
            }
        }
        return netUtils;
    }

    public static String getHostFromConfig() {
        return ReflectUtils.getSystemProperty("com.android.bbkcalculator.host", "");
    }

    public String decodeResponse(String response) {
        String decoded;
        try {
            // URL-decodes the reply before decrypting it; any failure in either step is logged and
            // turned into an empty result instead of an exception.
            decoded = BBKCalculatorApplication.getInstance().getKeyCipher().decryptResponse(URLDecoder.decode(response, "UTF-8"));
        } catch (Exception e) {
            VLog.e("Calculator/NetUtils", "decode, exception:" + e.getMessage());
            decoded = "";
        }
        return decoded;
    }

    public String getCurrencyPostBody(String lang, String version) {
        String params = "lang=" + lang + "&ver=" + version;
        String postBody;
        try {
            // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, so the encrypted "lang=…&ver=…" bytes
            // become one URL-safe line; any failure yields an empty body.
            postBody = "jvq_param=" + Base64.encodeToString(BBKCalculatorApplication.getInstance().getKeyCipher().aesEncrypt(params.getBytes("UTF-8")), 10);
        } catch (Exception e) {
            VLog.e("Calculator/NetUtils", "getCurrencyPostBody e" + e);
            postBody = "";
        }
        return postBody;
    }

    public String getCurrencyUrl() {
        // Appends the fixed path, including its trailing ?, to whatever getDomainName returns; the
        // host is looked up again on every call.
        String url = getDomainName() + "/cacl/exchange/getName.do?";
        VLog.d("Calculator/NetUtils", "currencyUrl:" + url);
        return url;
    }

    public String getExchangeUrl() {
        String url = getDomainName() + "/cacl/exchange/getRates.do?";
        VLog.d("Calculator/NetUtils", "exchangeUrl:" + url);
        return url;
    }

    public String getExchangePostBody(String fromCurrency, String toCurrency) {
        byte[] encrypted;
        // For example, "USD" and "EUR" give "curr1=USD&curr2=EUR" before encryption.
        String params = "curr1=" + fromCurrency + "&curr2=" + toCurrency;
        String postBody = "";
        try {
            encrypted = BBKCalculatorApplication.getInstance().getKeyCipher().aesEncrypt(params.getBytes("UTF-8"));
        } catch (Exception e) {
            encrypted = null;
            VLog.e("Calculator/NetUtils", "getExchangePostBody e" + e);
        }
        // Only an encryption failure leaves encrypted null, and in that case the returned body
        // stays empty.
        if (encrypted != null) {
            postBody = "jvq_param=" + Base64.encodeToString(encrypted, 10);
        }
        return postBody;
    }
}
