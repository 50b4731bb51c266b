/*
 * Converts between Date, epoch milliseconds and formatted strings, and pulls year, month, day and
 * weekday text out of a Date. Each method builds its own SimpleDateFormat or Calendar per call, so
 * no formatter is shared between calls or threads. The parsing helpers print ParseException and
 * signal failure through their return value: string2Date gives null and string2Long gives 0.
 * Calendar-based getters use the device's default time zone, while long2String always formats in
 * GMT+8.
 */
package com.bravevel.bravevel.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static final String TAG = "DateUtils";

    /**
     * long2String needs a pattern that starts with yyyy-MM-dd. DATE_SMALL_STR, DATE_MINUTE_STR and
     * DATE_FULL_STR do; DATE_KEY_STR and DATE_JFP_STR do not.
     */
    public static final String DATE_MINUTE_STR = "yyyy-MM-dd HH:mm";

    public static final String DATE_FULL_STR = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_SMALL_STR = "yyyy-MM-dd";

    public static final String DATE_KEY_STR = "yyMMddHHmmss";

    public static final String DATE_JFP_STR = "yyyyMM";

    /**
     * 时间转换为字符串
     */
    public static String date2String(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * 字符串转换为时间
     */
    public static Date string2Date(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date d = null;
        try {
            // Leniency stays at the default, so out-of-range fields such as month 13 roll over
            // instead of failing. A text that does not match only prints the exception and returns
            // null.
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Long 转换为字符串
     */
    public static String long2String(long time, String format) {

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Fixing the zone makes the same millisecond value give the same day on every device,
        // whatever zone the device is set to.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String str = formatter.format(new Date(time));

        // Characters 0-3 are the year, 5-6 the month and 8-9 the day. A result shorter than 10
        // characters throws StringIndexOutOfBoundsException.
        String iyear = str.substring(0, 4);
        String imonth = str.substring(5, 7);
        String iday = str.substring(8, 10);

        // For example, month text "03" becomes "Mar", so the result reads year-Mar-day. June, July
        // and Sept use longer forms than the other months.
        switch (imonth) {
            case "01":
                imonth = "Jan";
                break;
            case "02":
                imonth = "Feb";
                break;
            case "03":
                imonth = "Mar";
                break;
            case "04":
                imonth = "Apr";
                break;
            case "05":
                imonth = "May";
                break;
            case "06":
                imonth = "June";
                break;
            case "07":
                imonth = "July";
                break;
            case "08":
                imonth = "Aug";
                break;
            case "09":
                imonth = "Sept";
                break;
            case "10":
                imonth = "Oct";
                break;
            case "11":
                imonth = "Nov";
                break;
            case "12":
                imonth = "Dec";
                break;
            default:
                break;
        }
        // Anything the pattern puts after the day, such as the time in DATE_FULL_STR, is dropped.
        return iyear + "-" + imonth + "-" + iday;
    }

    /**
     * 字符串转换为Long
     */
    public static long string2Long(String date, String format) {

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        long time = 0;
        try {
            // A parse failure leaves time at 0, which cannot be told apart from the epoch itself.
            time = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static int compareDate(String before, String after, String format) {
        Date beforeDate = DateUtils.string2Date(before,
                format);
        Date afterDate = DateUtils.string2Date(after,
                format);
        // Gives a negative result when before is earlier, 0 when equal and a positive result when
        // later, at the pattern's precision. Both strings must parse, because a null from
        // string2Date makes compareTo throw NullPointerException.
        return beforeDate.compareTo(afterDate);
    }

    /**
     * 不足两位时前面补0
     */
    public static String formatDate(int time) {
        StringBuilder result = new StringBuilder();
        // 7 gives "07", 12 stays "12", and 100 or more keeps all its digits.
        if (time < 10) {
            result.append("0").append(time);
        } else {
            result.append(time);
        }
        return result.toString();
    }

    /**
     * 从date中获取yyyy形式
     */
    public static String getYearFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return "" + cal.get(Calendar.YEAR);
    }

    /**
     * 从date中获取MM形式
     */
    public static String getMonthFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, so January reads 0 and becomes "01".
        int month = cal.get(Calendar.MONTH) + 1;
        return month < 10 ? "0" + month : month + "";
    }

    /**
     * 从date中获取dd形式
     */
    public static String getDayFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return day < 10 ? "0" + day : day + "";
    }

    /**
     * 从date中获取星期
     */
    public static String getWeekFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so each value hits a case.
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        String weekStr = "";
        switch (weekday) {
            case Calendar.SUNDAY:
                weekStr = "Sun";
                break;
            case Calendar.MONDAY:
                weekStr = "Mon";
                break;
            case Calendar.TUESDAY:
                weekStr = "Tue";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "Wed";
                break;
            case Calendar.THURSDAY:
                weekStr = "Thu";
                break;
            case Calendar.FRIDAY:
                weekStr = "Fri";
                break;
            case Calendar.SATURDAY:
                weekStr = "Sat";
                break;
            default:
                break;
        }
        return weekStr;
    }

    /**
     * 将Date以 yyyy年MM月dd日 星期 的形式输出到日志
     */
    public static void parseDateToYearMonthDayWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String year = cal.get(Calendar.YEAR) + "";
        int imonth = cal.get(Calendar.MONTH) + 1;
        String month = imonth < 10 ? "0" + imonth : imonth + "";
        int iday = cal.get(Calendar.DAY_OF_MONTH);
        String day = iday < 10 ? "0" + iday : iday + "";
        int iweek = cal.get(Calendar.DAY_OF_WEEK);
        String week = "";
        switch (iweek) {
            case Calendar.SUNDAY:
                week = "周日";
                break;
            case Calendar.MONDAY:
                week = "周一";
                break;
            case Calendar.TUESDAY:
                week = "周二";
                break;
            case Calendar.WEDNESDAY:
                week = "周三";
                break;
            case Calendar.THURSDAY:
                week = "周四";
                break;
            case Calendar.FRIDAY:
                week = "周五";
                break;
            case Calendar.SATURDAY:
                week = "周六";
                break;
            default:
                break;
        }
        // The text is only logged at error level, never returned.
        Log.e(TAG, year + "年" + month + "月" + day + "日" + "  " + week);
    }

    /**
     * Takes a 1-based month: 3 gives "Mar", while 0 or 13 fall through and return an empty string.
     */
    public static String parseMonthNum2Eng(int month) {
        String eng = "";
        switch (month) {
            case 1:
                eng = "Jan";
                break;
            case 2:
                eng = "Feb";
                break;
            case 3:
                eng = "Mar";
                break;
            case 4:
                eng = "Apr";
                break;
            case 5:
                eng = "May";
                break;
            case 6:
                eng = "June";
                break;
            case 7:
                eng = "July";
                break;
            case 8:
                eng = "Aug";
                break;
            case 9:
                eng = "Sept";
                break;
            case 10:
                eng = "Oct";
                break;
            case 11:
                eng = "Nov";
                break;
            case 12:
                eng = "Dec";
                break;
            default:
                break;
        }
        return eng;
    }
}
