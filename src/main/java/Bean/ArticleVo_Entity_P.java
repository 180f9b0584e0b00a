package Bean;

import java.io.Serializable;

public class ArticleVo_Entity_P implements Serializable {
	private int page;// 当前页面索引
	private int pageSize;// 页面大小
	private int pageCount;// 页面总数
	private int rowCount;// 数据总条数
	private ArticleVo_Entity[] items;// 详细数据列表

	public ArticleVo_Entity[] getItems() {
		return items;
	}
}
