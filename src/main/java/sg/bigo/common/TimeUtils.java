/*
 * Formats, parses and splits timestamps and durations for display. Each fixed pattern has a
 * per-thread cached SimpleDateFormat built with the default locale read when the class loads.
 * Overloads that take a pattern string build a new formatter on every call, and overloads that
 * take a formatter use it as given. The overload chains end in three terminal methods (date, clock
 * time, date and time), which substitute a cached default when the formatter is null and turn
 * formatting exceptions into an empty string. Other helpers read calendar fields in the default
 * time zone or compare against the current clock.
 */
package sg.bigo.common;

import android.text.TextUtils;
import android.text.format.Time;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
    the date pattern is "yyyy-MM-dd"
     */
    private static final String DATE_FORMAT_yyyyMMdd_SDF = "yyyy-MM-dd";
    /**
     the date pattern is "yyyy-MM-dd HH:mm:ss"
     */
    private static final String DATE_FORMAT_yyyyMMdd_HHmmss_SDF = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_MMdd_HHmm_SDF = "MM/dd HH:mm";
    private static final String DATE_FORMAT_MM_dd_SDF = "MM/dd";
    private static final String DATE_FORMAT_yyyy_MM_dd_SDF = "yyyy/MM/dd";
    private static final String DATE_FORMAT_yyyyMM_SDF = "yyyy-MM";
    private static final String DATE_FORMAT_yyyy_SDF = "yyyy";
    private static final String DATE_FORMAT_MM_SDF = "MM";
    private static final String DATE_FORMAT_dd_SDF = "dd";
    private static final String DATE_FORMAT_HHmmss_SDF = "HH:mm:ss";
    private static final String DATE_FORMAT_HHmm_SDF = "HH:mm";
    /**
     * The FILENAME patterns contain no slashes, colons or spaces, so their output can go into a
     * file name. yyMMdd_HHmmss keeps only two year digits.
     */
    private static final String DATE_FORMAT_FILENAME_yyyyMMdd_HHmmss_SDF = "yyyyMMdd_HHmmss";
    private static final String DATE_FORMAT_FILENAME_yyMMdd_HHmmss_SDF = "yyMMdd_HHmmss";
    private static final String DATE_FORMAT_FILENAME_yyyyMMdd_SDF = "yyyyMMdd";

    /**
     * Lazily builds one SimpleDateFormat per thread on that thread's first get(). A
     * SimpleDateFormat holds mutable state and must not be shared across threads, so every thread
     * gets a formatter with the same pattern and locale.
     */
    public static class ThreadLocalDateFormat extends ThreadLocal<SimpleDateFormat> {

        @NonNull
        private final String mPattern;
        @NonNull
        private final Locale mLocale;

        /**
         * The locale is stored here, so the cached instances keep the default locale seen at class
         * load even if the default changes later.
         */
        public ThreadLocalDateFormat(@NonNull String pattern, @NonNull Locale locale) {
            mPattern = pattern;
            mLocale = locale;
        }

        @Override
        public SimpleDateFormat get() {
            // ThreadLocal's default initial value is null, so a thread's first call builds the
            // formatter and stores it for reuse on that thread.
            SimpleDateFormat sdf = super.get();
            if (sdf == null) {
                sdf = new SimpleDateFormat(mPattern, mLocale);
                super.set(sdf);
            }
            return sdf;
        }
    }

    // the date pattern is "yyyy-MM-dd HH:mm:ss"
    public static final ThreadLocalDateFormat DATE_FORMAT_yyyyMMdd_HHmmss_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_yyyyMMdd_HHmmss_SDF, Locale.getDefault());
    // the date pattern is "yyyy-MM-dd"
    public static final ThreadLocalDateFormat DATE_FORMAT_yyyyMMdd_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_yyyyMMdd_SDF, Locale.getDefault());
    // the date pattern is "yyyy-MM"
    public static final ThreadLocalDateFormat DATE_FORMAT_yyyyMM_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_yyyyMM_SDF, Locale.getDefault());
    // the date pattern is "yyyy"
    public static final ThreadLocalDateFormat DATE_FORMAT_yyyy_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_yyyy_SDF, Locale.getDefault());
    // the date pattern is "MM"
    public static final ThreadLocalDateFormat DATE_FORMAT_MM_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_MM_SDF, Locale.getDefault());
    // the date pattern is "dd"
    public static final ThreadLocalDateFormat DATE_FORMAT_dd_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_dd_SDF, Locale.getDefault());
    // the date pattern is "MM/dd HH:mm"
    public static final ThreadLocalDateFormat DATE_FORMAT_MMdd_HHmm_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_MMdd_HHmm_SDF, Locale.getDefault());
    // the date pattern is "MM/dd"
    public static final ThreadLocalDateFormat DATE_FORMAT_MM_dd_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_MM_dd_SDF, Locale.getDefault());
    // the date pattern is "yyyy/MM/dd"
    public static final ThreadLocalDateFormat DATE_FORMAT_yyyy_MM_dd_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_yyyy_MM_dd_SDF, Locale.getDefault());
    // the date pattern is "HH:mm:ss"
    public static final ThreadLocalDateFormat DATE_FORMAT_HHmmss_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_HHmmss_SDF, Locale.getDefault());
    // the date pattern is "HH:mm"
    public static final ThreadLocalDateFormat DATE_FORMAT_HHmm_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_HHmm_SDF, Locale.getDefault());
    // the date pattern is "yyyyMMdd"
    public static final ThreadLocalDateFormat DATE_FORMAT_FILENAME_yyyyMMdd_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_FILENAME_yyyyMMdd_SDF, Locale.getDefault());
    // the date pattern is "yyyyMMdd_HHmmss"
    public static final ThreadLocalDateFormat DATE_FORMAT_FILENAME_yyyyMMdd_HHmmss_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_FILENAME_yyyyMMdd_HHmmss_SDF, Locale.getDefault());
    // the date pattern is "yyMMdd_HHmmss"
    public static final ThreadLocalDateFormat DATE_FORMAT_FILENAME_yyMMdd_HHmmss_CACHE = new ThreadLocalDateFormat(DATE_FORMAT_FILENAME_yyMMdd_HHmmss_SDF, Locale.getDefault());

    public static String formatDate(long dateMillis) {
       // Epoch milliseconds are rendered in the formatter's time zone, which is the default one
       // for the cached yyyy-MM-dd instance.
       return formatDate(new Date(dateMillis));
    }

    public static String formatDate(Date date) {
        return formatDate(date, DATE_FORMAT_yyyyMMdd_CACHE.get());
    }

    public static String formatDate(long dateMillis, String pattern) {
        // A null or empty pattern falls back to yyyy-MM-dd. Any other pattern builds a new
        // formatter, and an invalid pattern throws IllegalArgumentException from the constructor,
        // outside the terminal method's catch.
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_yyyyMMdd_SDF;
        }
        return formatDate(new Date(dateMillis), new SimpleDateFormat(pattern));
    }

    public static String formatDate(long dateMillis, SimpleDateFormat sdf) {
        return formatDate(new Date(dateMillis), sdf);
    }

    public static String formatDate(Date date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_yyyyMMdd_SDF;
        }
        return formatDate(date, new SimpleDateFormat(pattern));
    }

    public static String formatDate(Date date, SimpleDateFormat sdf) {
        // In this terminal method, a null formatter becomes the cached yyyy-MM-dd one. Exceptions
        // from format, for example a null date, are printed and returned as an empty string.
        if (sdf == null) {
            sdf = DATE_FORMAT_yyyyMMdd_CACHE.get();
        }

        try {
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentDate() {
        return getCurrentDate(DATE_FORMAT_yyyyMMdd_CACHE.get());
    }

    public static String getCurrentDate(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_yyyyMMdd_SDF;
        }
        return getCurrentDate(new SimpleDateFormat(pattern));
    }

    public static String getCurrentDate(SimpleDateFormat sdf) {
        // Reads the clock once and formats it through the date chain.
        return formatDate(System.currentTimeMillis(), sdf);
    }

    public static String formatClockTime(long clockTimeMillis) {
        // Same structure as the date chain, but the default is HH:mm:ss, so 9:05:03 local time
        // gives "09:05:03".
        return formatClockTime(new Date(clockTimeMillis));
    }

    public static String formatClockTime(Date date) {
        return formatClockTime(date, DATE_FORMAT_HHmmss_CACHE.get());
    }

    public static String formatClockTime(long clockTimeMillis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_HHmmss_SDF;
        }
        return formatClockTime(new Date(clockTimeMillis), new SimpleDateFormat(pattern));
    }

    public static String formatClockTime(long clockTimeMillis, SimpleDateFormat sdf) {
        return formatClockTime(new Date(clockTimeMillis), sdf);
    }

    public static String formatClockTime(Date date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_HHmmss_SDF;
        }
        // Routes to formatDate rather than to the clock-time terminal. The formatter passed is
        // never null, so both terminals give the same result here.
        return formatDate(date, new SimpleDateFormat(pattern));
    }

    public static String formatClockTime(Date date, SimpleDateFormat sdf) {
        if (sdf == null) {
            sdf = DATE_FORMAT_HHmmss_CACHE.get();
        }

        try {
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentTime() {
        return formatClockTime(System.currentTimeMillis());
    }

    public static String getCurrentTime(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_HHmmss_SDF;
        }
        return formatClockTime(System.currentTimeMillis(), new SimpleDateFormat(pattern));
    }

    public static String getCurrentTime(SimpleDateFormat sdf) {
        return formatClockTime(System.currentTimeMillis(), sdf);
    }

    /**
     * Defaults to yyyy-MM-dd HH:mm:ss through the cached per-thread formatter.
     */
    public static String formatDateAndTime(long dateMillis) {
        return formatDateAndTime(new Date(dateMillis));
    }

    public static String formatDateAndTime(Date date) {
        return formatDateAndTime(date, DATE_FORMAT_yyyyMMdd_HHmmss_CACHE.get());
    }

    public static String formatDateAndTime(long dateMillis, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_yyyyMMdd_HHmmss_SDF;
        }
        return formatDateAndTime(new Date(dateMillis), new SimpleDateFormat(pattern));
    }

    public static String formatDateAndTime(long dateMillis, SimpleDateFormat sdf) {
        return formatDateAndTime(new Date(dateMillis), sdf);
    }

    public static String formatDateAndTime(Date date, String pattern) {
        // Only a null pattern falls back here. An empty string reaches new SimpleDateFormat(""),
        // which formats every date as an empty string. getCurrentDateAndTime(String) behaves the
        // same way.
        if (pattern == null) {
            pattern = DATE_FORMAT_yyyyMMdd_HHmmss_SDF;
        }

        return formatDateAndTime(date, new SimpleDateFormat(pattern));
    }

    public static String formatDateAndTime(Date date, SimpleDateFormat sdf) {
        if (sdf == null) {
            sdf = DATE_FORMAT_yyyyMMdd_HHmmss_CACHE.get();
        }

        try {
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentDateAndTime() {
        return formatDateAndTime(System.currentTimeMillis());
    }

    public static String getCurrentDateAndTime(String pattern) {
        if (pattern == null) {
            pattern = DATE_FORMAT_yyyyMMdd_HHmmss_SDF;
        }

        return formatDateAndTime(System.currentTimeMillis(), new SimpleDateFormat(pattern));
    }

    public static String getCurrentDateAndTime(SimpleDateFormat sdf) {
        return formatDateAndTime(System.currentTimeMillis(), sdf);
    }

    public static String getDayOfMonth(long dateMillis) {
        Date date = new Date(dateMillis);
        // Calendar.getInstance uses the default time zone, so the day can differ from the UTC day
        // for the same instant.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
    }

    public static String getMonthOfYear(long dateMillis) {
        Date date = new Date(dateMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, so 1 is added: January gives "1" and December "12", with
        // no zero padding.
        return String.valueOf(cal.get(Calendar.MONTH) + 1);
    }

    public static String getYear(long dateMillis) {
        Date date = new Date(dateMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * Turns a duration in milliseconds into hh:mm:ss, and zero or negative input gives 00:00:00.
     * For 3725000 ms: totalSec 3725, sec 5, 62 total minutes, min 2, hour 1, so the result is
     * "01:02:05". The integer division drops any part below one second, and hours are not capped
     * at 24.
     */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "00:00:00";
        } else {
            int totalSec = Math.round(time / 1000);

            int sec = totalSec % 60;
            // hour first holds total minutes. min takes the remainder of that, and the next
            // division turns it into whole hours.
            int hour = totalSec / 60;
            int min = hour % 60;
            hour /= 60;

            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        }
    }

    public static long parseClockTime(String date) {
        return parseClockTime(date, DATE_FORMAT_yyyyMMdd_HHmmss_CACHE.get());
    }

    public static long parseClockTime(String date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_yyyyMMdd_HHmmss_SDF;
        }

        return parseClockTime(date, new SimpleDateFormat(pattern));
    }

    /**
     * Returns the epoch millis of the text, read in the formatter's time zone. Any failure,
     * including null or unparseable text, is printed and returns 0, the same value as the epoch
     * itself.
     */
    public static long parseClockTime(String date, SimpleDateFormat sdf) {
        if (sdf == null) {
            sdf = DATE_FORMAT_yyyyMMdd_HHmmss_CACHE.get();
        }

        try {
            return sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseTime(String date) {
        return parseTime(date, TimeUnit.MILLISECOND);
    }

    public static long parseTime(String date, TimeUnit unit) {
        // Expects at least three colon-separated numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and null
        // text throws NullPointerException.
        String[] parts = date.split(":");
        switch (unit) {
            case SECOND:
                // "01:02:05" gives 1*3600 + 2*60 + 5 = 3725 seconds, and the millisecond branch
                // multiplies that by 1000 to give 3725000.
                return Long.valueOf(parts[0]) * 3600 + Long.valueOf(parts[1]) * 60 + Long.valueOf(parts[2]);
            case MILLISECOND:
                return (Long.valueOf(parts[0]) * 3600 + Long.valueOf(parts[1]) * 60 + Long.valueOf(parts[2])) * 1000;
            default:
                break;
        }
        return 0;
    }

    /**
     * Builds yyyy-MM-dd HH:mm:ss by hand, zero-padding each field below 10 and leaving out the
     * year when it is 0 or less. For example, (0, 3, 7, 9, 5, 0) gives "03-07 09:05:00". The month
     * is printed as given, so a zero-based Calendar.MONTH must be incremented by the caller.
     */
    public static String getDateTimeStr(int year, int month, int day, int hour, int min, int sec) {
        StringBuilder sb = new StringBuilder();
        if (year > 0) {
            sb.append(year).append('-');
        }
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day).append(' ');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour).append(':');
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min).append(':');
        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);
        return sb.toString();
    }

    public static int getWeekday(long date) {
        return getWeekday(new Date(date));
    }

    /**
     * Returns Calendar.DAY_OF_WEEK in the default time zone, from 1 for Sunday to 7 for Saturday.
     * A null date throws IllegalStateException, which the long overload cannot trigger.
     */
    public static int getWeekday(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            return calendar.get(Calendar.DAY_OF_WEEK);
        }
        throw new IllegalStateException("Date is null");
    }

    public static String formatClockTimeWithTimeZone(long clockTimeMillis, String pattern, String timeZoneId) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DATE_FORMAT_HHmmss_SDF;
        }

        // An empty zone id falls back to GMT+00:00. TimeZone.getTimeZone also returns GMT for an
        // id it cannot parse, so an unknown id formats in GMT rather than failing.
        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = "GMT+00:00"; // default GMT+0
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return formatClockTime(clockTimeMillis, sdf);
    }

    /**
     * Returns {year, month, day, hour, minute, second} in the default time zone. The month is the
     * zero-based Calendar.MONTH, unlike getMonthOfYear, and the hour is on the 24-hour clock.
     */
    public static int[] getClockTimeField(long clockTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(clockTimeMillis));
        return new int[] {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        };
    }

    /**
     * Same split as formatTime, but it returns numbers and has no guard for zero or negative
     * input. For example, -61000 gives {0, -1, -1}.
     */
    public static int[] getTimeField(long time) {
        int totalSec = Math.round(time / 1000);

        int sec = totalSec % 60;
        int hour = totalSec / 60;
        int min = hour % 60;
        hour /= 60;

        return new int[]{hour, min, sec};
    }

    /**
     * Returns the date stamp. The format is like: 02/27 (month / date), with the year in front for another year
     */
    public static String formatDateStampString(long when) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Only the year is compared, so every date in the current year, including today, shows
        // MM/dd, and any other year, past or future, gets yyyy/MM/dd.
        if (then.year != now.year) {
            return formatClockTime(when, DATE_FORMAT_yyyy_MM_dd_CACHE.get());
        } else {
            return formatClockTime(when, DATE_FORMAT_MM_dd_CACHE.get());
        }
    }

    /**
     * Returns the date and time stamp. The format is like: 02/27 22:30 (month / date hh:mm),
     * only the time for today and the full date and time for another year
     */
    public static String formatDateAndTimeStampString(long when) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Both Time values are read in the default time zone. A different year gives yyyy-MM-dd
        // HH:mm:ss, the same year on another day gives MM/dd HH:mm, and today gives HH:mm.
        if (then.year != now.year) {
            return formatClockTime(when, DATE_FORMAT_yyyyMMdd_HHmmss_CACHE.get());
        } else if (then.month != now.month || then.monthDay != now.monthDay) {
            return formatClockTime(when, DATE_FORMAT_MMdd_HHmm_CACHE.get());
        } else {
            return formatClockTime(when, DATE_FORMAT_HHmm_CACHE.get());
        }
    }

    /**
     * Takes an epoch time in seconds and labels the whole minutes elapsed since then. 300 seconds
     * ago gives "5min", and 3720 seconds ago gives "1h2m". A future time gives negative counts.
     */
    public static String timestamp(int time) { // time is seconds
        int total = (int) ((System.currentTimeMillis() / 1000L - time) / 60L);
        int hour = total / 60;
        int minute = total % 60;
        return (hour == 0) ? (minute + "min") : (hour + "h" + minute + "m");
    }

    public static int getDateInt() {
        Calendar cal = Calendar.getInstance();
        // Packs the year and day of year into one int as year*1000 + day, so day 45 of year Y
        // gives Y045 and later days give larger values. Day of year is at most 366, so it always
        // fits in the three low digits.
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Compares era, year and day of year as each calendar reads them in its own time zone. A
        // null on either side gives false instead of throwing.
        return calendar1 != null && calendar2 != null
            && calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
            && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
            && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Uses the calling thread's cached HH:mm formatter, so 14:07 local time gives "14:07". Format
     * failures return an empty string.
     */
    public static String formatTimeHHmm(long when) {
        Date date = new Date(when);
        SimpleDateFormat sdf = TimeUtils.DATE_FORMAT_HHmm_CACHE.get();
        try {
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Chooses whether parseTime returns seconds or milliseconds. This nested enum is separate from
     * java.util.concurrent.TimeUnit, which this class does not import.
     */
    public enum TimeUnit {
        SECOND,
        MILLISECOND
    }
}
