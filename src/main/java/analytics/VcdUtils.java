/*
 * Builds analytics payloads for calculator events and hands them to an event transfer proxy under
 * one app id. Each public report method fills a string map and passes it to one of two private
 * senders: sendTraceEvent for trace events, or sendSingleEvent for single events that also carry
 * an occurrence time and a save priority. Both senders add a fresh random uuid to each non-null
 * map before forwarding it. writeButtonData turns integer button codes into parameters and event
 * ids, and some of its choices read static state set by setReportEnabled and setSourceType, so
 * those setters must run first. reportModelScreen keeps a timestamp that drops calls made within
 * one second of the last one sent.
 */
package analytics;

import android.text.TextUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.util.HashMap;
import java.util.UUID;

import app.util.DeviceUtils;
import app.util.LogUtils;
import app.util.SpUtils;

import vivo.util.VLog;

/**
 * Declared abstract and holds only static members, so callers use it without creating instances;
 * all state lives in the static fields below.
 */
public abstract class VcdUtils {
    /**
     * Read once, when the class is first initialized, from the application's string resources, so
     * any first use of this class performs that lookup. Every event in this class is sent under
     * this id.
     */
    private static final String appId = BBKCalculatorApplication.getInstance().getString(R.string.vcd_appid);
    /**
     * Wall-clock millis of the last event sent by reportModelScreen; 0 means none has been sent
     * yet, which lets the first call through regardless of the clock.
     */
    private static long lastReportTime = 0;
    /**
     * Read only by writeButtonData for codes 0 to 3, where it picks between two event ids; it
     * gates nothing else, and starts as true until setReportEnabled changes it.
     */
    private static boolean reportEnabled = true;
    /**
     * Decimal string form of the last value given to setSourceType, sent as "type" for button code
     * 70; it stays null until the setter is called, so code 70 then sends a null value.
     */
    private static String sourceType;

    /**
     * Sends a trace event whose map holds only the uuid added by sendTraceEvent.
     */
    public static void reportUsage() {
        sendTraceEvent(new HashMap(), EventId.USAGE);
    }

    /**
     * The caller's text goes under "btn_name" and is sent with a literal event id that matches
     * none of the EventId constants.
     */
    public static void reportButtonClick(String function) {
        HashMap<String, String> map = new HashMap<>();
        map.put("btn_name", function);
        sendTraceEvent(map, "A345|1|12|10");
    }

