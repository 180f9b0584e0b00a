package com.othershe.calendarview.listener;

/**
 * 日历翻页的回调
 */
public interface OnPagerChangeListener {
    /**
     * @param date 新显示的年月 {year, month}
     */
    void onPagerChanged(int[] date);
}
