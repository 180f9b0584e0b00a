/*
 * One timed-shutdown option holding a fixed label and minute count, plus a mutable selected flag
 * that list UI can toggle.
 */
package com.dalralio.music1.model;

import java.io.Serializable;

/**
 * 定时关闭的一个选项: 标题与时长(分钟, 0为不开启)
 */
public class TimeCloseModel implements Serializable {
    private String title = "";
    private long time;// 分钟
    /**
     * Starts false; this class does not keep the other options deselected, so callers must clear
     * them.
     */
    private boolean isSelected = false;

    public TimeCloseModel(String title, long time) {
        this.title = title;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
