/*
 * Static date helpers on java.util.Calendar; callers pass and receive 1-based months, converted to
 * Calendar's 0-based months inside.
 */
package com.othershe.calendarview.utils;

import java.util.Calendar;

/**
 * 日历工具
 */
public class CalendarUtil {

    /**
     * 今天 {year, month, day}
     */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * "2016.10.10" / "2016.1" 转为 {2016, 10, 10} / {2016, 1}
     */
    public static int[] strToArray(String str) {
        // Throws NumberFormatException if any dot-separated part is not an integer.
        String[] strArray = str.trim().split("\\.");
        int[] result = new int[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            result[i] = Integer.parseInt(strArray[i].trim());
        }
        return result;
    }

    /**
     * 某月的天数
     */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the set date decides the result; February
        // 2016 gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某月第一天是星期几：0 星期日 ... 6 星期六
     */
    public static int getFirstWeekOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, hence the minus one.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 日期比较用的数值 yyyyMMdd
     */
    public static int toNumber(int year, int month, int day) {
        // Orders dates correctly because month and day stay below 100: 2016.10.10 gives 20161010.
        return year * 10000 + month * 100 + day;
    }
}
