/*
 * Provides date and time formatters and small time helpers for the app. Most getters create a
 * SimpleDateFormat on first use, store it in a static field and return that same instance until
 * clear() drops it. A few getters build a new instance on every call. parse() turns ISO-like
 * timestamps into Date values, with or without a numeric offset. showTime() and time2String() turn
 * a count of seconds into a clock string. The local UTC offset is read once and kept in gmt.
 */
package ag.common.tools;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Most formats are created once and cached in static fields. SimpleDateFormat keeps mutable state,
 * so a cached instance should be used from one thread at a time.
 */
public class TimeFunc {
    private static final String TAG = TimeFunc.class.getSimpleName();
    /**
     * -1 means the offset has not been read yet. Once set, it is never reset, and clear() leaves
     * it alone, so later zone or daylight-saving changes are not seen.
     */
    private static int gmt = -1;
    private static SimpleDateFormat dateFormat;

    private static SimpleDateFormat fullDate;
    protected static SimpleDateFormat fullDate3;

    protected static SimpleDateFormat fullDate4; //2019-03-26T17:35:35+0300
    private static SimpleDateFormat fullDate2;

    private static SimpleDateFormat timeShort;
    private static SimpleDateFormat timeShort2;
    private static SimpleDateFormat dataShort;
    private static SimpleDateFormat dataShort2;
    private static SimpleDateFormat timeShort3;

    private static SimpleDateFormat timeShortH;
    private static SimpleDateFormat timeShortMM;
    private static SimpleDateFormat timeShortSS;

    private static SimpleDateFormat timeCard;
    private static SimpleDateFormat dayFormat2;
    private static SimpleDateFormat dayFormatHuman;
    private static SimpleDateFormat dayFormatHuman2;
    private static SimpleDateFormat dayFormatHumanEpg;
    private static SimpleDateFormat dayFormatTimeZone;

    /**
     * Calling this still fills the shared gmt cache, so a later gmtMillisecond() reuses the offset
     * read here.
     */
    public static int gmt() {
        // The offset is cached in the same field as gmtMillisecond. gmt() always returns 0, while
        // gmtMillisecond() returns the real offset (e.g. 10800000 for UTC+3).
        if (gmt == -1) {
            gmt = TimeZone.getDefault()
                    .getOffset(new Date().getTime());
        }
        // the offset is always reported as zero
        return 0;
    }

    /**
     * The offset comes from the default zone at the current instant, so it includes any daylight
     * saving in effect at the first call.
     */
    public static int gmtMillisecond() {
        if (gmt == -1)
            gmt = TimeZone.getDefault()
                    .getOffset(new Date().getTime());
        return gmt;
    }

    private static int now(){
        // Integer division truncates the milliseconds, then the result is narrowed to int epoch
        // seconds.
        return (int)(System.currentTimeMillis() / 1000L);
    }

    /**
     * True while the given epoch second is still in the future.
     */
    public static boolean checkNow(long second){
        int sec = now();
        // An argument equal to the current second already counts as past and gives false.
        return sec < second;
    }

    /**
     * Uses the default locale and zone as they are when the instance is first built.
     */
    public static SimpleDateFormat dateFormat() {
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat;
    }

    public static SimpleDateFormat fullDay() {
        // A new instance on each call shares no parse state with other callers.
        return new SimpleDateFormat("dd.MM.yyyy, HH:mm");
    }

    /**
     * The next call rebuilds each format, so locale-based ones pick up the current locale.
     * timeShortH, timeShortMM and timeShortSS are kept.
     */
    public static void clear() {
        dataShort = null;
        dataShort2 = null;
        dateFormat = null;
        dayFormatHuman = null;
        dayFormatHuman2 = null;
        dayFormat2 = null;
        dayFormatHumanEpg = null;
        dayFormatTimeZone = null;
        fullDate = null;
        fullDate2 = null;
        fullDate3 = null;
        fullDate4 = null;
        timeCard = null;
        timeShort = null;
        timeShort2 = null;
        timeShort3 = null;
    }

    public static Locale getLocale() {
        // Reads the locale from the resources configuration of the context that
        // WinTools.getContext() returns, and logs its language on every call.
        Locale locale = WinTools.getContext().getResources().getConfiguration().locale;
        Log.i(TAG,"locale: " + locale.getLanguage());
        return locale;
    }

    public static SimpleDateFormat tabDay() {
        // A fresh instance on each call, so it always uses the current getLocale() value.
        return new SimpleDateFormat("dd MMM", getLocale());
    }

    public static SimpleDateFormat tabDayWeek() {
        // Standalone full weekday name, using the default locale rather than getLocale().
        return new SimpleDateFormat("cccc");
    }

