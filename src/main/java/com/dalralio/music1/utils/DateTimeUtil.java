/*
 * Formats Date values with SimpleDateFormat patterns and maps a date to its Chinese weekday name;
 * transferLongToDate and GetNowTime both go through GetDateStr.
 */
package com.dalralio.music1.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 按格式输出日期, null 输出 "" */
    public static String GetDateStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter is built on each call, so callers share no formatter state; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getWeekStr(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes WEEKS; Monday
        // is 2, which gives index 1.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 毫秒时间 -> 格式化文本 */
    public static String transferLongToDate(String pattern, long ms) {
        return GetDateStr(new Date(ms), pattern);
    }

    public static String GetNowTime(String pattern) {
        return GetDateStr(new Date(), pattern);
    }
}
