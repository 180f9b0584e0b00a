package com.dalralio.music1.widget.pickview;

/**
 *滑动状态的监听器
 *
 * 监听滚动列表中滚动开始和滚动结束
 */
public interface OnWheelScrollListener {

	/**
	 * 当滚动的时候调用
	 * @param wheel WheelView对象
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 当滚动停止的时候调用
	 * @param wheel WheelView对象
	 */
	void onScrollingFinished(WheelView wheel);
}
