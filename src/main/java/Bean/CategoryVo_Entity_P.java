package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class CategoryVo_Entity_P implements Serializable {
    private CategoryVo_Entity[] items;// 详细数据列表

    public CategoryVo_Entity[] getItems() {
        return items;
    }
}
