package Bean;

import java.io.Serializable;

/**
 * 分页结果 (page, pageSize, pageCount, rowCount, items), 只读取 items
 */
public class MusicVo_Entity_P implements Serializable {
    private MusicVo_Entity[] items;// 详细数据列表

    public MusicVo_Entity[] getItems() {
        return items;
    }
}
