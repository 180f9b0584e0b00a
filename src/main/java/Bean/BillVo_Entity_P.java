package Bean;

import java.io.Serializable;

public class BillVo_Entity_P implements Serializable {
	private int page;// 当前页面索引
	private int pageSize;// 页面大小
	private int pageCount;// 页面总数
	private int rowCount;// 数据总条数
	private BillVo_Entity[] items;// 详细数据列表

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

	public BillVo_Entity[] getItems() {
		return items;
	}

	public void setItems(BillVo_Entity[] items) {
		this.items = items;
	}
}
