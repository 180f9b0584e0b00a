package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class DoctorVo_Entity_P implements Serializable {
    private DoctorVo_Entity[] items;// 详细数据列表

    public DoctorVo_Entity[] getItems() {
        return items;
    }
}
