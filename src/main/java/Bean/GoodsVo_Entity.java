/*
 * Membership package listed by RechargeActivity and passed whole to SelectPayActivity. Price
 * prints as a raw double, e.g. 30 shows as 30.0.
 */
package Bean;

import java.io.Serializable;

/**
 * 商品(会员套餐)实体类
 */
public class GoodsVo_Entity implements Serializable {
	private String goodsId;
	private String name;
	private double price;// 价格(元)
	private String description;

	public String getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
