package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class VipVo_Entity_P implements Serializable {
    private VipVo_Entity[] items;// 详细数据列表

    public VipVo_Entity[] getItems() {
        return items;
    }
}
