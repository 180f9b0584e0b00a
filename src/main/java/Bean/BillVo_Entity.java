/*
 * Read-only order record: goods name, creation time, amount, payment method name, status code with
 * its text, and the payment page address. It is Serializable so it can travel in an Intent.
 */
package Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 订单实体类
 */
public class BillVo_Entity implements Serializable {
	private String billId;
	private String goods_name;
	private Date create_time;
	private double amount;// 金额(元)
	private String pay_type_name;
	private int status;// 0 待支付, 1 支付中, >=2 已支付
	/**
	 * statusDes is stored separately; nothing in this class derives it from status.
	 */
	private String statusDes;
	private String pay_url;// 支付页面

	public String getBillId() {
		return billId;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public double getAmount() {
		return amount;
	}

	public String getPay_type_name() {
		return pay_type_name;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDes() {
		return statusDes;
	}

	public String getPay_url() {
		return pay_url;
	}
}
