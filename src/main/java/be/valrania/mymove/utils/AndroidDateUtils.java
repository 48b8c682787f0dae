/*
 * Turns Joda DateTime values into display strings using six fixed patterns built once in the
 * static block. Each public method picks one pattern, prints the date with it, and returns an
 * empty string instead of failing when the date is null. Joda formatters are immutable, so the
 * shared static instances serve every caller.
 */
package be.valrania.mymove.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AndroidDateUtils {

    public static final byte DATE_ONLY_HOURS = 0;

    public static final byte DATE_FULL = 1;

    public static final byte DATE_TODAY_WHITOUT_YEAR = 2;

    private final static DateTimeFormatter dtfL;

    private final static DateTimeFormatter dtfTime;

    private final static DateTimeFormatter dtfK;
    private final static DateTimeFormatter dtfKs;
    private final static DateTimeFormatter dtfKF;
    private final static DateTimeFormatter dtfDayMonth;


    static {
        // Day/month/four-digit year, then hours and minutes on the 24-hour clock, where HH runs
        // from 00 to 23.
        dtfL = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
        // The quoted colon is a literal, so the output reads as day/month, a spaced dash, then
        // 24-hour time.
        dtfK = DateTimeFormat.forPattern("dd/MM - HH':'mm");
        dtfKF = DateTimeFormat.forPattern("HH:mm (dd/MM/yyyy)");
        dtfKs = DateTimeFormat.forPattern("dd/MM/yyyy");
        dtfTime = DateTimeFormat.forPattern("HH:mm");
        // EEE prints the short day name, and four or more M letters print the full month name,
        // both in the default locale.
        dtfDayMonth = DateTimeFormat.forPattern("EEE dd MMMMMMMMMMMMMMMM");

    }

    public static String formatDate(DateTime date) {
        String dateFormat = "";
        if (date != null) {

            dateFormat = dtfL.print(date);
        }
        return dateFormat;
    }

    public static String formatStringDate(DateTime date) {
        String dateFormat = "";
        if (date != null) {

            dateFormat = dtfDayMonth.print(date);
        }
        return dateFormat;
    }

    public static String formatDateTime(DateTime date) {
        String dateFormat = "";
        if (date != null) {
            dateFormat = dtfTime.print(date);
        }
        return dateFormat;
    }

    public static String formatKeyFullDate(DateTime date) {
        String dateFormat = "";
        if (date != null) {
            dateFormat = dtfK.print(date);
        }
        return dateFormat;
    }

    public static String formatKeySimpleDate(DateTime date) {
        String dateFormat = "";
        if (date != null) {
            dateFormat = dtfKs.print(date);
        }
        return dateFormat;
    }

    public static String formatKeyMediumDate(DateTime date) {
        String dateFormat = "";
        if (date != null) {
            dateFormat = dtfKF.print(date);
        }
        return dateFormat;
    }

}
