/*
 * Fetches a remote configuration at most once per day value and keeps the IP list that comes back.
 * requestConfigCenter compares the day value of the stored last-request time with today's, and
 * queues getConfigFromNginx on the shared pool when they differ. The fetch posts app and device
 * fields as a form body, reads the first element of the response's data array, and passes its
 * iplist to saveHttpDnsIpList, which writes it to preferences. Failures at any step are logged and
 * swallowed.
 */
package com.vivo.upgradelibrary.utils;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.common.modulebridge.AppInfo;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.network.HttpUtils;
import com.vivo.upgradelibrary.common.sharedpreference.PreferenceHolder;
import com.vivo.upgradelibrary.common.sharedpreference.UpgradePreferences;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.PatternUtils;
import com.vivo.upgradelibrary.normal.util.HttpDnsCache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCenterTask {
    public void requestConfigCenter() {
        SharedPreferences prefs = PreferenceHolder.instance.preferences;
        // With no preferences, or nothing stored yet, the last request time is 0.
        long lastRequestMills = prefs != null ? prefs.getLong("vivo_upgrade_request_config_time", 0L) : 0L;
        long lastRequestDay = TimeTextUtils.getTimeByDay(lastRequestMills);
        long currentDay = TimeTextUtils.getTimeByDay(System.currentTimeMillis());
        if(lastRequestDay != currentDay) {
            ThreadPool.getExecutor().execute(new ConfigCenterTaskRunnable(this));
            UpgradeLog.debug("ConfigCenterTask", "getConfigFromNginx:  " + System.currentTimeMillis());
            // The time is stored as soon as the task is queued, not after it succeeds, so a failed
            // or discarded fetch is not repeated until the day value changes.
            PreferenceHolder.instance.putLong("vivo_upgrade_request_config_time", System.currentTimeMillis());
        } else {
            UpgradeLog.debug("ConfigCenterTask", "requestConfigCenter:  lastRequestDay == currentDay ");
        }
    }

    /**
     * The endpoint host is kept Base64-encoded and is decoded once, when the class loads.
     */
    private static final String configUrl = "https://" + new String(Base64.decode("dXBncmFkZS1jZmcudml2by5jb20uY24=", Base64.DEFAULT)) + "/v1/get.do";

    static void getConfigFromNginx(ConfigCenterTask task) {
        UpgradeLog.debug("ConfigCenterTask", "getConfigFromNginx");
        try {
            // Needs ModuleBridge.appInfo to be set; a null value throws inside the try and is only
            // logged.
            AppInfo backRequestInfo = ModuleBridge.appInfo;
            String packageName = backRequestInfo.getPackageName();
            String versionCode = String.valueOf(backRequestInfo.getVersionCode());
            HashMap<String, String> params = new HashMap<>();
            params.put("code", "ZSJ0001");
            params.put("strAppPackage", packageName);
            params.put("pkgVerCode", versionCode);
            params.put("model", DeviceUtils.getModel());
            params.put("av",  Integer.toString(Build.VERSION.SDK_INT));
            // A null or empty result, which postParams returns for a non-200 status or an error,
            // skips parsing.
            String result = postParams(configUrl, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONArray throws if data is missing or is not an array, and that lands in the
                // catch below; only element 0 is used.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Parsing the element's text accepts it whether it arrived as a JSON object or
                    // as a string that holds one.
                    JSONObject dataObject = new JSONObject(jsonArray.get(0).toString());
                    JSONArray ipListArray = dataObject.getJSONArray("iplist");
                    saveHttpDnsIpList(ipListArray);
                }
            }
        } catch (Exception e) {
            UpgradeLog.error("ConfigCenterTask", "getBackStartReportTimes:  " + e.getMessage());
        }
    }


    private static void saveHttpDnsIpList(JSONArray ipListArray) {
        try {
            if (ipListArray != null) {
                if (ipListArray.length() > 0) {
                    ArrayList<String> ipListStrings = new ArrayList<>();
                    for (int i = 0; i < ipListArray.length(); i++) {
                        String ipHost = ipListArray.getString(i);
                        // matches() must cover the whole entry, so a partial match against the
                        // address pattern does not count.
                        Matcher matcher = PatternUtils.ipAddressPattern.matcher(ipHost);
                        if (matcher.matches()) {
                            ipListStrings.add(ipHost);
                        }
                    }
                    // When at least one entry is valid, the received array as a whole is saved as
                    // JSON text.
                    if (!ipListStrings.isEmpty()) {
                        UpgradePreferences sharedPreferencesHelper = PreferenceHolder.instance;
                        String serverIps = ipListArray.toString();
                        SharedPreferences.Editor editor = sharedPreferencesHelper.preferences.edit();
                        editor.putString("vivo_upgrade_response_config_ip_list", serverIps);
                        // commit() writes synchronously on this pool thread.
                        editor.commit();
                    } else {
                        // When no entry is valid, the in-memory cache is cleared and the stored
                        // list is left as it was.
                        HttpDnsCache.ips = null;
                        UpgradeLog.debug("ConfigCenterTask", "addHttpDnsIp iplist==null");
                    }
                } else {
                    UpgradeLog.debug("ConfigCenterTask", "addHttpDnsIp iplist==null");
                }
            } else {
                UpgradeLog.debug("ConfigCenterTask", "addHttpDnsIp iplist==null");
            }
        } catch (Exception e) {
            UpgradeLog.error("ConfigCenterTask", e.getMessage());
        }
    }

    /**
     * Builds a URL-encoded form body from params, POSTs it and returns the response text only for
     * HTTP 200; any other status or any exception returns null.
     */
    private static String postParams(String urlPath, HashMap<String, String> params) {
        String mResponseResult = null;

        HttpURLConnection mHttpURLConnection = null;
        Uri.Builder builder = null;
        try {
            builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Entries with a null or empty key or value are left out; an empty model string,
                // for example, drops the model field.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    builder.appendQueryParameter(key, value);
            }
            // Gives percent-encoded key=value pairs joined by "&", in HashMap iteration order.
            String postContent = builder.build().getEncodedQuery();
            // 创建连接
            UpgradeLog.debug("ConfigCenterTask", "---------------start request--------------");
            mHttpURLConnection = HttpUtils.openPostConnection(new URL(urlPath), postContent, 10000, 10000, "", "application/x-www-form-urlencoded");
            if (mHttpURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                mResponseResult = HttpUtils.readResponse(mHttpURLConnection);
                return mResponseResult;
            } else {
                return mResponseResult;
            }

        } catch (Exception e) {
            UpgradeLog.error("ConfigCenterTask", e.getMessage());
        } finally {// 关闭连接
            // The connection is disconnected on every path, after the body has already been read
            // into a string.
            if (mHttpURLConnection != null)
                mHttpURLConnection.disconnect();
        }

        return mResponseResult;
    }
}
