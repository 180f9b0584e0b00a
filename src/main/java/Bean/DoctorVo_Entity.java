/*
 * Read-only doctor profile: user id, nickname, avatar, hospital and title. It is the item type of
 * DoctorVo_Entity_P, the paged result whose items are read.
 */
package Bean;

import java.io.Serializable;

/**
 * 医生信息实体类
 */
public class DoctorVo_Entity implements Serializable {
	private String vipId;
	private String nick;
	private String icon;
	private String hospital_name;// 医院
	private String titles;// 职称

	public String getVipId() {
		return vipId;
	}

	public String getNick() {
		return nick;
	}

	public String getIcon() {
		return icon;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getTitles() {
		return titles;
	}
}
