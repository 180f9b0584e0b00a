/*
 * Read-only music category: id, name, description and image address. It is also the item type of
 * the paged category result, which exposes only items.
 */
package Bean;

import java.io.Serializable;

/**
 * 音乐分类实体
 */
public class CategoryVo_Entity implements Serializable {
    private String categoryId;
    private String name;
    private String description;
    private String image;// 分类图片地址

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
