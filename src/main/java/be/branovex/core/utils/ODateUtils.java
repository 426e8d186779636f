package be.branovex.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them: "yyyy-MM-dd HH:mm:ss".
 */
public class ODateUtils {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDate() {
        return getDate(new Date(), DEFAULT_FORMAT);
    }

    public static String getDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getUTCDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The value re-written from one pattern to another; a value that does not parse (as "false") is returned as is.
     */
    public static String parseDate(String value, String fromPattern, String toPattern) {
        if (value == null) return null;
        try {
            return getDate(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(value), toPattern);
        } catch (ParseException e) {
            return value;
        }
    }
}
