/*
 * Holds one CBT category: the chapter array plus a header image and description text. It has no
 * setters, and list stays null unless it is supplied.
 */
package Bean;

import java.io.Serializable;

public class Article_CBT_Entity_Result implements Serializable {
	private Article_CBT_Entity[] list;// 章节列表
	private String imageUrl;// 分类头图
	private String description;// 分类说明

	public Article_CBT_Entity[] getList() {
		return list;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}
}
