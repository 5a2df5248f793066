/*
 * Converts between milliseconds, Date objects and text. Durations become mm:ss or HH:mm:ss, and
 * epoch times become UTC clock strings. Full UTC timestamps are parsed into epoch milliseconds.
 * Each method builds a new SimpleDateFormat, so no formatter is shared between calls.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static final String UTC_FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final Locale LOCALE_RU = new Locale("ru");
    private static final String DATEFORMAT = "HH:mm:ss";

    private static SimpleDateFormat getUTCSimpleDateFormat(@SuppressWarnings("SameParameterValue") String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, LOCALE_RU);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat;
    }

    public static String getFormattedTime(long milliseconds) {
        // The int cast applies before the modulo, and hours take no modulo, so long durations keep
        // counting up. For example, 3,725,000 ms gives 5 s, 2 min and 1 h, which prints
        // "01:02:05". 125,000 ms has no hours and prints "02:05".
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) (milliseconds / (1000 * 60)) % 60;
        int hours = (int) (milliseconds / (1000 * 60 * 60));

        if (hours > 0) {
            return String.format(LOCALE_RU, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(LOCALE_RU, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Formats only the UTC time of day, so whole days wrap. For example, 90,000,000 ms prints
     * "01:00:00", whereas getFormattedTime would give "25:00:00".
     */
    public static String getFormattedDate(long milliseconds) {
        Date date = new java.util.Date(milliseconds);
        SimpleDateFormat sdf = getUTCSimpleDateFormat(DATEFORMAT);

        return sdf.format(date);
    }

    @Nullable
    private static Date stringToDate(String dateString, @SuppressWarnings("SameParameterValue") String dateFormat, @SuppressWarnings("SameParameterValue") boolean isUTC) {
        Date result = null;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, LOCALE_RU);
            if (isUTC) {
                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // The input is upper-cased before parsing so that lower-case 't' and 'z' still match
            // the quoted literals. A null dateString throws NullPointerException here, which the
            // catch does not cover.
            result = dateFormatter.parse(dateString.toUpperCase());
        } catch (ParseException e) {
            Loggi.e("String to date parse error: ", e);
        }
        return result;
    }


    @Nullable
    public static String dateToString(Date date, @SuppressWarnings("SameParameterValue") String dateFormat, @SuppressWarnings("SameParameterValue") boolean isUTC) {
        String result = null;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, LOCALE_RU);
            if (isUTC) {
                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            result = dateFormatter.format(date);
        } catch (Exception e) {
            Loggi.e("Date to string format error: ", e);
        }
        return result;
    }

    @Nullable
    public static String fullUtcDateToMills(String dateString) {
        Date result = stringToDate(dateString, UTC_FULL_DATE_FORMAT, true);
        if (result == null) {
            return null;
        }
        // Returns the epoch milliseconds as a plain decimal string, or null when parsing failed.
        return String.format(LOCALE_RU, "%d", result.getTime());
    }

    public static Date getUTCdatetimeAsDate() {
        // note: doesn't check for null
        return stringDateToDate(getUTCdatetimeAsString());
    }

    public static String getFormatedDatetimeAsString(Date d) {
        // Unlike getFormattedDate, this uses the default time zone and not UTC.
        SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        return df.format(d);
    }

    private static String getUTCdatetimeAsString() {

        // The current UTC clock time is kept only as HH:mm:ss, and the calendar date is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());

        return utcTime;
    }

    private static Date stringDateToDate(String StrDate) {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);

        try {

            // The time-only string is parsed in the default zone, so the date part falls back to
            // the formatter's default day. The Calendar step then adds three hours to that result.
            // On a parse failure the stack trace is printed and null is returned.
            dateToReturn = dateFormat.parse(StrDate);

            Calendar c = Calendar.getInstance();
            c.setTime(dateToReturn);
            c.add(Calendar.HOUR, 3);
            dateToReturn = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    public static double msToSeconds(final double milliseconds) {
        // For example, 1500 ms gives 1.5 s; secondsToMs is the exact inverse.
        return milliseconds / 1000.0;
    }

    public static double secondsToMs(final double seconds) {
        return seconds * 1000.0;
    }
}
