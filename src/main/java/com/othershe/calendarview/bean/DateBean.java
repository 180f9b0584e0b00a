/*
 * Holds one calendar cell: its date as a {year, month, day} array with a 1-based month, and
 * whether it belongs to the previous, shown or next month.
 */
package com.othershe.calendarview.bean;

/**
 * 日历中的一天
 */
public class DateBean {
    public static final int TYPE_LAST_MONTH = 0;//上个月的日期
    public static final int TYPE_THIS_MONTH = 1;//当前显示月份的日期
    public static final int TYPE_NEXT_MONTH = 2;//下个月的日期

    private int[] solar;//{year, month, day}
    private int type;

    public DateBean(int[] solar, int type) {
        this.solar = solar;
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }
}
