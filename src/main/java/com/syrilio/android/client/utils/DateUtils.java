/*
 * Formats epoch milliseconds with fixed Chinese-locale patterns, parses date strings back to a
 * Date or to milliseconds, shows second counts as clock-style durations, and turns a past Date
 * into a relative "ago" label. Every format helper ends in format(), which wraps the millis in a
 * Date and applies one of the shared static formatters, so each alias and wrapper gives the same
 * text as the pattern it points at. Parsing builds a fresh formatter on each call and reports
 * failure as null or 0 instead of throwing. formatTimeAgo picks its unit using private millisecond
 * constants and truncating conversion helpers.
 */
package com.syrilio.android.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINESE);
    /**
     * The date-time patterns put two spaces between the day field and the hour field, so parsing
     * text back needs exactly the same pattern.
     */
    public static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd  HH:mm", Locale.CHINESE);
    /**
     * "00" holds no pattern letters, so it is printed literally: 14:37 renders as "14:00", and the
     * minutes are dropped.
     */
    public static final SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd  HH:00", Locale.CHINESE);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd  HH:mm:ss", Locale.CHINESE);
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "HH:mm", Locale.CHINESE);
    /** Names the older screens use for the formats above. */
    public static final SimpleDateFormat PATTERN_DATE = DATE_FORMAT;
    /**
     * These aliases are the same formatter instances, not copies. Three of them resolve to the
     * minute-precision pattern, and DEFAULT_FORMAT resolves to the hour pattern.
     */
    public static final SimpleDateFormat DATE_PATTERN = DATE_MINUTE_FORMAT;
    public static final SimpleDateFormat DATE_TIME_PATTERN = DATE_MINUTE_FORMAT;
    public static final SimpleDateFormat EVENT_TIME_FORMAT = DATE_MINUTE_FORMAT;
    public static final SimpleDateFormat DEFAULT_FORMAT = DATE_HOUR_FORMAT;
 
    public static String formatDefault(long millis) {
        return format(millis, DATE_TIME_FORMAT);
    }

    /**
     * Delegates to formatDefault, so the result carries the full date and the seconds, not the
     * HH:mm of TIME_FORMAT.
     */
    public static String formatTime(long millis) {
        return formatDefault(millis);
    }

    public static String formatDate(long millis) {
        return format(millis, DATE_FORMAT);
    }

    public static String formatDate(long millis, SimpleDateFormat format) {
        return format(millis, format);
    }

    public static String getData(long millis, SimpleDateFormat format) {
        return format(millis, format);
    }

    public static String format(long millis, SimpleDateFormat format) {
        Date date = new Date(millis);
        return format.format(date);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns null when the text does not match the pattern, and the exception is only printed. A
     * new formatter is built from the pattern string on each call.
     */
    public static Date parseDate(String date,String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.CHINESE);
        Date dateTemp = null;
        try {
            dateTemp = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTemp;
    }

    public static long parseTimeMillis(String date,String format) {
        Date time = parseDate(date,format);
        // A failed parse maps to 0, the same value as the epoch instant, so callers cannot tell
        // the two apart.
        return time == null ? 0 : toMillis(time);
    }
    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * The result is midnight of the given day in the formatter's default time zone, or 0 when the
     * text does not parse.
     */
    public static long parseDayMillis(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        long time = 0;
        try {
            time = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将秒转换为字符串（多余的位用0补齐） 
     */
    public static String formatDuration(int duration) {
        // 处理异常情况
        if (duration <= 0) {
            return "00:00";
        }
        // Example with 3725 s: minutes = 62, which is not under 60, so hours = 1, minutes becomes
        // 2 and seconds = 3725 - 3600 - 120 = 5, giving "01:02:05". For 125 s the short branch
        // returns "02:05".
        int minutes = duration / 60;
        // 如果时间小于60分钟
        if (minutes < 60) {
            int seconds = duration % 60;
            return paddingDigits(minutes) + ":" + paddingDigits(seconds);
        }
        int hours = minutes / 60;
        // 如果时间大于100个小时
        if (hours > 99) {
            // Reached from 100 hours (360000 s) upward; the display is capped at this value.
            return "99:59:59";
        }
        // 如果时间大于1小时小于100小时
        minutes = minutes % 60;
        int seconds = duration - hours * 3600 - minutes * 60;
        return paddingDigits(hours) + ":" + paddingDigits(minutes) + ":" + paddingDigits(seconds);
    }

    /**
     * 如果只有1位数，在前面补0
     */
    public static String paddingDigits(int number) {
        // Only 0 to 9 get a leading zero. Negatives and values of 10 or more are printed as they
        // are, for example 7 becomes "07" and -3 stays "-3".
        return (number >= 0 && number < 10) ? "0" + Integer.toString(number) : number + "";
    }

    public static String formatTimeAgo(Date date) {
        Date currentDate = new Date();
        // A date in the future gives a negative difference, which falls into the first branch and
        // is clamped to "1秒前".
        long timeDiff =  currentDate.getTime() - date.getTime();
        
        if (timeDiff < DateUtils.OneMinuteMillis) {
            long seconds = DateUtils.toSeconds(timeDiff);
            return (seconds > 0 ? seconds : 1) + "秒前";
        }

        if (timeDiff < 45 * DateUtils.OneMinuteMillis) {
            long minutes = DateUtils.toMinutes(timeDiff);
            return (minutes > 0 ? minutes : 1) + "分钟前";
        }
        
        // Between 45 and 60 minutes toHours returns 0, and the clamp turns that into 1 hour.
        if (timeDiff < DateUtils.OneDayMillis) {
            long hours = DateUtils.toHours(timeDiff);
            return (hours > 0 ? hours : 1) + "小时前";
        }
        
        // Any difference from one full day up to just under two is labelled "昨天", whatever
        // calendar days the two instants fall on.
        if (timeDiff < 2 * DateUtils.OneDayMillis) {
            return "昨天";
        }
        
        if (timeDiff < DateUtils.OneMonthMillis) {
            long days = DateUtils.toDays(timeDiff);
            return (days > 0 ? days : 1) + "天前";
        }
        
        // From 30 up to 336 days the month count is days / 30, truncated, so 335 days gives 11.
        if (timeDiff < 336 * DateUtils.OneDayMillis) {
            long months = DateUtils.toMonths(timeDiff);
            return (months > 0 ? months : 1) + "个月前";
        }
        
        // At 336 days or more, years = days / 365, truncated. For 340 days that is 0, which the
        // clamp raises to 1.
        long years = DateUtils.toYears(timeDiff);
        return (years > 0 ? years : 1) + "年前";
    }
    
    /**
     * These are compile-time constants, so declaring them after formatTimeAgo makes no difference.
     * A "month" here is a flat 30 days.
     */
    private static final long OneSecondMillis = 1000;
    private static final long OneMinuteMillis = 60 * OneSecondMillis;
    private static final long OneHourMillis = 60 * OneMinuteMillis;
    private static final long OneDayMillis = 24 * OneHourMillis;
    private static final long OneMonthMillis = 30 * OneDayMillis;
    
    /**
     * Each conversion truncates through the one before it, so partial units are dropped at every
     * step.
     */
    private static long toSeconds(long millis) {
        return millis / OneSecondMillis;
    }
    
    private static long toMinutes(long millis) {
        return DateUtils.toSeconds(millis) / 60;
    }
    
    private static long toHours(long millis) {
        return DateUtils.toMinutes(millis) / 60;
    }
    
    private static long toDays(long millis) {
        return DateUtils.toHours(millis) / 24;
    }
    
    private static long toMonths(long millis) {
        return DateUtils.toDays(millis) / 30;
    }
    
    private static long toYears(long millis) {
        return DateUtils.toDays(millis) / 365;
    }
}
