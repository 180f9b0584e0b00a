/*
 * Holds one user's hearing-test result together with questionnaire scores, and turns the raw
 * per-ear readings into averages and summary text. The usual path is to set left_ear and right_ear
 * to text such as "250=20,500=30,..." and then call parseRecord. parseRecord reads each frequency
 * through parseKeyValue, builds a list and passes it to the ArrayList overload of setLeftRecord or
 * setRightRecord, which recomputes the ear's average through getAvgScore. The describe methods
 * then read those averages, and e_type chooses which of obj, bdi or bai the score text shows.
 */
package Bean;

import com.dalralio.music1.model.HZandDBInfo;
import com.dalralio.music1.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestLogVo_Entity implements Serializable {
	private String testLogId;// testLogId
	private String vipId;// 用户id
	private Integer type;// 测试类型
	/**
	 * Recomputed by the ArrayList overload of setLeftRecord, so a value set directly is
	 * overwritten the next time that overload runs.
	 */
	private Integer left_ear_avg;// 左耳的四个频率平均值，不带小数
	private Integer left_volume;// 左耳胜出音量数字，不带小数
	private Integer left_frequency;// 左耳胜出频率，单位Hz
	private Integer right_ear_avg;// 右耳的四个频率平均值，不带小数
	private Integer right_volume;// 右耳胜出音量数字，不带小数
	private Integer right_frequency;// 右耳胜出频率，单位Hz

	private List<HZandDBInfo> leftRecord;// 左耳音测试记录数据列表

	private List<HZandDBInfo> rightRecord;// 右耳音测试记录数据列表

	private Object left_ear;// 左耳测试分贝数据
	private Object right_ear;// 右耳测试分贝数据
	private Date create_time;// 创建时间

	private int obj;// 耳鸣测试总分
	private int sbj;// 耳鸣测试主观感觉得分
	private int bdi;// BDI量表分数
	private int bai;// BAI量表分数

	private int e_type;// 量表类型：1：耳鸣测试;2:BDI量表;3:BAI焦虑量表

	private String leftTestDescribe = "";//左耳测试情况描述
	private String rightTestDescribe = "";//右耳测试情况描述
	
	public String getTestLogId() {
		return testLogId;
	}

	public void setTestLogId(String testLogId) {
		this.testLogId = testLogId;
	}

	public String getVipId() {
		return vipId;
	}

	public void setVipId(String vipId) {
		this.vipId = vipId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLeft_ear_avg() {
		return left_ear_avg;
	}

	public void setLeft_ear_avg(Integer left_ear_avg) {
		this.left_ear_avg = left_ear_avg;
	}

	public Integer getLeft_volume() {
		return left_volume;
	}

	public void setLeft_volume(Integer left_volume) {
		this.left_volume = left_volume;
	}

	public Integer getLeft_frequency() {
		return left_frequency;
	}

	public void setLeft_frequency(Integer left_frequency) {
		this.left_frequency = left_frequency;
	}

	public Integer getRight_ear_avg() {
		return right_ear_avg;
	}

	public void setRight_ear_avg(Integer right_ear_avg) {
		this.right_ear_avg = right_ear_avg;
	}

	public Integer getRight_volume() {
		return right_volume;
	}

	public void setRight_volume(Integer right_volume) {
		this.right_volume = right_volume;
	}

	public Integer getRight_frequency() {
		return right_frequency;
	}

	public void setRight_frequency(Integer right_frequency) {
		this.right_frequency = right_frequency;
	}

	public Object getLeft_ear() {
		return left_ear;
	}

	public void setLeft_ear(Object left_ear) {
		this.left_ear = left_ear;
	}

	public Object getRight_ear() {
		return right_ear;
	}

	public void setRight_ear(Object right_ear) {
		this.right_ear = right_ear;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public int getObj() {
		return obj;
	}

	public void setObj(int obj) {
		this.obj = obj;
	}

	public int getSbj() {
		return sbj;
	}

	public void setSbj(int sbj) {
		this.sbj = sbj;
	}

	public int getBdi() {
		return bdi;
	}

	public void setBdi(int bdi) {
		this.bdi = bdi;
	}

	public int getBai() {
		return bai;
	}

	public void setBai(int bai) {
		this.bai = bai;
	}

	public int getE_type() {
		return e_type;
	}

	public void setE_type(int e_type) {
		this.e_type = e_type;
	}

	public List<HZandDBInfo> getLeftRecord() {
		return leftRecord;
	}

	/**
	 * Java picks this overload only when the argument's static type is ArrayList, as in
	 * parseRecord, and then the left average is recomputed from the new list. A caller holding a
	 * List reaches setLeftRecord(List) instead, which keeps the old average.
	 */
	public void setLeftRecord(ArrayList<HZandDBInfo> leftRecord) {
		this.leftRecord = leftRecord;
		initEarTestLeftScore();
	}

	public List<HZandDBInfo> getRightRecord() {
		return rightRecord;
	}

	/**
	 * As on the left side, only an ArrayList argument refreshes right_ear_avg.
	 */
	public void setRightRecord(ArrayList<HZandDBInfo> rightRecord) {
		this.rightRecord = rightRecord;
		initEarTestRightScore();
	}

	private void initEarTestLeftScore() {
		this.left_ear_avg = getAvgScore(leftRecord);
	}

	private void initEarTestRightScore() {
		this.right_ear_avg = getAvgScore(rightRecord);
	}

	/**
	 * Sums the dB of the entries at 500, 1000, 2000 and 4000 Hz, always divides by 4 however many
	 * matched, then truncates. Example: 30, 35, 40 and 45 dB give 150 / 4 = 37.5, returned as 37.
	 * A null list gives 0, other frequencies such as 250 or 8000 are ignored, and a frequency
	 * listed twice is counted twice.
	 */
	private int getAvgScore(List<HZandDBInfo> listv) {
		if (listv == null) {
			return 0;
		}
		// 初始化平均分计算变量
		double total = .0;
		for (int i = 0; i < listv.size(); i++) {
			HZandDBInfo hzDB = listv.get(i);
			if (hzDB.getHz() == 500 || hzDB.getHz() == 1000
					|| hzDB.getHz() == 2000 || hzDB.getHz() == 4000) {
				total = total + hzDB.getDb();
			}
		}
		if (total != .0) {
			total = total / 4;
		}
		return (int) total;
	}

	/**
	 * Stores the list without touching left_ear_avg.
	 */
	public void setLeftRecord(List<HZandDBInfo> leftRecord) {
		this.leftRecord = leftRecord;
	}

	public void setRightRecord(List<HZandDBInfo> rightRecord) {
		this.rightRecord = rightRecord;
	}

	public String getLeftTestDescribe() {
		return leftTestDescribe;
	}

	public void setLeftTestDescribe(String leftTestDescribe) {
		this.leftTestDescribe = leftTestDescribe;
	}

	public String getRightTestDescribe() {
		return rightTestDescribe;
	}

	public void setRightTestDescribe(String rightTestDescribe) {
		this.rightTestDescribe = rightTestDescribe;
	}
	
	/**
	 * Maps the left average onto bands: below 0 is a data error, up to 25 is normal, 26–40 mild,
	 * 41–55 moderate, 56–70 moderate-severe, 71–90 severe, and above 90 profound. Example: 37
	 * gives "左耳：37 dB 轻度听力损伤", while a null average gives only the error text.
	 */
	public String getLeft_ear_avg_des() {
		if (left_ear_avg == null) {
			return "左耳：" + "数据错误";
		}
		String ret = "左耳：" + left_ear_avg + " dB ";
		if (left_ear_avg < 0) {
			ret = ret + "数据错误";
		} else if (left_ear_avg <= 25) {
			ret = ret + "听力正常";
		} else if (left_ear_avg <= 40) {
			ret = ret + "轻度听力损伤";
		} else if (left_ear_avg <= 55) {
			ret = ret + "中度听力损伤";
		} else if (left_ear_avg <= 70) {
			ret = ret + "中重度听力损伤";
		} else if (left_ear_avg <= 90) {
			ret = ret + "重度听力损伤";
		} else {
			ret = ret + "极重度听力损伤";
		}
		return ret;
	}

	/**
	 * Uses the same bands as getLeft_ear_avg_des, applied to the right average.
	 */
	public String getRight_ear_avg_des() {
		if (right_ear_avg == null) {
			return "右耳：" + "数据错误";
		}
		String ret = "右耳：" + right_ear_avg + " dB ";
		if (right_ear_avg < 0) {
			ret = ret + "数据错误";
		} else if (right_ear_avg <= 25) {
			ret = ret + "听力正常";
		} else if (right_ear_avg <= 40) {
			ret = ret + "轻度听力损伤";
		} else if (right_ear_avg <= 55) {
			ret = ret + "中度听力损伤";
		} else if (right_ear_avg <= 70) {
			ret = ret + "中重度听力损伤";
		} else if (right_ear_avg <= 90) {
			ret = ret + "重度听力损伤";
		} else {
			ret = ret + "极重度听力损伤";
		}
		return ret;
	}

	/**
	 * A null left_volume yields the error text; otherwise the volume and frequency are joined, so
	 * 30 and 1000 give "左耳：30 dB 1000Hz".
	 */
	public String getLeft_volume_frequenncy_des() {
		if (left_volume == null) {
			return "左耳：" + "数据错误";
		}
		String ret = "左耳：" + left_volume + " dB ";
		ret = ret + left_frequency + "Hz";
		return ret;
	}

	public String getRight_volume_frequenncy_des() {
		if (right_volume == null) {
			return "右耳：" + "数据错误";
		}
		String ret = "右耳：" + right_volume + " dB ";
		ret = ret + right_frequency + "Hz";
		return ret;
	}

	/**
	 * Returns the questionnaire name for e_type 1, 2 or 3, and an empty string for any other
	 * value.
	 */
	public String e_type_des() {
		String ret = "";
		if (e_type == 1) {
			ret = "耳鸣评估(THI&VAS)";
		} else if (e_type == 2) {
			ret = "贝克忧郁量表(BDI)";
		} else if (e_type == 3) {
			ret = "焦虑量表(BAI)";
		}
		return ret;
	}

	/**
	 * Picks the score matching e_type: obj for 1, bdi for 2 and bai for 3, so e_type 2 with bdi 14
	 * gives "14". Any other e_type gives "0".
	 */
	public String e_type_valuse_des() {
		String ret = "";
		if (e_type == 1) {
			ret = "" + obj;
		} else if (e_type == 2) {
			ret = "" + bdi;
		} else if (e_type == 3) {
			ret = "" + bai;
		} else {
			ret = "0";
		}
		return ret;
	}

	// 解析形如 "key=value,key=value" 的字符串，返回最后一个包含 keyValue 的项的值
	private double parseKeyValue(Object inputObj, String keyValue) {
		double ret = 0.0d;

		if (inputObj == null) {
			return ret;
		}

		if (StringUtils.isBlank(keyValue)) {
			return ret;
		}

		String kv = inputObj + "";
		kv = kv.replace(" ", "");
		String arr[] = kv.split(",");
		if (arr == null) {
			return ret;
		}

		if (arr.length <= 0) {
			return ret;
		}

		for (int i = 0; i < arr.length; i++) {
			if (StringUtils.getStringValueEx(arr[i]).contains(keyValue)) {
				String kvValue = StringUtils.getStringValueEx(arr[i]).replace(
						keyValue + "=", "");
				try {
					ret = Double.parseDouble(kvValue + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Stores all six frequencies from 250 to 8000 Hz, but only 500–4000 feed the average. A null
	 * raw value leaves that ear's record and average as they were. Any exception is printed and
	 * ends the method, so a failure on the left side also skips the right side.
	 */
	public void parseRecord() {
		try {
			{
				// The variable is typed ArrayList so that the setter call below reaches the
				// overload that recomputes left_ear_avg.
				ArrayList<HZandDBInfo> recordLeftData = new ArrayList<HZandDBInfo>();
				if (left_ear != null) {
					recordLeftData.add(new HZandDBInfo(250, parseKeyValue(
							left_ear, "250")));
					recordLeftData.add(new HZandDBInfo(500, parseKeyValue(
							left_ear, "500")));
					recordLeftData.add(new HZandDBInfo(1000, parseKeyValue(
							left_ear, "1000")));
					recordLeftData.add(new HZandDBInfo(2000, parseKeyValue(
							left_ear, "2000")));
					recordLeftData.add(new HZandDBInfo(4000, parseKeyValue(
							left_ear, "4000")));
					recordLeftData.add(new HZandDBInfo(8000, parseKeyValue(
							left_ear, "8000")));
					// 初始化左耳数据
					setLeftRecord(recordLeftData);
				}
			}
			{
				// Typed ArrayList for the same reason, so that right_ear_avg is refreshed.
				ArrayList<HZandDBInfo> recordRightData = new ArrayList<HZandDBInfo>();
				if (right_ear != null) {
					recordRightData.add(new HZandDBInfo(250, parseKeyValue(
							right_ear, "250")));
					recordRightData.add(new HZandDBInfo(500, parseKeyValue(
							right_ear, "500")));
					recordRightData.add(new HZandDBInfo(1000, parseKeyValue(
							right_ear, "1000")));
					recordRightData.add(new HZandDBInfo(2000, parseKeyValue(
							right_ear, "2000")));
					recordRightData.add(new HZandDBInfo(4000, parseKeyValue(
							right_ear, "4000")));
					recordRightData.add(new HZandDBInfo(8000, parseKeyValue(
							right_ear, "8000")));
					// 初始化右耳数据
					setRightRecord(recordRightData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parseRecord error: " + e.getMessage());
		}
	}

}
