package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class TestLogVo_Entity_P implements Serializable {
    private TestLogVo_Entity[] items;// 详细数据列表

    public TestLogVo_Entity[] getItems() {
        return items;
    }
}