    public static Date parse(String date){
        // A null input gives the current time instead of throwing.
        if(date == null)
            return new Date();
        // A numeric offset right after the seconds, as in "2019-03-26T17:35:35+0300", is applied.
        // Otherwise only the first 19 characters are used and read as UTC. Shorter input throws
        // StringIndexOutOfBoundsException.
        if (date.length() >= 24 && (date.charAt(19) == '+' || date.charAt(19) == '-')) {
            try {
                // Pattern letter Z accepts offsets such as +0300. If parsing fails, the input
                // falls through to the UTC path below.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(date);
            } catch (ParseException ignored) {
            }
        }
        // A suffix such as ".000Z" is cut off here. For example, "2019-03-26T17:35:35.000Z" has
        // '.' at index 19, so only "2019-03-26T17:35:35" is parsed, as UTC.
        date = date.substring(0,19);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Without this, the default zone would be used to read the time.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            // A malformed string yields the current time, so callers cannot tell a parse failure
            // from real data.
            e.printStackTrace();
            return new Date();
        }
    }


    public static SimpleDateFormat dayFormatHumanEPG() {
        if (dayFormatHumanEpg == null)
            dayFormatHumanEpg = new SimpleDateFormat("EEEE, dd MMMM", getLocale());
        return dayFormatHumanEpg;
    }

    public static SimpleDateFormat dayFormatHuman2() {
        if (dayFormatHuman2 == null)
            dayFormatHuman2 = new SimpleDateFormat("dd MMMM yyyy");
        return dayFormatHuman2;
    }

    public static SimpleDateFormat dayFormatTimeZone() {
        if (dayFormatTimeZone == null)
            dayFormatTimeZone = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return dayFormatTimeZone;
    }

    public static SimpleDateFormat sysDayFormat() {
        if (dayFormat2 == null)
            dayFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        return dayFormat2;
    }

    public static SimpleDateFormat dayHumanFormat() {
        if (dayFormatHuman == null)
            dayFormatHuman = new SimpleDateFormat("dd.MM.yyyy");
        return dayFormatHuman;
    }

    /**
     * Also builds the cached dayFormatHumanEpg as a side effect.
     */
    public static SimpleDateFormat dataShort() {
        if (dayFormatHumanEpg == null)
            dayFormatHumanEpg = new SimpleDateFormat("EEEE, dd MMMM", getLocale());
        if (dataShort == null)
            dataShort = new SimpleDateFormat("HH:mm");
        return dataShort;
    }

    public static SimpleDateFormat timeShort2() {
        if (timeShort2 == null)
            timeShort2 = new SimpleDateFormat("HH:mm");
        return timeShort2;
    }

    /**
     * Minutes are not wrapped into hours, e.g. 3725 gives "62:05".
     */
    public static String showTime(long seconds) {
        long sec = seconds % 60;
        String strSS = sec < 10 ? "0"+sec : sec + "";
        // sec is subtracted first, so the division is exact and gives whole minutes.
        long mm = (seconds - sec)/60;
        String strMM = mm + "";
        strMM = mm < 10 ? "0" + strMM : strMM;
        return strMM + ":" + strSS;
    }

    public static SimpleDateFormat dataShort2() {
        if (dataShort2 == null)
            dataShort2 = new SimpleDateFormat("HH.mm");
        return dataShort2;
    }

    public static SimpleDateFormat timeShort() {
        if (timeShort == null)
            timeShort = new SimpleDateFormat("HH:mm:ss");
        return timeShort;
    }

    public static SimpleDateFormat timeShortH() {
        if (timeShortH == null)
            timeShortH = new SimpleDateFormat("HH");
        return timeShortH;
    }

    public static SimpleDateFormat timeShortMM() {
        if (timeShortMM == null)
            timeShortMM = new SimpleDateFormat("mm");
        return timeShortMM;
    }

    public static SimpleDateFormat timeShortSS() {
        if (timeShortSS == null)
            timeShortSS = new SimpleDateFormat("ss");
        return timeShortSS;
    }

    public static SimpleDateFormat timeCard() {
        if (timeCard == null)
            timeCard = new SimpleDateFormat(" dd.MM, HH:mm ");
        return timeCard;
    }


    public static SimpleDateFormat timeShort3() {
        // H leaves the hour unpadded, so nine in the morning prints as "9:05:00".
        if (timeShort3 == null)
            timeShort3 = new SimpleDateFormat("H:mm:ss");
        return timeShort3;
    }

    public static SimpleDateFormat fullDate() {
        if (fullDate == null)
            fullDate = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        return fullDate;
    }
    /**
     * 'Z' is a literal here, so the time is written in the default zone.
     */
    public static SimpleDateFormat fullDate2() {
        if (fullDate2 == null)
        fullDate2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return fullDate2;
    }

    /**
     * hh is the 12-hour clock with no am/pm marker.
     */
    public static SimpleDateFormat fullDate3() {
        if (fullDate3 == null)
            fullDate3 = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS'Z'");
        return fullDate3;
    }

    public static SimpleDateFormat fullDate4() {
        if (fullDate4 == null)
            fullDate4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        return fullDate4;
    }

    /**
     * Hours appear only when above 0, are not padded and wrap at 24. For example, 3725 gives
     * "1:02:05", 5400 gives "1:30:00" and 90000 gives "1:00:00".
     */
    public static String time2String(int sec){
        String strOut = "";

        int sss = sec % 60;
        String strSS = sss + "";
        strSS = sss < 10 ? "0"+strSS : strSS;
        strOut = strSS;

        // tmm is the whole minutes expressed as seconds. It is a multiple of 60, so the rounding
        // below only guards against float error.
        float tmm = (float)sec - sss;
        int mm = Math.round(tmm /60f);

        // Only the minutes within the hour are kept. For 3725 that is 62 % 60, which is 2.
        mm = mm % 60;
        String strMM = mm + "";
        strMM = mm < 10 ? "0" + strMM : strMM;
        strOut = strMM + ":" + strOut;

        // Takes the leftover minutes back out of tmm so that only whole hours remain. For 3725:
        // (3720 - 120) / 3600 is 1.
        int hh = mm * 60;
        hh = Math.round((tmm - hh)/3600f);
        // Whole days are dropped, so 90000 seconds (25 hours) becomes 1.
        hh = hh%24;
        String strHH = hh + "";
        // With zero hours the result is just minutes and seconds. For example, 3599 gives "59:59".
        if(hh > 0)
            strOut = strHH + ":" + strOut;
        return strOut;
    }
}
