/*
 * Formats and parses dates using either a dotted numeric pattern or a localized pattern. The
 * localized pattern is built once, when the class loads, from three string resources. That static
 * block calls ResourceUtils, so the application instance must exist before this class is first
 * used. Each method creates a fresh SimpleDateFormat per call, so no formatter instance is shared
 * between threads.
 */
package app.util;

import android.text.TextUtils;

import com.android.bbkcalculator.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vivo.util.VLog;

public abstract class DateUtils {
    public static String DATE_PATTERN;
    public static String LOCALIZED_DATE_PATTERN;

    static {
        // These fields are public and non-final, so reassigning them changes every later call.
        DATE_PATTERN = "yyyy.MM.dd";
        // Each resource text is placed after its number field. If a resource id were 0,
        // ResourceUtils would contribute an empty string.
        LOCALIZED_DATE_PATTERN = "yyyy" + ResourceUtils.getStringOrEmpty(R.string.year) +
                "MM" + ResourceUtils.getStringOrEmpty(R.string.month) +
                "dd" + ResourceUtils.getStringOrEmpty(R.string.date);
    }

    public static String formatLocalizedDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatDate = new SimpleDateFormat(LOCALIZED_DATE_PATTERN, Locale.getDefault());
        return formatDate.format(date);
    }

    public static String formatDate(long time) {
        SimpleDateFormat formatDate = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        // SimpleDateFormat.format accepts the boxed long and treats it as epoch milliseconds.
        return formatDate.format(time);
    }

    public static String formatCurrentDate() {
        SimpleDateFormat formatDate = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return formatDate.format(System.currentTimeMillis());
    }

    /**
     * Returns null for empty input or text that fails to parse. DateFormat.parse reads from the
     * start of the string and may ignore trailing text.
     */
    public static Date parseDate(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        Date date = null;
        DateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            VLog.e("DateUtils", "stringToDate exception : " + e);
        }
        return date;
    }
}
