package com.dalralio.music1.widget.pickview;

/**
 * 监听啊选中某个条目
 *
 * WheelView中被选中的条目也变化的时候会被调用
 */
public interface OnWheelChangedListener {
	
	/**
	 * 监听啊选中某个条目
	 * @param wheel WheelView对象
	 * @param oldValue 上一个被选中的条目
	 * @param newValue 新的被选中的条目
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
