package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class BillVo_Entity_P implements Serializable {
    private BillVo_Entity[] items;// 详细数据列表

    public BillVo_Entity[] getItems() {
        return items;
    }
}
