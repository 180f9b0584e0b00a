// Stands in for RxTool's com.tamsiree.rxkit.RxTimeTool (written from the app's callers).
package com.tamsiree.rxkit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class RxTimeTool {

    /** 当前时间按 format 格式化 */
    public static String getCurTimeString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /** date 按 pattern 格式化, date 为 null 时返回 "" */
    public static String simpleDateFormat(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd" 是星期几: 1..6 = 周一..周六, 7 = 周日 */
    public static int stringForWeek(String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }
}
