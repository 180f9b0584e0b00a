/*
 * Serializable container for a list of HZandDBInfo records; record starts null, and setRecord
 * returns this so calls can be chained.
 */
package Bean;

import com.dalralio.music1.model.HZandDBInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 包含HZandDBInfo数组列表实体容器
 * 
 */
public class HZandDBInfoListContainer_Entity implements Serializable {

	private ArrayList<HZandDBInfo> record = null;

	public ArrayList<HZandDBInfo> getRecord() {
		return record;
	}

	public HZandDBInfoListContainer_Entity setRecord(
			ArrayList<HZandDBInfo> record) {
		this.record = record;
		return this;
	}

}
