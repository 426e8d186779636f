package be.alvato.addons.sales;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A date as year, month and day; unset it is written "0-0-0", which the callers leave out of the values sent.
 */
public class MyDate {
    private int year, month, day;

    public MyDate() {
    }

    /**
     * From a server date "yyyy-MM-dd"; an empty or unset value leaves the date unset.
     */
    public MyDate(String serverDate) {
        String[] parts = serverDate == null ? new String[0] : serverDate.split("[- ]");
        if (parts.length >= 3 && parts[0].matches("\\d+")) {
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[2]);
        }
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * A server date or date-time as display text; "", "false" and "0-0-0" give "".
     */
    public String getDate(String serverDate) {
        if (serverDate == null || serverDate.isEmpty() || serverDate.equals("false") || serverDate.equals("0-0-0")) return "";
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(serverDate.substring(0, Math.min(10, serverDate.length()))));
        } catch (ParseException e) {
            return serverDate;
        }
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