    /**
     * Maps an integer code to one parameter and an event id, then sends both as a trace event. The
     * code alone picks the event, not the label: "AC" is sent under MATH_BUTTON_CLICK for code 23
     * but under USAGE_BUTTON_CLICK for code 26. Codes with no case, such as 59 or any negative
     * value, leave the map empty, so only the uuid goes out.
     */
    public static void writeButtonData(int key) {
        LogUtils.logDebug("BBKCalculator/VCDUtils", "writeButtonDate,buttonType:" + key);
        HashMap<String, String> map = new HashMap<>();
        // Unknown button types are reported with an empty event id
        String eventId = "";
        // Codes 0 to 4 store their label under "button", while most later button codes use
        // "btn_name"; keep that key when adding cases near either group.
        switch (key) {
            case 0:
                map.put("button", "MC");
                // Worked example: code 2 with reportEnabled true sends {"button":"M-"} under
                // USAGE_BUTTON_CLICK; with it false, the same map goes under
                // USAGE_MEM_BUTTON_CLICK. The break inside the if keeps the second assignment from
                // overwriting the first.
                if (reportEnabled) {
                    eventId = EventId.USAGE_BUTTON_CLICK;
                    break;
                }
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 1:
                map.put("button", "M+");
                if (reportEnabled) {
                    eventId = EventId.USAGE_BUTTON_CLICK;
                    break;
                }
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 2:
                map.put("button", "M-");
                if (reportEnabled) {
                    eventId = EventId.USAGE_BUTTON_CLICK;
                    break;
                }
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 3:
                map.put("button", "Mr");
                if (reportEnabled) {
                    eventId = EventId.USAGE_BUTTON_CLICK;
                    break;
                }
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            // Unlike codes 0 to 3, the percent button always uses USAGE_BUTTON_CLICK, whatever
            // reportEnabled holds.
            case 4:
                map.put("button", "%");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 5:
                map.put("model", "1");
                eventId = EventId.STYLE_CLICK;
                break;
            case 6:
                map.put("model", "2");
                eventId = EventId.STYLE_CLICK;
                break;
            case 7:
                map.put("clipboard", "1");
                eventId = EventId.RADIX_SWITCH_CLICK;
                break;
            case 8:
                map.put("clipboard", "2");
                eventId = EventId.RADIX_SWITCH_CLICK;
                break;
            case 9:
                map.put("clipboard", "3");
                eventId = EventId.RADIX_SWITCH_CLICK;
                break;
            case 10:
                map.put("clipboard", "4");
                eventId = EventId.RADIX_SWITCH_CLICK;
                break;
            case 11:
                map.put("btn_name", "Deg");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 12:
                map.put("btn_name", "Rad");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            // Adds no parameter, so this event carries only the uuid.
            case 13:
                eventId = EventId.ANGLE_UNIT_SWITCH_CLICK;
                break;
            case 14:
                map.put("sound_sw_click", "1");
                eventId = EventId.SOUND_SWITCH_CLICK;
                break;
            case 15:
                map.put("sound_sw_click", "0");
                eventId = EventId.SOUND_SWITCH_CLICK;
                break;
            case 16:
                map.put("top_click", "1");
                eventId = EventId.TOP_SWITCH_CLICK;
                break;
            case 17:
                map.put("top_click", "2");
                eventId = EventId.TOP_SWITCH_CLICK;
                break;
            case 18:
                map.put("btn_name", "-");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 19:
                map.put("btn_name", "÷");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 20:
                map.put("btn_name", "x");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 21:
                map.put("btn_name", "+");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            // Codes 18 to 25 and 67 report calculator keys under MATH_BUTTON_CLICK; codes 26 to 29
            // and 62 to 66 report labels that often match them under USAGE_BUTTON_CLICK instead.
            case 22:
                map.put("btn_name", "←");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 23:
                map.put("btn_name", "AC");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 24:
                map.put("btn_name", "=");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 25:
                map.put("btn_name", "00");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 26:
                map.put("btn_name", "AC");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 27:
                map.put("btn_name", "←");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 28:
                map.put("btn_name", "+/-");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 29:
                map.put("btn_name", "=");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 30:
                map.put("btn_name", "1/x");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 31:
                map.put("btn_name", "2ˣ");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 32:
                map.put("btn_name", "tanh⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 33:
                map.put("btn_name", "cosh⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 34:
                map.put("btn_name", "sinh⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 35:
                map.put("btn_name", "eˣ");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 36:
                map.put("btn_name", "tanh");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 37:
                map.put("btn_name", "cosh");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 38:
                map.put("btn_name", "sinh");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 39:
                map.put("btn_name", "π");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 40:
                map.put("btn_name", "lg");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 41:
                map.put("btn_name", "log2");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 42:
                map.put("btn_name", "tan⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 43:
                map.put("btn_name", "cos⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 44:
                map.put("btn_name", "sin⁻¹");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 45:
                map.put("btn_name", "ln");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 46:
                map.put("btn_name", "tan");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 47:
                map.put("btn_name", "cos");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 48:
                map.put("btn_name", "sin");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 49:
                map.put("btn_name", "x!");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 50:
                map.put("btn_name", "EE");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 51:
                map.put("btn_name", "x√y");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 52:
                map.put("btn_name", "yˣ");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 53:
                map.put("btn_name", "√");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 54:
                map.put("btn_name", "x³");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 55:
                map.put("btn_name", "x²");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 56:
                map.put("btn_name", ")");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 57:
                map.put("btn_name", "(");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 58:
                map.put("btn_name", "2nd");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 60:
                map.put("btn_name", "Rand");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 61:
                map.put("btn_name", "10^x");
                eventId = EventId.USAGE_MEM_BUTTON_CLICK;
                break;
            case 62:
                map.put("btn_name", "+");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 63:
                map.put("btn_name", "x");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 64:
                map.put("btn_name", "÷");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 65:
                map.put("btn_name", "-");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 66:
                map.put("btn_name", ".");
                eventId = EventId.USAGE_BUTTON_CLICK;
                break;
            case 67:
                map.put("btn_name", ".");
                eventId = EventId.MATH_BUTTON_CLICK;
                break;
            case 68:
                map.put("source", "1");
                eventId = EventId.OPERATE;
                break;
            case 69:
                map.put("source", "2");
                eventId = EventId.OPERATE;
                break;
            // Reads the shared sourceType, so setSourceType must be called before this code is
            // written for the value to be anything but null.
            case 70:
                map.put("type", sourceType);
                eventId = EventId.NEW_BACK_FOCUS;
                break;
            // The literal has the same value as EventId.VCODE_SEND_SOURCE_APP, and the map stays
            // empty apart from the uuid.
            case 71:
                eventId = "A345|10003";
                break;
        }
        // Reached for every code, matched or not, so each call sends exactly one event.
        sendTraceEvent(map, eventId);
    }

    /**
     * Mutates the caller's map: the uuid put here replaces any "uuid" entry already in it and
     * stays in the map after the call. The null third argument is passed as is to the proxy.
     */
    private static void sendTraceEvent(HashMap<String, String> params, String eventId) {
        if (params == null) {
            LogUtils.logDebug("BBKCalculator/VCDUtils", "traceEvent, params = null");
            return;
        }
        // Logged before the uuid is added, so this line never shows it.
        LogUtils.logDebug("BBKCalculator/VCDUtils", "traceEvent, eventId:" + eventId + ",parms:" + params.toString());
        // A new random UUID per call gives each event its own id, even when two events have
        // identical parameters.
        params.put("uuid", UUID.randomUUID().toString());
        EventTransferProxy.traceEvent(appId, eventId, null, params);
    }

    /**
     * Same null guard and uuid stamping as sendTraceEvent, but a null map returns without logging,
     * and the proxy also gets the caller's occurrence time and save priority.
     */
    private static void sendSingleEvent(HashMap<String, String> params, String eventId, long occurTime, long savePriority) {
        if (params == null) {
            return;
        }
        params.put("uuid", UUID.randomUUID().toString());
        EventTransferProxy.singleEvent(appId, eventId, occurTime, savePriority, params);
        // Logged after the proxy call and after the uuid is added, so, unlike the trace log, this
        // line includes the uuid.
        LogUtils.logDebug("BBKCalculator/VCDUtils", "singleEvent, eventId:" + eventId + ",startTime:" + occurTime + ",parms:" + params.toString());
    }

    /**
     * String constants passed as event ids to the proxy; their values are opaque to this class and
     * only compared or sent as they stand.
     */
    public static class EventId {
        public static final String ANGLE_UNIT_SWITCH_CLICK = "A345|1|2|10";
        public static final String CURRENCY_CHANGE = "A345|3|1|10";
        public static final String EXPRESSION = "A345|1|11|10";
        public static final String MATH_BUTTON_CLICK = "A345|5|1|10";
        public static final String NEW_BACK_FOCUS = "A345|8|1|12";
        public static final String OPERATE = "A345|1|10|11";
        public static final String RADIX_SWITCH_CLICK = "A345|1|4|10";
        public static final String SOUND_SWITCH_CLICK = "A345|2|1|10";
        public static final String STARTUP = "A345|1|7|10";
        public static final String STYLE_CLICK = "A345|1|3|10";
        public static final String TOP_SWITCH_CLICK = "A345|1|6|10";
        public static final String USAGE = "A345|4|2|7";
        public static final String USAGE_BUTTON_CLICK = "A345|6|1|10";
        public static final String USAGE_MEM_BUTTON_CLICK = "A345|7|1|10";
        public static final String VCODE_GET_CURRENCY = "A345|10002";
        public static final String VCODE_SEND_SOUND = "A345|10001";
        public static final String VCODE_SEND_SOURCE_APP = "A345|10003";

        /**
         * Private constructor keeps the holder from being instantiated; it serves only as a
         * namespace for the constants.
         */
        private EventId() {
        }
    }

    /**
     * Throttled by lastReportTime, so a burst of calls reports only the first one in each window.
     */
    public static void reportModelScreen(String model, String type, String screenSt) {
        // Worked example: a send at 5000 ms stores 5000; a call at 5800 gives 800, not above 1000,
        // and is dropped; a call at 6001 gives 1001 and is sent. A gap of exactly 1000 ms is also
        // dropped.
        if (lastReportTime == 0 || System.currentTimeMillis() - lastReportTime > 1000) {
            HashMap<String, String> params = new HashMap<>();
            params.put("model", model);
            params.put("type", type);
            params.put("screen_st", screenSt);
            sendTraceEvent(params, EventId.STYLE_CLICK);
            // Set from a second clock reading after the send, so the window starts once the event
            // has been handed to the proxy.
            lastReportTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the startup event with a map holding only the uuid.
     */
    public static void reportStartup() {
        sendTraceEvent(new HashMap(), EventId.STARTUP);
    }

    /**
     * Sent as a single event with its occurrence time taken just before the map is filled and a
     * save priority of 0.
     */
    public static void reportExchangeInfo(String currency1, String currency2) {
        // TextUtils.isEmpty is true for null or zero length, so both currencies must be non-empty
        // or nothing is sent and only the skip is logged.
        if (!TextUtils.isEmpty(currency1) && !TextUtils.isEmpty(currency2)) {
            HashMap<String, String> param = new HashMap<>();
            long occurTime = System.currentTimeMillis();
            param.put("currency1", currency1);
            param.put("currency2", currency2);
            sendSingleEvent(param, EventId.VCODE_GET_CURRENCY, occurTime, 0L);
            LogUtils.logDebug("BBKCalculator/VCDUtils", "reportExchangeInfo, " + param.toString());
            return;
        }
        LogUtils.logDebug("BBKCalculator/VCDUtils", "reportExchangeInfo, currency null,return.");
    }

    /**
     * "currency_type" is always set, even when currencyType is null, since HashMap accepts null
     * values.
     */
    public static void reportCurrencyChange(String currencyType, boolean commonCurrency) {
        HashMap<String, String> params = new HashMap<>();
        params.put("currency_type", currencyType);
        // When the flag is true, the same value is stored a second time under "common_currency";
        // otherwise that key is absent.
        if (commonCurrency) {
            params.put("common_currency", currencyType);
        }
        sendTraceEvent(params, EventId.CURRENCY_CHANGE);
        LogUtils.logDebug("BBKCalculator/VCDUtils", "reportCurrencyChange, " + params.toString());
    }

    /**
     * The four counts are turned into decimal strings under keys whose order differs from the
     * parameter order, so match each argument to its key by name and not by position.
     */
    public static void reportExpressionAnalysis(int figNum, int symNum, int equNum, int resultNum) {
        HashMap<String, String> params = new HashMap<>();
        long occurTime = System.currentTimeMillis();
        params.put("sym_num", String.valueOf(symNum));
        params.put("fig_num", String.valueOf(figNum));
        params.put("equ_num", String.valueOf(equNum));
        params.put("result_num", String.valueOf(resultNum));
        sendSingleEvent(params, EventId.EXPRESSION, occurTime, 0L);
        // Logs through VLog rather than LogUtils, and after the send, so the printed map includes
        // the uuid.
        VLog.d("BBKCalculator/VCDUtils", "reportExpressionAnalysis params:" + params);
    }

    /**
     * Encodes the sound switch as "1" for on and "0" for off, then sends it as a single event with
     * save priority 0.
     */
    public static void reportSoundSwitchStatus(boolean isSoundOn) {
        HashMap<String, String> param = new HashMap<>();
        long occurTime = System.currentTimeMillis();
        if (isSoundOn) {
            param.put("sound_sw", "1");
        } else {
            param.put("sound_sw", "0");
        }
        // Outside pad mode, the percent mode preference is also reported under "per_sw"; in pad
        // mode that key is absent.
        if (!DeviceUtils.isPadMode()) {
            // The stored preference defaults to true when unset: true gives "1" and false gives
            // "2", so an unset preference reports "1".
            param.put("per_sw", !SpUtils.getBooleanWithDefault("percent_mode_value", true) ? "2" : "1");
        }
        sendSingleEvent(param, EventId.VCODE_SEND_SOUND, occurTime, 0L);
        LogUtils.logDebug("BBKCalculator/VCDUtils", "reportSettingSoundSwitchStatus, " + param.toString());
    }

    /**
     * Concatenating with "" stores the decimal text, for example 3 becomes "3", which
     * writeButtonData later sends for code 70.
     */
    public static void setSourceType(int type) {
        sourceType = "" + type;
    }

    /**
     * Changes only how writeButtonData routes codes 0 to 3; every other event is sent regardless
     * of this flag.
     */
    public static void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }
}
