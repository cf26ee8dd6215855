package kd.taxc.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the tax modules. Patterns are SimpleDateFormat patterns; the default is
 * yyyy-MM-dd.
 */
public class DateUtils {

    private static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * The date cut to the given pattern, e.g. yyyy-MM-dd drops the time; null stays null.
     */
    public static Date trunc(Date date, String pattern) {
        return date == null ? null : stringToDate(format(date, pattern), pattern);
    }

    /**
     * The overlap [later start, earlier end] of two periods, a null end being open; null when they
     * do not overlap.
     */
    public static Date[] getIntersectionDate(Date start1, Date end1, Date start2, Date end2) {
        Date start = start1 == null ? start2 : (start2 == null || start1.after(start2) ? start1 : start2);
        Date end = end1 == null ? end2 : (end2 == null || end1.before(end2) ? end1 : end2);
        if (start != null && end != null && start.after(end)) {
            return null;
        }
        return new Date[]{start, end};
    }

    public static Date stringToDate(String text) {
        return stringToDate(text, YYYY_MM_DD);
    }

    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(text + " is not a date of the form " + pattern, e);
        }
    }

    public static Timestamp stringToTimestamp(String text) {
        return Timestamp.valueOf(text.trim());
    }

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date getDayFirst(Date date) {
        return trunc(date, YYYY_MM_DD);
    }

    /**
     * The last millisecond of the day.
     */
    public static Date getDayLast(Date date) {
        return date == null ? null : new Date(addDay(getDayFirst(date), 1).getTime() - 1);
    }

    /**
     * The date moved into the given year; a month's last day stays its month's last day (Feb 29 of
     * a leap year gives Feb 28 of a common year, and Feb 28 of a common year Feb 29 of a leap year).
     */
    public static Date setYear(Date date, int year) {
        if (!isMonthEndDay(date)) {
            return set(date, Calendar.YEAR, year);
        }
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        return getLastDateOfMonth(c.getTime());
    }

    public static boolean isMonthEndDay(Date date) {
        Calendar c = calendar(date);
        return c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date getLastDateOfMonth(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Date set(Date date, int field, int value) {
        Calendar c = calendar(date);
        c.set(field, value);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
