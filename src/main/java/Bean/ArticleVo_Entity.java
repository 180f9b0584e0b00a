/*
 * Read-only article data: id, title, summary and audio address. It is passed between screens as
 * the Serializable "Article" extra. It has no setters, so its fields come from whatever
 * deserializes it.
 */
package Bean;

import java.io.Serializable;

public class ArticleVo_Entity implements Serializable {
	private String articleId;
	private String title;
	private String description;
	private String url;// 音频地址(行为治疗章节), 文字文章为空

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
