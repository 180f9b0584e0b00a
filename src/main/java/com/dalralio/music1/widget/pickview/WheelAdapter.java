package com.dalralio.music1.widget.pickview;

/**
 * 用于选择器视图的适配器接口
 *
 * 条目的适配器用于为滚动的列表提供数据
 */
public interface WheelAdapter {

    /** 从列表中得到条目的值
     * @param index 索引
     * @return 包含该值的字符串或null
     */
    String getItem(int index);

    /** 返回条目数量
     * @return 条目数
     */
    int getItemsCount();

    /**
     * 得到条目的最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}
