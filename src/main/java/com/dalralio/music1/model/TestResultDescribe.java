/*
 * Describes one hearing-level band: an inclusive dB range and the grade name shown when an average
 * falls in it, fixed after construction and Serializable so it can travel in an Intent or Bundle.
 */
package com.dalralio.music1.model;

import java.io.Serializable;

/**
 * 听力测试结果描述：平均听阈在 [min, max] dB 之间时的等级名称
 */
public class TestResultDescribe implements Serializable {
	private int min;// 最小值（含）
	private int max;// 最大值（含）
	private String title;// 等级描述

	public TestResultDescribe(int min, int max, String title) {
		this.min = min;
		this.max = max;
		this.title = title;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public String getTitle() {
		return title;
	}
}
