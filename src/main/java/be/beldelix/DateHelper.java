package be.beldelix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server dates, written in UTC, shown in a time zone.
 */
public class DateHelper {

    /**
     * The server date-time (or date) shown in that time zone; an empty or unset value gives "".
     */
    public static String getDate(String serverDate, String timezoneId) {
        if (serverDate == null || serverDate.isEmpty() || serverDate.equals("false")) return "";
        boolean withTime = serverDate.length() > 10;
        SimpleDateFormat server = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.getDefault());
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat local = new SimpleDateFormat(withTime ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", Locale.getDefault());
        local.setTimeZone(TimeZone.getTimeZone(timezoneId));
        try {
            return local.format(server.parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
