/*
 * Wrapper around a package array; items stays null unless it is supplied.
 */
package Bean;

import java.io.Serializable;

/**
 * 商品列表
 */
public class GoodsListVo_Entity implements Serializable {
	private GoodsVo_Entity[] items;// 商品列表

	public GoodsVo_Entity[] getItems() {
		return items;
	}
}
