/*
 * Holds the current stimulation session's start time in a static field shared across the app, with
 * 0 meaning no start is set.
 */
package com.dalralio.music1.utils;

/**
 * 电刺激治疗的开始时间, 退出应用时清零
 */
public class BlueState {
    public static long starttime = 0;
}
