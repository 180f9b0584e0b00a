package Bean;

import com.dalralio.music1.utils.StringUtils;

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
	private String statusDes;
	private String pay_url;// 支付页面

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPay_type_name() {
		return pay_type_name;
	}

	public void setPay_type_name(String pay_type_name) {
		this.pay_type_name = pay_type_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	// 订单状态说明：服务端没有给出时按 status 计算
	public String getStatusDes() {
		if (!StringUtils.isBlank(statusDes)) {
			return statusDes;
		}
		if (status >= 2) {
			return "已支付";
		}
		return status == 1 ? "支付中" : "待支付";
	}

	public void setStatusDes(String statusDes) {
		this.statusDes = statusDes;
	}

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}
}
