/*
 * Carries one page of daily play records with its paging counts, and offers lookups over the item
 * array by each record's day text. The paging numbers are plain values set by callers and are not
 * checked against items.
 */
package Bean;

import com.dalralio.music1.utils.StringUtils;

import java.io.Serializable;

public class PlayLogVo_Entity_P implements Serializable {
	private int page;// 当前页面索引
	private int pageSize;// 页面大小
	private int pageCount;// 页面总数
	private int rowCount;// 数据总条数
	private PlayLogVo_Entity[] items;// 详细数据列表

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public PlayLogVo_Entity[] getItems() {
		return items;
	}

	public void setItems(PlayLogVo_Entity[] items) {
		this.items = items;
	}

	// 返回items里数据列表：获取RepoDay_text
	public String getAllItemsToString() {
		// Joins the day text of every non-null item, each followed by a comma, so items with texts
		// "a" and "b" give "a,b,". A null array gives an empty string.
		if (items == null) {
			return "";
		}
		String ret = "";
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				ret = ret + items[i].getRepoDay_text() + ",";
			}
		}
		return ret;
	}

	// 通过指定日期字符串获取PlayLogVo_Entity
	public PlayLogVo_Entity getPlayLogVoByString(String play_day) {
		// Returns the first item, in array order, whose day text equals play_day exactly. A blank
		// play_day, a null array or no match gives null.
		if (StringUtils.isBlank(play_day)) {
			return null;
		}
		if (items == null) {
			return null;
		}
		int intindex = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null
					&& play_day.compareTo(items[i].getRepoDay_text()) == 0) {
				intindex = i;
				break;
			}
		}

		if (intindex == -1) {
			return null;
		}
		return items[intindex];
	}
}
