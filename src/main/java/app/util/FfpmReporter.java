/*
 * Sends diagnostic events for wrong calculator results and for failed exchange-rate and currency
 * requests through FfpmEventBuilder, all under one fixed event id. A lazily created singleton
 * stores the app version name once, in its constructor, into a static field. Each report method
 * logs a debug line, then builds an event with a sub code, a reason and numbered parameters and
 * calls report on it.
 */
package app.util;

import android.content.Context;

import com.android.bbkcalculator.BBKCalculatorApplication;

import java.util.Arrays;
import java.util.List;

import ffpm.FfpmEventBuilder;

public final class FfpmReporter {
    /**
     * eventId
     */
    private static final int mEventId = 10091;
    private static final String TAG = "FfpmUtils";
    /**
     * Fully qualified names of socket, DNS, routing and TLS exception classes, kept as strings;
     * the list from Arrays.asList is fixed-size, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List NETWORK_EXCEPTIONS = Arrays.asList(
            "java.net.UnknownHostException",
            "java.net.SocketException",
            "javax.net.ssl.SSLPeerUnverifiedException",
            "java.net.ConnectException",
            "java.net.NoRouteToHostException",
            "javax.net.ssl.SSLHandshakeException");
    public static String sStateC = "1";
    public static String sStateD = "1";
    public static String sStateE = "1";
    /**
     * Version name passed as the second builder argument of every event; it is static but assigned
     * only in the private constructor, so it stays null until getInstance has run once.
     */
    private static String mDeviceInfo;

    /**
     * construct
     */
    private FfpmReporter() {
        // Uses the application context, so the singleton keeps no reference to an activity.
        Context context = BBKCalculatorApplication.getInstance().getApplicationContext();
        mDeviceInfo = CalculatorUtils.getVersionName(context);
    }

    /**
     * singleton
     */
    private static volatile FfpmReporter sInstance;

    /**
     * getInstance
     *
     */
    public static FfpmReporter getInstance() {
        LogUtils.logVerbose("FfpmUtils", " FfpmUtils getInstance begin...");
        // Double-checked locking: the volatile field publishes the fully built instance to other
        // threads, and the second null check inside the lock stops two threads that both saw null
        // from creating two instances.
        if (sInstance == null) {
            synchronized (FfpmReporter.class) {
                if (sInstance == null) {
                    sInstance = new FfpmReporter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reports a wrong calculator result.
     *
     */
    public void reportCalculatorResultError(String type,String errorCode1,String errorCode2) {
        // Same sub code as the exchange request report; the two events differ in the third builder
        // argument, 3 here and 2 there.
        String digitsInfoErrorCode = "10091_2";
        LogUtils.logDebug(TAG,"reportCalculatorResultError,"+digitsInfoErrorCode+","
                +"reason:"+type+","+"curr1:"+errorCode1+","+"curr2:"+errorCode2);
        // Parameter slots 1 and 2 carry the two caller codes in order, matching the curr1 and
        // curr2 labels in the log.
        new FfpmEventBuilder(mEventId, mDeviceInfo, 3, 0).setSubCode(digitsInfoErrorCode)
                .setReason(type)
                .setParam(1, errorCode1)
                .setParam(2, errorCode2).report();

    }

    /**
     * Reports a failed exchange rate request.
     *
     */
    public void reportExchangeRequestException(String type,String errorCode,
                                                 String errorCode1,String errorCode2,
                                                 String errorCode3,String errorCode4) {
        String exchangeRequestErrorCode = "10091_2";
        LogUtils.logDebug(TAG,"reportExchangeRequestException,"+exchangeRequestErrorCode+","
                +"reason:"+type+","+"host:"+errorCode+","+"curr1:"+errorCode1
                +","+"curr2:"+errorCode2+","+"error:"+errorCode3
                +","+"retcode:"+errorCode4);
       // Slots 1 to 5 carry, in order, the values the log labels host, curr1, curr2, error and
       // retcode.
       new FfpmEventBuilder(mEventId, mDeviceInfo, 2, 0).setSubCode(exchangeRequestErrorCode)
                .setReason(type)
                .setParam(1, errorCode)
                .setParam(2, errorCode1)
                .setParam(3, errorCode2)
                .setParam(4, errorCode3)
                .setParam(5, errorCode4).report();
    }

    /**
     * Reports a failed currency request.
     *
     */
    public void reportCurrencyRequestException(String type,String errorCode1,String errorCode2,String errorCode3) {
        String symbolErrorCode = "10091_1";
        // Only errorCode2 is written to the log, although all three codes go into the event.
        LogUtils.logDebug(TAG, "reportCurrencyRequestException," + symbolErrorCode + "," + "error:" + errorCode2);
        // Reason is set before the sub code here, the reverse of the other two methods; slots 1 to
        // 3 carry the three codes in order.
        new FfpmEventBuilder(mEventId, mDeviceInfo, 2, 0).setReason(type)
                .setSubCode(symbolErrorCode)
                .setParam(1, errorCode1)
                .setParam(2, errorCode2)
                .setParam(3, errorCode3).report();
    }
}
