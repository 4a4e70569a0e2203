/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone, and turns
 * millisecond times into relative labels. stringtoDate and dateToString turn null or unparseable
 * input into null or "", and stringToLong turns it into 0, instead of throwing. The two
 * screen-time methods share daysAgo, which counts calendar days between local midnights, and
 * isThisYear, which decides whether the year is shown.
 */
package com.telderio.sdk.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The server's times are "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    public static String getNow() {
        return getCurrDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrDate(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static int getToYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date stringtoDate(String dateStr, String pattern) {
        if (dateStr == null) {
            return null;
        }
        try {
            // A new formatter is made each call, since SimpleDateFormat is not thread-safe.
            // Parsing stops at the end of the pattern and ignores what follows. The default
            // lenient mode rolls out-of-range fields over.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Milliseconds since the epoch, 0 when the text does not match the pattern.
     */
    public static long stringToLong(String dateStr, String pattern) {
        Date date = stringtoDate(dateStr, pattern);
        return date == null ? 0 : date.getTime();
    }

    public static long strToLong(String dateStr, String pattern) {
        return stringToLong(dateStr, pattern);
    }

    /**
     * "yyyy-MM-dd[ HH:mm:ss]" shown as "yyyy年MM月dd日".
     */
    public static String getYmdDate_CN(String dateStr) {
        // The parse ignores any trailing time text. Unparseable or null input gives "".
        return dateToString(stringtoDate(dateStr, "yyyy-MM-dd"), "yyyy年MM月dd日");
    }

    /**
     * A comment's time: 刚刚, N分钟前, N小时前 within a day, then 昨天 HH:mm, then the date.
     */
    public static String getScreenTime(long time) {
        // A future time gives a negative diff and so falls into 刚刚. Minutes and hours are whole
        // and rounded down: 90 s gives 1分钟前, and 3 h 59 min gives 3小时前.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < 24 * HOUR) {
            return diff / HOUR + "小时前";
        }
        // Past 24 hours, only a time on the previous calendar day gets 昨天. Older times show the
        // date, with the year only when it differs from this year.
        if (daysAgo(time) == 1) {
            return "昨天 " + dateToString(new Date(time), "HH:mm");
        }
        return dateToString(new Date(time), isThisYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /**
     * A check-in's time in the lists: 今天 HH:mm, 昨天 HH:mm, else the month and day.
     */
    public static String getScreenTime2(long time) {
        int days = daysAgo(time);
        String hm = dateToString(new Date(time), "HH:mm");
        if (days == 0) {
            return "今天 " + hm;
        }
        if (days == 1) {
            return "昨天 " + hm;
        }
        return dateToString(new Date(time), isThisYear(time) ? "MM月dd日 HH:mm" : "yyyy年MM月dd日 HH:mm");
    }

    private static int daysAgo(long time) {
        Calendar then = startOfDay(time);
        Calendar today = startOfDay(System.currentTimeMillis());
        // Rounding absorbs 23- and 25-hour days at daylight-saving changes: 23 h / 24 h = 0.96
        // gives 1. Future times give negative counts.
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (24.0 * HOUR));
    }

    private static Calendar startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean isThisYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == getToYear();
    }
}
