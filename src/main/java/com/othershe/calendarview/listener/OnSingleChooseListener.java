package com.othershe.calendarview.listener;

import Bean.PlayLogVo_Entity;

import android.view.View;

import com.othershe.calendarview.bean.DateBean;

/**
 * 单选日期的回调，带出该日的播放（治疗）记录
 */
public interface OnSingleChooseListener {
    /**
     * @param view   被点击的日期
     * @param date   日期
     * @param entity 该日的播放记录，没有治疗时为 null
     */
    void onSingleChoose(View view, DateBean date, PlayLogVo_Entity entity);
}
