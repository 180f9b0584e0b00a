/*
 * Holds one payment option, its id and name, with a selected flag that a list sets to mark the
 * chosen option.
 */
package Bean;

import java.io.Serializable;

/**
 * 支付方式实体类
 */
public class PayTypeVo_Entity implements Serializable {
	private String payTypeId;// 1 支付宝, 2 微信支付
	private String name;
	private boolean selected;// 列表中是否选中

	public String getPayTypeId() {
		return payTypeId;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
